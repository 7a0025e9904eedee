/*
 * Holds one ordered line as read from JSON: a product, its chosen option groups, quantity and unit
 * price, plus status, pager number, note, print zone and log status.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.normenia.printer.device.PrintZone

/**
 * Unknown JSON keys are skipped on read; status and pagerNum are var, so they can change after
 * parsing while the other fields stay fixed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderItem(
    @JsonProperty("options") val options: List<OrderItemSelection>,
    @JsonProperty("product") val product: Product,
    @JsonProperty("quantity") val quantity: Int,
    @JsonProperty("status") var status: String,
    @JsonProperty("pagerNum") var pagerNum: String? = null,
    @JsonProperty("unitPrice") val unitPrice: Int,
    @JsonProperty("note") val note: String? = null,
    @JsonProperty("printZone") val printZone: PrintZone? = null,
    @JsonProperty("logStatus") val logStatus: OrderItemLogStatus? = null,
)
