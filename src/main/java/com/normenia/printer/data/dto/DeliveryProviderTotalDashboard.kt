/*
 * Holds one delivery provider's dashboard totals read from JSON, with grossIncome as a Long and
 * volume as an Int.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryProviderTotalDashboard(
    @JsonProperty("grossIncome")
    val grossIncome: Long,
    @JsonProperty("volume")
    val volume: Int,
)
