/*
 * Prints the label-printer version of an order change. It sets a 60 by 40 label size, gap,
 * direction and reference, then prints labels for each ADDED item and then each REMOVED item, and
 * ends with a beep. Items with any other logStatus are dropped, and each item runs through
 * OrderItemPrintLabelRequest in diff mode.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemLabelDetails
import com.normenia.printer.data.dto.OrderItemLogStatus
import java.io.ByteArrayOutputStream

class OrderItemLabelDetailsDiffPrintRequest(
    val ctx:Context,
    val data: List<OrderItemLabelDetails>,
    printerWidth: Int,
    val orderNum : String
) : PrintRequest<OrderItemLabelDetails>(
    printerWidth = printerWidth
) {

    override fun print(output: ByteArrayOutputStream) {
        output.write(PrintCommands.tscAddSize(60,40))
        output.write(PrintCommands.tscAddGap(2))
        output.write(PrintCommands.tscAddDirection())
        output.write(PrintCommands.tscAddReference())
        val diffRemovedPrintRequest = arrayListOf<OrderItemPrintLabelRequest>()
        val diffAddedPrintRequest = arrayListOf<OrderItemPrintLabelRequest>()

        // Wrapping happens before the split; every wrapped item lands in exactly one of the two
        // lists.
        data.filter { it.logStatus == OrderItemLogStatus.ADDED || it.logStatus == OrderItemLogStatus.REMOVED }
           .map { OrderItemPrintLabelRequest(it, printerWidth,orderNum,true) }.forEach {
                if (OrderItemLogStatus.ADDED == it.data.logStatus) {
                     diffAddedPrintRequest.add(it)
                 }
                if (OrderItemLogStatus.REMOVED == it.data.logStatus) {
                     diffRemovedPrintRequest.add(it)
                 }
           }

        // Added items print before removed ones, whatever their order in data; each group keeps
        // its input order.
        diffAddedPrintRequest.forEach {
            it.print(output)
        }

        diffRemovedPrintRequest.forEach {
            it.print(output)
        }
        output.write(PrintCommands.tscAddBeep())

    }

}
