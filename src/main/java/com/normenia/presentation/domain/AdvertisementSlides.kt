/*
 * Contract for a source of advertisement slides and their display interval.
 */
package com.normenia.presentation.domain

interface AdvertisementSlides {
    fun fetchImages(): List<AdvertisementViewModel>
    fun interval(): Int
}
