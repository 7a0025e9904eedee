/*
 * Maps a named JSON entry carrying gross income and volume, the same two numbers as Report.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TransactionDashboard(
    @JsonProperty("name")
    val name: String,

    @JsonProperty("grossIncome")
    val grossIncome: Long,

    @JsonProperty("volume")
    val volume: Int
)
