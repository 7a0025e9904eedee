/*
 * Writes the store header of a receipt into the output stream: an optional logo, a fixed "TAX
 * INVOICE" heading, the store name, phone and business number, the address, and a divider. A
 * missing address key or a null value stops the header where it happens and is only logged, so any
 * bytes already written stay in output.
 */
package com.normenia.printer.executor

import android.util.Log
import com.facebook.react.bridge.NoSuchKeyException
import com.normenia.printer.PrinterModule
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.StoreDetails
import com.normenia.utils.StoreUtil
import java.io.ByteArrayOutputStream

class StoreDetailsPrintRequest(val data: StoreDetails,
                               printerWidth: Int, val printLogo: Boolean)
    : PrintRequest<StoreDetails>(printerWidth){

    override fun print(output: ByteArrayOutputStream) {
        try {
            // All four address fields are read before any write, so a missing key leaves output
            // empty; with a null address each field is null.
            val addr1 = data.address?.getString("address1")
            val city = data.address?.getString("city")
            val state = data.address?.getString("state")
            val postCode = data.address?.getString("postCode")
            if (data.logoImgUrl != "" && printLogo) {
                val logoBitmap = processImage(data.logoImgUrl, 400)
                output.write(PrintCommands.printRasterDataFromBitmap(logoBitmap))
            }
            output.write(PrintCommands.printText(printerWidth, "TAX INVOICE", 1, 20))
            output.write(PrintCommands.printText(printerWidth, data.name, 1, 10))
            // The label printed before the business number comes from the state, which is null
            // when there is no address.
            val abn = StoreUtil.getBnTitle(state)
            output.write(PrintCommands.printText(printerWidth, "TEL: ${data.phone} $abn: ${data.abn}", null, 10))
            // Without an address the address line is left out.
            data.address?.let { output.write(PrintCommands.printText(printerWidth, "$addr1 $city $state $postCode")) }
            output.write(PrintCommands.printHorizontalDivider(printerWidth))

        } catch(e: NoSuchKeyException) {
            Log.e(PrinterModule.TAG, "Cannot get store information.", e)
        } catch (e: NullPointerException) {
            Log.e(PrinterModule.TAG, "Cannot get store information.", e)
        }
    }
}
