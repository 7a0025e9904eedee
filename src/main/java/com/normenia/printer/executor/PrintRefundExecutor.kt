/*
 * Prints a refund slip with customer details, items and an order summary whose tax-invoice flag is
 * always false. Below a divider it adds the refund time and the refunded amount as a negative
 * dollar value, then a feed-and-cut. The whole buffer is filled before printer.process is launched
 * in a coroutine.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.OrderSummaryDetails
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.data.processCustomerDetails
import com.normenia.printer.device.Printer
import com.normenia.utils.TimeUtil
import java.io.ByteArrayOutputStream
import java.sql.Timestamp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintRefundExecutor(
  val ctx: Context,
  val printer: Printer,
  val order: OrderDetails,
  val time: Timestamp,
  val amount: Int,
) : PrintRequestExecutor(

) {
  override fun execute() {
    val outputStream = ByteArrayOutputStream()

    // define the content
    outputStream.write(PrintCommands.justify(1))
    val customerDetailsContent =
      CustomerDetailsPrintRequest(processCustomerDetails(ctx, order), printer.meta.width)
    val orderItemDetailsContent = OrderItemDetailsPrintRequest(
      "order",
      ctx,
      order.items.map { OrderItemDetails(it, 10) },
      printer.meta.width
    )
    val orderSummaryContent =
      OrderSummaryPrintRequest(ctx, OrderSummaryDetails(order), printer.meta.width, false)

    val printLists: ArrayList<PrintRequest<*>> = arrayListOf()

    // choose what to print
    printLists.addAll(listOf(customerDetailsContent, orderItemDetailsContent, orderSummaryContent))

    // perform the printing job
    for (request in printLists) {
      request.print(outputStream)
    }

    outputStream.write(PrintCommands.printHorizontalDivider(printer.meta.width))

    outputStream.write(
      PrintCommands.printText(
        printer.meta.width,
        TimeUtil.formatTime(time),
      )
    )
    // amount is counted in hundredths, so 1550 prints as a minus sign, a dollar sign and 15.50
    // after the localized refund label.
    outputStream.write(
      PrintCommands.printText(
        printer.meta.width,
        ctx.getString(R.string.refund) + "\uff1a-\$${getDecimalPrice(amount)}",
      )
    )

    outputStream.write(PrintCommands.feedAndCut())

    GlobalScope.launch { printer.process(outputStream) }
  }

  private fun getDecimalPrice(price: Int) = String.format("%.2f", price / 100.0)
}
