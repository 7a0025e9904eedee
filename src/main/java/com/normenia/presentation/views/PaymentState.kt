package com.normenia.presentation.views

import com.normenia.presentation.domain.PaymentQRModel

/**
 * Drawn on the checkout presentation, so it throws if CHECKOUT is not built yet.
 */
data class PaymentState(val qrModel: PaymentQRModel): DisplayState(
    type = StateEnum.PAYMENT
)
