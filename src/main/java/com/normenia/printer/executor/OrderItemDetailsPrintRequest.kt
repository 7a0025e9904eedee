/*
 * Writes an order's item list as printer commands into the caller's stream, in a fixed order: an
 * optional title, a product/price column header unless the destination is the kitchen, a divider,
 * one OrderItemPrintRequest per item, and a closing divider. The destination, context and both
 * grid configs pass unchanged to every item request.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemDetails
import java.io.ByteArrayOutputStream

class OrderItemDetailsPrintRequest(
    val destType:String? = "order",
    val ctx:Context,
    val data: List<OrderItemDetails>,
    printerWidth: Int,
    val gridConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.orderItemGridConfig,
    val indentedConfig: List<PrintCommands.GridConfig> = OrderItemPrintRequest.indentedGridConfig,
    val title:String = "unknown"
) : PrintRequest<OrderItemDetails>(
    printerWidth = printerWidth
) {

    override fun print(output: ByteArrayOutputStream) {
        // The default "unknown" title means no title, so such a request starts directly with the
        // header or divider.
        if(title != "unknown"){
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    title,
                    justification = 1,
                    fontSize = 20
                )
            )
        }

        // A null destType also gets the header, because equals on a null String? returns false.
        if(!destType.equals("kitchen")){
            output.write(
                PrintCommands.printColumnText(printerWidth,
                    listOf(ctx.getString(if(destType == "kitchen") R.string.zhProduct else R.string.product),ctx.getString(R.string.price)),
                    gridConfig,
                    10,
                )
            )
        }

        output.write(PrintCommands.printHorizontalDivider(printerWidth))


        // Every item but the last is followed by a dotted divider.
        data.mapIndexed{ index, it-> OrderItemPrintRequest(it,
            printerWidth,
            gridConfig, indentedConfig,
            false,
            destType = destType,ctx = ctx,
            lastItem = index==data.lastIndex) }.forEach {
            it.print(output)
        }

        // The closing divider prints even when data is empty.
        output.write(PrintCommands.printHorizontalDivider(printerWidth))

    }

}
