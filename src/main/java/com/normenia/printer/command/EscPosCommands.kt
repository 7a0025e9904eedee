package com.normenia.printer.command

/**
 * ESC/POS commands, each as the bytes that a receipt printer takes.
 */
object EscPosCommands {
    private const val ESC: Byte = 0x1B
    private const val GS: Byte = 0x1D
    private const val DLE: Byte = 0x10
    private const val DC4: Byte = 0x14

    /** LF: prints the buffer and feeds one line. */
    fun printLineFeed() = byteArrayOf(0x0A)

    /** ESC a n: 0 left, 1 centre, 2 right. */
    fun selectJustification(n: Byte) = byteArrayOf(ESC, 0x61, n)

    /** ESC G n: double-strike on or off. */
    fun setDoubleStrikeMode(on: Boolean) = byteArrayOf(ESC, 0x47, if (on) 1 else 0)

    /** ESC E n: emphasized (bold) on or off. */
    fun setEmphasizedMode(on: Boolean) = byteArrayOf(ESC, 0x45, if (on) 1 else 0)

    /** GS ! n: step 0 is normal size, step k magnifies width and height by k + 1 (k at most 7). */
    fun selectCharacterSize(step: Byte) = byteArrayOf(GS, 0x21, ((step.toInt() shl 4) or step.toInt()).toByte())

    /** GS V m n: with m 65 or 66, feeds n dots and then cuts (65 full, 66 partial). */
    fun selectCutModeAndCutPaper(m: Int, n: Int) = byteArrayOf(GS, 0x56, m.toByte(), n.toByte())

    /** ESC B n t: the buzzer sounds n times, each for t x 50 ms. */
    fun soundBuzzerInRealTime(n: Int, t: Int) = byteArrayOf(ESC, 0x42, n.toByte(), t.toByte())

    /** ESC p m t1 t2: a pulse on drawer pin m (0 is pin 2, 1 is pin 5), 50 ms on and 500 ms off. */
    fun generatePulse(m: Int) = byteArrayOf(ESC, 0x70, m.toByte(), 25, 250.toByte())

    /** DLE DC4 0 0 0: opens the cash drawer wired to a Sunmi built-in printer. */
    fun openCashBox() = byteArrayOf(DLE, DC4, 0, 0, 0)

    /**
     * GS v 0 m xL xH yL yH d...: prints a raster bit image of width bytes by height dots, one bit a
     * dot, most significant bit leftmost.
     */
    fun printRasterBitImage(m: Int, width: Int, height: Int, data: ByteArray) =
        byteArrayOf(GS, 0x76, 0x30, m.toByte(), (width and 0xFF).toByte(), (width shr 8).toByte(),
            (height and 0xFF).toByte(), (height shr 8).toByte()) + data
}
