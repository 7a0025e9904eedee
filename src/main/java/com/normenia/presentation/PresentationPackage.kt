/*
 * Registers PresentationModule with React Native, contributes no view managers, and gives the
 * module the DisplayStateRepository this package was built with.
 */
package com.normenia.presentation

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.normenia.presentation.domain.DisplayStateRepository

import java.util.ArrayList

class PresentationPackage(val stateRepo: DisplayStateRepository) : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        // The module receives the package's repository instance rather than a new one, so state
        // held there outlives any single module.
        modules.add(PresentationModule(reactContext, stateRepo))
        return modules
    }
}
