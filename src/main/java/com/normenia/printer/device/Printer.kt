/*
 * Wraps one configured printer. It opens a pooled connection, sends setup commands for its mode,
 * and keeps a status value whose listener hears of every change. connect() sets CONNECTING, then
 * sets READY straight away for non-network printers. For network printers it goes through
 * initialise(), which starts the watch() loop that sets READY or ERROR from each status reply.
 * process() reconnects after BROKEN, or after ERROR with no active connection, and writes a job
 * only while READY.
 */
package com.normenia.printer.device

import am.util.printer.PrintCommands
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.printer.exception.PrinterConnectionException
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

class Printer(val meta: PrinterMeta, var zones: List<PrintZone>? = null) : Closeable {

    companion object {
        val PAPER_ERROR_THIRD = 20

        /**
         * The normal first status byte in Label mode: watch() treats any nonzero single-byte reply
         * as ERROR.
         */
        val NORMAL_STATUS_FIRST_TSC: Byte = 0x00

        //sent from receipt printer ASB after initiate - 14 00 00 0F
        val NORMAL_STATUS_FIRST: Byte = 0x14

        val PRINTER_ONLINE_BIT = 3
        val PRINTER_COVER_OPEN_BIT = 5
        val PRINTER_PAPER_FEED_BIT = 6
        val PRINTER_NO_PAPER_BIT_3 = 18
        val PRINTER_NO_PAPER_BIT_4 = 19
    }

    var connection: Connection? = null
    /**
     * Invoked on each real status change, which can come from the watch() coroutine on an IO
     * thread.
     */
    var statusChangeListener: ((PrinterStatus) -> Unit)? = null

    /** Why this printer's last connection attempt failed, shown after the ERROR message. */
    private var errorReason = ""


    enum class PrinterStatus(var message: String) {
        UNINITIALISED("The printer has been added and not connected yet."),
        CONNECTING("Connecting to printer."),
        READY("Ok and ready to print data."),
        JOB_SENT("A job has been sent to Printer"),
        JOB_STARTED("A job has been sent to Printer"),
        ERROR("Printer is in recoverable error status"),
        BROKEN("Cannot connect to printer.");
    }

    /**
     * The setter skips equal values, so the watch loop setting READY after every normal reply
     * notifies the listener only once.
     */
    private var status = PrinterStatus.UNINITIALISED
        set(value) {
            if (field == value) return
            field = value
            onStatusChange(value)
        }

    private fun onStatusChange(to: PrinterStatus) =
        statusChangeListener?.invoke(to) ?: Unit

    /**
     * Used only for network printers before reconnecting: closes an active connection and removes
     * this address from ConnectionPool.
     */
    private fun resetPrinter() {
        if (connection?.isActive == true) {
            connection?.close()
        }
        ConnectionPool.remove(meta.address)

    }

    /**
     * Synchronized so concurrent callers, including process() retrying a job, cannot interleave
     * the reset and connect steps on this instance.
     */
    @Synchronized
    fun connect() {
        try {
            errorReason = ""
            status = PrinterStatus.CONNECTING
            if (meta.type == PrinterType.Network) {
                resetPrinter()
            }
            connection =
                ConnectionPool.connect(meta.type, meta.address, meta.port)

            // For network printers the status stays CONNECTING here and becomes READY only when
            // watch() reads a normal reply.
            if (meta.type == PrinterType.Network) {
                initialise(meta.mode)
            } else if (connection?.isActive == true) {
                status = PrinterStatus.READY
            }

        } catch (exc: PrinterConnectionException) {
            // errorReason is set only for PrinterConnectionException; other failures leave it
            // cleared.
            errorReason = "Reason: ${exc.message}"
            status =
                PrinterStatus.ERROR

        } catch (exc: Exception) {
            Log.d(
                "Printer",
                exc.localizedMessage
                    ?: "failed to connect printer with unknown error"
            )
            status = PrinterStatus.ERROR
        }

    }

    fun getPrinterInfo(): WritableMap {
        var writableMap = Arguments.createMap()
        writableMap.putString("status", status.name)
        // errorReason is appended directly to the status message and is cleared at the start of
        // each connect().
        writableMap.putString("message", status.message + errorReason)
        writableMap.putString("extra", meta.extra)
        // Zones go out as a JSON string; a null list serialises to the text null.
        writableMap.putString("zones", ObjectMapper().writeValueAsString(zones))
        writableMap.putString("mode", meta.mode)
        writableMap.putString("format", meta.format)
        writableMap.putBoolean("printKitchenSummary", meta.printKitchenSummary)
        writableMap.putString("address", meta.address)
        writableMap.putBoolean("printNoZoneItems", meta.printNoZoneItems)
        writableMap.putBoolean("printReceipt", meta.printReceipt)
        writableMap.putBoolean("printInvoice", meta.printInvoice)
        writableMap.putBoolean("printReport", meta.printReport)
        writableMap.putBoolean("printEftposReceipt", meta.printEftposReceipt)
        writableMap.putBoolean("printKitchenOrder", meta.printKitchenOrder)
        writableMap.putBoolean(
            "printTableServiceCall",
            meta.printTableServiceCall
        )
        return writableMap
    }


