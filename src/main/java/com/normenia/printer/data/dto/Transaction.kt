/*
 * Maps one JSON transaction with an integer amount, a method string and a split-payment flag.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys other than these three are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Transaction(
    @JsonProperty("amount")
    val amount: Int,

    @JsonProperty("method")
    val method: String,

    @JsonProperty("splitPayment")
    val splitPayment: Boolean
)
