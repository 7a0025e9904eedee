/*
 * Maps a store's report for one date and its from/to range from JSON, nesting order, transaction,
 * delivery-provider, product and cash-box data.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JSON keys not declared here are skipped instead of failing deserialization; all properties are
 * non-null Kotlin types, and the two include flags sit beside the product and cash-box lists they
 * name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DateReport(
  @JsonProperty("storeId") val storeId: String,
  @JsonProperty("storeName") val storeName: String,
  @JsonProperty("date") val date: String,
  @JsonProperty("from") val from: String,
  @JsonProperty("to") val to: String,
  @JsonProperty("order") val order: OrderDashboard,
  @JsonProperty("transaction") val transaction: List<TransactionDashboard>,
  @JsonProperty("deliveryProvider") val deliveryProvider: DeliveryProviderStatsDashboard,
  @JsonProperty("products") val products: List<ProductCount>,
  @JsonProperty("includeProductsInDailySettleReport") val includeProductsInDailySettleReport: Boolean,
  @JsonProperty("includeCashBoxRecordsInDailySettleReport") val includeCashBoxRecordsInDailySettleReport: Boolean,
  @JsonProperty("cashBoxRecords") val cashBoxRecords: List<CashBoxRecord>,
  @JsonProperty("cashBoxRecordsTotal") val cashBoxRecordsTotal: String,
)
