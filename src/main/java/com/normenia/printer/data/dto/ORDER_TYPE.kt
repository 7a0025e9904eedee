package com.normenia.printer.data.dto

/**
 * Jackson matches these by constant name.
 */
enum class ORDER_TYPE { DINEIN, TAKEAWAY, DELIVERY }
