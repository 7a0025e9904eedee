package com.normenia.printer.data

import com.facebook.react.bridge.ReadableMap

/**
 * The store's details as JavaScript sends them. A missing key throws NoSuchKeyException, except
 * the logo and the address, which may be left out.
 */
class StoreDetails(store: ReadableMap) {
    val name: String = store.getString("name") ?: ""
    val phone: String = store.getString("phone") ?: ""
    val abn: String = store.getString("abn") ?: ""
    val logoImgUrl: String = if (store.hasKey("logoImgUrl")) store.getString("logoImgUrl") ?: "" else ""
    val address: ReadableMap? = if (store.hasKey("address")) store.getMap("address") else null
}
