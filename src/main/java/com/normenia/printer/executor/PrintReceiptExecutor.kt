/*
 * Builds a full receipt as one buffer of printer command bytes and sends it to the printer off the
 * calling thread. execute creates the section requests, places the store header first only for tax
 * invoices, and lets each section write into the shared ByteArrayOutputStream in list order. It
 * then adds an optional note and an optional advertisement image before the final feed-and-cut.
 * All bytes are written synchronously, and only printer.process runs in the coroutine.
 */
package com.normenia.printer.executor

import android.content.Context
import android.graphics.Bitmap
import com.facebook.react.bridge.ReadableMap
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemDetails
import com.normenia.printer.data.OrderSummaryDetails
import com.normenia.printer.data.StoreDetails
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.data.processCustomerDetails
import com.normenia.printer.device.Printer
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrintReceiptExecutor(
  val ctx: Context,
  val printer: Printer,
  val order: OrderDetails,
  private val isTaxInvoice: Boolean,
  val store: ReadableMap,
  val printLogo: Boolean,
  val note: String,
  val bottomAd: String,

  ): PrintRequestExecutor(

) {
  override fun execute() {
    val outputStream = ByteArrayOutputStream()

    // define the content
    outputStream.write(PrintCommands.justify(1))
    val customerDetailsContent =
      CustomerDetailsPrintRequest(processCustomerDetails(ctx, order), printer.meta.width)
    val storeDetailsContent =
      StoreDetailsPrintRequest(StoreDetails(store), printer.meta.width, printLogo)
    val orderItemDetailsContent = OrderItemDetailsPrintRequest(
      "order",
      ctx,
      order.items.map { OrderItemDetails(it, 10) },
      printer.meta.width
    )
    val orderSummaryContent = OrderSummaryPrintRequest(
      ctx,
      OrderSummaryDetails(order),
      printer.meta.width,
      isTaxInvoice
    )
    // List order is print order, so the store header has to be added before the other sections to
    // head the receipt.
    val printLists: ArrayList<PrintRequest<*>> = arrayListOf()

    // choose what to print
    if (isTaxInvoice) {
      printLists.add(storeDetailsContent)
    }
    printLists.addAll(
      listOf(
        customerDetailsContent,
        orderItemDetailsContent,
        orderSummaryContent
      )
    )

    // perform the printing job
    for (request in printLists) {
      request.print(outputStream)
    }
    // An empty note skips both the divider and the note text.
    if(note != ""){
      outputStream.write(PrintCommands.printHorizontalDivider(printer.meta.width))
      outputStream.write(
        PrintCommands.printText(printer.meta.width, note, 0, 20)
      )
    }
    if(bottomAd!= ""){
      outputStream.write(PrintCommands.printHorizontalDivider(printer.meta.width))
      // Picasso's synchronous get() refuses to run on the main thread, so execute must be called
      // from a background thread when an advertisement is set.
      val thumbnail = processImage(bottomAd, 480)
      outputStream.write(PrintCommands.justify(1))
      outputStream.write(PrintCommands.printRasterDataFromBitmap(thumbnail))

    }
    outputStream.write(PrintCommands.feedAndCut())

    // The launch is not tied to any lifecycle, and nothing writes to outputStream after this
    // point.
    GlobalScope.launch { printer.process(outputStream) }
  }

  // Loads the image once to read its aspect ratio, then reloads it scaled to the given width
  private fun processImage(imageUrl: String, printerWidth: Int): Bitmap {
    val thumbnail = Picasso.get()
      .load(imageUrl)
      .get()

    // A 1200x600 image gives a ratio of 0.5, so at width 480 the second load is resized to
    // 480x240.
    val ratio = thumbnail.height / thumbnail.width.toDouble()
    val height1 = (printerWidth * ratio).toInt()
    return Picasso.get()
      .load(imageUrl)
      .resize(printerWidth, height1).centerInside()
      .get()
  }
}
