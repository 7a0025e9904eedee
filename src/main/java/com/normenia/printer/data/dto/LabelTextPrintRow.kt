/*
 * One label text row: its type string, text, font multiplier and height.
 */
package com.normenia.printer.data.dto

import com.normenia.printer.command.LabelCommand

data class LabelTextPrintRow(
    val tscType: String,
    val text: String,
    val fontSize: LabelCommand.FONTMUL,
    val height: Int,
)
