/*
 * Jackson-mapped idle-screen payload: a list of image strings plus an integer slide interval.
 */
package com.normenia.presentation.domain.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class IdleDisplayDTO(
        @JsonProperty("images")
        val images: List<String>,

        @JsonProperty("slideInterval")
        val slideInterval: Int
)
