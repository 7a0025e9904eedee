/*
 * Wraps an OrderItem for printing: each getter reads the product, quantity, price, note and status
 * from it on every access, and it formats options as text for the receipt or the kitchen ticket.
 */
package com.normenia.printer.data

import com.normenia.printer.data.dto.OrderItem
import com.normenia.printer.data.dto.OrderItemLogStatus

data class OrderItemDetails(
    val orderItem: OrderItem,
    val fontSize: Int = 20
) {
    val product: String
        get() = orderItem.product.name
    val enName: String?
        get() = orderItem.product.enName
    val abbreviation: String?
        get() = orderItem.product.abbreviation
    val quantity: Int
        get() = orderItem.quantity
    /**
     * Each option becomes "Name:" followed by indented selections written as name, then x, then
     * quantity. An English name is added in parentheses only when it is non-empty and differs from
     * the name, e.g. option Size with selection Large (enName Grande) and quantity 1 gives
     * "Size:\n  Large(Grande)x1".
     */
    val optionStr: String
        get() = orderItem.options.joinToString("\n") { option ->
            val selectionsString = option.selections.joinToString("\n  ") { item ->
                if (item.quantity == 0) ""
                else if (!item.enName.isNullOrEmpty() && item.name != item.enName) "${item.name}(${item.enName})x${item.quantity}"
                else "${item.name}x${item.quantity}"
            }
            if (selectionsString.isEmpty()) ""
            else if (!option.enName.isNullOrEmpty() && option.name != option.enName) "${option.name}(${option.enName}):\n  $selectionsString"
            else "${option.name}:\n  $selectionsString"
        }
    /**
     * The kitchen form puts a non-blank abbreviation in place of the name for both options and
     * selections, e.g. abbreviation L with quantity 2 gives "Lx2".
     */
    val optionStrForKitchen: String
        get() = orderItem.options.joinToString("\n") { option ->
            val selectionsString = option.selections.joinToString("\n  ") { item ->
                if (item.quantity == 0) ""
                else "${item.abbreviation?.takeIf { it.isNotBlank() } ?: item.name}x${item.quantity}"
            }
            if (selectionsString.isEmpty()) ""
            else "${option.abbreviation?.takeIf { it.isNotBlank() } ?: option.name}:\n  $selectionsString"
        }
    val unitPrice: Int
        get() = orderItem.unitPrice
    val note: String?
        get() = orderItem.note
    val logStatus: OrderItemLogStatus?
        get() = orderItem.logStatus
    val pagerNum: String?
        get() = orderItem.pagerNum
}
