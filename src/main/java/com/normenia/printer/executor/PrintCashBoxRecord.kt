/*
 * Prints a slip for one cash-box record. It writes a title, a divider, a two-column type/amount
 * row, the time, and optional event and note lines, then feeds and cuts. If reading a record field
 * throws a missing-key or null-pointer exception, the error is logged and the bytes already
 * written stay in the output. The feed-and-cut is written in every case.
 */
package com.normenia.printer.executor

import android.content.Context
import android.util.Log

import com.facebook.react.bridge.NoSuchKeyException
import com.normenia.linkpos.R
import com.normenia.printer.command.EscPosCommands
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.dto.CashBoxRecord

import java.io.ByteArrayOutputStream

class PrintCashBoxRecord(
    val ctx: Context,
    val cashBoxRecord: CashBoxRecord,
    printerWidth: Int
) : PrintRequest<Any>(printerWidth) {
    companion object {
        /**
         * The setter is private, so only this class can change the log tag.
         */
        var TAG = "PrintCashBoxRecord"
            private set
        /**
         * Type and amount columns, with widths adding up to 480.
         */
        internal val CashBoxReportGridConfig =
            listOf(
                PrintCommands.GridConfig(280, 0),
                PrintCommands.GridConfig(200, 2)
            )
    }

    override fun print(output: ByteArrayOutputStream) {
        // Justification is set before any text, so every line that follows uses it.
        output.write(EscPosCommands.selectJustification(1))

        // An exception partway through leaves the lines written before it in the stream, so a
        // partial slip still prints.
        try {
            output.write(PrintCommands.printEmptyLines(printerWidth, 1, 20))
            output.write(PrintCommands.printText(
                printerWidth,
                ctx.getString(R.string.cashBoxRecords),
                1,
                20
            ))
            output.write(PrintCommands.printHorizontalDivider(printerWidth))
            output.write(PrintCommands.printColumnText(
                printerWidth,
                listOf(cashBoxRecord.type, cashBoxRecord.amount),
                CashBoxReportGridConfig,
                20
            ))
            output.write(PrintCommands.printText(
                printerWidth,
                cashBoxRecord.time,
                0,
                10
            ))
            // An empty event or note is skipped rather than printed as a blank line.
            if (cashBoxRecord.event.isNotEmpty()) {
                output.write(PrintCommands.printText(
                    printerWidth,
                    cashBoxRecord.event,
                    0,
                    10
                ))
            }
            if (cashBoxRecord.note.isNotEmpty()) {
                output.write(PrintCommands.printText(
                    printerWidth,
                    "(note: ${cashBoxRecord.note})",
                    0,
                    10
                ))
            }
        } catch (e: NoSuchKeyException) {
            // Only these two exception types are caught; any other exception propagates and skips
            // the cut below.
            Log.e(TAG, "Cannot get report information.", e)
        } catch (e: NullPointerException) {
            Log.e(TAG, "Cannot get report information.", e)
        }
        // The cut sits outside the try, so it still follows a logged error.
        output.write(PrintCommands.feedAndCut())
    }
}
