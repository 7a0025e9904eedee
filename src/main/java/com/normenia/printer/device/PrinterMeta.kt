/*
 * Holds one printer's configuration: its id, type, address and port, plus mutable flags and
 * defaults that select what it prints.
 */
package com.normenia.printer.device

import java.util.UUID

/**
 * As a data class, equals and copy use every field, so changing a var flag alters that instance
 * for all holders and its equality.
 */
data class PrinterMeta(
    val id: UUID,
    val type: PrinterType,
    val mode: String = "Receipt",
    var format: String = "group",
    var printKitchenSummary: Boolean = false,
    val address: String,
    val port: Int = 0,
    var extra: String = "",
    var printNoZoneItems: Boolean = false,
    var printReceipt: Boolean = false,
    var printInvoice: Boolean = false,
    var printReport: Boolean = false,
    var printEftposReceipt: Boolean = false,
    var printKitchenOrder: Boolean = false,
    var printTableServiceCall: Boolean = false,
    val width: Int = 480,
)
