/*
 * Turns a DateReport into one printable daily report as raw printer bytes appended to the given
 * stream. print writes the store header, per-order-type income, per-transaction income with
 * delivery platforms nested under the post-pay entry, and the grand total. The product and
 * cash-box sections follow only when the report's flags enable them. The companion's grid configs
 * set the column layout for each kind of row, and the stream always ends with a feed-and-cut.
 */
package com.normenia.printer.executor

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.NoSuchKeyException
import com.normenia.linkpos.R
import com.normenia.printer.command.EscPosCommands
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.dto.DateReport
import com.normenia.printer.data.dto.Report
import com.normenia.utils.PaymentUtil
import java.io.ByteArrayOutputStream

/**
 * gridConfig defaults to ReportGridConfig and shapes only the order and transaction rows; the
 * platform, product and cash-box rows use their own fixed companion layouts.
 */
class PrintDateReport(
        val ctx: Context,
        val dateReport: DateReport,
        printerWidth: Int,
        val gridConfig: List<PrintCommands.GridConfig> = ReportGridConfig) : PrintRequest<Any>(printerWidth) {
    override fun print(output: ByteArrayOutputStream) {
        // The justification command is sent once, before any text, so every line printed
        // afterwards uses the same justification.
        output.write(EscPosCommands.selectJustification(1))
        // A missing key or null field stops printing at that point, but bytes already written stay
        // in the stream, so a partial report is still cut and printed.
        try {
            output.write(PrintCommands.printText(printerWidth, dateReport.storeName, 1, 20))
            output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.dailyReport), 1, 20))
            output.write(PrintCommands.printText(printerWidth, dateReport.date, 1, 20))
            output.write(PrintCommands.printText(printerWidth, "(" + dateReport.from + " - " + dateReport.to + ")", fontSize = 10))
            output.write(PrintCommands.printHorizontalDivider(printerWidth))

            output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.orderReport), 1, 20))
            output.write(PrintCommands.printHorizontalDivider(printerWidth))

            // Skips any order type whose grossIncome is zero or negative, so for example a day
            // with no deliveries prints no delivery line at all.
            val printReport = { name: String, report: Report ->
                if (report.grossIncome > 0) {
                    output.write(PrintCommands.printColumnText(printerWidth, listOf("$name:", "$" + PaymentUtil.getAmountDisplayString(report.grossIncome)), gridConfig, 20))
                }
            }
            // Works the same way as printReport but takes a raw amount, so transaction entries can
            // pass their grossIncome directly.
            val printAmount = { name: String, amount: Long ->
                if (amount > 0) {
                    output.write(PrintCommands.printColumnText(printerWidth, listOf("$name:", "$" + PaymentUtil.getAmountDisplayString(amount)), gridConfig, 20))
                }
            }

            // Platform rows use a smaller font and a blank first column, so they print indented
            // beneath the entry they follow.
            val printPlatform = { platform: String, amount: Long ->
                if (amount > 0) {
                    // The platform code "ZSAZ" is printed with a fixed label instead of its raw
                    // name, and without the trailing colon other platforms get.
                    if (platform == "ZSAZ") {
                        output.write(PrintCommands.printColumnText(printerWidth, listOf("    ", "掌上澳洲", "$" + PaymentUtil.getAmountDisplayString(amount)), PlatformsReportGridConfig, 10))
                    } else {
                        output.write(PrintCommands.printColumnText(printerWidth, listOf("    ", "$platform:", "$" + PaymentUtil.getAmountDisplayString(amount)), PlatformsReportGridConfig, 10))
                    }
                }
            }

            printReport(ctx.getString(R.string.DINEIN),dateReport.order.dineIn)

            printReport(ctx.getString(R.string.TAKEAWAY),dateReport.order.takeAway)

            printReport(ctx.getString(R.string.DELIVERY),dateReport.order.delivery)

            output.write(PrintCommands.printHorizontalDivider(printerWidth))


            output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.transactionsReport), 1, 10))
            output.write(PrintCommands.printHorizontalDivider(printerWidth))


            // Transactions print in list order, and zero-value entries are dropped by printAmount.
            for (i in dateReport.transaction.indices) {
                printAmount(dateReport.transaction[i].name, dateReport.transaction[i].grossIncome)

                // Delivery platform amounts are listed under the post-pay entry
                if(dateReport.transaction[i].name.equals("后付款") || dateReport.transaction[i].name.equals("Post Pay")){
                    // Platform rows print only when the entry's name exactly matches one of the
                    // two post-pay strings; if no entry matches, platform amounts never appear.
                    for (j in dateReport.deliveryProvider.deliveryProviderStats.indices) {
                        printPlatform(dateReport.deliveryProvider.deliveryProviderStats[j].name, dateReport.deliveryProvider.deliveryProviderStats[j].grossIncome)
                    }
                }
            }

            output.write(PrintCommands.printHorizontalDivider(printerWidth))

            // The total comes from order.total and prints even when it is zero, unlike the
            // per-line amounts above it.
            output.write(PrintCommands.printText(printerWidth,ctx.getString(R.string.total)+": $" + PaymentUtil.getAmountDisplayString(dateReport.order.total.grossIncome), 1, 30))


            // This section prints only when the report enables it; each product's name and count
            // print as given, with no filtering or summing.
            if (dateReport.includeProductsInDailySettleReport) {
                output.write(PrintCommands.printEmptyLines(printerWidth, 1, 20))
                output.write(PrintCommands.printHorizontalDivider(printerWidth))
                output.write(PrintCommands.printEmptyLines(printerWidth, 1, 20))
                output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.productReport), 1, 20))
                output.write(PrintCommands.printHorizontalDivider(printerWidth))
                output.write(PrintCommands.printColumnText(printerWidth, listOf(ctx.getString(R.string.product), ctx.getString(R.string.quantity)), ProductReportGridConfig, 20))
                output.write(PrintCommands.printHorizontalDivider(printerWidth))
                for (product in dateReport.products) {
                    output.write(PrintCommands.printColumnText(printerWidth, listOf(product.name, product.count), ProductReportGridConfig, 20))
                }
            }
            if (dateReport.includeCashBoxRecordsInDailySettleReport) {
                output.write(PrintCommands.printEmptyLines(printerWidth, 1, 20))
                output.write(PrintCommands.printHorizontalDivider(printerWidth))
                output.write(PrintCommands.printEmptyLines(printerWidth, 1, 20))
                output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.cashBoxRecords), 1, 20))
                output.write(PrintCommands.printHorizontalDivider(printerWidth))
                // Each record's event and note lines print only when they are non-empty, and a
                // divider closes every record.
                for (record in dateReport.cashBoxRecords) {
                    output.write(PrintCommands.printColumnText(printerWidth, listOf(record.type, record.amount), CashBoxReportGridConfig, 20))
                    output.write(PrintCommands.printText(printerWidth, record.time, 0, 10))
                    if (record.event.isNotEmpty()) output.write(PrintCommands.printText(printerWidth, record.event, 0, 10))
                    if (record.note.isNotEmpty()) output.write(PrintCommands.printText(printerWidth, "(note: " + record.note + ")", 0, 10))
                    output.write(PrintCommands.printHorizontalDivider(printerWidth))
                }
                // The cash-box total is printed from cashBoxRecordsTotal as supplied; it is not
                // added up from the records listed above.
                output.write(PrintCommands.printText(printerWidth, ctx.getString(R.string.total)+": "+dateReport.cashBoxRecordsTotal, 2, 20))
            }
        }catch (e: NoSuchKeyException){
            Log.e(TAG, "Cannot get report information.", e)
        }catch (e: NullPointerException){
            Log.e(TAG, "Cannot get report information.", e)
        }
        // This sits outside the try, so a feed-and-cut is written even after a caught exception.
        output.write(PrintCommands.feedAndCut())
    }

    companion object {
        /**
         * The setter is private, so only this class can reassign the log tag.
         */
        var TAG = "PrintDateReport"
            private set
        /**
         * In every layout here the column widths add up to 480, for example 240 + 240, 40 + 200 +
         * 240 and 380 + 100. The number of columns must equal the number of texts passed with the
         * layout.
         */
        internal val ReportGridConfig = listOf(PrintCommands.GridConfig(240, 0), PrintCommands.GridConfig(240, 2))
        internal val PlatformsReportGridConfig = listOf(PrintCommands.GridConfig(40, 0), PrintCommands.GridConfig(200, 0), PrintCommands.GridConfig(240, 2))
        internal val ProductReportGridConfig = listOf(PrintCommands.GridConfig(380, 0), PrintCommands.GridConfig(100, 2))
        internal val CashBoxReportGridConfig = listOf(PrintCommands.GridConfig(280, 0), PrintCommands.GridConfig(200, 2))
    }
}
