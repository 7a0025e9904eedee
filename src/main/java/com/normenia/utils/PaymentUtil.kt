package com.normenia.utils

object PaymentUtil {
    /**
     * Cents to a two-decimal amount: 1234 gives "12.34", -5 gives "-0.05".
     */
    fun getAmountDisplayString(cents: Long): String = String.format("%.2f", cents / 100.0)

    fun getAmountDisplayString(cents: Int): String = getAmountDisplayString(cents.toLong())
}
