/*
 * Jackson-mapped order-screen payload pairing a required Order with an advertisement image string.
 */
package com.normenia.presentation.domain.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class OrderDisplayDTO(
        @JsonProperty("order")
        val order: Order,

        @JsonProperty("adImage")
        val adImage: String
)
