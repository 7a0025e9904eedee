/*
 * Lets JavaScript, through the module name AppSyncData, read and write an app mode string stored
 * in the current MainActivity's private preferences, and restart the app. getAppMode is a blocking
 * synchronous call, so JavaScript gets the string directly. It falls back to "TABLE" when there
 * are no preferences or no stored value. Both mode methods need the current activity to be a
 * MainActivity and use the same R.string.mode key.
 */
package com.normenia.appdata

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Process
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.normenia.linkpos.MainActivity
import com.normenia.linkpos.R

class AppdataModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        val TAG = AppdataModule::class.simpleName
    }

    override fun getName(): String {
        return "AppSyncData"
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getAppMode(): String {
        val mActivity = this.currentActivity  as MainActivity

        // getPreferences uses a file private to this activity class.
        val sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE)


        if (sharedPref == null)
            return "TABLE"


        return sharedPref.getString(mActivity.getString(R.string.mode), "TABLE")!!
    }

    @ReactMethod
    fun setAppMode(mode: String)  {

        val mActivity = this.currentActivity as MainActivity
        val sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE)

        if (sharedPref == null)
            return
        with(sharedPref.edit()) {
            putString(mActivity.getString(R.string.mode), mode)
            // commit writes synchronously, so the mode is stored before the call returns, e.g.
            // before a restartApp that ends the process.
            commit()
        }

        return
    }

    @ReactMethod fun restartApp() {
        val packageManager = reactApplicationContext.getPackageManager()
        val intent = packageManager.getLaunchIntentForPackage(reactApplicationContext.getPackageName())
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val mainIntent = PendingIntent.getActivity(reactApplicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val mgr = reactApplicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Schedule the relaunch, then kill the current process
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, mainIntent)
        // The alarm is held by the system, so it outlives this process and starts the launch
        // activity about 10 ms later.
        Process.killProcess(Process.myPid())

    }
}
