/*
 * Keeps printer connections keyed by address. connect returns the cached connection while it
 * reports itself active. Otherwise it opens a TCP socket with a timeout, or a Bluetooth RFCOMM
 * socket, wraps it and stores it. Both methods lock the object, so concurrent callers cannot open
 * two connections for one address at once. remove only forgets the entry.
 */
package com.normenia.printer.device

import android.bluetooth.BluetoothAdapter
import com.normenia.printer.exception.PrinterConnectionException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

/**
 * One open connection per printer address, reused while it is active.
 */
object ConnectionPool {
    private const val CONNECT_TIMEOUT_MS = 5000

    /** The serial port profile, which printers speak over Bluetooth. */
    private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private val connections = mutableMapOf<String, Connection>()

    @Synchronized
    fun connect(type: PrinterType, address: String, port: Int): Connection {
        // The key is only the address, so a call with another port or type gets the cached
        // connection. An inactive entry is replaced below rather than closed.
        connections[address]?.takeIf { it.isActive }?.let { return it }
        val connection = try {
            when (type) {
                PrinterType.Network -> {
                    val socket = Socket()
                    socket.connect(InetSocketAddress(address, port), CONNECT_TIMEOUT_MS)
                    Connection(socket.getInputStream(), socket.getOutputStream(), { socket.isConnected && !socket.isClosed }, socket)
                }
                PrinterType.BlueTooth -> {
                    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                    socket.connect()
                    Connection(socket.inputStream, socket.outputStream, { socket.isConnected }, socket)
                }
            }
        } catch (e: Exception) {
            // Any failure to connect, such as a refused or timed-out socket or a bad Bluetooth
            // address, is rethrown with its cause.
            throw PrinterConnectionException("cannot connect to $address: ${e.message}", e)
        }
        connections[address] = connection
        return connection
    }

    @Synchronized
    fun remove(address: String) {
        connections.remove(address)
    }
}
