/*
 * Describes one network printer as read from JSON: its id, host, port and extra string, the print
 * zones it serves, and flags choosing which documents it prints; unknown JSON keys are ignored.
 */
package com.normenia.printer.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.normenia.printer.device.PrintZone
import java.util.UUID

/**
 * When constructed in Kotlin without them, every print flag is false, format is "group", and zones
 * and mode are null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PrinterConfig(
    @JsonProperty("id")
    val id: UUID,

    @JsonProperty("host")
    val host: String,

    @JsonProperty("port")
    val port: Int,

    @JsonProperty("extra")
    val extra: String,

    @JsonProperty("zones")
    val zones: List<PrintZone>? = null,

    @JsonProperty("mode")
    val mode: String? = null,

    @JsonProperty("format")
    val format: String? = "group",

    @JsonProperty("printKitchenSummary")
    val printKitchenSummary: Boolean = false,

    @JsonProperty("printNoZoneItems")
    val printNoZoneItems: Boolean = false,

    @JsonProperty("printReceipt")
    val printReceipt: Boolean = false,

    @JsonProperty("printInvoice")
    val printInvoice: Boolean = false,

    @JsonProperty("printReport")
    val printReport: Boolean = false,

    @JsonProperty("printEftposReceipt")
    val printEftposReceipt: Boolean = false,

    @JsonProperty("printKitchenOrder")
    val printKitchenOrder: Boolean = false,

    @JsonProperty("printTableServiceCall")
    val printTableServiceCall: Boolean = false,
)
