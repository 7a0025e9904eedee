/*
 * Sealed base for customer print details: order number, creation time, optional takeaway details
 * and the label texts to print.
 */
package com.normenia.printer.data

sealed class CustomerPrintDetails(
    val orderNumber: String,
    val createdTime: Long,
    val timeBefore: Long = 0,
    val takeaway: TakeawayDetails? = null,
    val title: String,
    val timeTitle: String,
    val address: String
) {
    val orderNumberTxt: String = orderNumber
}
