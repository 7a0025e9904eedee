/*
 * Builds one kitchen ticket for an order and sends it to the printer whose id is given in
 * defaultPrinter. execute picks one of two paths from the printer's mode: a sticker label per
 * item, or a receipt with a header, sections grouped by zone, and a summary. Both paths render
 * PrintRequest objects into an in-memory byte buffer and hand the whole buffer to the printer in a
 * GlobalScope coroutine, so execute returns before printing finishes. The diff flag switches every
 * item and label request to its diff variant and adds an update marker line to the receipt.
 */
package com.normenia.printer.executor

import android.content.Context
import android.util.Log
import com.facebook.common.internal.Throwables
import com.facebook.react.bridge.ReadableArray
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.CustomerPrintDetails
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.OrderItemLabelDetails
import com.normenia.printer.data.OrderSummaryDetails
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.data.dto.OrderItem
import com.normenia.printer.data.processCustomerDetails
import com.normenia.printer.device.PrintZone
import com.normenia.printer.device.Printer
import com.normenia.printer.device.PrinterPool
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * zoneList holds JSON strings, each parsed into a PrintZone, and its order sets the order of the
 * zone sections on the receipt.
 */
class PrintOrderKitchenSummaryExecutor(
    val ctx: Context,
    val printerPool: PrinterPool,
    val defaultPrinter: String,
    val order: OrderDetails,
    val diff: Boolean = false,
    val zoneList: ReadableArray,
    val printNoZoneItems: Boolean = true
) : PrintRequestExecutor() {
    private fun printOnPrinter(
        customerDetails: CustomerPrintDetails,
        summary: OrderSummaryDetails,
        printer: Printer,
        printBuzzer: Boolean
    ) {
        // All command bytes collect in this buffer, and nothing reaches the device until the
        // finished buffer is passed to process.
        val os = ByteArrayOutputStream()

        // Header; updated orders get an extra marker line
        os.write(
            PrintCommands.printText(
                printer.meta.width,
                ctx.getString(R.string.kitchenOrderSummary),
                1,
                30
            )
        )
        os.write(PrintCommands.printHorizontalDivider(printer.meta.width))
        if (diff) {
            os.write(
                PrintCommands.printText(
                    printer.meta.width,
                    ctx.getString(R.string.updateOrder),
                    1,
                    30
                )
            )
        }

        // The customer block is added first, so it prints above every item section.
        val reqList = mutableListOf<PrintRequest<*>>(
            CustomerDetailsPrintRequest(customerDetails, printer.meta.width)
        )

        // Convert ReadableArray to list of PrintZone
        val zones = zoneList.toArrayList().map { mapPrinterZone(it as String) }

        // Each entry is split into its first two components, used as the zone id and the section
        // title.
        zones.forEach { (zoneId, zoneName) ->
            // First print items with zones set
            val items = order.items.filter { it.printZone?.uuid.toString() == zoneId }
            if (items.isNotEmpty()) {
                val itemRequest = OrderItemDetailsPrintRequest(
                    "kitchen",
                    ctx,
                    items.map { x -> OrderItemDetails(x) },
                    printer.meta.width,
                    OrderItemPrintRequest.kitchenGridConfig,
                    OrderItemPrintRequest.kitchenIndentedGridConfig,
                    zoneName
                )
                val itemDiffRequest = OrderItemDetailsDiffPrintRequest(
                    "kitchen",
                    ctx,
                    items.map { x -> OrderItemDetails(x) },
                    printer.meta.width,
                    OrderItemPrintRequest.orderItemDiffGridConfig,
                    OrderItemPrintRequest.orderItemDiffIndentedGridConfig,
                    zoneName
                )
                // Both requests are built, but only one is added, chosen by diff.
                reqList.add(if(diff) itemDiffRequest else itemRequest)
            }
        }

        // Items whose zone is set but not listed in zoneList match neither this filter nor any
        // zone section, so they never print.
        if (printNoZoneItems) {
            // Finally, print items without set zones
            val items = order.items.filter {
                it.printZone == null
            }
            if (items.isNotEmpty()) {
                val itemRequest = OrderItemDetailsPrintRequest(
                    "kitchen",
                    ctx,
                    items.map { x -> OrderItemDetails(x) },
                    printer.meta.width,
                    OrderItemPrintRequest.kitchenGridConfig,
                    OrderItemPrintRequest.kitchenIndentedGridConfig,
                    "****"
                )

                val itemDiffRequest = OrderItemDetailsDiffPrintRequest(
                    "kitchen",
                    ctx,
                    items.map { x -> OrderItemDetails(x) },
                    printer.meta.width,
                    OrderItemPrintRequest.orderItemDiffGridConfig,
                    OrderItemPrintRequest.orderItemDiffIndentedGridConfig,
                    "****"
                )
                reqList.add(if(diff) itemDiffRequest else itemRequest)
            }
        }

        // The order summary comes after all item sections.
        reqList.add(OrderSummaryPrintRequest(ctx, summary, printer.meta.width, false))

        // The buzzer is skipped for the built-in printer. Its bytes are written after
        // the header and before any request output, so it sounds before the item lines print.
        if (printer.meta.id.toString() != PrinterPool.INNER_PRINTER_UUID && printBuzzer) {
            os.write(PrintCommands.soundBuzzer())
        }

        // Each request appends its bytes to the buffer in list order: customer, zones, items
        // without a zone, then the summary.
        reqList.forEach {
            it.print(os)
        }

        os.write(PrintCommands.feedAndCut())
        // execute does not wait for this, so errors raised while printing do not reach its caller.
        GlobalScope.launch {
            printer.process(os)
        }
    }

    /**
     * A malformed entry is logged and rethrown. This happens before process is called, so no bytes
     * are sent for the ticket.
     */
    private fun mapPrinterZone(zoneStr: String): PrintZone {
        return try {
            val mapper = ObjectMapper()
            mapper.readValue(zoneStr, PrintZone::class.java)
        } catch (err: Exception) {
            val msg = "Invalid printer zone data detected"
            Log.d("PrinterPool", msg)
            throw Throwables.propagate(err)
        }
    }

    /**
     * The label path prints every item no matter its zone, and it writes no header, buzzer or cut
     * command.
     */
    private fun printLabelOnPrinter(items: List<OrderItem>, printer: Printer) {
        val os = ByteArrayOutputStream()
        val labels = items.map { x -> OrderItemLabelDetails(x) }
        val reqList = listOf<PrintRequest<*>>(
            if (diff) OrderItemLabelDetailsDiffPrintRequest(
                ctx,
                labels,
                printer.meta.width,
                order.orderNumber
            ) else OrderItemDetailsPrintLabelRequest(
                ctx,
                labels,
                printer.meta.width,
                order.orderNumber
            )
        )

        // print label
        reqList.forEach {
            it.print(os)
        }

        GlobalScope.launch {
            printer.process(os)
        }
    }

    override fun execute() {
        // UUID.fromString throws if defaultPrinter is not a valid UUID string.
        val printer = printerPool.getPrinter(UUID.fromString(defaultPrinter))
        // Only the exact mode string "Label" chooses the label path; any other mode prints a
        // receipt.
        if (printer.meta.mode == "Label") {
            printLabelOnPrinter(order.items, printer)
        } else {
            // The buzzer flag is always true here, so whether it sounds depends only on the
            // built-in printer check.
            printOnPrinter(
                processCustomerDetails(ctx, order, "kitchen"),
                OrderSummaryDetails(order, false),
                printer,
                true
            )
        }
    }
}
