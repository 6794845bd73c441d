/*
 * Shows a list of milk records, one row per MilkRecordEntity, with a formatted date and a quantity
 * followed by a time label. Tapping a row reports only the item to the listener, while the edit
 * icon reports the bound position together with the item, through the listener's two overloads.
 * setValues swaps the whole backing list and redraws every row.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.util.Utility

/**
 * [RecyclerView.Adapter] that displays a list of [MilkRecordEntity]
 * and reports item and edit clicks to the listener.
 */
class MilkDetailRecyclerViewAdapter(
    var mValues: ArrayList<MilkRecordEntity>,
    private val mContext: Context,
    private val mListener:OnListFragmentInteractionListener<MilkRecordEntity>
)  : RecyclerView.Adapter<MilkDetailRecyclerViewAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_milk_detail_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item:MilkRecordEntity = mValues[position]
        // The received_at value is formatted by Utility for display.
        holder.tvDateView.text = Utility.convertDateToUserViewStr(item.received_at)
        // A quantity that prints as 2.5 with label L is shown as "2.5  (L)", with two spaces
        // before the parenthesis.
        holder.tvTotalMilkQtyView.text = item.milk_qty.toString() + "  (" + item.getMilkTimeLabel() + ")"

        holder.itemView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                mListener.onListFragmentInteraction(item)
            }
        });
        // position is the value at bind time, captured in the closure, and is sent together with
        // the item.
        holder.imgEditView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                mListener.onListFragmentInteraction(position, item)
            }
        });
    }

    override fun getItemCount(): Int = mValues.size


    /**
     * Looks up every row view once per holder so that binding does not repeat findViewById calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDateView: TextView = view.findViewById(R.id.tv_date)
        val tvTotalMilkQtyView: TextView = view.findViewById(R.id.tv_total_milk_qty)
        val tvEveningMilkQtyView: TextView = view.findViewById(R.id.tv_evening_milk_qty)
        val imgEditView : ImageView = view.findViewById(R.id.img_edit)

        override fun toString(): String {
            return super.toString() + " '" + tvTotalMilkQtyView.text + "'"
        }
    }

    fun setValues(data: ArrayList<MilkRecordEntity>){
        // The adapter keeps the caller's list object itself, and notifyDataSetChanged rebinds all
        // visible rows.
        mValues = data
        notifyDataSetChanged()
    }

}
