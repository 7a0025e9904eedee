/*
 * Jackson-mapped order that nests an optional Member and a required list of OrderItem taken from
 * the printer package.
 */
package com.normenia.presentation.domain.dto

import com.fasterxml.jackson.annotation.JsonProperty
import com.normenia.printer.data.dto.OrderItem

/**
 * Discount, surcharge and total are kept as strings, so any arithmetic on them needs parsing
 * first.
 */
data class Order(
        @JsonProperty("member")
        val member: Member?,

        @JsonProperty("orderItems")
        val orderItems: List<OrderItem>,

        @JsonProperty("storeName")
        val storeName: String,

        @JsonProperty("discount")
        val discount: String,

        @JsonProperty("surcharge")
        val surcharge: String,

        @JsonProperty("total")
        val total: String
)
