package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * A takeaway order's customer and pickup time (epoch milliseconds in JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PickupDetails(
    @JsonProperty("name") val name: String,
    @JsonProperty("phone") val phone: String,
    @JsonProperty("pickupTime") val pickupTime: Date,
)
