/*
 * Edits or deletes one recorded cash payment. The payment comes from the fragment arguments, is
 * shown in the amount, note and date fields, and is written back or removed through DbUtil.
 * onCreateDialog reads the payment and inflates mView before it runs initViews, setClickListener
 * and presentValues, because all three look up views in mView. A picked date is kept in mCalendar
 * and in the arguments. Database results come back through ResponseListener callbacks, which move
 * to the UI thread through runOnUiThread before they toast, tell the caller's listener and
 * dismiss.
 */
package com.meltarel.milkrecordkeepingapp.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.d
import java.util.Calendar
import java.util.Date

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that the fragment manager calls when it recreates the dialog.
 */
class EditCashDialogFragment(
    b: Bundle = Bundle(),
    bActivity: BaseActivity? = null,
    paymentEntry: PaymentEntity = PaymentEntity(),
    listener: ResponseListener<PaymentEntity>? = null
) :
    DialogFragment() {
    val TAG: String = EditCashDialogFragment::class.java.simpleName
    var mBillingMonth: Int = 0
    /**
     * Holds the date being edited. It starts at the current time, presentValues overwrites it with
     * the stored or picked date, and getPaymentEntityObj copies it into given_at.
     */
    var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Set in onCreateDialog from the arguments. getPaymentEntityObj then changes this same object
     * in place.
     */
    lateinit var mPaymentEntry: PaymentEntity
    var baseActivity: BaseActivity? = null
    /**
     * Receives the updated payment after an update, or null after a delete. A recreated dialog
     * gets the default null here, so those calls then do nothing.
     */
    var response: ResponseListener<PaymentEntity>? = null
    lateinit var mView: View

    lateinit var mAdView: AdView
    lateinit var mAdListener: AdListener

    /**
     * Keeps the payment in the arguments, which the fragment manager hands back when it recreates
     * the dialog (after a rotation, for instance); the listener is not kept.
     */
    init {
        baseActivity = bActivity
        // apply changes the caller's bundle in place and makes that same bundle the arguments,
        // overwriting any KEY_PAYMENT already in it.
        arguments = b.apply { putSerializable(Constants.KEY_PAYMENT, paymentEntry) }
        response = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.getActivity()
        if (activity != null) {
            // On recreation the blank default payment that init stored has already been replaced
            // by the restored arguments, so this reads the real payment.
            mPaymentEntry = requireArguments().getSerializable(Constants.KEY_PAYMENT) as PaymentEntity
            // A dialog the fragment manager recreates has no baseActivity, so it takes its host.
            baseActivity = baseActivity ?: activity as BaseActivity
            val builder = AlertDialog.Builder(activity)
            mView =
                LayoutInflater.from(this.context)
                    .inflate(R.layout.dialog_edit_cash, null)
            // mView must be set before these calls, and presentValues runs last so it fills views
            // that initViews and setClickListener have already looked up.
            initDataMembers()
            initViews()
            setClickListener()
            presentValues()
            builder.setView(mView)
            val dialog = builder.create()
            if (dialog != null) {
                return dialog
            }
        }
        // Also reached when no activity is attached, so the dialog cannot be built without a host.
        throw IllegalStateException("Activity cannot be null")
    }

    fun initDataMembers() {}

    /**
     * Shows the currency symbol next to the amount field and builds a 300 by 50 banner ad. The ad
     * goes inside the ad view declared in the layout, which serves as its container.
     */
    fun initViews() {
        var tvCurrencySymbol = mView.findViewById<TextView>(R.id.tv_currency_symbol)
        tvCurrencySymbol.text = App.currencySymbol

        mAdView = AdView(this.requireContext())
        mAdView.setAdSize(AdSize(300, 50))
        mAdView.adUnitId = this.getString(R.string.admob_banner_ad)

        var adViewContainer = mView.findViewById<AdView>(R.id.ad_view_edit_cash_dialog)
        adViewContainer.addView(mAdView)

        // Only the load success and failure callbacks log anything; the other overrides just defer
        // to the base class.
        mAdListener = object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdFailedToLoad(p0: LoadAdError?) {
                super.onAdFailedToLoad(p0)
                d(TAG, ">>>>> bannerAd -> onAdFailedToLoad (code, msg) = ( ${p0!!.code}, ${p0.message} )")
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                d(TAG, ">>>>> bannerAd -> onAdLoaded ")
            }
        }

        mAdView.setAdListener(mAdListener)

        mAdView.loadAd(Utility.getAdRequestObj())

    }

    fun setClickListener() {
        mView.findViewById<ImageView>(R.id.img_date).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>> img_date")
                val bundle = Bundle()
                // The date currently in mCalendar is handed to the picker as its starting value.
                bundle.putSerializable(Constants.KEY_DATE, mCalendar.time)
                // The picker is shown by the host activity, and its result arrives later through
                // this callback. If baseActivity is null the tap does nothing.
                baseActivity?.showDatePickerDialog(bundle, object : ResponseListener<Date> {
                    override fun onSuccess(t: Date) {
                        d(TAG, ">>>>>>> img_date -> success")
                        mCalendar.time = t
                        // A recreated dialog shows the picked date too.
                        arguments?.putSerializable(Constants.KEY_DATE, t)
                        mView.findViewById<EditText>(R.id.et_date)
                            .setText(Utility.convertDateToUserViewStr(mCalendar.time))
                    }

                    // A failed or cancelled pick leaves mCalendar and the date field unchanged.
                    override fun onError(e: ErrorInfo) {

                    }
                })

            }

        })

        mView.findViewById<Button>(R.id.btn_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>>> btn_update")
                // Validation comes first because getPaymentEntityObj uses toFloat, which would
                // throw on text that is not a number.
                if (validateInputs()) {
                    showProgressBar()
                    Utility.hideSoftKeyboard(this@EditCashDialogFragment.requireContext(), v!!)
                    val payment = getPaymentEntityObj()
                    d(TAG, ">>>>>> updatePaymentEntity")
                    // The listener receives the update result. The UI work is wrapped in
                    // runOnUiThread because it shows a toast and dismisses the dialog.
                    DbUtil.updatePayment(payment, object : ResponseListener<Long> {
                        override fun onSuccess(t: Long?) {
                            d(TAG, ">>>>>> updatePayment -> onSuccess: id = ${t}")
                            // If the fragment has been detached, getActivity is null and the
                            // result is dropped without any message.
                            this@EditCashDialogFragment.getActivity()?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    hideProgressBar()
                                    Utility.showToastLong(
                                        this@EditCashDialogFragment.requireContext(),
                                        this@EditCashDialogFragment.getString(R.string.msg_successfully_updated)
                                    )
                                    // The caller gets the same mPaymentEntry object that
                                    // getPaymentEntityObj filled from the form.
                                    this@EditCashDialogFragment.response?.onSuccess(payment)
                                    this@EditCashDialogFragment.getDialog()?.dismiss()
                                }
                            })
                        }

                        // On failure the dialog stays open with the entered values, so the user
                        // can try again.
                        override fun onError(e: ErrorInfo) {
                            d(TAG, ">>>>>> updatePayment -> onError")
                            this@EditCashDialogFragment.getActivity()?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    Utility.showToastLong(
                                        this@EditCashDialogFragment.requireContext(),
                                        this@EditCashDialogFragment.getString(R.string.msg_error_while_saving)
                                    )
                                }
                            })
                        }
                    })
                }
            }
        })

        // Asks for confirmation in a second dialog before deleting. The delete uses mPaymentEntry,
        // so unsaved edits in the form have no effect on it.
        mView.findViewById<Button>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>> btn_delete")
                this@EditCashDialogFragment.getActivity()?.let { activity ->
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage("Do you really want to delete this MilkEntry?")
                    builder.setPositiveButton(R.string.label_confirm, object :
                        DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, p1: Int) {
                            DbUtil.deletePayment(
                                mPaymentEntry,
                                object : ResponseListener<Long> {
                                    override fun onSuccess(t: Long?) {
                                        d(TAG, ">>>>>>>> deletePayment -> onSuccess : id = ${t}")
                                        this@EditCashDialogFragment.getActivity()?.runOnUiThread(object : Runnable {
                                            override fun run() {
                                                Utility.showToastLong(
                                                    this@EditCashDialogFragment.requireContext(),
                                                    this@EditCashDialogFragment.getString(R.string.msg_successfully_deleted)
                                                )
                                                // A null result tells the caller that the payment
                                                // was deleted rather than updated.
                                                this@EditCashDialogFragment.response?.onSuccess(null)
                                                // Closes the confirmation dialog first and then the
                                                // edit dialog itself.
                                                di?.dismiss()
                                                this@EditCashDialogFragment.closeEditCashDialogFragment()
                                            }
                                        })
                                    }

                                    override fun onError(e: ErrorInfo) {
                                        d(TAG, ">>>>>>>> deletePayment -> onError")
                                        this@EditCashDialogFragment.getActivity()?.runOnUiThread(object : Runnable {
                                            override fun run() {
                                                Utility.showToastLong(
                                                    this@EditCashDialogFragment.requireContext(),
                                                    this@EditCashDialogFragment.getString(R.string.msg_error_while_saving)
                                                )
                                            }
                                        })
                                    }
                                })
                        }
                    })
                    // No action is needed here, because an AlertDialog button dismisses the dialog
                    // after its handler runs.
                    builder.setNegativeButton(R.string.label_cancel, object :
                        DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {

                        }
                    })
                    builder.create()
                    builder.show()
                }
            }
        })

        // Cancel and the close icon both dismiss without saving. Changes already made to mCalendar
        // or the arguments are simply discarded.
        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>>> btn_cancel")
                this@EditCashDialogFragment.getDialog()?.dismiss()
            }
        })

        mView.findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>> img_close")
                this@EditCashDialogFragment.getDialog()?.dismiss()
            }
        })

    }

    /**
     * getDialog can be null once the dialog is gone, so the dismiss call is skipped in that case.
     */
    fun closeEditCashDialogFragment() {
        this.getDialog()?.dismiss()
    }

    /**
     * Copies the form into mPaymentEntry in place and returns it. Example: an amount field of
     * "250" parses to 250.0 before it is rounded by Utility. Callers must run validateInputs
     * first.
     */
    fun getPaymentEntityObj(): PaymentEntity {
        mPaymentEntry.given_at = mCalendar.time
        mPaymentEntry.cash_amount =
            Utility.roundFloatValueTo4Persions(
                mView.findViewById<EditText>(R.id.et_cash_amount).text.toString().toFloat()
            )
        mPaymentEntry.note = mView.findViewById<EditText>(R.id.et_note).text.toString()

        return mPaymentEntry
    }

    /**
     * Only the cash amount is required. Text that is no number, such as "", "." or "-", and a
     * value of 0 or below, such as "0" or "-5", are rejected.
     */
    fun validateInputs(): Boolean {
        var viewWithError: EditText? = null

        var msg = this.getString(R.string.msg_please_fill_required_fields)
        var errorMsg = this.getString(R.string.msg_required)

        // Example: "12.5" parses to 12.5, which is above 0, so the amount is valid.
        val isCashValid =
            (mView.findViewById<EditText>(R.id.et_cash_amount).text.toString().toFloatOrNull() ?: 0f) > 0
        if (!isCashValid) {
            viewWithError = mView.findViewById(R.id.et_cash_amount)
        }

        val isValid = isCashValid
        // Marks the amount field with an error, moves focus to it, and shows a toast explaining
        // that required fields are missing.
        if (!isValid && viewWithError != null) {
            viewWithError.error = errorMsg
            viewWithError.requestFocus()

            if (msg.length > 0) {
                Utility.showToastLong(this.requireContext(), msg)
            }
        }

        return isValid
    }

    /**
     * Fills the fields from mPaymentEntry. A date picked before the dialog was recreated wins over
     * the stored given_at.
     */
    fun presentValues() {
        mCalendar.time = (arguments?.getSerializable(Constants.KEY_DATE) ?: mPaymentEntry.given_at) as Date
        mView.findViewById<EditText>(R.id.et_cash_amount).setText(mPaymentEntry.cash_amount.toString())
        mView.findViewById<EditText>(R.id.et_note).setText(mPaymentEntry.note)

    }

    fun showProgressBar()
    {

    }

    fun hideProgressBar() {

    }
}
