/*
 * Turns a delivery DTO into TakeawayDetails: address is address1, two spaces, then city, and
 * expectArriveTime must be non-null.
 */
package com.normenia.printer.data

class DeliveryDetails(delivery: com.normenia.printer.data.dto.DeliveryDetails) : TakeawayDetails(
    name = delivery.name,
    phone = delivery.phone,
    address = delivery.address.address1 + "  " + delivery.address.city,
    time = delivery.expectArriveTime!!.time,
    deliveryProvider = null
)
