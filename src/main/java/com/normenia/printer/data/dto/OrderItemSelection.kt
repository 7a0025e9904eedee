/*
 * Describes one option group on an order item, read from JSON: its name, code, optional min and
 * max, extra charge and the chosen values.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; extraCharge is var, so it can change after reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderItemSelection(
    @JsonProperty("name") val name: String,
    @JsonProperty("enName") val enName: String? = null,
    @JsonProperty("code") val code: String,
    @JsonProperty("min") val min: Int? = null,
    @JsonProperty("max") val max: Int? = null,
    @JsonProperty("extraCharge") var extraCharge: Int,
    @JsonProperty("selections") val selections: List<OrderItemSelectionValue>,
    @JsonProperty("abbreviation") val abbreviation: String? = null
)
