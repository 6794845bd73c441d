/*
 * Records one milk delivery for a given milk man and date, as a dialog fragment. onCreateDialog
 * reads the milk man entity and the date from the arguments, inflates the layout, then runs
 * initDataMembers, initViews, setClickListener and presentValues in that order, so mView and
 * mMilkManInfoEntity are set before any of them touch the views. Picking morning or evening fills
 * in that milk man's default quantity, and the date icon opens the host's date picker, which
 * updates mCalendar. Confirm validates the quantity, builds a MilkRecordEntity and hands it to
 * DbUtil.insertMilkEntry. On success the quantity and note reset and the optional listener hears
 * "Success", while the dialog stays open.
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
import android.widget.RadioButton

import androidx.fragment.app.DialogFragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.util.Calendar
import java.util.Date

/**
 * Every constructor parameter has a default, so on the JVM the class also has the no-argument
 * constructor that the fragment manager uses to recreate fragments; in that case only the saved
 * arguments carry over.
 */
class AddMilkDialog(b: Bundle = Bundle(), bActivity: BaseActivity? = null, listener: ResponseListener<String>? = null) : DialogFragment(){
    val TAG = AddMilkDialog::class.java.simpleName
    lateinit var mView : View

    lateinit var mFbAdView: com.facebook.ads.AdView
    lateinit var mFbAdListener: com.facebook.ads.AdListener
    lateinit var mAdView: AdView
    lateinit var mAdListener: AdListener

    /**
     * Starts at the current time but is overwritten from the KEY_DATE argument in onCreateDialog
     * and again by each date the picker returns.
     */
    var mCalendar : Calendar = Calendar.getInstance()
    var mMilkEntry : MilkRecordEntity = MilkRecordEntity()
    var baseActivity : BaseActivity?= null
    lateinit var mMilkManInfoEntity : MilkManInfoEntity
    /**
     * Called after each successful insert, so one open dialog can notify it several times; it is
     * null when none was passed or after recreation.
     */
    var response : ResponseListener<String>? = null

