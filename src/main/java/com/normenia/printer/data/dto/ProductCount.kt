/*
 * Maps one JSON record holding a count, a name and a summed amount, all read as strings.
 */
package com.normenia.printer.data.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProductCount(
    @JsonProperty("count")
    val count: String,

    @JsonProperty("name")
    val name: String,

    @JsonProperty("sumOfAmount")
    val sumOfAmount: String
)
