package com.normenia.linkpos

import android.os.Looper
import android.view.Display
import android.view.KeyEvent
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDisplayManager
import standin.StandInPrinter

/**
 * Starts the app as a device does (MainApplication, then MainActivity with its window focused),
 * optionally with a presentation display attached, beside stand-in network printers on loopback,
 * and plays the React Native host: module methods are called on a background thread, as React
 * Native's native-modules thread does, while the main looper runs.
 */
class AppHarness(secondaryDisplay: Boolean = true) : AutoCloseable {
    val printer = StandInPrinter("127.0.0.1", 0)
    val labelPrinter = StandInPrinter("127.0.0.2", 0)
    val controller: ActivityController<MainActivity>
    val reactContext: ReactContext
    private val nativeModulesThread = Executors.newSingleThreadExecutor()

    init {
        if (secondaryDisplay) ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.windowFocusChanged(true)
        idle()
        val host = (controller.get().application as ReactApplication).reactNativeHost
        reactContext = host.reactInstanceManager.currentReactContext!!
    }

    val activity: MainActivity get() = controller.get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A settled promise: resolved with its value, or rejected with its error. */
    data class Outcome(val resolved: Boolean, val value: Any?)

    /**
     * Calls a module method by the names JavaScript uses. When the method takes a promise, one is
     * added, and its outcome is returned; a synchronous method's return value comes back
     * resolved. Returns once the call and the work it started have settled.
     */
    fun call(moduleName: String, methodName: String, vararg args: Any?): Outcome? {
        val module: NativeModule = reactContext.getNativeModule(moduleName)
            ?: throw IllegalArgumentException("no module $moduleName")
        val method = reactMethod(moduleName, methodName)
        var outcome: Outcome? = null
        val takesPromise = method.parameterTypes.lastOrNull() == Promise::class.java
        val fullArgs = if (takesPromise) {
            arrayOf(*args, PromiseImpl({ outcome = Outcome(true, it.firstOrNull()) }, { outcome = Outcome(false, it.firstOrNull()) }))
        } else arrayOf(*args)
        val future = nativeModulesThread.submit<Any?> {
            try {
                method.invoke(module, *fullArgs)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        while (!future.isDone) {
            idle()
            Thread.sleep(5)
        }
        val returned = try {
            future.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            settle()
            throw e.cause!!
        }
        val start = System.currentTimeMillis()
        while (takesPromise && outcome == null && System.currentTimeMillis() - start < 10_000) {
            idle()
            Thread.sleep(5)
        }
        settle()
        if (!takesPromise && method.returnType != Void.TYPE) return Outcome(true, returned)
        return outcome
    }

    /** The method of that module that JavaScript calls by that name. */
    fun reactMethod(moduleName: String, methodName: String): Method =
        reactContext.getNativeModule(moduleName)!!.javaClass.methods.single {
            it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java)
        }

    /** Runs the main looper until the printers, the events and the looper stay quiet a while. */
    fun settle(quietMillis: Long = 300, maxMillis: Long = 10_000) {
        val start = System.currentTimeMillis()
        var last = snapshot()
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < maxMillis) {
            idle()
            Thread.sleep(20)
            val now = snapshot()
            if (now != last) {
                last = now
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return
            }
        }
    }

    private fun snapshot() = listOf(
        printer.received.size, labelPrinter.received.size, reactContext.emittedEvents.size,
        shadowOf(Looper.getMainLooper()).isIdle
    )

    /** The data of every event of that name emitted to JavaScript so far. */
    fun events(name: String): List<Any?> =
        synchronized(reactContext.emittedEvents) { reactContext.emittedEvents.filter { it.key == name }.map { it.value } }

    /** A key pressed and released on the activity. */
    fun pressKey(keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        settle()
    }

    override fun close() {
        nativeModulesThread.shutdownNow()
        printer.close()
        labelPrinter.close()
    }
}
