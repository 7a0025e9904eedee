/*
 * Runs the React Native app in a full-screen activity that keeps the screen on. It turns local and
 * scanner broadcasts into JavaScript events, shows state on a secondary display through a
 * presentation helper and a view model, and sends keyboard input to KeyEventModule. Each new React
 * context clears the old receivers, then registers one EventBroadcastReceiver per local action
 * plus one scanner receiver. onDestroy removes the listener before unregistering, so no receivers
 * are registered after teardown. The Enter key is taken out of normal dispatch.
 */
package com.normenia.linkpos

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.commonsware.cwac.preso.PresentationHelper
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.normenia.keyevent.KeyEventModule
import com.normenia.presentation.views.DisplayHandler
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.SecondaryDisplayViewModel
import com.normenia.presentation.views.SecondaryViewModelFactory
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {
  /**
   * Display handler used for secondary display devices.
   */
  private lateinit var displayListener: DisplayHandler

  /**
   * View Model related to display state being passed into the preso.
   */
  private lateinit var viewModel: SecondaryDisplayViewModel

  /**
   * Common waterfall for swapping the primary phone/tablet view with a secondary
   * If no external display is found it will stay default/no-op
   */
  private lateinit var presentationMgr: PresentationHelper

  private var mReactContext: ReactContext? = null
  /**
   * Every local receiver is kept here so unregisterReceivers can remove it. Each action gets its
   * own instance, so each has its own sound pool and volume.
   */
  private val eventReceivers = mutableListOf<BroadcastReceiver>()
  /**
   * Registered through the activity's registerReceiver rather than LocalBroadcastManager, so it
   * must be unregistered the same way. It is null when none is registered.
   */
  private var scannerReceiver: BroadcastReceiver? = null
  private val mReactInstanceEventListener =
    ReactInstanceManager.ReactInstanceEventListener { context ->
      // A new React context (a reload) replaces the receivers made for the previous one
      unregisterReceivers()
      mReactContext = context
      val eventEmitter = context.getJSModule(
        RCTDeviceEventEmitter::class.java
      )

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(ORDERUPDATE_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(BOOKING_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(NOTIFICATION_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(PAYMENT_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(BANKTRANSFER_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(POD_DEFINED_BROADCAST)
      );

      LocalBroadcastManager.getInstance(this).registerReceiver(
        EventBroadcastReceiver(eventEmitter).also { eventReceivers += it },
        IntentFilter(LOGIN_DEFINED_BROADCAST)
      );

      val scannerReceiver = ScannerEventBroadcastReceiver(eventEmitter)
      registerReceiver(scannerReceiver, IntentFilter(SCANNER_DEFINED_BROADCAST))
      this.scannerReceiver = scannerReceiver
    }

  /**
   * Can be called again with nothing registered. The list is cleared and scannerReceiver is set to
   * null, so a second call never unregisters the same receiver twice.
   */
  private fun unregisterReceivers() {
    eventReceivers.forEach { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
    eventReceivers.clear()
    scannerReceiver?.let { unregisterReceiver(it) }
    scannerReceiver = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Register the broadcast receivers once the React context is ready
    reactInstanceManager.addReactInstanceEventListener(mReactInstanceEventListener)

    val intentFilter = IntentFilter()
    intentFilter.addAction(Intent.ACTION_DATE_CHANGED)


    // The factory builds the view model, which is scoped to this activity and outlives
    // configuration changes.
    viewModel = ViewModelProviders.of(
        this, SecondaryViewModelFactory()
    ).get(SecondaryDisplayViewModel::class.java)

    displayListener = DisplayHandler(this)
    // The helper reports display changes to displayListener. Its onResume and onPause must be
    // called from the matching activity lifecycle methods below.
    presentationMgr = PresentationHelper(this, displayListener)

    SplashScreen.show(this)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onDestroy() {
    reactInstanceManager.removeReactInstanceEventListener(mReactInstanceEventListener)
    unregisterReceivers()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()

    // When a secondary display is active, the stored state is pushed back into the view model so
    // the presentation is drawn again. If no state is stored, the method returns early.
    if (presentationMgr.isEnabled) {
      presentationMgr.onResume()
      // if there was a preso displayed, render the state on resume
      if (displayListener.hasSecondaryEnabled()) {
        val state = displayListener.activeState ?: return
        viewModel.updateState(state)
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // The helper is paused only while a secondary display is enabled, which mirrors the check in
    // onResume.
    if (presentationMgr.isEnabled) {
      if (displayListener.hasSecondaryEnabled()) {
        presentationMgr.onPause()
      }
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // The immersive flags are applied again each time the window regains focus.
    if (hasFocus) {
      hideSystemUI()
    }
  }

  fun hideSystemUI() {
    // Hide the system UI in immersive sticky mode.
    val decorView = window.decorView
    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) // hide nav bar
  }


  /**
   * Accessible from other activity classes.
   */
  fun updateDisplay(state: DisplayState) {
    // The presentation and the view model get the same state, so the secondary display and
    // anything observing the view model stay in step.
    displayListener.changePreso(state)
    viewModel.updateState(state)
  }

  fun isSecondaryEnabled(): Boolean {
    return displayListener.hasSecondaryEnabled()
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {

    // unicodeChar is 0 for keys that produce no character, such as modifiers, so only keys that
    // produce a character are forwarded. Enter never reaches here because dispatchKeyEvent handles
    // it without calling super.
    if (event.unicodeChar != 0) {
      KeyEventModule.getInstance().onKeyUpEvent(keyCode, event)
    }

    // The result of super is ignored, so every key-up is reported as handled.
    super.onKeyUp(keyCode, event)
    return true
  }

  override fun dispatchKeyEvent(e: KeyEvent): Boolean {
    val keyCode = e.keyCode
    // Enter is forwarded only on key-up and only from here, so it is sent once. Returning false
    // without calling super stops the activity and its views from handling Enter.
    if (keyCode == KeyEvent.KEYCODE_ENTER) {

      if (e.action == KeyEvent.ACTION_UP) {
        KeyEventModule.getInstance().onKeyUpEvent(KeyEvent.KEYCODE_ENTER, e)
      }

      return false
    }

    return super.dispatchKeyEvent(e)
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   * e.g. "LinkPOS"
   */
  override fun getMainComponentName(): String? {
    return "LinkPOS"
  }
}
