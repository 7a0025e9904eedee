/*
 * Passes scanned codes on to JavaScript as a "scanner" event. It reads the "data" extra as a
 * CharSequence and ignores broadcasts where that extra is missing or empty.
 */
package com.normenia.linkpos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

internal class ScannerEventBroadcastReceiver(
  private val eventEmitter: RCTDeviceEventEmitter
) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val code = intent.getCharSequenceExtra("data")
    if (code != null && !code.isEmpty()) {
      eventEmitter.emit("scanner", code)
    }
  }
}
