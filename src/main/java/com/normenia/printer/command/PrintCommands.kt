/*
 * Builds printer command byte arrays: ESC/POS receipt commands through EscPosCommands, and TSC
 * label commands through LabelCommand. Each function returns a self-contained array, so callers
 * concatenate them in print order to form a job. Text goes out encoded as gb18030 unless another
 * charset is passed. Column layout measures text in cells, where a character in a CJK-type block
 * takes two cells, then wraps and pads each column and emits one printText line per row. Each
 * label helper creates a fresh LabelCommand, adds one instruction and returns its command as
 * bytes.
 */
package com.normenia.printer.command

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import kotlin.math.max
import kotlin.math.min
import org.davidmoten.text.utils.WordWrap

object PrintCommands {
    private val defaultCharset = Charset.forName("gb18030")!!
    /**
     * Writes the optional justification command, then the optional size command, then the text
     * with lineWrap appended, so both settings are emitted ahead of this text.
     */
    fun printText(printerWidth:Int,text: String,justification: Byte? = null,fontSize: Byte? = null, charset: Charset?=null,lineWrap:String="\n",): ByteArray {
        val os= ByteArrayOutputStream()
        justification?.let { os.write(EscPosCommands.selectJustification(it)) }
        fontSize?.let { os.write(setFontSize(it)) }
        os.write((text+lineWrap).toByteArray(charset?:defaultCharset))
        return os.toByteArray()
    }
    /**
     * If lines is zero or negative, the range is empty, so only the optional size command is
     * written. lineHeight goes through setFontSize, so 30 selects step 2.
     */
    fun printEmptyLines(printerWidth:Int,lines:Int,lineHeight: Byte?=null,lineWrap:String="\n"):ByteArray{
        val os= ByteArrayOutputStream()
        lineHeight?.let { os.write(setFontSize(it)) }
        val text= buildString { for (i in 1..lines) append(lineWrap) }
        os.write(text.toByteArray(defaultCharset))
        return os.toByteArray()
    }
    /**
     * Writes one dash per 10 width units, so a width of 384 gives 38 dashes at size step 0.
     * Double-strike is switched on first and is not switched off here.
     */
    fun printHorizontalDivider(printerWidth:Int): ByteArray {
        val os= ByteArrayOutputStream()
        os.write(EscPosCommands.setDoubleStrikeMode(true))
        os.write(printText(printerWidth,"-".repeat(printerWidth/10),fontSize = 10))
        return os.toByteArray()
    }
    fun printStarHorizontalDivider(printerWidth:Int): ByteArray {
        return printText(printerWidth,"*".repeat(printerWidth/10),fontSize= 10)
    }
    fun printDoubleHorizontalDivider(printerWidth:Int): ByteArray {
        return printText(printerWidth,"=".repeat(printerWidth/10),fontSize= 10)
    }
    fun printDotHorizontalDivider(printerWidth:Int):ByteArray{
        return printText(printerWidth,".".repeat(printerWidth/10),fontSize= 10)
    }
    fun justify(justification: Byte):ByteArray{
        return EscPosCommands.selectJustification(justification)
    }
    fun doubleStrikeMode(on:Boolean):ByteArray{
        return EscPosCommands.setDoubleStrikeMode(on)
    }
    fun emphasized(on:Boolean):ByteArray{
        return EscPosCommands.setEmphasizedMode(on)
    }
    fun feedAndCut():ByteArray{
        return EscPosCommands.selectCutModeAndCutPaper(66,100)
    }
    fun soundBuzzer():ByteArray{
        return EscPosCommands.soundBuzzerInRealTime(5,2)
    }
    /**
     * For example, 10 or 19 gives step 0, 25 gives 1, and 90 computes 8, which is clamped to 7.
     * Sizes below 20 all map to 0.
     */
    fun setFontSize(size: Byte): ByteArray {
        // map the font size to a character size step between 0 and 7
        val step = min(max(0,(size / 10.0).toInt() - 1), 7).toByte()
        return EscPosCommands.selectCharacterSize(step)
    }


