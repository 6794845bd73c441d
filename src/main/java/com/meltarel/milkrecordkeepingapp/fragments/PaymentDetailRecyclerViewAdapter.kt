package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Utility

/**
 * [RecyclerView.Adapter] that displays the payments of [PaymentDetailFragment]. A row's edit icon
 * opens the edit cash dialog for that payment; row clicks and an empty list go to the listener.
 */
class PaymentDetailRecyclerViewAdapter(
    private val mListener: OnListFragmentInteractionListener<PaymentEntity>,
    var mValues: ArrayList<PaymentEntity>,
    private val mFragment: PaymentDetailFragment
) : RecyclerView.Adapter<PaymentDetailRecyclerViewAdapter.ViewHolder>() {

    private val TAG = PaymentDetailRecyclerViewAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_payment_detail_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: PaymentEntity = mValues[position]
        holder.tvDateView.text = Utility.convertDateToUserViewStr(item.given_at)
        holder.tvCashAmountView.text = App.currencySymbol + " " + item.cash_amount.toString()
        holder.tvNoteView.text = item.note

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener.onListFragmentInteraction(item)
            }
        })
        holder.imgEditView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showEditCashDialog(item)
            }
        })
    }

    /**
     * An update or a delete (a null payment) both change the month, so the fragment reloads its
     * list and summary.
     */
    fun showEditCashDialog(item: PaymentEntity) {
        val baseActivity = mFragment.baseActivity ?: return
        baseActivity.showEditCashDialog(Bundle(), baseActivity, item, object : ResponseListener<PaymentEntity> {
            override fun onSuccess(payment: PaymentEntity?) {
                Utility.d(TAG, ">>>>>>> showEditCashDialog -> onSuccess")
                mFragment.getPaymentRecordList()
            }

            override fun onError(e: ErrorInfo) {
                Utility.d(TAG, ">>>>>>> showEditCashDialog -> onError")
            }
        })
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDateView: TextView = view.findViewById(R.id.tv_date)
        val tvCashAmountView: TextView = view.findViewById(R.id.tv_cash_amount)
        val tvNoteView: TextView = view.findViewById(R.id.tv_note)
        val imgEditView: ImageView = view.findViewById(R.id.img_edit)

        override fun toString(): String {
            return super.toString() + " '" + tvCashAmountView.text + "'"
        }
    }

    /**
     * Replaces the rows with the given list, which is kept itself, not a copy. An empty list is
     * reported to the listener.
     */
    fun setValues(data: ArrayList<PaymentEntity>) {
        mValues = data
        notifyDataSetChanged()
        if (mValues.isEmpty()) {
            mListener.listIsEmpty()
        }
    }
}
