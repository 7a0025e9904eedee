package com.normenia.printer.data

import com.normenia.printer.data.dto.OrderItem
import com.normenia.printer.data.dto.OrderItemLogStatus

data class OrderItemLabelDetails(
    val orderItem: OrderItem,
    val fontSize: Int = 20
) {
    val product: String
        get() = orderItem.product.name
    val quantity: Int
        get() = orderItem.quantity
    /**
     * Single-line label form: options are joined by ", " and selections by "," with no indent,
     * e.g. "Size: Largex1,Shotx2". Selections of quantity zero, and options left with none, are
     * left out.
     */
    val optionStr: String
        get() = orderItem.options.filter { option -> option.selections.any { it.quantity != 0 } }.joinToString(", ") { option ->
            val selectionsString = option.selections.filter { it.quantity != 0 }.joinToString(",") { item ->
                if (item.quantity == 0) ""
                else "${item.name}x${item.quantity}"
            }
            // The option header is skipped only when the joined selections come out empty.
            if (selectionsString.isEmpty()) ""
            else "${option.name}: $selectionsString"
        }
    val unitPrice: Int
        get() = orderItem.unitPrice
    val note: String?
        get() = orderItem.note
    val logStatus: OrderItemLogStatus?
        get() = orderItem.logStatus
}
