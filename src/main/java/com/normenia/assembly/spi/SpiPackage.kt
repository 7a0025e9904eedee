/*
 * A React Native package that adds no view managers and no native modules: each call to either
 * factory returns a new, empty list.
 */
package com.normenia.assembly.spi

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registered by MainApplication; it has no modules of its own yet.
 */
class SpiPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf()
    }
}