    /**
     * Returns 1 (black) when the luminance, weighted 0.299/0.587/0.114 over RGB, is below 128.
     * Alpha is ignored. Coordinates outside the bitmap return 0, so they print white.
     */
    private fun px2Byte(x: Int, y: Int, bit: Bitmap): Byte {
        var b = 0
        if (y < bit.height && x < bit.width) {
            val pixel = bit.getPixel(x, y)
            val gray = (((pixel and 0xFF0000 shr 16) * 0.299) + ((pixel and 0xFF00 shr 8) * 0.587) + (pixel and 0xFF) * 0.114).toInt()
            if (gray < 128) {
                b = 1
            }
        }
        return b.toByte()
    }
    /**
     * Packs each bitmap row into xMul bytes, with the most significant bit first. The width is
     * rounded up to whole bytes: a width of 100 gives 13 bytes, and the last 4 bits come out
     * white. k advances once per byte, which fills data exactly.
     */
    fun printRasterDataFromBitmap(bm: Bitmap):ByteArray{
        val mHeight= bm.height
        val xMul:Int=(bm.width-1)/8+1
        val data=ByteArray(xMul*bm.height)
        var k=0
        for (j in 0 until mHeight){
            for (i in 0 until xMul){
                for (n in 0 until 8){
                    val b=px2Byte(i*8+n,j,bm)
                    // Shifts the byte left and adds the new bit. After 8 iterations, only these 8
                    // bits remain in the truncated byte.
                    data[k]=(data[k] * 2 + b).toByte()
                }
                k++
            }
        }
        return EscPosCommands.printRasterBitImage(0,xMul,mHeight,data)
    }
    /**
     * width is measured in cells; align 1 centres, 2 aligns right, and anything else aligns left.
     */
    data class GridConfig(val width: Int, val align: Int)
    fun printColumnText(printerWidth:Int,texts: List<String>, configs: List<GridConfig>,fontSize:Byte,align:Byte=0,colSep:String=" "): ByteArray {
        val os= ByteArrayOutputStream()
        os.write(setFontSize(fontSize))
        if(texts.isEmpty() || configs.isEmpty()){
            return os.toByteArray()
        }
        /**
         * Example: printerWidth 480 at fontSize 10 gives 48 cells. Three columns with a one-cell
         * separator leave 46. Widths of 20+20+20 = 60 exceed 46, so each is scaled by 46/60 and
         * truncated to 15.
         */
        val wPrinter=printerWidth/fontSize
        val wAll=wPrinter- (configs.size-1)*colSep.widthLength()
        var wConfig=0
        configs.forEach { wConfig+=it.width }
        val needAdjust=wConfig>wAll
        val ratio:Float=wAll.toFloat()/wConfig
        val newConfig=if(needAdjust) configs.map { GridConfig((it.width*ratio).toInt(),it.align) } else configs
        /**
         * zip drops any texts or configs beyond the shorter list. Each cell becomes its wrapped,
         * padded lines.
         */
        val grid=texts.zip(newConfig).map { (it, config) ->pad(wrap(it,config.width),config.width,config.align).lines() }
        /**
         * The non-null assertion holds because both lists were checked to be non-empty.
         */
        val maxLength=grid.maxByOrNull { it.size }!!.size
        for (i in 0 until maxLength){
            // Each row joins the columns' i-th lines. A column with fewer lines is filled with
            // spaces to its width, so later columns stay aligned.
            os.write(printText(printerWidth,grid.zip(newConfig).joinToString(colSep){ (s, config) ->
                s.getOrElse(i) { " ".repeat(config.width) }
            },justification = align,lineWrap = "\n"))
        }
        return os.toByteArray()
    }
    /**
     * Tabs are removed, and wrapping measures width with widthLength, so a wide character counts
     * as two.
     */
    private fun wrap(text: String, width: Int): String {
        return WordWrap.from(text.filterNot { it=='\t' }).maxWidth(width).stringWidth { it.widthLength() }.wrap()
    }
    // pads every line to the column width: 1 centers, 2 aligns right, anything else aligns left
    private fun pad(text:String, width: Int,align:Int=0):String= text.lineSequence().joinToString("\n") { line ->
        val space = (width - line.widthLength()).coerceAtLeast(0)
        // space is never negative, so an over-wide line passes through unpadded. When centring,
        // the odd space goes to the right: space 5 gives 2 spaces left and 3 right.
        when (align) {
            1 -> " ".repeat(space / 2) + line + " ".repeat(space - space / 2)
            2 -> " ".repeat(space) + line
            else -> line + " ".repeat(space)
        }
    }



