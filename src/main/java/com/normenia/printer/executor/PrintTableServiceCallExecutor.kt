/*
 * Builds a table service-call slip as printer command bytes and sends them to the printer in the
 * background. The slip is centred and laid out to the printer's reported width: a heading from the
 * app's string resources and the table name with the same text settings, then a divider, then the
 * time with smaller settings, then feed and cut.
 */
package com.normenia.printer.executor

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.device.Printer
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintTableServiceCallExecutor(val ctx: Context,
                                    val printer: Printer,
                                    val table: String,
                                    val time: String
) : PrintRequestExecutor() {
    override fun execute() {
        val os = ByteArrayOutputStream()
        // centre justification
        os.write(PrintCommands.justify(1))
        val meta = printer.meta

        os.write(PrintCommands.printText(meta.width, ctx.getString(R.string.tableCall), null, 30))
        os.write(PrintCommands.printText(meta.width, table, null, 30))

        os.write(PrintCommands.printHorizontalDivider(meta.width))
        os.write(PrintCommands.printText(meta.width, time, null, 20))
        os.write(PrintCommands.feedAndCut())

        // execute returns before printing finishes, and an exception thrown by process inside this
        // coroutine does not reach the caller of execute.
        GlobalScope.launch {
            printer.process(os)
        }
    }
    private fun getDecimalPrice(price: Int): String {
        val decimalPrice = price.toDouble().div(100)
        return String.format("%.2f", decimalPrice)
    }

}
