/*
 * Maps a pickup order to customer print details, with labels taken from string resources.
 */
package com.normenia.printer.data

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.data.dto.OrderDetails
import java.util.concurrent.TimeUnit

/**
 * Throws if the order's pickupDetails is null; a destType of exactly "order" picks the takeAway
 * labels, and any other value picks the zh ones.
 */
class PickupCustomer(
    ctx: Context,
    order: OrderDetails,
    destType: String
) : CustomerPrintDetails(
    order.orderNumber,
    order.createdAt,
    TimeUnit.MINUTES.toMillis(0),
    PickupDetails(order.pickupDetails!!),
    if (destType == "order") ctx.getString(R.string.takeAwayOrder) else ctx.getString(
        R.string.zhTakeAwayOrder
    ),
    if (destType == "order") ctx.getString(R.string.takeAwayTime) else ctx.getString(
        R.string.zhTakeAwayTime
    ),
    ctx.getString(R.string.address)
)
