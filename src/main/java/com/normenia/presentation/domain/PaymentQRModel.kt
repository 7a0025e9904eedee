/*
 * Pairs the payment code string with the bitmap rendered from it.
 */
package com.normenia.presentation.domain

import android.graphics.Bitmap

data class PaymentQRModel(
    val code: String,
    val image: Bitmap
)
