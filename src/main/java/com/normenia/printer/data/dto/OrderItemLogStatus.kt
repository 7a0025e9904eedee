/*
 * Marks whether an order item was added or removed.
 */
package com.normenia.printer.data.dto

enum class OrderItemLogStatus { ADDED, REMOVED }
