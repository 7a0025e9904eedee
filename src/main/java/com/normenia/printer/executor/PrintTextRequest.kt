/*
 * Print request that writes one block of text at the printer width, then feeds and cuts the paper.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.PrintCommands
import java.io.ByteArrayOutputStream

class PrintTextRequest(val text: String,
                       printerWidth: Int) : PrintRequest<Any>(printerWidth) {

    override fun print(output: ByteArrayOutputStream) {
        output.write(PrintCommands.printText(printerWidth, text, 1, 12))
        output.write(PrintCommands.feedAndCut())
    }
}