    override fun close() {
        try {
            connection?.close()
        } catch (e: IOException) {
            Log.e(
                Printer::class.simpleName,
                "Failed to tear down printer ${meta.id}.", e
            )
        }
    }


    fun process(output: ByteArrayOutputStream) {
        // BROKEN is set when the watch loop's read fails, and a failed connect leaves ERROR with no
        // active connection, so the next job tries to reconnect first.
        if (status == PrinterStatus.BROKEN || (status == PrinterStatus.ERROR && connection?.isActive != true)) {
            connect()
        }
        try {
            // Only Network and BlueTooth printers are written to; any other type, or any status
            // but READY, just logs and drops the job.
            if ((status == PrinterStatus.READY
                        && meta.type == PrinterType.Network)
                || (status == PrinterStatus.READY
                        && meta.type == PrinterType.BlueTooth)
            ) {
                write(output)
            } else {
                Log.d("printerError", "Printer is not ready!")
            }

        } catch (e: java.lang.Exception) {
            // Catches what write() throws, either the wrapped IOException or the
            // missing-connection exception, and records ERROR instead of propagating it.
            status = PrinterStatus.ERROR
        }

    }

    /**
     * Sends the whole buffer. An IOException sets ERROR and is rethrown wrapped, and a null
     * connection throws PrinterConnectionException.
     */
    private fun write(stream: ByteArrayOutputStream) {
        connection?.let {
            try {
                it.write(stream)
            } catch (e: IOException) {
                status = PrinterStatus.ERROR
                throw RuntimeException(e)
            }
        } ?: throw PrinterConnectionException("Printer is not connected!")
    }

    private fun initialise(mode: String) {
        try {
            val stream = ByteArrayOutputStream()
            if (mode == "Receipt") {
                stream.write(PrintCommands.initializePrinter())
                write(stream)
                // The buffer is emptied so the next write sends only the new command, not the
                // first one again.
                stream.reset()
                stream.write(PrintCommands.setAutomaticStatusBack(15))
                write(stream)
            }
            if (mode == "Label") {
                stream.write(com.normenia.printer.command.PrintCommands.tscAddCls())
                write(stream)
                stream.reset()
                stream.write(
                    com.normenia.printer.command.PrintCommands.tscAddQueryPrinterStatus()
                )
                write(stream)
            }
            // Reached only when every setup write succeeded, for any mode string; a failed write
            // skips watch() and sets ERROR.
            watch(mode)
        } catch (e: Exception) {
            status = PrinterStatus.ERROR
        }
    }

    private fun checkInitiateStatus(data: ByteArray): Boolean {
        // Needs at least four bytes; true only for the exact sequence 14 00 00 0F.
        val firstCheck =
            data[0] == NORMAL_STATUS_FIRST
                    && data[1].toInt() == 0x00
                    && data[2].toInt() == 0x00
                    && data[3].toInt() == 0x0F
        return firstCheck
    }

    private fun printingStarted(data: ByteArray): Boolean {
        // The same check as checkInitiateStatus, except the third byte must be 0x40.
        val firstCheck =
            data[0] == NORMAL_STATUS_FIRST
                    && data[1].toInt() == 0x00
                    && data[2].toInt() == 0x40
                    && data[3].toInt() == 0x0F
        return firstCheck
    }

    /**
     * Runs on GlobalScope, so it is not tied to this Printer's lifetime, and initialise() discards
     * the returned Deferred.
     */
    private fun watch(mode: String): Deferred<Unit> = GlobalScope.async(Dispatchers.IO) {
        Log.d("PRINTER_ASB${this@Printer}", "Starting")

        do {
            //get printer status
            try {
                // Receipt printers answer with four status bytes, Label printers with one.
                val replyLength = if (mode == "Receipt") 4 else 1
                val normalFirstByte = if (mode == "Receipt") NORMAL_STATUS_FIRST else NORMAL_STATUS_FIRST_TSC

                val bytes = connection?.read(replyLength)
                if (bytes?.isNotEmpty()!!) {
                    // Any first byte above the normal value means ERROR, compared unsigned.
                    if ((bytes!![0].toInt() and 0xFF) > normalFirstByte) {
                        // Example in Receipt mode: 0x14 (20) gives READY and 0x1C (28) gives
                        // ERROR. 0x94 masks to 148 rather than -108, so it also gives ERROR. The
                        // remaining reply bytes are not checked.
                        status = PrinterStatus.ERROR
                    } else {
                        status = PrinterStatus.READY
                    }
                } else {
                    // An empty read leaves the status as it is and loops again.
                    Log.d("PRINTER", "watch status loop...")
                }
            } catch (e: IOException) {
                // BROKEN makes the next process() call reconnect; cancelling and breaking stops
                // further reads on the failed connection.
                status = PrinterStatus.BROKEN
                coroutineContext.cancel()
                break
            }
        } while (isActive)
    }

}
