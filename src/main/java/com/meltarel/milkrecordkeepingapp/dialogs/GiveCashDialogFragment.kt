/*
 * Shows a dialog that records a cash payment given to a milk man on a chosen date and stores it
 * through DbUtil.insertPayment. newInstance supplies an argument bundle, the host activity, an
 * entry and an optional listener. onCreateDialog reads the bundle, inflates the layout and then
 * runs initDataMembers, initViews, setClickListener and presentValues in that order. mCalendar is
 * the shared state: the date picker writes it, and the payment entity takes its month, year and
 * date from it. Confirm validates the amount, inserts the payment, then clears the fields on the
 * UI thread and notifies the listener; a Facebook banner lives in the layout until onDestroy.
 */
package com.meltarel.milkrecordkeepingapp.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.fragments.dummy.DummyContent.DummyItem
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.d

import java.util.Calendar
import java.util.Date

class GiveCashDialogFragment: DialogFragment() {
    val TAG = GiveCashDialogFragment::class.java.simpleName
    /**
     * Starts at the current moment and is replaced by KEY_DATE from the arguments, then by any
     * date picked later. It is the only source of the saved payment's billing month, billing year
     * and given_at.
     */
    var mCalendar: Calendar = Calendar.getInstance()
    lateinit var mView: View
    lateinit var mGiveCashEntry: DummyItem
    /**
     * Opens the date picker. It is set by newInstance, or taken from the host activity when the
     * dialog is recreated.
     */
    var baseActivity: BaseActivity? = null
    lateinit var mFbAdView: com.facebook.ads.AdView
    lateinit var mAdListener: AdListener
    lateinit var mAdView: AdView
    lateinit var mFbAdListener: com.facebook.ads.AdListener
    lateinit var mMilkManInfoEntity: MilkManInfoEntity
    /**
     * Told "Success" after each successful insert; when null, nobody is notified.
     */
    var response: ResponseListener<String>? = null

    /**
     * Defaults are 0 and -1 when the keys are missing. getPaymentEntityObj takes billing month and
     * year from mCalendar rather than from these fields.
     */
    var mBillingMonth : Int = 0
    var mBillingYear : Int = -1

    companion object {
        fun newInstance (b: Bundle, bActivity: BaseActivity, giveCashEntry: DummyItem,
                         listener: ResponseListener<String>? = null ): GiveCashDialogFragment {
            val fragment = GiveCashDialogFragment()
            fragment.baseActivity = bActivity

            // Give Cash Fragment - INPUT PARAMETERS (KEY_BILLING_MONTH, KEY_BILLING_YEAR, KEY_MILK_MAN_INFO, KEY_DATE)
            // Kept as the arguments, which the fragment manager hands back when it recreates the
            // dialog (after a rotation, for instance); onCreateDialog reads them.
            fragment.arguments = b

            // Held only in this field and not in the arguments.
            fragment.mGiveCashEntry = giveCashEntry

            fragment.response = listener
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val b = requireArguments()
        mBillingMonth = b.getInt(Constants.KEY_BILLING_MONTH, 0)
        mBillingYear = b.getInt(Constants.KEY_BILLING_YEAR, -1)
        // The milk man info is required: a bundle without it makes the !! throw a
        // NullPointerException.
        mMilkManInfoEntity = b.getParcelable(Constants.KEY_MILK_MAN_INFO)!!
        if(b.containsKey(Constants.KEY_DATE)) {
            // The date is optional; without it the calendar keeps the current time.
            mCalendar.time = b.getSerializable(Constants.KEY_DATE) as Date
        }
        // A dialog the fragment manager recreates has no baseActivity, so it takes its host.
        baseActivity = baseActivity ?: activity as BaseActivity?
        return activity?.let {
            val builder = AlertDialog.Builder(it)

            // Get the layout inflater
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_give_cash, null)
            mView = view

            // These steps all look up views in mView, so it must be assigned first. initViews also
            // creates mFbAdView, which onDestroy needs.
            initDataMembers()
            initViews()
            setClickListener()
            presentValues()

            builder.setView(view)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroy() {
        // mFbAdView is lateinit and is only assigned inside initViews during onCreateDialog.
        mFbAdView.destroy()
        super.onDestroy()
    }

    open fun initDataMembers() {

    }

    fun initViews() {
        val tv_date = mView.findViewById<EditText>(R.id.et_date)
        // Shows mCalendar, so a date passed in or restored from the arguments appears at once.
        tv_date.setText(Utility.convertDateToUserViewStr(mCalendar.time))

        val tv_currency = mView.findViewById<TextView>(R.id.tv_currency_symbol)
        tv_currency.setText(App.currencySymbol )

        /////////////////// FACEBOOK Ads ////////////////////////////////////
        mFbAdView = com.facebook.ads.AdView(requireContext(),
            getString(R.string.fb_banner_ad), com.facebook.ads.AdSize.BANNER_HEIGHT_50)

        // Add the ad view to the dialog layout
        val adContainer = mView.findViewById<LinearLayout>(R.id.banner_container_giveCash_dialog)
        adContainer.addView(mFbAdView)

        mFbAdListener = object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                d(TAG, ">>>>>> onError : (errorCode, message) = ( ${adError!!.errorCode}, ${adError.errorMessage} )")
            }
            override fun onAdLoaded(p0: Ad?) {
                d(TAG, ">>>>>> onAdLoaded")
            }
            override fun onAdClicked(p0: Ad?) { }
            override fun onLoggingImpression(p0: Ad?) { }
        }

        // The ad loads asynchronously; the listener above only logs the result.
        mFbAdView.loadAd(mFbAdView.buildLoadAdConfig().withAdListener(mFbAdListener).build())
    }



