/*
 * Registers FirebaseTopicModule with React Native. Each createNativeModules call builds a new
 * module bound to the given context, and the package adds no view managers.
 */
package com.normenia.firebase

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class FirebaseTopicPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(FirebaseTopicModule(reactContext))
    }
}
