/*
 * Only the name is read from this JSON object; any other keys are ignored.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PromotionOrVoucherInOrder(
    @JsonProperty("name") val name: String,
)