    init {
        baseActivity = bActivity
        // Kept as the arguments, which the fragment manager hands back when it recreates the
        // dialog (after a rotation, for instance); the listener is not kept.
        arguments = b
        response = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both arguments are required. A missing KEY_MILK_MAN_INFO fails the !!, and a missing or
        // non-Date KEY_DATE fails the cast, so creating the dialog throws.
        mMilkManInfoEntity = requireArguments().getParcelable(Constants.KEY_MILK_MAN_INFO)!!
        var date = requireArguments().getSerializable(Constants.KEY_DATE) as Date
        mCalendar.time = date
        // A dialog the fragment manager recreates has no baseActivity, so it takes its host.
        baseActivity = baseActivity ?: activity as BaseActivity?
        activity?.run {
            var builder = AlertDialog.Builder(this)
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_add_milk, null)
            initDataMembers()
            initViews()
            setClickListener()
            presentValues()
            builder.setView(mView)
            return builder.create() ?: throw IllegalStateException("Activity cannot be null")
        }
        throw IllegalStateException("Activity cannot be null")
    }


    override fun onResume() {
        super.onResume()
        Utility.d(TAG, ">>>>>>>>> onResume")
    }

    override fun onDestroy() {

        // cleanup fb ad view
        mFbAdView.destroy()
        super.onDestroy()
    }

    fun initDataMembers(){

    }

    fun initViews(){
        // Shows mCalendar in the user-facing format; the picker callback rewrites this field
        // whenever the date changes.
        mView.findViewById<EditText>(R.id.et_date).setText(Utility.convertDateToUserViewStr(mCalendar.time))

        // fill milk qty according to the checked radio button
        var rbMorning = mView.findViewById<RadioButton>(R.id.rb_morning)
        // Evening is the fallback whenever morning is unchecked, so if neither button starts
        // checked in the layout the evening quantity is shown.
        if (rbMorning.isChecked) {
            mView.findViewById<EditText>(R.id.et_milk_qty).setText(mMilkManInfoEntity.morning_milk_qty.toString())
        } else {
            mView.findViewById<EditText>(R.id.et_milk_qty).setText(mMilkManInfoEntity.evening_milk_qty.toString())
        }

        // fb banner ad
        mFbAdView = com.facebook.ads.AdView(requireContext(), getString(R.string.fb_banner_ad), com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        var adContainer = mView.findViewById<LinearLayout>(R.id.banner_container_addmilk_dialog)
        adContainer.addView(mFbAdView)
        // Only logs load results; a failed load leaves the banner container empty and the form
        // keeps working.
        mFbAdListener = object : com.facebook.ads.AdListener{
            override fun onError(p0: com.facebook.ads.Ad?, p1: com.facebook.ads.AdError?) {
                Utility.d(TAG, ">>>>>> onError : (errorCode, message) = ( " + p1!!.errorCode + ", " + p1.errorMessage + " )" )
            }

            override fun onAdLoaded(p0: com.facebook.ads.Ad?) {
                Utility.d(TAG, ">>>>>> onAdLoaded")
            }

            override fun onAdClicked(p0: com.facebook.ads.Ad?) {
            }

            override fun onLoggingImpression(p0: com.facebook.ads.Ad?) {
            }
        }

        // The listener is attached through the load config, so it receives the callbacks for this
        // request.
        mFbAdView.loadAd(mFbAdView.buildLoadAdConfig().withAdListener(mFbAdListener).build())
    }

    fun presentValues(){

    }

    fun setClickListener(){
        // The change listener fires on both check and uncheck, and only the newly checked button
        // writes, so switching from morning to evening replaces a typed "3" with evening_milk_qty.
        mView.findViewById<RadioButton>(R.id.rb_morning).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mView.findViewById<EditText>(R.id.et_milk_qty).setText(mMilkManInfoEntity.morning_milk_qty.toString())
            }
        }

        mView.findViewById<RadioButton>(R.id.rb_evening).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mView.findViewById<EditText>(R.id.et_milk_qty).setText(mMilkManInfoEntity.evening_milk_qty.toString())
            }
        }

        mView.findViewById<ImageView>(R.id.img_date).setOnClickListener {
            Utility.d(TAG, ">>>>>>> img_date")
            var tempB = Bundle()
            tempB.putSerializable(Constants.KEY_DATE, mCalendar.time)
            // With no baseActivity the click does nothing; the empty onError below leaves the
            // current date as it is.
            baseActivity?.showDatePickerDialog(tempB, object : ResponseListener<Date>{
                override fun onSuccess(t: Date) {
                    Utility.d(TAG, ">>>>>>> img_date -> success")
                    mCalendar.time = t
                    // A recreated dialog opens on the picked date too.
                    arguments?.putSerializable(Constants.KEY_DATE, t)
                    mView.findViewById<EditText>(R.id.et_date).setText(Utility.convertDateToUserViewStr(mCalendar.time))
                }

                override fun onError(e: ErrorInfo) {

                }

            })
        }

        // confirm image button
        mView.findViewById<ImageView>(R.id.img_confirm).setOnClickListener {
            Utility.d(TAG, ">>>>>>>>> img_confirm")
            // Routes the icon through the button's listener, so both controls share one
            // validate-and-save path.
            mView.findViewById<Button>(R.id.btn_confirm).performClick()
        }


        // confirm button
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            Utility.d(TAG, ">>>>>>>>> btn_confirm")
            Utility.hideSoftKeyboard(requireContext(),it)
            if(!validateInputs()) return@setOnClickListener
            // The entry reflects the date, time radio, quantity and note as they stand at the
            // moment of the click.
            var insertObj = getMilkEntryObj()

            Utility.d(TAG, ">>>>>>>> insertMilkEntry")
            DbUtil.insertMilkEntry(insertObj, object : ResponseListener<Long> {
                override fun onSuccess(t: Long?) {
                    Utility.d(TAG, ">>>>>>>> insertMilkEntry -> onSuccess : id = " + t)
                    // The insert callback may arrive off the main thread, so UI work is posted
                    // with runOnUiThread. If the dialog is no longer attached, activity
                    // is null, and the toast, the field reset and the listener call are all
                    // skipped.
                    activity?.run {
                        runOnUiThread(object : Runnable{
                            override fun run() {
                                Utility.showToastLong(requireContext(), this@AddMilkDialog.getString(R.string.msg_successfully_save))
                                clearAllInputFields()
                                // The dialog is not dismissed, so the user can enter another
                                // record right away.
                                response?.onSuccess("Success")
                            }
                        })
                    }
                }

                override fun onError(e: ErrorInfo) {
                    Utility.d(TAG, ">>>>>>>> insertMilkEntry")
                    // On failure the fields are kept as typed, so pressing confirm again retries
                    // with the same values.
                    activity?.run {
                        runOnUiThread(object : Runnable{
                            override fun run() {
                                Utility.showToastLong(requireContext(), this@AddMilkDialog.getString(R.string.msg_error_while_saving))
                            }
                        })
                    }
                }
            })
        }

        // cancel button
        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            Utility.d(TAG, ">>>>>>>>> btn_cancel")
            // dialog is null only if no dialog has been created; otherwise dismiss closes it
            // without saving anything.
            dialog?.run {
                dismiss()
            }
        }

        // close image button
        mView.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            Utility.d(TAG, ">>>>>>>> img_close")
            dialog?.run {
                dismiss()
            }
        }
    }

    /**
     * Builds a fresh entity on each call instead of filling mMilkEntry, so every save gets its own
     * object.
     */
    fun getMilkEntryObj() : MilkRecordEntity {
        var obj = MilkRecordEntity()
        obj.received_at = mCalendar.time
        obj.milk_man_id = mMilkManInfoEntity.id
        var rbMorning = mView.findViewById<RadioButton>(R.id.rb_morning)
        if (rbMorning.isChecked) {
            // milk_time is 0 for morning and 1 for any other state of the radio group, evening
            // included.
            obj.milk_time = 0
        } else {
            obj.milk_time = 1
        }
        // validateInputs has already rejected text that toFloat cannot parse.
        obj.milk_qty = Utility.roundFloatValueTo4Persions(mView.findViewById<EditText>(R.id.et_milk_qty).text.toString().toFloat())
        obj.note = mView.findViewById<EditText>(R.id.et_note).text.toString()
        return obj
    }

    fun clearAllInputFields(){
        // The quantity becomes "0" rather than the milk man's default, and "0" passes
        // validateInputs, so confirming again without editing stores an entry of 0; the date and
        // the morning/evening choice are left unchanged.
        mView.findViewById<EditText>(R.id.et_milk_qty).setText("0")
        mView.findViewById<EditText>(R.id.et_note).setText("")
    }

    /**
     * Returns false after setting the error text on the quantity field, focusing it and showing a
     * toast, so the caller stops before building and inserting the entry.
     */
    fun validateInputs() : Boolean{
        var msg = getString(R.string.msg_please_fill_required_fields)
        var reqError = getString(R.string.msg_required)
        var focusView : EditText? = null
        // Quantity is the only required field and must be a number, such as "1.5" but not "." or
        // empty. An empty note is saved as "".
        if (mView.findViewById<EditText>(R.id.et_milk_qty).text.toString().toFloatOrNull() == null) {
            focusView = mView.findViewById<EditText>(R.id.et_milk_qty)
        }

        // focusView is non-null only when a check above failed, which makes this block the single
        // failure exit.
        focusView?.run {
            focusView.error = reqError
            focusView.requestFocus()
            if (msg.length > 0) Utility.showToastLong(requireContext(), msg)
            return false
        }

        return true
    }



    fun showProgressBar(){

    }

    fun hideProgressBar(){

    }
}
