/*
 * Process-wide singleton that keeps the list of displays reported by the system DisplayManager.
 * instance creates it lazily. displays stays empty until init is called with a Context, and each
 * later init replaces the list.
 */
package com.normenia.utils

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Log
import android.view.Display

class ScreenManager private constructor() {
    private val TAG = ScreenManager::class.java.simpleName
    var displays: Array<Display> = emptyArray()
        private set


    companion object {
        private var manager: ScreenManager? = null
        val instance: ScreenManager
            get() {
                // The outer check skips the lock once the singleton exists. The inner check stops
                // two threads that both passed the outer check from each creating one.
                if (manager == null) {
                    synchronized(ScreenManager::class.java) {
                        if (manager == null) manager = ScreenManager()
                    }
                }
                return manager!!
            }
    }

    fun init(context: Context) {
        val mDisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displays = mDisplayManager.displays
        Log.d(TAG, "init: ----------->" + displays.size)
    }
}
