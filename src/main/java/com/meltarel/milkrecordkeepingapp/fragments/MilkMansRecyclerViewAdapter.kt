/*
 * Binds each milk man to a row showing a 1-based number, the name and the combined milk quantity.
 * Taps on the row and on its two buttons are passed to the listener along with the position and
 * the entity. The fragment creates this adapter with an empty list and later swaps in database
 * results with setValues.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener

/**
 * [RecyclerView.Adapter] that can display a [MilkManInfoEntity] and makes a call to the
 * specified [OnListFragmentInteractionListener].
 *
 */
class MilkMansRecyclerViewAdapter(
    private var values: ArrayList<MilkManInfoEntity>,
    private val mContext: Context,
    private val mListener: OnListFragmentInteractionListener<MilkManInfoEntity>
    ) : RecyclerView.Adapter<MilkMansRecyclerViewAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_milk_mans_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // The shown number is 1-based, so position 0 shows 1.
        holder.tvSortOrderNoView.text = (position+1).toString()
        holder.tvNameView.text = item.name
        // The morning and evening quantities are added, so 2 and 3 show as 5.
        holder.tvMilkQtyView.text = (item.morning_milk_qty+item.evening_milk_qty).toString()

        // Click listeners are set again on every bind, so a recycled holder reports the item it is
        // now showing.
        holder.itemView.setOnClickListener {
            mListener.onListFragmentInteraction(position,item)
        }

        holder.btnMilkDetailView.setOnClickListener {
            mListener.showMilkDetail(position,item)
        }

        holder.btnPaymentDetailView.setOnClickListener {
            mListener.showPaymentDetail(position,item)
        }
    }

    /**
     * Returns the size of the current list, which is 0 until setValues supplies data.
     */
    override fun getItemCount(): Int = values.size

    fun setValues(arrayList : ArrayList<MilkManInfoEntity>){
        // This keeps the given list itself rather than a copy, and notifyDataSetChanged redraws
        // every row.
        this.values = arrayList
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSortOrderNoView: TextView = view.findViewById(R.id.tv_sort_order_no)
        val tvNameView: TextView = view.findViewById(R.id.tv_name)
        val tvMilkQtyView: TextView = view.findViewById(R.id.tv_milk_qty)
        /**
         * Both buttons are TextViews, with click listeners set in onBindViewHolder.
         */
        val btnMilkDetailView: TextView = view.findViewById(R.id.btn_milk_detail)
        val btnPaymentDetailView: TextView = view.findViewById(R.id.btn_payment_detail)

        override fun toString(): String {
            return super.toString() + " '" + tvNameView.text + "'"
        }
    }
}
