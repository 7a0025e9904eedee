/*
 * Exposes printer management and printing to React Native JavaScript through a single bridge
 * module backed by one PrinterPool. initialize obtains the event emitter, starts the pool and then
 * attaches a status listener, and onCatalystInstanceDestroy shuts the pool down. Printers are
 * identified by UUID strings that each method parses and looks up in the pool. Print and drawer
 * calls either render a request into a ByteArrayOutputStream and send the bytes with
 * printer.process on a GlobalScope coroutine, or parse a JSON payload with Jackson into a DTO and
 * hand it to an executor. Outcomes reach JavaScript through the Promise passed as the last
 * argument.
 */
package com.normenia.printer

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.printer.data.dto.CashBoxRecord
import com.normenia.printer.data.dto.DateReport
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.device.PrinterPool
import com.normenia.printer.executor.OpenCashBoxRequestM0
import com.normenia.printer.executor.OpenCashBoxRequestM1
import com.normenia.printer.executor.OpenSunmiCashBoxRequest
import com.normenia.printer.executor.PrintCashBoxRecord
import com.normenia.printer.executor.PrintDateReport
import com.normenia.printer.executor.PrintOrderExecutor
import com.normenia.printer.executor.PrintOrderKitchenSummaryExecutor
import com.normenia.printer.executor.PrintReceiptExecutor
import com.normenia.printer.executor.PrintRefundExecutor
import com.normenia.printer.executor.PrintTableServiceCallExecutor
import com.normenia.printer.executor.PrintTextRequest

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.sql.Timestamp
import java.util.UUID

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrinterModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

  /**
   * Assigned in initialize; reading it before that throws UninitializedPropertyAccessException.
   */
  lateinit var eventEmitter: RCTDeviceEventEmitter

  override fun getName(): String {
    // JavaScript reaches this module as NativeModules.LinkEscPosPrinter, so renaming this string
    // changes the JS-facing API.
    return "LinkEscPosPrinter"
  }

  /**
   * Built when the module is constructed, so the pool exists before initialize runs, but it is
   * only started there.
   */
  private val printerPool = PrinterPool(context)

  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    // Shuts the pool down after the base class teardown, as the last step of the module's
    // lifetime.
    printerPool.onDestroy()
  }

  override fun initialize() {
    super.initialize()
    // The !! turns a null JS module into a NullPointerException, which aborts initialize before
    // the pool is started.
    this.eventEmitter = context.getJSModule(RCTDeviceEventEmitter::class.java)!!

    printerPool.initialise()
    // The listener is attached only after initialise returns, so it receives only the status
    // changes the pool reports from then on.
    printerPool.statusChangeListener = PrinterStatusChangeListener(this)
  }

  @ReactMethod
  fun getPrinters(promise: Promise) {
    // Runs off the bridge thread; each printer's UUID key becomes a string key in the map, and
    // getPrinterInfo supplies the value.
    GlobalScope.launch {
      val map = Arguments.createMap()
      printerPool.getPrinters().forEach {
        map.putMap(it.key.toString(), it.value.getPrinterInfo())
      }
      promise.resolve(map)
    }
  }

  @ReactMethod
  fun updatePrinter(
          printerId: String,
          zoneList: ReadableArray?,
          extra: String? = null,
          format: String? = null,
          printKitchenSummary: Boolean,
          printNoZoneItems: Boolean,
          printReceipt: Boolean,
          printInvoice: Boolean,
          printReport: Boolean,
          printEftposReceipt: Boolean,
          printKitchenOrder: Boolean,
          printTableServiceCall: Boolean,
          promise: Promise
  ) {
    GlobalScope.launch {
      try {
        // The UUID parse is inside the try, so a malformed printerId also ends in the rejection
        // below. That rejection carries only the id and zones, not the original exception.
        printerPool.updatePrinter(
                UUID.fromString(printerId),
                zoneList,
                extra,
                format,
                printKitchenSummary,
                printNoZoneItems,
                printReceipt,
                printInvoice,
                printReport,
                printEftposReceipt,
                printKitchenOrder,
                printTableServiceCall
        )
        promise.resolve(true)
      }catch (e: Exception) {
        promise.reject(RuntimeException("cannot update printer zone! $printerId to $zoneList"))
      }
    }
  }

  @ReactMethod
  fun putNetworkPrinter(
          host: String,
          port: Int,
          zoneList: ReadableArray? = null,
          extra: String = "",
          mode: String,
          format: String,
          printKitchenSummary: Boolean,
          printNoZoneItems: Boolean,
          printReceipt: Boolean,
          printInvoice: Boolean,
          printReport: Boolean,
          printEftposReceipt: Boolean,
          printKitchenOrder: Boolean,
          printTableServiceCall: Boolean,
          promise: Promise
  ) {
    GlobalScope.launch {
      // The promise resolves with whatever putPrinter returns; no exception handling surrounds
      // this call.
      val r = printerPool.putPrinter(
              host,
              port,
              zoneList,
              extra,
              mode,
              format,
              printKitchenSummary,
              printNoZoneItems,
              printReceipt,
              printInvoice,
              printReport,
              printEftposReceipt,
              printKitchenOrder,
              printTableServiceCall
      )
      promise.resolve(r)
    }
  }

  @ReactMethod
  fun removeNetworkPrinter(id: String) {
    // No promise is involved, and the call runs on the calling thread. UUID.fromString throws
    // IllegalArgumentException on a malformed id, and nothing here catches it.
    this.printerPool.removePrinter(UUID.fromString(id))
  }

  @ReactMethod
  fun connectPrinter(printerId: String, force: Boolean = false, promise: Promise) {
    GlobalScope.launch {
      try {
        // Connect errors, including a malformed id, reach JavaScript as the original exception.
        printerPool.getPrinter(UUID.fromString(printerId)).connect()
        promise.resolve(true)
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  // region cashbox
  fun openSunmiCashDrawer() {
    // The built-in printer's id, which openAllCashDrawerM0 and M1 check for; the Sunmi request goes
    // only to the printer under this key.
    val unique = UUID.fromString(PrinterPool.INNER_PRINTER_UUID)
    // The command bytes are built right away on the calling thread, and only the sending runs in
    // the coroutine. Failures while building therefore reach the caller, while failures in process
    // do not.
    val printer = printerPool.getPrinter(unique)
    val request = OpenSunmiCashBoxRequest()
    val os = ByteArrayOutputStream()
    request.print(os)
    GlobalScope.launch { printer.process(os) }
  }

  /**
   * Looks up the printer by an already-parsed UUID and sends it the M0 drawer command.
   */
  fun openCashDrawerM0(printerId: UUID) {
    val printer = printerPool.getPrinter(printerId)
    val request = OpenCashBoxRequestM0()
    val os = ByteArrayOutputStream()
    request.print(os)
    GlobalScope.launch { printer.process(os) }
  }

  /**
   * Same flow as openCashDrawerM0, but it sends the M1 drawer command.
   */
  fun openCashDrawerM1(printerId: UUID) {
    val printer = printerPool.getPrinter(printerId)
    val request = OpenCashBoxRequestM1()
    val os = ByteArrayOutputStream()
    request.print(os)
    GlobalScope.launch { printer.process(os) }
  }

  @ReactMethod
  fun openAllCashDrawerM0(promise: Promise) {
    try {
      val printers = printerPool.getPrinters()
      // Each printer in the pool gets exactly one drawer request, chosen by comparing its key with
      // the built-in printer's id.
      if (printers.isNotEmpty()) {
        printers.forEach {
          // The built-in printer's drawer is opened with the Sunmi command instead of the M0
          // pulse.
          if (it.key == UUID.fromString(PrinterPool.INNER_PRINTER_UUID)) {
            openSunmiCashDrawer()
          } else {
            openCashDrawerM0(it.key)
          }
        }
      }
    } catch (e: Throwable) {
      promise.reject(e)
    }
    // Resolution happens once the requests are launched and does not wait for the process
    // coroutines to finish.
    promise.resolve(true)
  }

  @ReactMethod
  fun openAllCashDrawerM1(promise: Promise) {
    try {
      val printers = printerPool.getPrinters()
      if (printers.isNotEmpty()) {
        printers.forEach {
          // Same routing as openAllCashDrawerM0. The built-in printer takes the Sunmi command, and
          // every other printer takes the M1 pulse.
          if (it.key == UUID.fromString(PrinterPool.INNER_PRINTER_UUID)) {
            openSunmiCashDrawer()
          } else {
            openCashDrawerM1(it.key)
          }
        }
      }
    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }

  //endregion

  //region print
  @ReactMethod
  fun printTextByZone(zoneId: String, text: String, promise: Promise) {
    // Each matching printer's id is turned back into a string for printText, which parses it
    // again.
    val printerList = printerPool.getPrintersByZone(zoneId)

    if (printerList.isNotEmpty()) {
      printerList.forEach { p ->  this.printText(p.meta.id.toString(), text, promise) }
    }
    promise.reject(RuntimeException("No printer is configured for zone $zoneId"))
  }

  @ReactMethod
  fun printText(printerId: String, text: String, promise: Promise) {
    try {
      // An empty id gets a named error here instead of the IllegalArgumentException that
      // UUID.fromString would raise.
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }
      val unique = UUID.fromString(printerId)
      val printer = printerPool.getPrinter(unique)

      // The request is built with the printer's configured width from its meta.
      val request = PrintTextRequest(text, printer.meta.width)
      val os = ByteArrayOutputStream()
      request.print(os)

      GlobalScope.launch { printer.process(os) }

    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }

  @ReactMethod
  fun printReceipt(printerId: String, orderStr: String, store: ReadableMap,
                    isTaxInvoice: Boolean = false, printLogo: Boolean = false, note: String = "",
                   bottomAd:String="",
                    promise: Promise) {
    try {
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }

      val printer = printerPool.getPrinter(UUID.fromString(printerId))
      // The JSON must map onto OrderDetails; a parse failure is caught below and rejects the
      // promise.
      val orderDetails = ObjectMapper().readValue(orderStr, OrderDetails::class.java)

      val executor = PrintReceiptExecutor(
              reactApplicationContext,
              printer,
              orderDetails,
              isTaxInvoice,
              store,
              printLogo,
              note, bottomAd)
      // The executor runs synchronously on the calling thread, so the promise resolves only after
      // execute returns.
      executor.execute()
      promise.resolve(true)
    } catch (e: Throwable) {
      promise.reject(e)
    }
  }

  @ReactMethod
  @Throws(IOException::class)
  fun printOrder(orderStr: String, diff: Boolean, promise: Promise) {
    try {
      val orderDetails = ObjectMapper().readValue(orderStr, OrderDetails::class.java)
      // It gets the whole pool instead of one printer, so choosing which printers receive the
      // order is left to PrintOrderExecutor.
      val executor = PrintOrderExecutor(reactApplicationContext, printerPool, orderDetails, diff)
      executor.execute()
      promise.resolve(true)
    } catch (t: Throwable) {
      promise.reject(t)
    }
  }

  @ReactMethod
  @Throws(IOException::class)
  fun printOrderKitchenSummary(orderStr: String, defaultPrinter: String, diff: Boolean,
                               zoneList: ReadableArray, printNoZoneItems: Boolean,
                               promise: Promise) {
    try {
      val orderDetails = ObjectMapper().readValue(orderStr, OrderDetails::class.java)
      // The defaultPrinter string, the zone list and the no-zone flag go unchanged to the
      // executor, which decides the routing.
      val executor = PrintOrderKitchenSummaryExecutor(reactApplicationContext, printerPool, defaultPrinter, orderDetails, diff, zoneList, printNoZoneItems)

      executor.execute()
      promise.resolve(true)
    } catch (t: Throwable) {
      promise.reject(t)
    }
  }

  @ReactMethod
  fun printRefundReceipt(printerId: String, orderStr: String, amount: Int, time: String, promise: Promise) {
    try {
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }

      val printer = printerPool.getPrinter(UUID.fromString(printerId))
      val orderDetails = ObjectMapper().readValue(orderStr, OrderDetails::class.java)
      // time must be a decimal string of milliseconds for Timestamp. A value such as "12x" makes
      // toLong throw NumberFormatException, which is caught below.
      val timestamp = Timestamp(time.toLong())
      PrintRefundExecutor(reactApplicationContext, printer, orderDetails, timestamp, amount).execute()
    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }

  @ReactMethod
  fun printTableServiceCall(printerId: String, table: String, time: String, promise: Promise) {
    try {
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }

      val printer = printerPool.getPrinter(UUID.fromString(printerId))
      // Unlike the refund path, time is passed on as the raw string without conversion.
      PrintTableServiceCallExecutor(reactApplicationContext, printer, table, time).execute()
    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }

  @ReactMethod
  fun printSettleReport(printerId: String, settleStr: String, promise: Promise) {
    try {
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }

      val printer = printerPool.getPrinter(UUID.fromString(printerId))
      val settle = ObjectMapper().readValue(settleStr, DateReport::class.java)
      // The report is rendered to bytes here rather than inside an executor, using the printer's
      // width; only the sending runs asynchronously.
      val runner = PrintDateReport(reactApplicationContext, settle, printer.meta.width)
      val os = ByteArrayOutputStream()
      runner.print(os)

      GlobalScope.launch { printer.process(os) }
    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }

  @ReactMethod
  fun printCashBoxRecord(printerId: String, cashBoxRecordStr: String, promise: Promise) {
    try {
      if (printerId == "") {
        throw IllegalStateException("No Active Printer")
      }

      val printer = printerPool.getPrinter(UUID.fromString(printerId))
      val record = ObjectMapper().readValue(cashBoxRecordStr, CashBoxRecord::class.java)
      // Follows the same render-then-send flow as the settle report, but with a CashBoxRecord
      // parsed from the JSON.
      val runner = PrintCashBoxRecord(reactApplicationContext, record, printer.meta.width)
      val os = ByteArrayOutputStream()
      runner.print(os)

      GlobalScope.launch { printer.process(os) }
    } catch (e: Throwable) {
      promise.reject(e)
    }
    promise.resolve(true)
  }
  //endregion

  companion object {
    /**
     * simpleName is a nullable String, so any use of TAG must allow for null.
     */
    val TAG = PrinterModule::class.simpleName
  }
}
