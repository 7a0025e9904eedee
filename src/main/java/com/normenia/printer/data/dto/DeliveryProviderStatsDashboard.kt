/*
 * Maps delivery-provider statistics from JSON as one combined totals object plus a list of
 * per-provider entries.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are ignored here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryProviderStatsDashboard(
  @JsonProperty("totalStats") val totalStats: DeliveryProviderTotalDashboard,
  @JsonProperty("deliveryProviderStats") val deliveryProviderStats: List<DeliveryProviderDashboard>,
)
