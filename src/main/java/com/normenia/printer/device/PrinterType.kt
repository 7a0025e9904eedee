/*
 * The two transports that ConnectionPool.connect can open.
 */
package com.normenia.printer.device

enum class PrinterType {
    Network,
    BlueTooth
}
