/*
 * Maps a JSON print zone with a uuid string and a name.
 */
package com.normenia.printer.device

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PrintZone(
    @JsonProperty("uuid")
    val uuid: String,

    @JsonProperty("name")
    val name: String,
) {
    override fun toString(): String {
        // For example, uuid "a1" with name "Front" prints as "a1: Front".
        return "$uuid: $name"
    }
}
