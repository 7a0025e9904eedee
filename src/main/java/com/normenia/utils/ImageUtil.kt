/*
 * Turns a string into a Bitmap in one of two ways, chosen by the QR code type. BASE64 decodes
 * image bytes found after the first comma of a data URI. URL draws the string itself as a square
 * QR code with ZXing. Encoding or decoding errors are printed and make the result null.
 */
package com.normenia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.normenia.presentation.domain.DisplayStateRepository

object ImageUtil {

    fun getBitmapImageFromString(code: String? = null, type: DisplayStateRepository.QRCodeType, size:Int = 400) : Bitmap?{
        var bmp: Bitmap? =null
        try {
            when(type){
                DisplayStateRepository.QRCodeType.BASE64 ->{
                    // strip the data URI prefix up to the first comma
                    val decodedString: ByteArray = Base64.decode(code?.substring(code.indexOf(",")+1), Base64.DEFAULT)
                    // BitmapFactory returns null when the bytes are not a readable image.
                    bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                }
                DisplayStateRepository.QRCodeType.URL -> {
                    val multiFormatWriter = MultiFormatWriter()
                    // size is used for both width and height, so the default 400 gives a 400x400
                    // matrix.
                    val bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE,size,size)
                    val barcodeEncoder = BarcodeEncoder()
                    bmp = barcodeEncoder.createBitmap(bitMatrix)
                }
            }


        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // Base64 that cannot be decoded
            e.printStackTrace()
        }
        return bmp
    }

}
