/*
 * Names and prices the product of an order item, read from JSON.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; enName and abbreviation default to null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Product(
    @JsonProperty("name") val name: String,
    @JsonProperty("enName") val enName: String? = null,
    @JsonProperty("price") val price: Int,
    @JsonProperty("abbreviation") val abbreviation: String? = null
)
