/*
 * Writes a refund tax-invoice section into the caller's stream. The centred header shows the store
 * name, phone, ABN, address and the refund time. A dashed line follows, then the negative refund
 * amount, a GST line and a feed-and-cut. It only appends bytes, and the caller decides when they
 * reach a printer.
 */
package com.normenia.printer.executor

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.NoSuchKeyException
import com.normenia.linkpos.R
import com.normenia.printer.command.EscPosCommands
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.StoreDetails
import com.normenia.utils.TimeUtil
import java.io.ByteArrayOutputStream
import java.sql.Timestamp

class PrintRefundInvoiceRequest(
  val context: Context,
  val store: StoreDetails,
  val time: Timestamp,
  val amount: Int,
  printerWidth: Int
) : PrintRequest<Any>(printerWidth) {

  companion object {
    val TAG = "PrintRefundInvoiceRequest"
  }

  override fun print(output: ByteArrayOutputStream) {
    output.write(EscPosCommands.selectJustification(1))
    val addr1: String?
    val city: String?
    val state: String?
    val postCode: String?
    try {
      addr1 = store.address?.getString("address1")
      city = store.address?.getString("city")
      state = store.address?.getString("state")
      postCode = store.address?.getString("postCode")
      output.write(PrintCommands.printText(printerWidth, "TAX INVOICE", 1, 20))
      output.write(
        PrintCommands.printText(printerWidth, store.name, 1, 10)
      )
      output.write(
        PrintCommands.printText(printerWidth, "TEL: ${store.phone}",null,10)
      )
      output.write(PrintCommands.printText(printerWidth, "ABN: ${store.abn}", null, 10))

      output.write(PrintCommands.printText(printerWidth, "$addr1\n$city $state $postCode"))


      output.write(PrintCommands.printText(printerWidth, TimeUtil.formatTime(time)))
    } catch (ex: NoSuchKeyException) {
      Log.e(TAG, "Cannot get store information.", ex)
    } catch (ex: NullPointerException) {
      Log.e(TAG, "Cannot get store information.", ex)
    }
    output.write(PrintCommands.printText(printerWidth, "------------------------------"))
    output.write(
      PrintCommands.printText(
        printerWidth, context.getString(R.string.amount) + "\uff1a-\$${getDecimalPrice(amount)}"
      )
    )
    // GST is taken as 9% of amount and truncated to whole hundredths: 1234 gives 111.06, which
    // becomes 111 and prints as 1.11.
    output.write(
      PrintCommands.printText(
        printerWidth, context.getString(R.string.gst) + "\uff1a-\$${getDecimalPrice((amount * 0.09).toInt())}"
      )
    )
    output.write(PrintCommands.feedAndCut())
  }
}
