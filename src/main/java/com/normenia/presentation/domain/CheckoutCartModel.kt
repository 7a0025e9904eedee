/*
 * Holds a checkout cart (ad image, store name, order items, and discount, surcharge and price
 * texts) and makes it Parcelable. Only the first six properties go through the Parcel: paymentUrl
 * and member are never written, so a copy rebuilt by CREATOR has both null.
 */
package com.normenia.presentation.domain

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.normenia.presentation.domain.dto.Member

data class CheckoutCartModel(val adImage: Bitmap,
                             val storeName: String,
                             val items: List<OrderItemModel>,
                             val discount: String,
                             val surcharge: String,
                             val priceSummary: String,
                             @Transient val paymentUrl: String? = null,
                             val member: Member? = null) : Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes; each !! throws if the Parcel holds null
     * at that spot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Bitmap>(null)!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(OrderItemModel.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!)
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeParcelable(adImage, flags)
        parcel?.writeString(storeName)
        // Written as a typed list, which the Parcel constructor reads back with
        // createTypedArrayList and OrderItemModel.CREATOR.
        parcel?.writeTypedList(items)
        parcel?.writeString(discount)
        parcel?.writeString(surcharge)
        parcel?.writeString(priceSummary)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR: Parcelable.Creator<CheckoutCartModel> {

        override fun newArray(size: Int): Array<CheckoutCartModel?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): CheckoutCartModel {
            return CheckoutCartModel(parcel)
        }
    }
}
