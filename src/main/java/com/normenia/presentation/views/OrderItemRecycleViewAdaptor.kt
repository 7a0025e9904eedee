/*
 * Feeds a RecyclerView with order item rows. updateData replaces the held list and redraws
 * everything. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder passes
 * the item at each position to that holder's bind.
 */
package com.normenia.presentation.views

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.normenia.linkpos.R
import com.normenia.presentation.domain.OrderItemModel

class OrderItemRecycleViewAdaptor : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Replaced as a whole by updateData; its size is the item count.
     */
    private var dataList: MutableList<OrderItemModel> = mutableListOf()

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Holders that are not OrderItemViewHolder are left unbound.
     */
    fun onBindItemViewHolder(holder: ViewHolder?, position: Int) {
        when (holder) {
            is OrderItemViewHolder -> {
                holder.bind(dataList[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.order_item_table_row, parent, false)
        return OrderItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        onBindItemViewHolder(holder, position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newData: List<OrderItemModel>) {
        // Copies into a new list, so later changes to newData do not alter the rows.
        dataList = newData.toMutableList()
        notifyDataSetChanged()
    }
}
