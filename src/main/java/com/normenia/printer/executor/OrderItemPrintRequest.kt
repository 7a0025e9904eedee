/*
 * Turns one order line into printer command bytes appended to the caller's stream. print writes
 * the name line with a price column, then an optional English-name line, then indented option and
 * note lines. Kitchen tickets also get a pager line and a dotted separator between items. The diff
 * flag adds a leading +/- mark column, makes added or removed items bold, and prints unchanged
 * items at size 10. Double-strike is switched on before the name lines and off right after them,
 * so options and notes print at normal weight.
 */
package com.normenia.printer.executor

import android.content.Context

import com.normenia.linkpos.R
import com.normenia.printer.command.EscPosCommands
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.dto.OrderItemLogStatus

import java.io.ByteArrayOutputStream

class OrderItemPrintRequest(
    val data: OrderItemDetails,
    printerWidth: Int,
    val gridConfig: List<PrintCommands.GridConfig> = orderItemGridConfig,
    val indentedConfig: List<PrintCommands.GridConfig> = indentedGridConfig,
    val diff: Boolean = false,
    val destType: String? = "order",
    val ctx: Context,
    val lastItem: Boolean = false,
) : PrintRequest<OrderItemDetails>(printerWidth) {

    override fun print(output: ByteArrayOutputStream) {
        // Any non-null status counts as a change; statuses other than ADDED and REMOVED still
        // count but get an empty mark.
        val isAddedOrRemoved = data.logStatus != null
        val addedOrRemovedMark = when (data.logStatus) {
            OrderItemLogStatus.ADDED -> "(+)"
            OrderItemLogStatus.REMOVED -> "(-)"
            else -> ""
        }
        // Bold only for a changed item in diff mode: an ADDED item with diff=true turns it on,
        // while an unchanged item, or any item without diff, turns it off.
        output.write(EscPosCommands.setDoubleStrikeMode(isAddedOrRemoved && diff))
        // Kitchen tickets are always bold, overriding the line above, and print the abbreviation
        // when it is non-blank, falling back to the product name.
        if (destType == "kitchen") {
            output.write(EscPosCommands.setDoubleStrikeMode(true))
            // "$${...}" yields a literal dollar sign before the formatted line total, e.g.
            // unitPrice 2.5 × quantity 3 passes 7.5 to getDecimalPrice. In diff mode, unchanged
            // items use size 10 and all others use data.fontSize.
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    if (diff)
                        listOf(
                            addedOrRemovedMark,
                            data.abbreviation.takeIf { !it.isNullOrBlank() } ?: data.product,
                            "$${getDecimalPrice(data.unitPrice * data.quantity)}"
                        )
                    else
                        listOf(
                            data.abbreviation.takeIf { !it.isNullOrBlank() } ?: data.product,
                            "$${getDecimalPrice(data.unitPrice * data.quantity)}"
                        ),
                    gridConfig,
                    if (!isAddedOrRemoved && diff) 10.toByte() else data.fontSize.toByte()
                )
            )
        } else {
            // Non-kitchen tickets always print the full product name, never the abbreviation.
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    if (diff)
                        listOf(
                            addedOrRemovedMark,
                            data.product,
                            "$${getDecimalPrice(data.unitPrice * data.quantity)}"
                        )
                    else
                        listOf(
                            data.product,
                            "$${getDecimalPrice(data.unitPrice * data.quantity)}"
                        ),
                    gridConfig,
                    if (!isAddedOrRemoved && diff) 10.toByte() else data.fontSize.toByte()
                )
            )
        }

        // The English name is added only off the kitchen ticket, and only when it is non-empty and
        // differs from the product name, so it never repeats the line above.
        if (data.product != data.enName && destType != "kitchen" && !data.enName.isNullOrEmpty()) {
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    listOf(
                        data.enName ?: ""
                    ), gridConfig,
                    if (!isAddedOrRemoved && diff) 10.toByte() else data.fontSize.toByte(),
                )
            )
        }
        // Resetting here keeps the bold from carrying into options, notes and the next item.
        output.write(EscPosCommands.setDoubleStrikeMode(false))

        // A kitchen ticket whose kitchen option string is blank falls through to the general
        // optionStr branch. The leading empty value fills the indent column.
        if (destType == "kitchen" && data.optionStrForKitchen.isNotBlank())
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    listOf("", data.optionStrForKitchen, "", ""),
                    indentedConfig,
                    data.fontSize.toByte()
                )
            )
        else if (data.optionStr.isNotBlank())
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    listOf("", data.optionStr, "", ""),
                    indentedConfig,
                    data.fontSize.toByte()
                )
            )
        // The not-null assertion relies on the isNullOrBlank check in this condition.
        if (!data.note.isNullOrBlank()) {
            output.write(
                PrintCommands.printColumnText(
                    printerWidth,
                    listOf("", data.note!!, "", ""),
                    indentedConfig,
                    data.fontSize.toByte()
                )
            )
        }

        // The pager number is printed only on kitchen tickets, below a solid divider.
        if (!data.pagerNum.isNullOrBlank() && destType == "kitchen") {
            output.write(PrintCommands.printHorizontalDivider(printerWidth))
            output.write(PrintCommands.printText(printerWidth,
                ctx.getString(R.string.pagerNum) + ": " + data.pagerNum, 1, 20))
        }
        // The dotted divider separates kitchen items, and it is left out after the last item.
        if (!lastItem && destType == "kitchen") {
            output.write(PrintCommands.printDotHorizontalDivider(printerWidth))
        }
    }

    /**
     * Both default layouts have widths summing to 480. Each kitchen and diff layout has a
     * different column count from the default it matches.
     */
    companion object {
        //Grid config
        internal val orderItemGridConfig =
            listOf(
                PrintCommands.GridConfig(320, 0),
                PrintCommands.GridConfig(160, 2)
            )
        internal val indentedGridConfig =
            listOf(
                PrintCommands.GridConfig(40, 0),
                PrintCommands.GridConfig(360, 0),
                PrintCommands.GridConfig(80, 2)
            )

        //Kitchen
        val kitchenGridConfig =
            listOf(
                PrintCommands.GridConfig(320, 0),
            )
        val kitchenIndentedGridConfig =
            listOf(
                PrintCommands.GridConfig(20, 0),
                PrintCommands.GridConfig(300, 0),
                PrintCommands.GridConfig(20, 2)
            )

        val orderItemDiffGridConfig =
            listOf(
                PrintCommands.GridConfig(60, 0),
                PrintCommands.GridConfig(300, 0)
            )

        val orderItemDiffIndentedGridConfig =
            listOf(
                PrintCommands.GridConfig(80, 0),
                PrintCommands.GridConfig(260, 0),
                PrintCommands.GridConfig(20, 2)
            )
    }
}
