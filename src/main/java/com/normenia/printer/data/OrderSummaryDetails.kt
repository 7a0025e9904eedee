/*
 * Pairs an order with a price-visibility flag and exposes the order's totals, type, note and
 * transaction through getters that read the order on each access.
 */
package com.normenia.printer.data

import com.normenia.printer.data.dto.ORDER_TYPE
import com.normenia.printer.data.dto.OrderDetails

data class OrderSummaryDetails(
    val order: OrderDetails,
    val showPricing: Boolean = true,
) {
    val subtotal get() = order.subtotal
    val amount get() = order.amount
    val surcharge get() = order.surcharge
    val gstAmt get() = order.gstAmount
    val type: ORDER_TYPE get() = order.type
    val deliveryFee get() = order.deliveryFee
    val clientNote get() = order.clientNote
    /**
     * Null when the order has no promotion.
     */
    val promotion get() = order.promotion?.name
    val transaction get() = order.transaction
}
