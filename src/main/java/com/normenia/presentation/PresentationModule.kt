/*
 * Bridges JavaScript calls from React Native to the customer-facing display. Each method parses
 * JSON from the caller with Jackson and hands it to the shared DisplayStateRepository, which
 * returns a new display state. That state is then pushed to the hosting MainActivity through
 * updateDisplay. The repository is the only state the methods share, and updateImageUrls also
 * reads the activity's SecondaryDisplayViewModel. A missing secondary display is only logged, and
 * the state is still updated.
 */
package com.normenia.presentation

import android.util.Log

import androidx.lifecycle.ViewModelProviders

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.linkpos.MainActivity
import com.normenia.presentation.domain.DisplayStateRepository
import com.normenia.presentation.domain.dto.IdleDisplayDTO
import com.normenia.presentation.domain.dto.OrderDisplayDTO
import com.normenia.presentation.views.PaymentState
import com.normenia.presentation.views.SecondaryDisplayViewModel
import com.squareup.picasso.Picasso

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class PresentationModule(val reactContext: ReactApplicationContext, val stateRepo: DisplayStateRepository) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun checkout(orderDisplayDTOStr: String) {
        // The cast throws if no activity is attached or it is not a MainActivity, since this
        // method has no null check.
        val activity = currentActivity as MainActivity
        if (!activity.isSecondaryEnabled()) {
            Log.d(TAG, "there is no secondary display configured")
        }

        val data: OrderDisplayDTO = ObjectMapper().readValue(orderDisplayDTOStr, OrderDisplayDTO::class.java)
        val newState = stateRepo.updateOrderDetails(data)
        activity.updateDisplay(newState)
    }

    @ReactMethod
    fun updatePaymentCode(code: String?, type: String) {
        val parent = currentActivity as MainActivity
        if (!parent.isSecondaryEnabled()) {
            Log.d(TAG, "there is no secondary display configured")
        }
        // valueOf runs inside the coroutine, so a type that does not exactly match a QRCodeType
        // constant name throws there and the exception surfaces from await.
        val qrCode = GlobalScope.async { stateRepo.updatePaymentCode(code, DisplayStateRepository.QRCodeType.valueOf(type)) }

        // runBlocking holds the bridge thread until the repository call finishes, so updateDisplay
        // always receives the completed state.
        runBlocking { parent.updateDisplay(qrCode.await()) }
    }

    @ReactMethod
    fun updateImageUrls(idleDisplayDTOStr: String?) {
        if (currentActivity != null) {

            val activity = currentActivity as MainActivity
            if (!activity.isSecondaryEnabled()) {
                Log.d(TAG, "there is no secondary display configured")
            }

            val viewModel = ViewModelProviders.of(activity).get(SecondaryDisplayViewModel::class.java)
            // An ongoing payment must not be replaced by advertising, so the update is dropped
            // while the current state is a PaymentState.
            if (viewModel.stateLiveData.value is PaymentState) {
                Log.d(TAG, "Only checkout state can be changed to idle state")
                return
            }
            // A null string yields a null DTO, which is still passed to the repository.
            val idleDisplayDTO = idleDisplayDTOStr?.let { ObjectMapper().readValue(it, IdleDisplayDTO::class.java) }
            val newState = stateRepo.updateAdvertiseModel(idleDisplayDTO)
            activity.updateDisplay(newState)
        } else {
            Log.d(TAG, "Application is not initialised yet!")
        }
    }

    @ReactMethod
    fun downloadAdsImages(idleDisplayDTOStr: String?) {
        if (currentActivity != null) {
            val idleDisplayDTO = idleDisplayDTOStr?.let { ObjectMapper().readValue(it, IdleDisplayDTO::class.java) }
            // Fetch each image synchronously so Picasso has it cached for the idle display
            idleDisplayDTO?.images?.map {
                // get() blocks the calling thread until the image is fetched, and centerInside
                // scales it to fit within 770 by 720 without cropping; the returned bitmaps are
                // discarded.
                Picasso.get().load(it).resize(770, 720).centerInside().get()
            }
        } else {
            Log.d(TAG, "Application is not initialised yet!")
        }
    }

    @ReactMethod
    fun hasSecondaryDisplay(promise: Promise) {
        try {
            if (currentActivity != null) {
                val activity = currentActivity as MainActivity
                promise.resolve(activity.isSecondaryEnabled())
            } else {
                // No activity yet, so no display has been shown on.
                promise.resolve(false)
            }
        } catch (e: Throwable) {
            // Also reached when the activity is not a MainActivity, because that cast throws.
            promise.reject(e)
        }
    }

    override fun getName(): String {
        // JavaScript looks this module up under this name in NativeModules.
        return "presentation"
    }

    companion object {
        /**
         * Logcat tag: the module's fully qualified class name.
         */
        val TAG = PresentationModule::class.java.name
    }
}
