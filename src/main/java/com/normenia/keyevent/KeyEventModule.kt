package com.normenia.keyevent

import android.view.KeyEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

/**
 * Hands the key presses that MainActivity sees to JavaScript as "onKeyUp" events. The module the
 * package created last is the one getInstance returns.
 */
class KeyEventModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        private lateinit var instance: KeyEventModule

        fun getInstance(): KeyEventModule = instance
    }

    init {
        instance = this
    }

    override fun getName(): String {
        return "KeyEventModule"
    }

    fun onKeyUpEvent(keyCode: Int, keyEvent: KeyEvent) {
        val params = Arguments.createMap()
        params.putInt("keyCode", keyCode)
        params.putInt("action", keyEvent.action)
        params.putString("pressedKey", keyEvent.unicodeChar.toChar().toString())
        reactContext.getJSModule(RCTDeviceEventEmitter::class.java).emit("onKeyUp", params)
    }
}
