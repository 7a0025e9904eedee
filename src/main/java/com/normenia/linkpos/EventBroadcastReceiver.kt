/*
 * Plays a sound for each local broadcast it receives and passes the intent's event name on to
 * JavaScript through the device event emitter. The payload is the table extra for "notification"
 * and the message extra for every other event. Each broadcast releases the previous sound pool and
 * builds a new one.
 */
package com.normenia.linkpos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.util.Log
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

internal class EventBroadcastReceiver(
  private val eventEmitter: RCTDeviceEventEmitter
) : BroadcastReceiver() {
  internal var volume = 5f
  private var soundPool: SoundPool? = null
  private var soundID: Int = 0

  override fun onReceive(context: Context, intent: Intent) {
    val storeId = intent.getStringExtra("storeId")
    val event = intent.getStringExtra("event")
    val message = intent.getStringExtra("message")
    val table = intent.getStringExtra("table")
    Log.d("Broadcast", "Receiving broadcast: ${intent.action}, $storeId")

    soundPool?.release()
    soundPool = SoundPool(2, AudioManager.STREAM_SYSTEM, 1)

    soundID = soundPool!!.load(context, R.raw.order, 2)

    // Playing a sample before it has loaded does nothing, so play waits for this callback. The
    // volume is read when loading finishes, so a change made before then still applies.
    soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status ->
      soundPool.play(sampleId, volume, volume, 2, 0, 1f)
    }

    when (event) {
      "notification" -> eventEmitter.emit(event, table)
      else -> {
        eventEmitter.emit(event, message)
      }
    }
  }
}
