package com.normenia.printer

import com.facebook.react.bridge.Arguments
import com.normenia.printer.device.Printer
import java.util.UUID

/**
 * Gives each printer a listener that tells JavaScript of its status changes, as a
 * "printerStatusChange" event with the printer's id, status and message.
 */
class PrinterStatusChangeListener(private val module: PrinterModule) : (UUID) -> ((Printer.PrinterStatus) -> Unit) {
    override fun invoke(id: UUID): (Printer.PrinterStatus) -> Unit = { status ->
        val params = Arguments.createMap()
        params.putString("id", id.toString())
        params.putString("status", status.name)
        params.putString("message", status.message)
        module.eventEmitter.emit(EVENT, params)
    }

    companion object {
        const val EVENT = "printerStatusChange"
    }
}
