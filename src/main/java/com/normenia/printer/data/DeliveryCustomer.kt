/*
 * Builds delivery print details with timeBefore at 0 ms and the order's delivery details as
 * takeaway; deliveryDetails must be non-null or !! throws. destType "order" picks deliveryOrder
 * and deliveryTime, and any other value picks the zh-prefixed resources.
 */
package com.normenia.printer.data

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.data.dto.OrderDetails
import java.util.concurrent.TimeUnit

class DeliveryCustomer(
    ctx: Context,
    order: OrderDetails,
    destType: String
) : CustomerPrintDetails(
    order.orderNumber,
    order.createdAt,
    TimeUnit.MINUTES.toMillis(0),
    DeliveryDetails(order.deliveryDetails!!),
    title = ctx.getString(if (destType == "order") R.string.deliveryOrder else R.string.zhDeliveryOrder),
    timeTitle = ctx.getString(if (destType == "order") R.string.deliveryTime else R.string.zhDeliveryTime),
    address = ctx.getString(R.string.address)
)
