package com.normenia.firebase

import android.content.Context
import com.normenia.utils.SharedPreferenceClient

/**
 * One per application: keeps the current messaging token in the app's preferences.
 */
class SubscriptionManager private constructor(private val context: Context) {
    companion object {
        const val TOKEN_KEY = "messaging_token"

        private var instance: SubscriptionManager? = null

        @Synchronized
        fun getInstance(context: Context): SubscriptionManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: SubscriptionManager(app).also { instance = it }
        }
    }

    var token: String?
        get() = SharedPreferenceClient.getInstance(context).readStringValue(TOKEN_KEY, null)
        set(value) = SharedPreferenceClient.getInstance(context).writeStringValue(TOKEN_KEY, value)
}

/**
 * Hands a new messaging token to the manager, which keeps it from now on.
 */
fun registerNewToken(manager: SubscriptionManager, token: String) {
    manager.token = token
}
