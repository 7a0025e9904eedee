/*
 * Groups order dashboard reports into an overall total plus dine-in, take-away and delivery
 * reports, all read from JSON.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped, so extra fields in the response do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderDashboard(
    @JsonProperty("total") val total: Report,
    @JsonProperty("dineIn") val dineIn: Report,
    @JsonProperty("takeAway") val takeAway: Report,
    @JsonProperty("delivery") val delivery: Report,
)
