/*
 * Appends the totals block of an order receipt to a printer byte stream. When pricing is shown, it
 * prints the subtotal and then a surcharge or a discount taken from the gap between amount and
 * subtotal. It then adds a delivery fee for delivery orders, the bold total, GST for tax invoices,
 * and the payment method and paid amount for a non-split transaction. The client note and
 * promotion print whether or not pricing is shown; when it is hidden, the zh label resources are
 * used instead.
 */
package com.normenia.printer.executor

import android.content.Context

import com.normenia.linkpos.R
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderSummaryDetails
import com.normenia.printer.data.dto.ORDER_TYPE

import java.io.ByteArrayOutputStream

class OrderSummaryPrintRequest(
    val ctx: Context,
    val summary: OrderSummaryDetails,
    printerWidth: Int,
    val isTaxInvoice: Boolean
) : PrintRequest<OrderSummaryDetails>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {
        if (summary.showPricing) {
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    ctx.getString(R.string.subtotal) + "：$" + getDecimalPrice(summary.subtotal),
                    2,
                    10
                )
            )
            // Surcharge and discount are mirror images of the same gap, so at most one prints.
            // With subtotal 20 and amount 22, the surcharge is 2 and the discount of -2 is
            // skipped. When the two are equal, neither line prints.
            val surcharge = summary.amount - summary.subtotal
            if (surcharge > 0)
                output.write(
                    PrintCommands.printText(
                        printerWidth,
                        ctx.getString(R.string.surcharge) + "：$" + getDecimalPrice(
                            surcharge
                        )
                    )
                )
            // With subtotal 20 and amount 18, this prints "-$" followed by 2.
            val discounted = summary.subtotal - summary.amount
            if (discounted > 0)
                output.write(
                    PrintCommands.printText(
                        printerWidth,
                        ctx.getString(R.string.discounted) + "：-$" + getDecimalPrice(
                            discounted
                        )
                    )
                )
            // The delivery fee is printed for every delivery order, even when it is zero, and it
            // is not part of the surcharge or discount calculation.
            if (summary.type == ORDER_TYPE.DELIVERY)
                output.write(
                    PrintCommands.printText(
                        printerWidth,
                        ctx.getString(R.string.deliveryFee) + "：$" + getDecimalPrice(
                            summary.deliveryFee
                        )
                    )
                )
            // Only the total line is bold; the next write after it turns bold off again.
            output.write(PrintCommands.doubleStrikeMode(true))
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    ctx.getString(R.string.amount) + "：$" + getDecimalPrice(summary.amount)
                )
            )
            output.write(PrintCommands.doubleStrikeMode(false))
            // GST is shown only on tax invoices.
            if (isTaxInvoice) {
                output.write(
                    PrintCommands.printText(
                        printerWidth,
                        ctx.getString(R.string.gst) + "：$" + getDecimalPrice(summary.gstAmt)
                    )
                )
            }
            // A missing transaction, or a split payment, skips the divider, payment method and
            // paid amount entirely.
            summary.transaction?.let {
                if (!it.splitPayment) {
                    // The method string is used as a string-resource name. getIdentifier returns 0
                    // when no resource has that name, takeIf turns the 0 into null, and the raw
                    // method text is printed instead.
                    val exactPayMethod = ctx.resources.getIdentifier(
                        it.method,
                        "string",
                        ctx.packageName
                    ).takeIf { it > 0 }
                        ?.let {
                            // Here `it` is the resource id, which shadows the transaction. The
                            // elvis fallback just below sits outside this lambda, so its
                            // `it.method` refers to the transaction again.
                            ctx.resources.getString(it)
                        } ?: it.method
                    output.write(PrintCommands.printHorizontalDivider(printerWidth))
                    output.write(
                        PrintCommands.printText(
                            printerWidth,
                            ctx.getString(R.string.paymentMethod) + "：$exactPayMethod",
                            2,
                            10
                        )
                    )
                    output.write(
                        PrintCommands.printText(
                            printerWidth,
                            ctx.getString(R.string.hasPaid) + "：$" + getDecimalPrice(it.amount),
                            2,
                            10
                        )
                    )
                }
            }
        }
        // The client note is outside the pricing block, so it prints even on tickets without
        // prices.
        if (summary.clientNote.isNotBlank())
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    (if (summary.showPricing) ctx.getString(R.string.clientNote) else ctx.getString(
                        R.string.zhClientNote
                    )) + ": " + summary.clientNote,
                    0,
                    10
                )
            )
        // The promotion object is inserted through string concatenation, so its toString form is
        // what prints.
        if (summary.promotion != null)
            output.write(
                PrintCommands.printText(
                    printerWidth,
                    (if (summary.showPricing) ctx.getString(R.string.promotion) else ctx.getString(
                        R.string.zhPromotion
                    )) + ": " + summary.promotion,
                    0,
                    10
                )
            )
    }
}
