/*
 * Holds one order line for the display, with its options already flattened into text, and makes it
 * Parcelable. Fields are written and read back in the same fixed order.
 */
package com.normenia.presentation.domain

import android.os.Parcel
import android.os.Parcelable

data class OrderItemModel(
    val product: String,
    val enName: String?,
    val unitPrice: Int,
    val optionsTxt: String,
    val note: String?,
): Parcelable {
    /**
     * Reads in the same order writeToParcel writes; product and optionsTxt are asserted non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()
    )

    /**
     * With a null dest nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(product)
        dest?.writeString(enName)
        dest?.writeInt(unitPrice)
        dest?.writeString(optionsTxt)
        dest?.writeString(note)
    }

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<OrderItemModel> {
        override fun createFromParcel(parcel: Parcel): OrderItemModel = OrderItemModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<OrderItemModel>(size)
    }
}
