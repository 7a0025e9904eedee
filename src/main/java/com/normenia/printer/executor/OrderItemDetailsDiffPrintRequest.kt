/*
 * Prints the changes to an order. The output is an optional title with a divider, a header row,
 * then the added and removed items, with a closing divider. Each item is rendered by its own
 * OrderItemPrintRequest writing into the same stream, so the printed order follows the order of
 * the print calls. When destType is "kitchen", the header uses the zh-prefixed string resources.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.dto.OrderItemLogStatus
import java.io.ByteArrayOutputStream

class OrderItemDetailsDiffPrintRequest(
    val destType: String = "order",
    val ctx: Context,
    val data: List<OrderItemDetails>,
    printerWidth: Int,
    val gridConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.orderItemGridConfig,
    val indentedConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.indentedGridConfig,
    val title: String = "unknown"
) :
    PrintRequest<OrderItemDetails>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {

        // The default "unknown" acts as a marker for no title, so no title line or divider is
        // printed.
        if (title != "unknown") {
            output.write(PrintCommands.printText(printerWidth, title, 1, 20))
            output.write(PrintCommands.printHorizontalDivider(printerWidth))
        }
        // Column labels for action, product and price, laid out with the same gridConfig as the
        // item rows.
        output.write(
            PrintCommands.printColumnText(
                printerWidth,
                listOf(
                    ctx.getString(if (destType == "kitchen") R.string.zhAction else R.string.action),
                    ctx.getString(if (destType == "kitchen") R.string.zhProduct else R.string.product),
                    ctx.getString(R.string.price)
                ),
                gridConfig,
                10
            )
        )

        output.write(PrintCommands.printHorizontalDivider(printerWidth))
        // Two lists let removed items print as one group before added ones, whatever the input
        // order.
        val removedProducts = arrayListOf<PrintRequest<*>>()
        val addedProducts = arrayListOf<PrintRequest<*>>()

        // Only ADDED and REMOVED entries print, and any other log status is dropped. REMOVED items
        // go into removedProducts and print before the added ones.
        data.filter {
            OrderItemLogStatus.ADDED == it.logStatus ||
                    OrderItemLogStatus.REMOVED == it.logStatus
        }.map {
            // Each item request shares the grid configs, destType and ctx of this request.
            val request = OrderItemPrintRequest(
                it,
                printerWidth,
                gridConfig,
                indentedConfig,
                true,
                destType,
                ctx
            )
            if (OrderItemLogStatus.ADDED == it.logStatus)
                addedProducts.add(request)
            if (OrderItemLogStatus.REMOVED == it.logStatus)
                removedProducts.add(request)
        }
        removedProducts.map {
            it.print(output)
        }
        // The middle divider appears only when both groups are non-empty. For example, with 2
        // removed and 0 added items, only the closing divider follows.
        if ((addedProducts.size > 0) && (removedProducts.size > 0)) {
            output.write(PrintCommands.printHorizontalDivider(printerWidth))
        }
        addedProducts.map {
            it.print(output)
        }
        // The closing divider is always written, even when no entry matched the filter.
        output.write(PrintCommands.printHorizontalDivider(printerWidth))


    }
}
