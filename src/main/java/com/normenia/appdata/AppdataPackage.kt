/*
 * Registers AppdataModule with React Native. Each createNativeModules call returns a new
 * one-element list holding a fresh module for the given context. No view managers are supplied.
 */
package com.normenia.appdata

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AppdataPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = mutableListOf<NativeModule>()

        modules.add(AppdataModule(reactContext))
        return modules
    }
}
