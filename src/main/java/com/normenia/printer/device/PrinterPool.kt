/*
 * Keeps the app's printers in a map keyed by UUID, builds it in initialise and writes it back to
 * shared preferences after each change. initialise starts from the device's built-in printer, if
 * it has one, and then adds the printers saved as PrinterConfig JSON strings. putPrinter,
 * updatePrinter and removePrinter change the map and call savePrinters, which stores every printer
 * again on a one-thread IO dispatcher. initialise must run before any other member that reads
 * mPrinters, since that map is lateinit.
 */
package com.normenia.printer.device

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.facebook.common.internal.Throwables
import com.facebook.react.bridge.ReadableArray
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.printer.data.PrinterConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.UUID

class PrinterPool(context: Context) {
    companion object {
        val TAG = PrinterPool::class.simpleName

        const val INNER_PRINTER_UUID = "00112233-4455-6677-8899-aabbccddeeff"
        const val INNER_PRINTER_ADDRESS = "00:11:22:33:44:55"
        const val NETWORK_PRINTER_PREFERENCE_KEY = "link-network-pos-printers"
        const val NETWORK_PRINTER_UUID = "00666666-4455-6677-8899-aabbccddeeff"
    }

    /**
     * Takes a printer id and returns that printer's status callback. The setter hands a callback
     * to every printer already in the map, and putPrinter does the same for each printer it adds.
     * It reads mPrinters, so it needs initialise to have run first.
     */
    var statusChangeListener: ((UUID) -> ((Printer.PrinterStatus) -> Unit))? = null
        set(listener) {
            for ((id, printer) in mPrinters) {
                printer.statusChangeListener = listener?.invoke(id)
            }

            field = listener
        }

    /**
     * Each change assigns a new read-only map through += or -= instead of changing the map in
     * place.
     */
    private lateinit var mPrinters: Map<UUID, Printer>

    private val pref = PreferenceManager.getDefaultSharedPreferences(context)

    /** Saves run one at a time in the order they are asked for, so the latest pool is stored last. */
    private val saveDispatcher = Dispatchers.IO.limitedParallelism(1)

    fun initialise() {
        val printers: MutableMap<UUID, Printer> = mutableMapOf()

        val innerUUID = UUID.fromString(INNER_PRINTER_UUID)

        val model: String = Build.MODEL

        val deviceManufacturer = Build.MANUFACTURER

        // Sunmi devices other than the T2lite come with a built-in printer
        if (deviceManufacturer == "SUNMI" && model != "T2lite") {
            // The built-in printer is stored as BlueTooth at a fixed address, in Receipt mode with
            // the group format.
            printers[innerUUID] = Printer(
                    PrinterMeta(
                            id = innerUUID,
                            type = PrinterType.BlueTooth,
                            mode = "Receipt",
                            address = INNER_PRINTER_ADDRESS,
                            format = "group",
                            printKitchenSummary = false))
        }

        mPrinters = printers

        // Each entry is one PrinterConfig serialised as JSON. Because a set keeps no order,
        // printers load in no fixed order.
        val printerSet = pref.getStringSet(NETWORK_PRINTER_PREFERENCE_KEY, emptySet())!!

        // Saved entries are added after the built-in one. A saved entry whose id is the built-in
        // UUID replaces it and, at 73, is typed BlueTooth again.
        mPrinters += printerSet.map {
            ObjectMapper().readValue(it, PrinterConfig::class.java)
        }.map {
            val type =
                if (innerUUID == it.id)
                    PrinterType.BlueTooth
                else
                    PrinterType.Network

            // A null or empty mode falls back to Receipt, and a null or empty format falls back to
            // group. This matches the built-in defaults.
            val mode = if (it.mode.isNullOrEmpty()) {
                "Receipt"
            } else {
                it.mode
            }

            val format = if (it.format.isNullOrEmpty()) {
                "group"
            } else {
                it.format
            }

            // The arguments are positional, so their order must match the PrinterMeta constructor.
            // The saved host becomes the meta address, which savePrinters writes back as host.
            val meta = PrinterMeta(it.id, type, mode, format, it.printKitchenSummary, it.host, it.port, it.extra, it.printNoZoneItems, it.printReceipt, it.printInvoice, it.printReport, it.printEftposReceipt, it.printKitchenOrder, it.printTableServiceCall)
            val printer = Printer(meta, it.zones)

            return@map it.id to printer
        }

        // Connections run one after another in a single background coroutine, so initialise
        // returns before any printer is connected.
        GlobalScope.launch {
            mPrinters.forEach {
                it.value.connect()
            }
        }
    }

    /**
     * The zones are always replaced, so leaving zoneList null clears them. extra and format change
     * only when they are not blank. Each flag that is left out is reset to false. An unknown id
     * changes nothing, but the pool is still saved.
     */
    fun updatePrinter(
            id: UUID,
            zoneList: ReadableArray? = null,
            extra: String? = null,
            format: String? = null,
            printKitchenSummary: Boolean = false,
            printNoZoneItems: Boolean = false,
            printReceipt: Boolean = false,
            printInvoice: Boolean = false,
            printReport: Boolean = false,
            printEftposReceipt: Boolean = false,
            printKitchenOrder: Boolean = false,
            printTableServiceCall: Boolean = false
    ) {
        // Any exception raised here, such as one from bad zone JSON or a zone entry that is not a
        // String, is thrown again as IllegalStateException with the id and the cause's message.
        try {
            val printer = mPrinters[id]
            val zones = zoneList?.toArrayList()?.map {
                mapPrinterZone(it as String)
            }

            printer?.zones = zones

            if (extra != null && extra.isNotBlank()) {
                printer?.meta?.extra = extra
            }

            if (format != null && format.isNotBlank()) {
                printer?.meta?.format = format
            }

            printer?.meta?.printKitchenSummary = printKitchenSummary

            printer?.meta?.printNoZoneItems = printNoZoneItems

            printer?.meta?.printReceipt = printReceipt
            printer?.meta?.printInvoice = printInvoice
            printer?.meta?.printReport = printReport
            printer?.meta?.printEftposReceipt = printEftposReceipt
            printer?.meta?.printKitchenOrder = printKitchenOrder
            printer?.meta?.printTableServiceCall = printTableServiceCall

            savePrinters()
        } catch (e: Exception) {
            throw IllegalStateException("cannot find printer: $id: ${e.localizedMessage}")
        }
    }

