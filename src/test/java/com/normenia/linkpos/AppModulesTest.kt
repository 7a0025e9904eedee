/*
 * Drives the app's native modules under Robolectric and checks what they emit to JavaScript, along
 * with the sounds, alarms and preferences they leave behind. Each test opens an AppHarness inside
 * use, so it is closed afterwards. push hands a built RemoteMessage to a freshly set-up
 * FirebaseMessagingService and then settles the harness, so the asserts see the events the
 * handlers posted. The LoadedPools shadow, registered through @Config, collects every SoundPool
 * that loads a sound into one list shared by all tests. orderSoundPlays drains that list, so each
 * check sees only the pools loaded since the previous one.
 */
package com.normenia.linkpos

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.SoundPool
import android.os.Process
import android.preference.PreferenceManager
import android.view.KeyEvent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.normenia.firebase.FirebaseMessagingService
import com.normenia.firebase.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSoundPool

/** Pushes, the scanner, keys, the app mode and sounds, through the app's own modules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppModulesTest.LoadedPools::class])
class AppModulesTest {
    /** Keeps each sound pool that loads a sound, so a test can finish the load and see the play. */
    @Implements(SoundPool::class)
    class LoadedPools : ShadowSoundPool() {
        /**
         * Robolectric routes SoundPool.load here. The override keeps the sound id that the base
         * shadow returns and records this shadow, so the test can finish the load by hand later.
         */
        @Implementation
        override fun load(context: Context, resId: Int, priority: Int): Int = super.load(context, resId, priority).also { pools.add(this) }

        /**
         * The list lives in the companion, so it outlasts each test and is emptied only by
         * orderSoundPlays.
         */
        companion object {
            val pools = mutableListOf<ShadowSoundPool>()
        }
    }

    private fun push(app: AppHarness, vararg data: Pair<String, String>) {
        // A new service instance is set up for every push, and the pairs become the message's
        // string data map; settling afterwards runs the work the handlers queued.
        Robolectric.setupService(FirebaseMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())
        app.settle()
    }

    /**
     * Finishes the load of each sound pool loaded since the last call: true when each then played
     * the order sound. (Receivers of earlier tests' apps stay registered, and ring too.)
     */
    private fun orderSoundPlays(): Boolean = LoadedPools.pools.toList().also { LoadedPools.pools.clear() }
        .onEach { it.notifyResourceLoaded(R.raw.order, true) }.let { it.isNotEmpty() && it.all { p -> p.wasResourcePlayed(R.raw.order) } }

    @Test
    fun pushForTheRegisteredStoreReachesJavaScriptAndRings() = AppHarness().use { app ->
        app.call("Firebase", "registerStore", "ab-12")
        // For a notification push, the emitted event carries the table value, T5, rather than the
        // message. A payment push carries the message text instead.
        push(app, "device" to "ab-12", "type" to "notification", "table" to "T5", "message" to "Table 5 calls")
        assertEquals(listOf("T5"), app.events("notification"))
        assertTrue(orderSoundPlays())
        push(app, "device" to "ab-12", "type" to "payment", "message" to "Order 1001 paid")
        assertEquals(listOf("Order 1001 paid"), app.events("payment"))
        assertTrue(orderSoundPlays())

        // Counts events before two pushes that must be ignored: one addressed to another device
        // id, and one with no device at all.
        val before = app.reactContext.emittedEvents.size
        push(app, "device" to "cd-34", "type" to "payment", "message" to "not ours")
        push(app, "type" to "payment", "message" to "no device")
        assertEquals(before, app.reactContext.emittedEvents.size)
        // Neither ignored push loaded a pool, so neither of them rang.
        assertTrue(LoadedPools.pools.isEmpty())
        // A push for the registered store with no type is not dropped quietly:
        // UnsupportedOperationException escapes onMessageReceived.
        assertTrue(runCatching { push(app, "device" to "ab-12", "message" to "no type") }.exceptionOrNull() is UnsupportedOperationException)
        // the receivers go with the activity
        app.controller.pause().stop().destroy()
        push(app, "device" to "ab-12", "type" to "payment", "message" to "after the activity")
        // The list still holds only the earlier payment, so the push sent after the activity was
        // destroyed emitted nothing.
        assertEquals(listOf("Order 1001 paid"), app.events("payment"))
    }

    @Test
    fun tokensReachTheSubscriptionManager() = AppHarness().use { app ->
        val subscription = SubscriptionManager.getInstance(app.activity)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, subscription.token)
        Robolectric.setupService(FirebaseMessagingService::class.java).onNewToken("fresh-token")
        val start = System.currentTimeMillis()
        // Polls every 10 ms for up to 5000 ms instead of asserting at once, so a token update that
        // lands after onNewToken returns still passes.
        while (subscription.token != "fresh-token" && System.currentTimeMillis() - start < 5_000) Thread.sleep(10)
        assertEquals("fresh-token", subscription.token)
    }

    @Test
    fun registerAndUnregisterStoreKeepIdAndTopics() = AppHarness().use { app ->
        val prefs = PreferenceManager.getDefaultSharedPreferences(app.activity)
        val key = app.activity.getString(R.string.store_token)
        // Each of the seven kinds becomes one topic named from the store id without dashes. For
        // example, ef-56-gh and booking give ef56gh-booking.
        val kinds = listOf("payment", "orderItemUpdate", "bankTransfer", "payOnDelivery", "booking", "notification", "login")
        fun topics() = FirebaseMessaging.getInstance().subscribedTopics.filter { it.startsWith("ef56gh-") }.toSet()
        app.call("Firebase", "registerStore", "ef-56-gh")
        assertEquals("ef-56-gh", prefs.getString(key, null))
        assertEquals(kinds.map { "ef56gh-$it" }.toSet(), topics())
        app.call("Firebase", "unRegisterStore", "ef-56-gh")
        // Unregistering stores an empty string rather than removing the key, so getString returns
        // "" and not its null default.
        assertEquals("", prefs.getString(key, null))
        assertEquals(emptySet<String>(), topics())
        // Once the store is unregistered, its pushes are dropped and no booking event appears.
        push(app, "device" to "ef-56-gh", "type" to "booking", "message" to "dropped")
        assertEquals(emptyList<Any?>(), app.events("booking"))
    }

    @Test
    fun scannerCodesReachJavaScript() = AppHarness().use { app ->
        app.activity.sendBroadcast(Intent(SCANNER_DEFINED_BROADCAST).putExtra("data", "9300000000001"))
        // A scan with empty data emits nothing, so only the first code is in the list.
        app.activity.sendBroadcast(Intent(SCANNER_DEFINED_BROADCAST).putExtra("data", ""))
        app.settle()
        assertEquals(listOf<Any?>("9300000000001"), app.events("scanner"))
    }

    @Test
    fun keysEmitOnKeyUpOnceAndOnlyWithACharacter() = AppHarness().use { app ->
        app.pressKey(KeyEvent.KEYCODE_A)
        app.pressKey(KeyEvent.KEYCODE_ENTER)
        app.pressKey(KeyEvent.KEYCODE_SHIFT_LEFT)
        // Only key-up events (action 1) are emitted, once per press. A gives "a" and Enter gives a
        // newline; Shift yields no character and emits nothing.
        assertEquals(listOf("{keyCode=29, action=1, pressedKey=a}", "{keyCode=66, action=1, pressedKey=\n}"), app.events("onKeyUp").map { it.toString() })
    }

    @Test
    fun appModeIsKeptAndRestartRelaunchesTheApp() = AppHarness().use { app ->
        assertEquals("TABLE", app.call("AppSyncData", "getAppMode")!!.value)
        app.call("AppSyncData", "setAppMode", "COUNTER")
        assertEquals("COUNTER", app.call("AppSyncData", "getAppMode")!!.value)

        app.call("AppSyncData", "restartApp")
        // restartApp schedules exactly one RTC alarm whose PendingIntent targets MainActivity, and
        // it also kills the current process.
        val alarm = shadowOf(app.activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun soundsPlay() = AppHarness().use { app ->
        app.call("LinkAudio", "playTouchSound")
        app.call("LinkAudio", "playNotifySound")
        // Every pool loaded by these two calls must play the order sound once its load is
        // finished.
        assertTrue(orderSoundPlays())
    }
}
