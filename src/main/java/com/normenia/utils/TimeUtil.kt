package com.normenia.utils

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtil {
    /**
     * The local date and time of a timestamp, e.g. "2024-03-05 14:07".
     */
    fun formatTime(time: Timestamp): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time)
}
