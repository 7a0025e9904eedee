/*
 * Builds a label job as TSC commands. Size, gap, direction and reference setup are written first.
 * Then each item is printed by an OrderItemPrintLabelRequest with the shared order number, and a
 * beep command ends the job.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemLabelDetails
import java.io.ByteArrayOutputStream

class OrderItemDetailsPrintLabelRequest(
    val ctx: Context,
    val data: List<OrderItemLabelDetails>,
    printerWidth: Int,
    val orderNum: String
) :
    PrintRequest<OrderItemLabelDetails>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {
        output.write(PrintCommands.tscAddSize(60, 40))
        output.write(PrintCommands.tscAddGap(2))
        output.write(PrintCommands.tscAddDirection())
        output.write( PrintCommands.tscAddReference())
        // Empty data still produces the setup commands and the beep.
        data.map {
            OrderItemPrintLabelRequest(it, printerWidth, orderNum)
        }.map {
            it.print(output)
        }
        output.write(PrintCommands.tscAddBeep());
    }
}
