package com.normenia.printer.command

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Builds TSC (TSPL) label printer commands; command holds the bytes added so far.
 */
class LabelCommand {
    enum class FONTTYPE(val value: String) { FONT_1("1"), SIMPLIFIED_CHINESE("TSS24.BF2") }

    enum class ROTATION(val value: Int) { ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270) }

    enum class FONTMUL(val value: Int) { MUL_1(1), MUL_2(2) }

    enum class DIRECTION(val value: Int) { FORWARD(0), BACKWARD(1) }

    enum class MIRROR(val value: Int) { NORMAL(0), MIRROR(1) }

    val command = ByteArrayOutputStream()

    private fun add(line: String) = command.write("$line\r\n".toByteArray(CHARSET))

    /** Label width and height in millimetres. */
    fun addSize(width: Int, height: Int) = add("SIZE $width mm,$height mm")

    /** The gap between labels in millimetres. */
    fun addGap(gap: Int) = add("GAP $gap mm,0 mm")

    fun addDirection(direction: DIRECTION, mirror: MIRROR) = add("DIRECTION ${direction.value},${mirror.value}")

    fun addReference(x: Int, y: Int) = add("REFERENCE $x,$y")

    fun addShift(shift: Int) = add("SHIFT $shift")

    /** Clears the image buffer. */
    fun addCls() = add("CLS")

    fun addFormFeed() = add("FORMFEED")

    fun addSound(level: Int, interval: Int) = add("SOUND $level,$interval")

    /** Prints m sets of the label, each n copies. */
    fun addPrint(m: Int, n: Int) = add("PRINT $m,$n")

    fun addText(x: Int, y: Int, font: FONTTYPE, rotation: ROTATION, xScale: FONTMUL, yScale: FONTMUL, text: String) =
        add("TEXT $x,$y,\"${font.value}\",${rotation.value},${xScale.value},${yScale.value},\"$text\"")

    /** ESC ! ?: the printer answers with one status byte, 0 when it is ready. */
    fun addQueryPrinterStatus() = command.write(byteArrayOf(0x1B, 0x21, 0x3F))

    companion object {
        val CHARSET: Charset = Charset.forName("gb18030")
    }
}
