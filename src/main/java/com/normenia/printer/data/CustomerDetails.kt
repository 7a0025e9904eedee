/*
 * Chooses the customer print-detail subclass from the order type and passes destType on. Any type
 * other than dine-in, takeaway or delivery throws UnsupportedOperationException.
 */
package com.normenia.printer.data

import android.content.Context
import com.normenia.printer.data.dto.ORDER_TYPE
import com.normenia.printer.data.dto.OrderDetails

/**
 * destType defaults to "order", and the subclasses compare it to that literal.
 */
fun processCustomerDetails(
    ctx: Context,
    order: OrderDetails,
    destType: String = "order"
): CustomerPrintDetails =
    when (order.type) {
        ORDER_TYPE.DINEIN -> DineInCustomer(ctx, order, destType)
        ORDER_TYPE.TAKEAWAY -> PickupCustomer(ctx, order, destType)
        ORDER_TYPE.DELIVERY -> DeliveryCustomer(ctx, order, destType)
        else -> throw UnsupportedOperationException("Unknown order type detected")
    }
