package com.normenia.audio

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.normenia.linkpos.R

class AudioModule(val context : ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        val TAG = AudioModule::class.simpleName
    }

    override fun getName(): String {
        return "LinkAudio"
    }


    private var soundPool: SoundPool? = null
    private var soundID: Int = 0
    internal var volume = 5f

    @ReactMethod
    fun playTouchSound() {
        val au = reactApplicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        au.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD)

    }

    @ReactMethod
    fun playNotifySound() {
        // Each call releases the previous SoundPool and builds a new one with at most 2 concurrent
        // streams on the system stream.
        soundPool?.release()
        soundPool = SoundPool(2, AudioManager.STREAM_SYSTEM, 1)
        // Loading is asynchronous, so play cannot be called here; the listener plays the sample
        // once it is ready.
        soundID = soundPool!!.load(context, R.raw.order, 2)
        // Play the sample once it has finished loading
        soundPool!!.setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
            soundPool.play(sampleId, volume, volume, 2, 0, 1f)
        })
    }

}
