/*
 * Builds the customer header block of a receipt into a byte buffer. It writes a two-column row
 * with the title and order number. Then come optional takeaway lines for the delivery provider,
 * the name with the phone, and the address. A time line and a line feed close the block. Every
 * part is appended to the same stream, so the order of the writes is the printed order. A takeaway
 * field that is null or blank skips its line.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.EscPosCommands
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.CustomerPrintDetails
import com.normenia.utils.TimeUtil
import java.io.ByteArrayOutputStream
import java.sql.Timestamp

class CustomerDetailsPrintRequest(
    val data: CustomerPrintDetails,
    printerWidth: Int,
    val gridConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.orderItemGridConfig
) : PrintRequest<CustomerPrintDetails>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {
        // A title holding the literal text "null" is printed as an empty cell instead.
        val title = if (data.title == "null") "" else data.title
        output.write(
            PrintCommands.printColumnText(
                printerWidth,
                listOf(title, data.orderNumberTxt),
                gridConfig,
                30
            )
        )
        val takeaway = data.takeaway
        // The safe call makes a null takeaway count as blank, so the !! below runs only when
        // takeaway is non-null.
        if (!takeaway?.deliveryProvider.isNullOrBlank()) {
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    "${takeaway!!.deliveryProvider}",
                    justification = 1, fontSize = 10
                )
            )
        }
        if (!takeaway?.name.isNullOrBlank()) {
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    "${takeaway!!.name} ${data.takeaway!!.phone}",
                    justification = 1, fontSize = 10
                )
            )
        }
        if (!takeaway?.address.isNullOrBlank()) {
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    "${takeaway?.address}",
                    justification = 1, fontSize = 10
                )
            )
        }
        // The time line is always written, whether or not there is a takeaway.
        output.write(
            PrintCommands.printText(
                printerWidth,
                "${data.timeTitle}：${getTime(data)}",
                justification = 1, fontSize = 10
            )
        )
        output.write(
            EscPosCommands.printLineFeed()
        )
    }

    /**
     * With a takeaway, the time is takeaway.time minus timeBefore. For example, 1_000_000 minus
     * 300_000 gives 700_000, which becomes a java.sql.Timestamp in epoch milliseconds. Without a
     * takeaway, createdTime is used directly. Both results are formatted by TimeUtil.formatTime.
     */
    private fun getTime(data: CustomerPrintDetails): String {
        return if (data.takeaway != null) {
            val time = data.takeaway!!.time - data.timeBefore
            TimeUtil.formatTime(Timestamp(time))
        } else {
            TimeUtil.formatTime(Timestamp(data.createdTime))
        }
    }

}
