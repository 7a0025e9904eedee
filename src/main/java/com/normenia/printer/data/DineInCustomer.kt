/*
 * Builds dine-in print details: the table code becomes the title and address is empty. timeTitle
 * uses time when destType is "order", otherwise zhTime.
 */
package com.normenia.printer.data

import android.content.Context
import com.normenia.linkpos.R
import com.normenia.printer.data.dto.OrderDetails

class DineInCustomer(
    ctx: Context,
    order: OrderDetails,
    destType: String
) : CustomerPrintDetails(
    order.orderNumber,
    order.createdAt,
    title = "${order.tableCode}",
    timeTitle = ctx.getString(if (destType == "order") R.string.time else R.string.zhTime),
    address = ""
)
