/*
 * Jackson skips unknown keys at both levels. If expectArriveTime is absent, it is null; name,
 * phone and address carry no default.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * A delivery order's customer, address and expected arrival (epoch milliseconds in JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryDetails(
    @JsonProperty("name") val name: String,
    @JsonProperty("phone") val phone: String,
    @JsonProperty("address") val address: Address,
    @JsonProperty("expectArriveTime") val expectArriveTime: Date? = null,
) {
    /**
     * This annotation is needed because the outer class's ignoreUnknown does not apply to this
     * nested class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Address(
        @JsonProperty("address1") val address1: String,
        @JsonProperty("city") val city: String,
    )
}
