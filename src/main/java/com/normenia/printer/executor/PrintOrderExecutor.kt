/*
 * Turns one order into printer jobs. Items are grouped by print zone, and each group goes to every
 * printer the pool lists for that zone. Each printer then gets either labels or kitchen tickets. A
 * ticket is a byte stream: a title, customer details, an item block and a summary, then a
 * feed-and-cut. The bytes go to the printer in a coroutine launched on GlobalScope, so execute
 * returns before printing ends. The diff flag picks between the update layouts and the full
 * layouts at every stage.
 */
package com.normenia.printer.executor

import android.content.Context
import android.util.Log
import com.facebook.common.internal.Throwables
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.CustomerPrintDetails
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.OrderItemLabelDetails
import com.normenia.printer.data.OrderSummaryDetails
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.data.dto.OrderItem
import com.normenia.printer.data.dto.OrderItemLogStatus
import com.normenia.printer.data.processCustomerDetails
import com.normenia.printer.device.PrintZone
import com.normenia.printer.device.Printer
import com.normenia.printer.device.PrinterPool
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * Since diff defaults to false, the executor prints full tickets unless it is built for an order
 * update.
 */
class PrintOrderExecutor(
    val ctx: Context,
    val printerPool: PrinterPool,
    val order: OrderDetails,
    val diff: Boolean = false
) : PrintRequestExecutor(null) {

    /**
     * Builds one ticket for the given items on one printer. The buzzer argument is only a request,
     * and it is ignored for the built-in printer.
     */
    private fun printOnPrinter(
        customerDetails: CustomerPrintDetails,
        summaryDetails: OrderSummaryDetails,
        items: List<OrderItem>,
        printer: Printer,
        buzzer: Boolean
    ) {
        val os = ByteArrayOutputStream()
        val width: Int = printer.meta.width

        // Header: update order for diffs, kitchen order otherwise
        os.write(PrintCommands.printText(width, if (diff) ctx.getString(R.string.updateOrder) else ctx.getString(R.string.kitchenOrder), 1, 30))

        val orderItemDetailsList = items.map { OrderItemDetails(it) }
        val printRequests = listOf<PrintRequest<*>>(
            CustomerDetailsPrintRequest(customerDetails, printer.meta.width),
            if (diff) OrderItemDetailsDiffPrintRequest(
                "kitchen",
                ctx,
                orderItemDetailsList,
                printer.meta.width,
                OrderItemPrintRequest.orderItemDiffGridConfig,
                OrderItemPrintRequest.orderItemDiffIndentedGridConfig
            ) else OrderItemDetailsPrintRequest(
                "kitchen",
                ctx,
                orderItemDetailsList,
                printer.meta.width,
                OrderItemPrintRequest.kitchenGridConfig,
                OrderItemPrintRequest.kitchenIndentedGridConfig
            ),
            OrderSummaryPrintRequest(ctx, summaryDetails, printer.meta.width, false),
        )

        // The buzzer stays off for the built-in printer, even when requested.
        if (printer.meta.id.toString() != PrinterPool.INNER_PRINTER_UUID && buzzer)
            os.write(PrintCommands.soundBuzzer())

        // The buzzer command is already in the stream, so the printer gets it before any content.
        // The blocks are then written in list order: customer, items, summary.
        for (printRequest in printRequests) printRequest.print(os)

        os.write(PrintCommands.feedAndCut())

        // In diff mode, a ticket whose items are all unchanged is built but never sent. For
        // example, a per-item ticket for an unchanged item produces no job.
        if (diff) {
            val hasItems = items.filter { it.logStatus == OrderItemLogStatus.ADDED || it.logStatus == OrderItemLogStatus.REMOVED }
            if (hasItems.isNotEmpty()) {
                GlobalScope.launch { printer.process(os) }
            }
        } else {
            GlobalScope.launch { printer.process(os) }
        }
    }

    /**
     * Writes no header, buzzer or cut; all items in the zone share one stream. The stream is sent
     * even in diff mode when nothing changed.
     */
    private fun printLabelOnPrinter(items: List<OrderItem>, printer: Printer) {
        val os = ByteArrayOutputStream()
        val printRequests = listOf<PrintRequest<*>>(
            if (diff) OrderItemLabelDetailsDiffPrintRequest(
                ctx,
                items.map { OrderItemLabelDetails(it) },
                printer.meta.width,
                order.orderNumber
            )
            else OrderItemDetailsPrintLabelRequest(
                ctx,
                items.map { OrderItemLabelDetails(it) },
                printer.meta.width,
                order.orderNumber
            )
        )
        for (printRequest in printRequests) printRequest.print(os)
        GlobalScope.launch { printer.process(os) }
    }

    /**
     * Parses a JSON string into a PrintZone with Jackson. Any parse failure is logged and then
     * rethrown.
     */
    private fun mapPrinterZone(zone: String): PrintZone {
        try {
            val mapper = ObjectMapper()
            return mapper.readValue(zone, PrintZone::class.java)
        } catch (e: Exception) {
            Log.d("PrinterPool", "Invalid printer zone data detected")
            throw Throwables.propagate(e)
        }
    }

    override fun execute() {
        // Items with a null zone or null uuid share the "default" key. groupBy keeps groups in the
        // order of their first item.
        val printersByZone = order.items
            .groupBy { it.printZone?.uuid?.toString() ?: "default" }

        for ((zone, items) in printersByZone) {
            val printers = if (zone == "default") printerPool.getPrintersByPrintNoZoneItems() else printerPool.getPrintersByZone(zone)
            for (printer in printers) {
                // The label check comes before shouldPrint, so label printers print even when a
                // diff has no added or removed items.
                if (printer.meta.mode == "Label") {
                    printLabelOnPrinter(items, printer)
                    continue
                }

                // In diff mode, print only when items were added or removed
                val shouldPrint = if (diff) items.any { it.logStatus == OrderItemLogStatus.ADDED || it.logStatus == OrderItemLogStatus.REMOVED } else true

                if (shouldPrint) {
                    if (printer.meta.format == "group") {
                        // Group format puts all of the zone's items on one ticket and always
                        // requests the buzzer.
                        printOnPrinter(processCustomerDetails(ctx, order, "kitchen"), OrderSummaryDetails(order, false), items, printer, true)
                    } else {
                        // Per-item format prints one ticket per item and sounds the buzzer only on
                        // the last one sent. For example, 3 items give 3 tickets with the buzzer on
                        // i == 2, so the order beeps once; in diff mode only changed items are sent.
                        val lastSent = if (diff) items.indexOfLast { it.logStatus == OrderItemLogStatus.ADDED || it.logStatus == OrderItemLogStatus.REMOVED } else items.size - 1
                        items.forEachIndexed { i, item ->
                            printOnPrinter(processCustomerDetails(ctx, order, "kitchen"), OrderSummaryDetails(order, false), arrayListOf(item), printer, i == lastSent)
                        }
                    }
                }
            }
        }
    }
}
