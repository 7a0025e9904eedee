/*
 * Pairs a name with a bitmap and makes the pair Parcelable, so it can be written to a Parcel and
 * rebuilt from one.
 */
package com.normenia.presentation.domain

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class AdvertisementViewModel(val name: String, val image: Bitmap) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null read makes the !!
     * throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Bitmap::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeParcelable(image, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdvertisementViewModel> {
        override fun createFromParcel(parcel: Parcel) = AdvertisementViewModel(parcel)
        override fun newArray(size: Int): Array<AdvertisementViewModel?> = arrayOfNulls(size)
    }
}
