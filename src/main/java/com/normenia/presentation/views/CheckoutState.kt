/*
 * Display state carrying a checkout cart, tagged with the CHECKOUT type.
 */
package com.normenia.presentation.views

import com.normenia.presentation.domain.CheckoutCartModel

data class CheckoutState(val cart: CheckoutCartModel): DisplayState(
    type = StateEnum.CHECKOUT
)
