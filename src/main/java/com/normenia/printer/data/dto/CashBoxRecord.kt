/*
 * Maps one cash-box entry from JSON, keeping the amount, time and every other value as plain
 * strings with no numeric or date parsing.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CashBoxRecord(
  @JsonProperty("amount") val amount: String,
  @JsonProperty("event") val event: String,
  @JsonProperty("note") val note: String,
  @JsonProperty("time") val time: String,
  @JsonProperty("type") val type: String,
)
