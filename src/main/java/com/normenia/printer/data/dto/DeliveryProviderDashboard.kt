/*
 * Maps one delivery provider's name, gross income held as a Long, and volume held as an Int from
 * JSON.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryProviderDashboard(
  @JsonProperty("name") val name: String,
  @JsonProperty("grossIncome") val grossIncome: Long,
  @JsonProperty("volume") val volume: Int,
)
