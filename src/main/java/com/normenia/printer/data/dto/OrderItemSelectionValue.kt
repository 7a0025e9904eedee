/*
 * Holds one chosen value inside an option group, with its price and quantity, read from JSON.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys not listed here are ignored; enName and abbreviation default to null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderItemSelectionValue(
    @JsonProperty("name") val name: String,
    @JsonProperty("enName") val enName: String? = null,
    @JsonProperty("value") val value: String,
    @JsonProperty("price") val price: Int,
    @JsonProperty("quantity") val quantity: Int,
    @JsonProperty("abbreviation") val abbreviation: String? = null
)
