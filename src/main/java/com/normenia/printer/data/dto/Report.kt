/*
 * Maps a JSON object with a gross income as Long and a volume as Int.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Report(
    @JsonProperty("grossIncome")
    val grossIncome: Long,

    @JsonProperty("volume")
    val volume: Int
)
