/*
 * Sealed base for takeaway contact, address, time and optional delivery provider.
 */
package com.normenia.printer.data

sealed class TakeawayDetails(
    val name: String,
    val phone: String,
    val address: String,
    val time: Long,
    val deliveryProvider: String?
)
