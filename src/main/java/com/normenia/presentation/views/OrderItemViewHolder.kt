/*
 * Fills one order item row from an OrderItemModel. bind sets the name, English name, price,
 * options and note texts, then hides each optional line whose value is null or blank so that empty
 * lines collapse.
 */
package com.normenia.presentation.views

import android.content.res.Resources
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normenia.linkpos.R
import com.normenia.presentation.domain.OrderItemModel
import com.normenia.utils.PaymentUtil

class OrderItemViewHolder(val orderItemView: View): RecyclerView.ViewHolder(orderItemView) {
    val resources: Resources by lazy { orderItemView.context.resources }

    fun bind(item: OrderItemModel){
        orderItemView.findViewById<TextView>(R.id.itemName).text = item.product
        orderItemView.findViewById<TextView>(R.id.itemEnName).text = item.enName
        // Price is the PaymentUtil amount string with a dollar sign in front.
        orderItemView.findViewById<TextView>(R.id.itemPrice).text = "$${PaymentUtil.getAmountDisplayString(item.unitPrice)}"
        orderItemView.findViewById<TextView>(R.id.optionList).text = item.optionsTxt
        // The label comes from string resources; a null note prints as "null" here, but that line
        // is hidden below.
        orderItemView.findViewById<TextView>(R.id.note).text = "${orderItemView.context.getString(R.string.note)}: ${item.note}"

        // Visibility is set in both branches because a recycled holder may still be GONE or
        // VISIBLE from an earlier item.
        if(item.enName.isNullOrBlank()){
            orderItemView.findViewById<TextView>(R.id.itemEnName).visibility = View.GONE
        } else {
            orderItemView.findViewById<TextView>(R.id.itemEnName).visibility = View.VISIBLE
        }

        if(item.note.isNullOrBlank()){
            orderItemView.findViewById<TextView>(R.id.note).visibility = View.GONE
        } else {
            orderItemView.findViewById<TextView>(R.id.note).visibility = View.VISIBLE
        }
        if(item.optionsTxt.isNullOrBlank()){
            orderItemView.findViewById<TextView>(R.id.optionList).visibility = View.GONE
        } else {
            orderItemView.findViewById<TextView>(R.id.optionList).visibility = View.VISIBLE
        }
    }
}