    /**
     * Parses one zone's JSON. On failure it logs and rethrows, so the whole update or add fails.
     */
    private fun mapPrinterZone(zoneStr: String): PrintZone {
        try {
            return ObjectMapper().readValue(zoneStr, PrintZone::class.java)
        } catch (e: Exception) {
            Log.d("PrinterPool", "Invalid printer zone data detected")
            throw Throwables.propagate(e)
        }
    }

    /**
     * Always adds a Network printer under a new random id and returns that id as a string. Zones
     * default to an empty list.
     */
    @Synchronized
    fun putPrinter(
            host: String,
            port: Int,
            zoneList: ReadableArray? = null,
            extra: String = "",

            mode: String,
            format: String = "group",
            printKitchenSummary: Boolean = false,
            printNoZoneItems: Boolean = false,
            printReceipt: Boolean = false,
            printInvoice: Boolean = false,
            printReport: Boolean = false,
            printEftposReceipt: Boolean = false,
            printKitchenOrder: Boolean = false,
            printTableServiceCall: Boolean = false
    ): String {
        val id = UUID.randomUUID()
        val zones = zoneList?.toArrayList()?.map {
            mapPrinterZone(it as String)
        }
        val meta = PrinterMeta(id, PrinterType.Network,
                mode, format, printKitchenSummary, host, port, extra, printNoZoneItems, printReceipt, printInvoice, printReport, printEftposReceipt, printKitchenOrder, printTableServiceCall)
        val printer = Printer(meta, zones ?: emptyList())

        mPrinters += (id to printer)

        // The listener is attached before connect starts, so status changes during connecting can
        // reach it.
        printer.statusChangeListener = statusChangeListener?.invoke(id)

        GlobalScope.launch {
            printer.connect()
        }

        savePrinters()

        return id.toString()
    }

    /**
     * The printer is closed before it is removed and the pool is saved. An
     * UnsupportedOperationException is only logged, and any step still left is skipped.
     */
    @Synchronized
    fun removePrinter(id: UUID) {
        try {
            mPrinters[id]?.close()
            mPrinters -= id
            savePrinters()
        } catch (e: UnsupportedOperationException) {
            Log.w(TAG, e)
        }
    }

    /**
     * Compares each zone's uuid with zoneId and stops at the first match. A printer whose zones
     * are null is in no zone.
     */
    private fun printerInZone(printer: Printer, zoneId: String): Boolean {
        printer.zones?.forEach {
            if (it.uuid == zoneId) {
                return true
            }
        }

        return false
    }

    fun getPrintersByZone(zoneId: String): List<Printer> {
        return mPrinters.values.filter {
            printerInZone(it, zoneId)
        }
    }

    /**
     * Returns the printers flagged to also print items that belong to no zone.
     */
    fun getPrintersByPrintNoZoneItems(): List<Printer> {
        return mPrinters.values.filter {
            it.meta.printNoZoneItems
        }
    }

    fun getPrinter(id: UUID): Printer {
        return mPrinters[id] ?: throw IllegalArgumentException("Printer $id cannot be found.")
    }

    /**
     * Returns a copy, so callers never see later changes to the pool.
     */
    fun getPrinters(): Map<UUID, Printer> {
        return mPrinters.toMap()
    }

    /**
     * Serialises every printer in the map, the built-in one included, at the moment the coroutine
     * runs. It then replaces the whole stored set. Callers in this class do not await the returned
     * Deferred.
     */
    private fun savePrinters(): Deferred<Unit> {
        return GlobalScope.async(saveDispatcher) {
            val editor = pref.edit()

            val printerSet = mPrinters.mapNotNull { (id, printer) ->
                ObjectMapper().writeValueAsString(PrinterConfig(
                        id = id,
                        host = printer.meta.address,
                        port = printer.meta.port,
                        extra = printer.meta.extra,

                        zones = printer.zones,

                        mode = printer.meta.mode,

                        format = printer.meta.format,

                        printKitchenSummary = printer.meta.printKitchenSummary,

                        printNoZoneItems = printer.meta.printNoZoneItems,

                        printReceipt = printer.meta.printReceipt,
                        printInvoice = printer.meta.printInvoice,
                        printReport = printer.meta.printReport,
                        printEftposReceipt = printer.meta.printEftposReceipt,
                        printKitchenOrder = printer.meta.printKitchenOrder,
                        printTableServiceCall = printer.meta.printTableServiceCall
                ))
            }.toSet()

            // apply writes to disk in the background, and the write is not awaited here.
            editor.putStringSet(NETWORK_PRINTER_PREFERENCE_KEY, printerSet).apply()
        }
    }

    /**
     * Queues one more save of the current pool. It does not wait for the save to finish.
     */
    fun onDestroy() {
        savePrinters()
    }
}
