/*
 * Sets up the app-wide React Native host with developer support turned off. Its package list
 * combines the autolinked packages with the app's own native modules, and PresentationPackage is
 * given DisplayStateRepository. onCreate initializes SoLoader so that native libraries can be
 * loaded.
 */
package com.normenia.linkpos

import android.app.Application
import android.content.Context
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.normenia.appdata.AppdataPackage
import com.normenia.assembly.spi.SpiPackage
import com.normenia.audio.AudioPackage
import com.normenia.firebase.FirebaseTopicPackage
import com.normenia.keyevent.KeyEventPackage
import com.normenia.presentation.PresentationPackage
import com.normenia.presentation.domain.DisplayStateRepository
import com.normenia.printer.PrinterPackage

open class MainApplication : Application(), ReactApplication {
  /**
   * The host is created with the Application, and getReactNativeHost returns this same object each
   * time, so every caller shares one host.
   */
  private val mReactNativeHost = object : ReactNativeHost(this) {
    override fun getUseDeveloperSupport(): Boolean {
      return false
    }

    override fun getPackages(): List<ReactPackage> {
      // The manual additions go after the autolinked packages, and each one is added exactly once.
      val packages = PackageList(this).packages
      // Packages that cannot be autolinked are added manually here
      packages.add(SpiPackage())
      packages.add(PresentationPackage(DisplayStateRepository))
      packages.add(PrinterPackage())
      packages.add(AudioPackage())
      packages.add(FirebaseTopicPackage())
      packages.add(KeyEventPackage())
      packages.add(AppdataPackage())
      return packages
    }
  }
  override fun getReactNativeHost(): ReactNativeHost {
    return mReactNativeHost
  }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this,  /* native exopackage */false)
    initializeFlipper(this)
  }

  private fun initializeFlipper(context: Context) {
  }

  protected fun getJSMainModuleName(): String {
    return "index"
  }
}
