/*
 * Defines the action strings for the app's local broadcasts and the helpers that send them.
 * mapEventToType turns an event name into its action. sendBroadcast puts the storeId, event,
 * message and table extras on an intent for that action and delivers it within the process through
 * LocalBroadcastManager. EventBroadcastReceiver reads back the same four extra keys.
 */
package com.normenia.linkpos

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

val UNKNOWN = "UNKNOWN";
val ORDERUPDATE_DEFINED_BROADCAST = "com.normenia.broadcast.ORDERUPDATE_DEFINED";
val BOOKING_DEFINED_BROADCAST = "com.normenia.broadcast.BOOKING_DEFINED";
val NOTIFICATION_DEFINED_BROADCAST = "com.normenia.broadcast.NOTIFICATION_DEFINED";
val PAYMENT_DEFINED_BROADCAST = "com.normenia.broadcast.PAYMENT_DEFINED";
val BANKTRANSFER_DEFINED_BROADCAST = "com.normenia.broadcast.BANKTRANSfer_DEFINED";
val POD_DEFINED_BROADCAST = "com.normenia.broadcast.POD_DEFINED";
val LOGIN_DEFINED_BROADCAST = "com.normenia.broadcast.LOGIN_DEFINED";
/**
 * The scanner receiver is registered with the system rather than LocalBroadcastManager, so
 * sendBroadcast in this file never reaches it.
 */
val SCANNER_DEFINED_BROADCAST = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";

/**
 * Matching is exact and case-sensitive. For example, "payOnDelivery" gives POD_DEFINED_BROADCAST,
 * while "payondelivery" gives UNKNOWN, an action no shown receiver listens for.
 */
fun mapEventToType(event: String): String {
  return when (event) {
    "orderItemUpdate" -> ORDERUPDATE_DEFINED_BROADCAST
    "booking" -> BOOKING_DEFINED_BROADCAST
    "notification" -> NOTIFICATION_DEFINED_BROADCAST
    "payment" -> PAYMENT_DEFINED_BROADCAST
    "bankTransfer" -> BANKTRANSFER_DEFINED_BROADCAST
    "payOnDelivery" -> POD_DEFINED_BROADCAST
    "login" -> LOGIN_DEFINED_BROADCAST
    else -> UNKNOWN
  }
}

fun sendBroadcast(ctx: Context, broadcastType: String, storeId: String, event: String, message: String, table: String ) {
  val intent = Intent(broadcastType)
  intent.putExtra("storeId", storeId);
  intent.putExtra("event", event)
  intent.putExtra("message", message)
  intent.putExtra("table", table)
  LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
}