    open fun presentValues() {

    }

    fun setClickListener() {
        mView.findViewById<ImageView>(R.id.img_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>> img_date")

                val dpd_args = Bundle()
                // The picker opens on the date the dialog currently holds.
                dpd_args.putSerializable(Constants.KEY_DATE, mCalendar.time)
                baseActivity?.showDatePickerDialog(dpd_args,
                    object : ResponseListener<Date> {
                        override fun onSuccess(t: Date) {
                            d(TAG, ">>>>>>> img_date -> success")
                            // Later payments use the picked date's month and year, because
                            // getPaymentEntityObj reads mCalendar.
                            mCalendar.time = t
                            // A recreated dialog opens on the picked date too.
                            arguments?.putSerializable(Constants.KEY_DATE, t)

                            val tv_date = mView.findViewById<EditText>(R.id.et_date)
                            tv_date.setText(Utility.convertDateToUserViewStr(mCalendar.time))
                        }

                        override fun onError(e: ErrorInfo) {

                        }

                    })
            }
        })

        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>>> btn_confirm")

                // Nothing is saved or shown as busy until the amount passes validation.
                if (validateInputs() == false) {
                    return
                }

                showProgressBar()
                Utility.hideSoftKeyboard(requireContext(), view!!)
                val paymentEntity = getPaymentEntityObj()

                // Add the payment entity into DATABASE
                d(TAG, ">>>>>> insertPayment")
                // The callbacks run their view work through runOnUiThread, so the widgets and
                // toasts are touched on the main thread.
                DbUtil.insertPayment(paymentEntity, object : ResponseListener<Long>{
                    override fun onSuccess(id: Long) {
                        d(TAG, ">>>>>> insertPayment -> onSuccess: id = ${id}")
                        // If the fragment is no longer attached, activity is null and neither the
                        // reset nor the listener call happens.
                        activity?.let {
                            it.runOnUiThread(object : Runnable{
                                override fun run() {
                                    hideProgressBar()
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_successfully_save))

                                    //update views for next entry
                                    val et_cash_amount = mView.findViewById<EditText>(R.id.et_cash_amount)
                                    // The dialog stays open for another entry, keeping the date
                                    // and clearing only the amount and the note. The "0" left here
                                    // would fail validation until it is changed.
                                    et_cash_amount.setText(0.toString())

                                    val et_note = mView.findViewById<EditText>(R.id.et_note)
                                    et_note.setText("")

                                    response?.onSuccess("Success")

                                }
                            })
                        }
                    }

                    override fun onError(e: ErrorInfo) {
                        d(TAG, ">>>>>> insertPayment -> onError")
                        activity?.let {
                            it.runOnUiThread(object : Runnable{
                                override fun run() {
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_error_while_saving))
                                }
                            })
                        }
                    }
                })
            }
        })

        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>>> btn_cancel")
                // Closes without saving; anything typed is discarded.
                dialog?.dismiss()
            }
        })

        // Does the same as the cancel button.
        mView.findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>> img_close")
                dialog?.dismiss()
            }
        })
    }

    fun getPaymentEntityObj(): PaymentEntity{
        var entity = PaymentEntity()
        entity.milk_man_id = mMilkManInfoEntity.id
        // Calendar.MONTH counts from zero, so a date in March gives billing_month 2, and the year
        // is the full four-digit value.
        entity.billing_month = mCalendar.get(Calendar.MONTH)
        entity.billing_year = mCalendar.get(Calendar.YEAR)
        entity.given_at = mCalendar.time

        var et_cash_amount = mView.findViewById<EditText>(R.id.et_cash_amount)
        // validateInputs has already accepted this text as a positive Int, so toFloat succeeds.
        // For example, "250" becomes 250.0 before Utility rounds it.
        entity.cash_amount = Utility.roundFloatValueTo4Persions(et_cash_amount.text.toString().toFloat())

        var et_note = mView.findViewById<EditText>(R.id.et_note)
        entity.note = et_note.text.toString()

        return entity
    }

    fun validateInputs(): Boolean {
        var errView: EditText? = null
        var errMess = getString(R.string.msg_please_fill_required_fields)
        var errRequired = getString(R.string.msg_required);

        try {
            val et_cash_amount = mView.findViewById<EditText>(R.id.et_cash_amount)
            // Empty text, "0" and "-5" all count as missing. "12.5" makes toInt throw a
            // NumberFormatException, which the catch below handles.
            if (et_cash_amount.text.length == 0 || et_cash_amount.text.toString().toInt() <= 0){
                errView = mView.findViewById(R.id.et_cash_amount)
            }
            else {
                // This is the only path that returns true; every other path falls through to the
                // error display.
                return true
            }
        }
        catch(e: NumberFormatException){
            // The exception is logged and also recorded with Crashlytics, and the field message is
            // replaced with the decimal-specific text.
            Utility.e(TAG, e.message!!, e)
            errView =  mView.findViewById(R.id.et_cash_amount)
            FirebaseCrashlytics.getInstance().recordException(e)
            errRequired = "Incorrect Cash Amount. Floating Value is not allowed"
        }

        // Any failure reaches this point with errView set. The field shows the inline error and
        // takes focus, and a toast is shown as well.
        if (errView != null){
            errView.setError(errRequired)
            errView.requestFocus()
            if(errMess.length > 0) {
                Utility.showToastLong(requireContext(), errMess)
            }
        }

        return false
    }


    /**
     * Empty here; confirm calls it before the insert starts.
     */
    open fun showProgressBar() {

    }

    /**
     * Empty here; the insert's success path calls it on the UI thread.
     */
    open fun hideProgressBar() {

    }
}
