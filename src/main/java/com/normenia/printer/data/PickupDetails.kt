package com.normenia.printer.data

/**
 * A takeaway customer has no address; the time printed is the pickup time.
 */
class PickupDetails(pickup: com.normenia.printer.data.dto.PickupDetails) : TakeawayDetails(
    name = pickup.name,
    phone = pickup.phone,
    address = "",
    time = pickup.pickupTime.time,
    deliveryProvider = null
)
