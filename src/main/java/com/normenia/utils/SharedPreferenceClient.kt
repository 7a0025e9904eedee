/*
 * Wraps the app's default SharedPreferences. getInstance builds a new wrapper on every call, so
 * callers share only the underlying preferences.
 */
package com.normenia.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Reads and writes the application's default preferences.
 */
class SharedPreferenceClient private constructor(private val pref: SharedPreferences) {
    companion object {
        fun getInstance(context: Context) =
            SharedPreferenceClient(PreferenceManager.getDefaultSharedPreferences(context))
    }

    fun readStringValue(key: String, defaultValue: String?): String? = pref.getString(key, defaultValue)

    fun writeStringValue(key: String, value: String?) {
        // apply updates memory at once and writes to disk in the background. A null value removes
        // the key.
        pref.edit().putString(key, value).apply()
    }
}