    /**
     * The helpers from here onward each build a new LabelCommand holding a single instruction, so
     * their outputs must be concatenated in order.
     */
    fun tscAddFormFeed():ByteArray{
        val label=LabelCommand()
        label.addFormFeed()
        return label.command!!.toByteArray()
    }
    fun tscAddBeep(): ByteArray {
        val label=LabelCommand()
        label.addSound(2,100)
        return label.command!!.toByteArray()
    }

    fun tscAddCls(): ByteArray {
        val label=LabelCommand()
        label.addCls() // 清除打印缓冲区
        return label.command!!.toByteArray()
    }
    fun tscAddQueryPrinterStatus():ByteArray{
        val label=LabelCommand()
        label.addQueryPrinterStatus(); // 查询打印机状态
        return label.command!!.toByteArray()
    }
    fun tscAddGap(m:Int):ByteArray{
        val label=LabelCommand()
        label.addGap(m); // 设置垂直间距(标签纸间隙，定位孔等)
        return label.command!!.toByteArray()
    }
    fun tscAddText(text: String, row: Int=1, fontSize: LabelCommand.FONTMUL=LabelCommand.FONTMUL.MUL_2,withHeader:Boolean=true):ByteArray{
        val label=LabelCommand()
        // x is fixed at 30 and y starts 34 dots lower per row: row 1 gives y = 84 with the header
        // offset, or 64 without it.
        label.addText(30,(if (withHeader) 50 else 30)+row*34,LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,LabelCommand.ROTATION.ROTATION_0,fontSize,fontSize,text);
        return label.command!!.toByteArray()
    }
    fun tscAddSize(w: Int, h: Int):ByteArray{
        val label=LabelCommand()
        label.addSize(w, h); // 设置标签尺寸，按照实际尺寸设置
        return label.command!!.toByteArray()
    }
    fun tscAddShift(s: Int):ByteArray{
        val label=LabelCommand()
        label.addShift(s); // 设置标签横向偏移
        return label.command!!.toByteArray()
    }
    fun tscAddPrint(m: Int, n: Int):ByteArray{
        val label=LabelCommand()
        label.addPrint(m, n); // 打印标签
        return label.command!!.toByteArray()
    }
    fun tscAddDirection():ByteArray{
        val label=LabelCommand()
        label.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL); // 设置打印方向
        return label.command!!.toByteArray()
    }
    fun tscAddReference(): ByteArray {
        val label=LabelCommand()
        label.addReference(0, 0); // 设置原点坐标
        return label.command!!.toByteArray()
    }

    fun tscAddHeader(text:String): ByteArray {
        val label=LabelCommand()
        // Draws the title at (30,30) at double size, then a dashed line in font 1 at (10,90).
        label.addText(30,30,LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,LabelCommand.ROTATION.ROTATION_0,LabelCommand.FONTMUL.MUL_2,LabelCommand.FONTMUL.MUL_2,text)
        label.addText(10,90, LabelCommand.FONTTYPE.FONT_1, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "-------------------------------------------------")
        return label.command!!.toByteArray()
    }





    /**
     * Sums cell widths, one per character or two for isChinese characters: "ab中" gives 4.
     */
    fun CharSequence.widthLength() = sumOf {
        (if (it.isChinese()) 2 else 1).toInt()
    }
    /**
     * Counts CJK ideographs, CJK symbols and punctuation, halfwidth/fullwidth forms and general
     * punctuation as wide.
     */
    fun Char.isChinese(): Boolean {
        val ub = Character.UnicodeBlock.of(this)
        return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
    }
}
