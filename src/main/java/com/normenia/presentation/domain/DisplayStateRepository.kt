/*
 * Builds the display states for checkout, payment QR code and idle advertising, and remembers the
 * latest one of each type. Each update method turns incoming DTO data into a model, wraps it in a
 * state, stores it through saveState in a map keyed by the state type's name, and returns it. When
 * input is missing or a code cannot be rendered, the last cached state of the relevant type is
 * returned instead, or defaultState if none was saved. Picasso's get() loads images synchronously,
 * so updateOrderDetails and updateAdvertiseModel block their calling thread, while
 * updatePaymentCode runs its rendering on the IO dispatcher.
 */
package com.normenia.presentation.domain

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.normenia.presentation.domain.dto.IdleDisplayDTO
import com.normenia.presentation.domain.dto.OrderDisplayDTO
import com.normenia.presentation.views.CheckoutState
import com.normenia.presentation.views.DefaultState
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.IdleState
import com.normenia.presentation.views.PaymentState
import com.normenia.presentation.views.StateEnum
import com.normenia.utils.PaymentUtil
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object DisplayStateRepository {

    /**
     * Seeded only with DEFAULT, so reverting to a type that was never saved yields defaultState.
     */
    private val stateCache = mutableMapOf<String, DisplayState>(StateEnum.DEFAULT.name to defaultState)

    /**
     * Returns the last saved state for that type without changing the cache.
     */
    private fun revertState(state: StateEnum) = stateCache.getOrDefault(state.name, defaultState)

    /**
     * Overwrites the entry for this state's type, so only the newest state per type is kept.
     */
    private fun saveState(displayState: DisplayState): DisplayState {
        stateCache[displayState.type.name] = displayState
        return displayState
    }

    fun updateOrderDetails(orderDisplay: OrderDisplayDTO): DisplayState {
        // Options are flattened into one line each; for example, option Size with selections Large
        // (qty 1, price 0) and Shot (qty 2, priced) gives "• Size: Largex1  Shotx2 +$" plus the
        // formatted price, with the extra space coming from the empty amount.
        val items = orderDisplay.order.orderItems.map {
            OrderItemModel(
                it.product.name,
                it.product.enName,
                it.unitPrice,
                it.options.joinToString("\n") { options ->
                    "• ${options.name}: ${
                        options.selections.joinToString(separator = " ") { selections -> 
                            val amount = if(selections.price > 0) "+$"+PaymentUtil.getAmountDisplayString(selections.price) else ""
                            "${selections.name}x${selections.quantity} $amount"
                            
                        }
                    }"
                },
                it.note,
            )
        }
        val order = orderDisplay.order
        // The ad image is fetched here, blocking until it is loaded at 770 by 720.
        val model = CheckoutCartModel(
            adImage = processImage(orderDisplay.adImage, 770),
            storeName = order.storeName,
            items = items,
            discount = order.discount,
            surcharge = order.surcharge,
            priceSummary = order.total,
            member = order.member
        )
        return saveState(
            CheckoutState(
                model
            )
        )
    }

    /**
     * A null code means no payment code, so the cached checkout state is restored and saved again.
     */
    suspend fun updatePaymentCode(code: String? = null, type: QRCodeType): DisplayState {
        if (code == null) {
            return saveState(revertState(StateEnum.CHECKOUT))
        }

        // Rendering runs on the IO dispatcher, and both caught exceptions map to the checkout
        // state, so await returns a state in those cases.
        val result = GlobalScope.async(Dispatchers.IO) {
            try {
                val bitmap = when (type) {
                    QRCodeType.URL -> {
                        val multiFormatWriter = MultiFormatWriter()
                        // The QR code is always rendered at 400 by 400.
                        val bitmapMatrix =
                            multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 400, 400)
                        val barcodeEncoder = BarcodeEncoder()
                        barcodeEncoder.createBitmap(bitmapMatrix)
                    }
                    QRCodeType.BASE64 -> {
                        // Drop a data URI prefix such as "data:image/png;base64," if present
                        val pureBase64Encoded = code.substring(code.indexOf(",") + 1)
                        // If there is no comma, indexOf gives -1 and the whole string is decoded.
                        val decodedImageBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT)
                        BitmapFactory.decodeByteArray(decodedImageBytes, 0, decodedImageBytes.size)
                    }
                }
                PaymentState(
                    PaymentQRModel(
                        code,
                        bitmap
                    )
                )
            } catch (e: WriterException) {
                e.printStackTrace()
                // Without a code to show, the display stays on the checkout.
                revertState(StateEnum.CHECKOUT)
            } catch (e: IllegalArgumentException) {
                // Base64 that cannot be decoded
                e.printStackTrace()
                revertState(StateEnum.CHECKOUT)
            }
        }

        // The outcome is saved whatever it is, so a failed render re-saves the checkout state.
        return saveState(result.await())
    }

    private fun processImage(imageUrl: String, width: Int): Bitmap {
        // The target is the given width by 720, and centerInside scales the image to fit within it
        // without cropping.
        return Picasso.get().load(imageUrl).resize(width, 720).centerInside().get()
    }


    fun updateAdvertiseModel(ad: IdleDisplayDTO?): DisplayState {
        // A null ad returns the cached idle state and saves nothing.
        if (ad == null) return stateCache.getOrDefault(StateEnum.IDLE.name, defaultState)
        // Images are loaded one after another, each scaled to fit 1280 by 720.
        val images = ad.images.map { processImage(it, 1280) }
        val slides = images.map { AdvertisementViewModel("slide", it) }

        return saveState(
            IdleState(
                object : AdvertisementSlides {
                    override fun fetchImages() = slides
                    // Every slide set uses the same fixed interval of 5.
                    override fun interval(): Int = 5
                }
            )
        )
    }

    /**
     * Chooses whether the code is encoded as a QR code or decoded as a base64 image.
     */
    enum class QRCodeType {
        URL,
        BASE64
    }

}

/**
 * Fallback returned whenever no state of the requested type has been cached.
 */
val defaultState: DisplayState = DefaultState("Helo, there!")
