package com.normenia.printer.executor

import java.io.ByteArrayOutputStream

/**
 * Sealed, so every request kind is declared in this module and package.
 */
sealed class PrintRequest<T>(val printerWidth: Int) {

  abstract fun print(output: ByteArrayOutputStream)
}
