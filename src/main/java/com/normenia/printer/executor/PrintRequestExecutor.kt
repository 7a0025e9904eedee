package com.normenia.printer.executor

import com.normenia.printer.device.Printer

/**
 * A print job: execute builds its bytes and hands them to the printer or printers it is for. Jobs
 * that pick their printers from the pool give no printer here.
 */
abstract class PrintRequestExecutor(@Suppress("UNUSED_PARAMETER") printer: Printer? = null) {
    abstract fun execute()
}
