/*
 * Jackson-mapped member record in which every field, points and phone included, is a nullable
 * string, so each consumer must handle absent values.
 */
package com.normenia.presentation.domain.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class Member(
        @JsonProperty("id")
        val id: String?,

        @JsonProperty("name")
        val name: String?,

        @JsonProperty("points")
        val points: String?,

        @JsonProperty("phone")
        val phone: String?,

        @JsonProperty("miniProgramLoginQrCode")
        val miniProgramLoginQrCode: String?
)
