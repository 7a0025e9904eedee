/*
 * Sealed base for print sections, each appending its bytes to a shared stream, with shared
 * money-formatting and image-scaling helpers.
 */
package com.normenia.printer.executor

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream

sealed class PrintRequest<T>(val printerWidth: Int) {

  abstract fun print(output: ByteArrayOutputStream)
}

internal fun getDecimalPrice(price: Int) = String.format("%.2f", price / 100.0)

internal fun processImage(imageUrl: String, printerWidth: Int): Bitmap {
  // centerInside keeps the aspect ratio within a printerWidth by 400 box.
  val height = 400

  return Picasso.get()
    .load(imageUrl)
    .resize(printerWidth, height).centerInside()
    .get()
}
