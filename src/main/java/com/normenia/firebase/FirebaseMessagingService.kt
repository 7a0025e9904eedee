/*
 * Handles Firebase Cloud Messaging callbacks. New tokens go to SubscriptionManager on a background
 * coroutine, and data messages that carry a device key are checked and rebroadcast. A message with
 * device but no type throws. Missing message or table fields become empty strings. A message is
 * forwarded through sendBroadcast only when device equals the store token saved under
 * R.string.store_token, the key FirebaseTopicModule.registerStore writes.
 */
package com.normenia.firebase

import com.google.firebase.messaging.RemoteMessage
import com.normenia.linkpos.R
import com.normenia.linkpos.mapEventToType
import com.normenia.linkpos.sendBroadcast
import com.normenia.utils.SharedPreferenceClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirebaseMessagingService: com.google.firebase.messaging.FirebaseMessagingService() {
    companion object {
        const val TAG = "FCM Service"
    }

    override fun onNewToken(newToken: String) {
        val instance = SubscriptionManager.getInstance(applicationContext)
        // GlobalScope ties the coroutine to no lifecycle, so the service ending does not cancel
        // registerNewToken.
        GlobalScope.launch { registerNewToken(instance, newToken) }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages without a device key are ignored.
        if (remoteMessage.data.containsKey("device")) {
            if (!remoteMessage.data.containsKey("type")) {
                throw UnsupportedOperationException("unknow type of message detected")
            }

            val messageType = remoteMessage.data["type"] ?: throw RuntimeException("message without type field is not allowed")
            val storeId = remoteMessage.data["device"] ?: throw RuntimeException("message without type device is not allowed")
            val message = remoteMessage.data["message"] ?: ""
            val table = remoteMessage.data["table"] ?: ""

            val sp = SharedPreferenceClient.getInstance(this)
            val storeToken = sp.readStringValue(getString(R.string.store_token), "")

            // Only forward messages addressed to the registered store
            if (storeToken != null && storeToken == storeId) {
                // mapEventToType picks the broadcast type from the raw type field, which is also
                // passed along unchanged.
                sendBroadcast(applicationContext, mapEventToType(messageType), storeId, messageType, message, table)
            }
        }
    }
}
