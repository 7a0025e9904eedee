/*
 * Exposed to JavaScript as Firebase, it ties the device to one store's FCM topics. registerStore
 * saves the store id under the store_token preference, which FirebaseMessagingService compares
 * with incoming messages, and then subscribes to one topic per event name. unRegisterStore writes
 * an empty token and unsubscribes from the same names. On initialize it requests the instance id
 * and hands the result to MessageCenterCompleteListener.
 */
package com.normenia.firebase

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.normenia.linkpos.R
import com.normenia.utils.SharedPreferenceClient

class FirebaseTopicModule(val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val TAG = "Firebase topic module"
        const val LOG_MSG = "Firebase topic has been successfully"
    }

    internal val subscription = SubscriptionManager.getInstance(reactContext)
    /**
     * These are the seven event names. Each store subscribes to a topic for every one of them.
     */
    private val topics = mutableListOf("payment", "orderItemUpdate", "bankTransfer", "payOnDelivery", "booking", "notification", "login")

    private fun initMessageCenter() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(MessageCenterCompleteListener(this))
    }

    override fun getName(): String {
        return "Firebase"
    }

    override fun initialize() {
        super.initialize()
        initMessageCenter()
    }

    @ReactMethod
    fun registerStore(storeId: String) {
        val sp = SharedPreferenceClient.getInstance(reactContext)
        sp.writeStringValue(reactContext.getString(R.string.store_token), storeId)
        // A topic is the store id without hyphens, then a hyphen and the event, e.g. "ab-12" gives
        // "ab12-payment".
        val storeName = storeId.replace("-", "")
        topics.forEach {
            FirebaseMessaging.getInstance().subscribeToTopic("${storeName}-${it}")
                    .addOnCompleteListener(TopicSubscribeCompleteListener())
        }
    }

    @ReactMethod
    fun unRegisterStore(storeId: String) {
        val sp = SharedPreferenceClient.getInstance(reactContext)
        sp.writeStringValue(reactContext.getString(R.string.store_token), "")
        // Names must be built exactly as in registerStore, or the unsubscribe calls miss the
        // subscribed topics.
        val storeName = storeId.replace("-", "")
        topics.forEach {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("${storeName}-${it}")
                    .addOnCompleteListener(TopicUnsubscribeCompleteListener())
        }
    }
}
