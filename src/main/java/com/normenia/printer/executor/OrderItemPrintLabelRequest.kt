/*
 * Turns one order item into one or more TSC labels. It builds rows for the order-number header, an
 * optional cancel marker, the product, the options and the note, wrapping long text by a width
 * count. It then packs the rows onto labels of at most 7 height units, printing the current label
 * and clearing a new one when the next row would not fit. In diff mode only items with a logStatus
 * print; otherwise every item prints.
 */
package com.normenia.printer.executor

import com.normenia.printer.command.LabelCommand
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.OrderItemLabelDetails
import com.normenia.printer.data.dto.LabelTextPrintRow
import com.normenia.printer.data.dto.OrderItemLogStatus
import java.io.ByteArrayOutputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

class OrderItemPrintLabelRequest(
    val data: OrderItemLabelDetails,
    printerWidth: Int,
    val orderNum: String,
    val diff : Boolean = false
) : PrintRequest<OrderItemLabelDetails>(
    printerWidth = printerWidth
) {
    /**
     * Width units per row before wrapping: 16 for double-size text and 34 for single-size, with a
     * CJK character counting as two.
     */
    private val bigFontCountEachRow = 16
    private val smallFontCountEachRow = 34
    /**
     * Height budget per label: MUL_2 rows take 2 units and MUL_1 rows take 1.
     */
    private val maxHeightEachLabel = 7

    override fun print(output: ByteArrayOutputStream) {
        var contentChanged = false
        var changeHead = ""

        if(data.logStatus == null){
            contentChanged = false
        } else{
            if(data.logStatus == OrderItemLogStatus.REMOVED){
                changeHead = "(-)"
            } else if(data.logStatus == OrderItemLogStatus.ADDED){
                changeHead = "(+)"
            }
            // Any non-null status counts as changed, even one that is neither ADDED nor REMOVED.
            contentChanged = true
        }

        // Equivalent to !diff || contentChanged, so logStatus is ignored outside diff mode.
        if(( contentChanged && diff) || !diff){

            val dataToPrint = ArrayList<LabelTextPrintRow>()
            dataToPrint.add( LabelTextPrintRow(
                       "header",orderNum + "    GUEST",
                        LabelCommand.FONTMUL.MUL_2,2
                    )
            )
            // Only removed items in diff mode get the cancel row.
            if(contentChanged && diff && changeHead=="(-)"){
                dataToPrint.add( LabelTextPrintRow(
                    "text","-----(Cancel)-----",
                    LabelCommand.FONTMUL.MUL_2,2
                ))
            }

            for(product in splitToNChar(data.product,bigFontCountEachRow)) {
                dataToPrint.add(LabelTextPrintRow(
                    "text",product,
                    LabelCommand.FONTMUL.MUL_2,2)
                )
            }


            if(data.optionStr.isNotBlank()){
                for(option in splitToNChar(data.optionStr,smallFontCountEachRow)) {
                    dataToPrint.add(LabelTextPrintRow(
                        "text",option,
                        LabelCommand.FONTMUL.MUL_1,1)
                    )
                }
            }
            if(!data.note.isNullOrBlank()){
                for(note in splitToNChar("("+data.note!!+")",smallFontCountEachRow)) {
                    dataToPrint.add(LabelTextPrintRow(
                        "text",note,
                        LabelCommand.FONTMUL.MUL_1,1)
                    )
                }
            }

            output.write(PrintCommands.tscAddCls())
            var row = 0
            var cnt = 0

            // Start a new label whenever the next row no longer fits on the current one
            for (it in dataToPrint) {
                // Example: header, product and product rows use 6 units; a further MUL_2 row needs
                // 2 but only 1 is left, so the label prints and that row starts a new label at row
                // 0.
                if(maxHeightEachLabel - row < it.height){
                    cnt++
                    output.write(PrintCommands.tscAddPrint(1,1))
                    output.write(PrintCommands.tscAddCls())
                    row = 0
                    // cnt counts the labels started after the first, so withHeader is true only
                    // for rows on the first label.
                    output.write(tscAddRow(it,row, cnt==0))
                    row += it.height
                }else{
                    output.write(tscAddRow(it,row, cnt==0))
                    row += it.height
                }
            }
            // Prints the final, or only, label.
            output.write(PrintCommands.tscAddPrint(1,1))
        }
    }

    private fun isChineseByReg(c: String?): Boolean {
        if (c == null) {
            return false
        }
        // Matches only when the whole string lies in U+4E00 to U+9FBF; the caller passes
        // one-character strings.
        val regex = Pattern.compile("[\\u4E00-\\u9FBF]+")
        val matcher: Matcher = regex.matcher(c)
        return matcher.matches()
    }

    // Chinese characters count as two width units
    private fun splitToNChar( param:String,n:Int):Array<String> {
        val new_array = arrayListOf<String>()
        val str_len = param.length
        var element_temp =""
        var count = 0
        for (i in 0 until str_len) {
            val single_char = param.substring(i, i + 1)
            if (isChineseByReg(single_char)) {
                count += 2
            } else {
                count += 1
            }
            element_temp += single_char
            // A chunk closes once its count reaches n, so a two-unit character can overshoot: with
            // n=16 and 15 units used, a CJK character makes 17. The last partial chunk closes at
            // the final index, and an empty string gives an empty array.
            if (count >= n||(i + 1) == str_len) {
                count = 0
                new_array.add(element_temp)
                element_temp=""
            }
        }
        return new_array.toTypedArray()
    }

    private fun tscAddRow(printJob:LabelTextPrintRow, row:Int, withHeader:Boolean = false):ByteArray{
        // Header rows ignore the row position and font size, and are handed to tscAddHeader as
        // text only.
        if(printJob.tscType == "header"){
            return PrintCommands.tscAddHeader(printJob.text)
        }
        return PrintCommands.tscAddText(printJob.text,row,printJob.fontSize,withHeader)
    }

}
