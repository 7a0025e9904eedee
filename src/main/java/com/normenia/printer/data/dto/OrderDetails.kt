/*
 * Carries one order's details read from JSON: its number, type, note, items, money amounts,
 * creation time, and an optional promotion, table code, pickup, delivery and transaction.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderDetails(
    @JsonProperty("orderNumber") val orderNumber: String,
    @JsonProperty("type") val type: ORDER_TYPE,
    @JsonProperty("clientNote") val clientNote: String,
    @JsonProperty("items") val items: List<OrderItem>,
    @JsonProperty("subtotal") val subtotal: Int,
    @JsonProperty("amount") val amount: Int,
    @JsonProperty("gstAmount") val gstAmount: Int,
    @JsonProperty("surcharge") val surcharge: Int,
    @JsonProperty("deliveryFee") val deliveryFee: Int,
    @JsonProperty("createdAt") val createdAt: Long,
    @JsonProperty("promotion") val promotion: PromotionOrVoucherInOrder? = null,
    @JsonProperty("tableCode") val tableCode: String? = "",
    @JsonProperty("takeAwayDetail") val pickupDetails: PickupDetails? = null,
    @JsonProperty("deliveryDetail") val deliveryDetails: DeliveryDetails? = null,
    @JsonProperty("transaction") val transaction: Transaction? = null,
)
