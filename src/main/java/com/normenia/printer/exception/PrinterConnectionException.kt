/*
 * Thrown when a printer connection cannot be opened; it keeps the cause.
 */
package com.normenia.printer.exception

class PrinterConnectionException(message: String, cause: Throwable? = null) : Exception(message, cause)
