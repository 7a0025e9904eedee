/*
 * Writes the single command from EscPosCommands.openCashBox. The width is 0 because no text is
 * laid out.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.EscPosCommands
import java.io.ByteArrayOutputStream

class OpenSunmiCashBoxRequest : PrintRequest<Any>(0) {
    override fun print(output: ByteArrayOutputStream) {
        output.write(EscPosCommands.openCashBox())
    }
}
