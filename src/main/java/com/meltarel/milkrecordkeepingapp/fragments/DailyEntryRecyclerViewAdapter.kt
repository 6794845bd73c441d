package com.meltarel.milkrecordkeepingapp.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.util.Utility

/**
 * [RecyclerView.Adapter] that displays the milk records of a month in [DailyEntryFragment]
 * and reports row clicks and an empty list to the listener.
 */
class DailyEntryRecyclerViewAdapter(
    private val mListener: OnListFragmentInteractionListener<MilkRecordEntity>,
    var mValues: ArrayList<MilkRecordEntity>,
    private val mFragment: DailyEntryFragment
) : RecyclerView.Adapter<DailyEntryRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_daily_entry, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: MilkRecordEntity = mValues[position]
        holder.tvDateView.text = Utility.convertDateToUserViewStr(item.received_at)
        holder.tvMilkQtyView.text = item.milk_qty.toString() + "  (" + item.getMilkTimeLabel() + ")"

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener.onListFragmentInteraction(item)
            }
        })
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDateView: TextView = view.findViewById(R.id.tv_date)
        val tvMilkQtyView: TextView = view.findViewById(R.id.tv_milk_qty)

        override fun toString(): String {
            return super.toString() + " '" + tvMilkQtyView.text + "'"
        }
    }

    /**
     * Replaces the rows with the given list, which is kept itself, not a copy. An empty list is
     * reported to the listener.
     */
    fun setValues(data: ArrayList<MilkRecordEntity>) {
        mValues = data
        notifyDataSetChanged()
        if (mValues.isEmpty()) {
            mListener.listIsEmpty()
        }
    }
}
