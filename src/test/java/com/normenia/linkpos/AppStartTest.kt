/*
 * Checks what the app sets up as it starts: its native modules, a showing splash dialog,
 * keep-screen-on, sticky immersive full screen, one receiver per kind of local broadcast, and the
 * displays ScreenManager lists.
 */
package com.normenia.linkpos

import android.content.Intent
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.normenia.utils.ScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsWithModulesReceiversSplashAndFullScreen() = AppHarness().use { app ->
        for (name in listOf("AppSyncData", "LinkAudio", "Firebase", "KeyEventModule", "presentation", "LinkEscPosPrinter", "SplashScreen")) {
            // The module name is the assert message, so a failure says which module is missing.
            assertNotNull(name, app.reactContext.getNativeModule(name))
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(app.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Masks out every other visibility bit, so only the three hiding flags have to be set.
        assertEquals(hidden, app.activity.window.decorView.systemUiVisibility and hidden)

        // Each kind of local broadcast reaches JavaScript once: its receiver is registered once.
        val kinds = mapOf(
            "orderItemUpdate" to ORDERUPDATE_DEFINED_BROADCAST, "booking" to BOOKING_DEFINED_BROADCAST,
            "notification" to NOTIFICATION_DEFINED_BROADCAST, "payment" to PAYMENT_DEFINED_BROADCAST,
            "bankTransfer" to BANKTRANSFER_DEFINED_BROADCAST, "payOnDelivery" to POD_DEFINED_BROADCAST,
            "login" to LOGIN_DEFINED_BROADCAST
        )
        val broadcasts = LocalBroadcastManager.getInstance(app.activity)
        kinds.forEach { (event, action) ->
            broadcasts.sendBroadcast(Intent(action).putExtra("event", event).putExtra("message", "m-$event").putExtra("table", "T1"))
        }
        app.settle()
        // Notification reports its table, T1, and every other kind reports its message, e.g.
        // m-booking. Comparing with a one-element list fails if any kind arrives twice.
        kinds.keys.forEach { assertEquals(it, listOf(if (it == "notification") "T1" else "m-$it"), app.events(it)) }
    }

    @Test
    fun screenManagerListsDefaultAndPresentationDisplays() = AppHarness().use { app ->
        ScreenManager.instance.init(app.activity)
        val presentation = app.activity.getSystemService(DisplayManager::class.java)
            .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).single()
        // Expects the default display first and then the single presentation display. single fails
        // unless there is exactly one.
        assertEquals(listOf(Display.DEFAULT_DISPLAY, presentation.displayId), ScreenManager.instance.displays.map { it.displayId })
    }
}
