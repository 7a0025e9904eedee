package com.normenia.printer.device

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * An open byte stream to a printer, over a TCP socket or a Bluetooth serial-port socket.
 */
class Connection(
    private val input: InputStream,
    private val output: OutputStream,
    private val connected: () -> Boolean,
    private val closer: Closeable
) : Closeable {

    val isActive: Boolean
        get() = connected()

    fun write(stream: ByteArrayOutputStream) {
        stream.writeTo(output)
        output.flush()
    }

    /**
     * Blocks until the printer sends something, then returns at most length bytes of it. The end
     * of the stream throws, since the printer has gone.
     */
    fun read(length: Int): ByteArray {
        val buffer = ByteArray(length)
        val count = input.read(buffer)
        if (count < 0) throw IOException("Connection closed by the printer")
        return buffer.copyOf(count)
    }

    override fun close() {
        closer.close()
    }
}
