/*
 * Display state carrying advertisement slides, tagged with the IDLE type.
 */
package com.normenia.presentation.views

import com.normenia.presentation.domain.AdvertisementSlides

data class IdleState(val ads: AdvertisementSlides): DisplayState(
    type = StateEnum.IDLE
)
