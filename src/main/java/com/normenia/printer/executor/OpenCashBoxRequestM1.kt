/*
 * Writes one pulse command built with argument 1. The width is 0 because no text is laid out.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.EscPosCommands
import java.io.ByteArrayOutputStream

class OpenCashBoxRequestM1 : PrintRequest<Any>(0) {
    override fun print(output: ByteArrayOutputStream) {
        output.write(EscPosCommands.generatePulse(1))
    }
}
