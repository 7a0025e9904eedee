/*
 * Writes a single two-column row of title and order number using the grid config. Unlike
 * CustomerDetailsPrintRequest, it prints the title unchanged and adds no takeaway, time or line
 * feed output.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.CustomerPrintDetails
import java.io.ByteArrayOutputStream

class LabelCustomerDetailsPrintRequest(
    val data: CustomerPrintDetails,
    printerWidth: Int,
    val gridConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.orderItemGridConfig
) : PrintRequest<CustomerPrintDetails>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {
        output.write(
            PrintCommands.printColumnText(
                printerWidth,
                listOf(data.title, data.orderNumberTxt),
                gridConfig,
                20
            )
        )
    }
}
