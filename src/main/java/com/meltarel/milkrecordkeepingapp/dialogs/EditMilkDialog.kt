/*
 * Lets the user edit or delete one stored milk record inside a dialog. The record arrives as a
 * serializable argument, and onCreateDialog reads it before inflating the layout, loading a banner
 * ad, wiring the buttons and filling the fields, in that order. Update checks the quantity, builds
 * an edited copy and hands it to DbUtil.updateMilkEntry. Delete asks for confirmation and then
 * calls DbUtil.deleteMilkEntry. The caller learns the outcome through the ResponseListener given
 * to the constructor: the edited entry after an update, null after a delete.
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
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.convertDateToUserViewStr
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.d
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.hideSoftKeyboard
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.roundFloatValueTo4Persions
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.showToastLong
import java.util.Calendar

/**
 * Every parameter has a default, so the class can also be built with no arguments; then
 * baseActivity and response stay null and the arguments hold a default entry.
 */
class EditMilkDialog(bActivity: BaseActivity? = null, milkEntry: MilkRecordEntity = MilkRecordEntity(), listener: ResponseListener<MilkRecordEntity>? = null) : DialogFragment() {
    val TAG = EditMilkDialog::class.java.simpleName

    var baseActivity : BaseActivity?
    lateinit var mView : View
    /**
     * May be null; each success callback checks it before calling, so the dialog works without a
     * listener.
     */
    var response : ResponseListener<MilkRecordEntity>? = null
    /**
     * Set to the entry's received_at in onCreateDialog; no other shown code reads it.
     */
    var mCalendar: Calendar = Calendar.getInstance()
    lateinit var mFbAdListener: com.facebook.ads.AdListener
    lateinit var mFbAdView: com.facebook.ads.AdView
    lateinit var mAdView: AdView
    lateinit var mAdListener: AdListener
    /**
     * The entry as loaded from the arguments and never changed: delete passes it as is, while
     * update works on a copy.
     */
    lateinit var mMilkEntry: MilkRecordEntity

    init {
        baseActivity = bActivity
        // Kept in the arguments, which the fragment manager hands back when it recreates the
        // dialog (after a rotation, for instance); the listener is not kept.
        arguments = Bundle().apply { putSerializable(Constants.KEY_MILK_ENTRY, milkEntry) }
        response = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must come before presentValues and any click handler, since they read this lateinit
        // field and would throw if it were unset.
        mMilkEntry = requireArguments().getSerializable(Constants.KEY_MILK_ENTRY) as MilkRecordEntity
        mCalendar.setTime(mMilkEntry.received_at)
        // Fails fast when the fragment is not attached, since the builder needs an activity.
        val activity = this.activity ?: throw IllegalStateException("Activity cannot be null")
        val builder = AlertDialog.Builder(activity)
        // Inflated with no parent because the AlertDialog supplies the window; the calls below all
        // look up views in mView, so it has to be set first.
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_milk, null)

        // presentValues comes last so the fields show the stored values once the views and
        // listeners are in place.
        initDataMembers()
        initViews()
        setClickListener()
        presentValues()

        builder.setView(mView)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onResume() {
        super.onResume()
        d(TAG, ">>>>>>>>> onResume")
    }

    fun showProgressBar() {

    }

    fun hideProgressBar() {

    }

    fun initDataMembers() {

    }

    override fun onDestroy() {
        // Releases the banner made in initViews; this relies on onCreateDialog having run, because
        // mFbAdView is lateinit.
        mFbAdView.destroy()

        super.onDestroy()
    }

    fun initViews() {
        // Ads
        mFbAdView = com.facebook.ads.AdView(requireContext(), getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50)
        val adContainer: LinearLayout = mView.findViewById(R.id.banner_container_editMilk_dialog)
        adContainer.addView(mFbAdView)

        // All callbacks only log, so a failed ad load has no effect on editing.
        mFbAdListener = object : com.facebook.ads.AdListener {
            override fun onError(p0: Ad?, error: AdError?) {
                // The error argument is dereferenced with !!, so this assumes the SDK always
                // passes one.
                d(TAG, ">>>>>> onError : (errorCode, message) = ( ${error!!.errorCode}, ${error.errorMessage} )")
            }

            override fun onAdLoaded(p0: Ad?) {
                // Ad loaded callback
                d(TAG, ">>>>>> onAdLoaded")
            }

            override fun onAdClicked(p0: Ad?) {

            }

            override fun onLoggingImpression(p0: Ad?) {

            }
        }

        // Request an ad
        mFbAdView.loadAd(mFbAdView.buildLoadAdConfig().withAdListener(mFbAdListener).build())
    }

    fun setClickListener() {
        mView.findViewById<Button>(R.id.btn_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>>> btn_update")
                // The view is the clicked button, so !! holds here.
                hideSoftKeyboard(requireContext(), v!!)

                // Has to run before getMilkEntryObj, whose toFloat would throw on text such as ""
                // or "abc".
                val status = validateInputs()
                if (!status)
                    return

                val milkEntry = getMilkEntryObj()

                d(TAG, ">>>>>>>> updateMilkEntry")
                // The id passed to onSuccess is only logged; the dialog reports back with its own
                // milkEntry.
                DbUtil.updateMilkEntry(milkEntry, object : ResponseListener<Long> {
                    override fun onSuccess(id: Long?) {
                        d(TAG, ">>>>>>>> updateMilkEntry -> onSuccess : id = ${id}")

                        // DbUtil callbacks are switched to the UI thread before touching views. If
                        // the fragment is already detached, activity is null and nothing
                        // runs.
                        activity?.runOnUiThread(Runnable {
                            showToastLong(requireContext(), getString(R.string.msg_successfully_updated))

                            // Calling back
                            if (response != null)
                                // The updated copy that getMilkEntryObj built, so the caller
                                // sees the edited fields.
                                response!!.onSuccess(milkEntry)

                            // The dialog closes only on success; after an error it stays open with
                            // the user's edits, so they can try again.
                            dialog?.dismiss()
                        })
                    }

                    override fun onError(e: ErrorInfo) {
                        d(TAG, ">>>>>>>> updateMilkEntry")

                        activity?.runOnUiThread(Runnable {
                            // On failure only a toast is shown and the listener is not called.
                            showToastLong(requireContext(), getString(R.string.msg_error_while_saving))
                        })
                    }
                })
            }
        })

        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>>> btn_cancel")
                dialog?.dismiss()
            }
        })

        mView.findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>> img_close")
                dialog?.dismiss()
            }
        })

        mView.findViewById<Button>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                d(TAG, ">>>>>>>> btn_delete")
                // Without an activity no confirmation can be built, so the click does nothing.
                val activity = getActivity() ?: return
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("Do you really want to delete this MilkEntry?")

                builder.setPositiveButton(R.string.label_confirm, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // Deletes mMilkEntry as loaded; any unsaved edits in the fields are
                        // ignored.
                        DbUtil.deleteMilkEntry(mMilkEntry, object : ResponseListener<Long> {
                            override fun onSuccess(t: Long?) {
                                d(TAG, ">>>>>>>> deleteMilkEntry -> onSuccess : id = ${t}")

                                getActivity()?.runOnUiThread(Runnable {
                                    showToastLong(requireContext(), getString(R.string.msg_successfully_deleted))

                                    // Calling back
                                    if (response != null)
                                        // Null tells the caller the record was deleted, unlike
                                        // update, which passes the edited entry.
                                        response!!.onSuccess(null)

                                    // Closes the confirmation first and then the edit dialog
                                    // itself.
                                    di?.dismiss()
                                    closeEditMilkDialog()
                                })
                            }

                            override fun onError(e: ErrorInfo) {
                                d(TAG, ">>>>>>>> deleteMilkEntry -> onError")
                                getActivity()?.runOnUiThread(Runnable {
                                    // Reuses the saving error message for a failed delete.
                                    showToastLong(requireContext(), getString(R.string.msg_error_while_saving))
                                })
                            }
                        })
                    }
                })
                // An empty handler is enough, because AlertDialog buttons dismiss their dialog on
                // their own.
                builder.setNegativeButton(R.string.label_cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {

                    }
                })

                builder.create()
                // show() builds and displays the confirmation.
                builder.show()
            }
        })

    }

    /**
     * Called after a successful delete, once the confirmation is closed.
     */
    fun closeEditMilkDialog() {
        dialog?.dismiss()
    }

    /**
     * Builds a copy of mMilkEntry, so the caller's entity changes only through the listener after a
     * successful update. The quantity text must parse as a Float, which validateInputs checks.
     */
    fun getMilkEntryObj() : MilkRecordEntity {
        // Fields not set below carry over from mMilkEntry, including received_at; the date field
        // is shown but never read back.
        val milkEntry = mMilkEntry.copy()
        // Morning maps to 0 and anything else to 1, which matches how presentValues maps the
        // values back.
        if (mView.findViewById<RadioButton>(R.id.rb_morning).isChecked)
            milkEntry.milk_time = 0
        else
            milkEntry.milk_time = 1

        // "1.5" parses to 1.5f and is then passed through the rounding helper before it is stored.
        milkEntry.milk_qty = roundFloatValueTo4Persions(mView.findViewById<EditText>(R.id.et_milk_qty).text.toString().toFloat())

        milkEntry.note = mView.findViewById<EditText>(R.id.et_note).text.toString()

        return milkEntry
    }

    fun clearAllInputFields() {
        mView.findViewById<EditText>(R.id.et_milk_qty).setText("0")
        mView.findViewById<EditText>(R.id.et_note).setText("")
    }

    /**
     * Only the quantity field is checked: it must be a number, such as "1.5" but not "." or empty.
     * On failure it marks the field, focuses it, shows a toast and returns false.
     */
    fun validateInputs() : Boolean {
        // errorView stays null while the quantity is valid, and that null is what lets the method
        // return true.
        var et_milk_qty: EditText? = null
        var errorView: View? = null
        var errorMsg = ""

        // toFloatOrNull also accepts forms such as "-2" or "1e3", so only text that is not a
        // number fails here.
        if (mView.findViewById<EditText>(R.id.et_milk_qty).text.toString().toFloatOrNull() == null) { // If not a number
            et_milk_qty = mView.findViewById<EditText>(R.id.et_milk_qty)

            errorView = et_milk_qty
            errorMsg = getString(R.string.msg_please_fill_required_fields)
            // Sets the error text on the field itself, next to the toast shown below.
            errorView.error = getString(R.string.msg_required)
        }

        // Do focus request
        if (errorView != null) {
            errorView.requestFocus()

            // Display a message on screen
            if (errorMsg.length > 0) {
                showToastLong(requireContext(), errorMsg)
            }

            return false
        }

        return true
    }

    fun presentValues() {
        d(TAG, ">>>> presentValues() ")
        d(TAG, ">>> received_at, milkQty, note = ${convertDateToUserViewStr(mMilkEntry.received_at)}, ${mMilkEntry.milk_qty}, ${mMilkEntry.note} ")

        // 0 checks morning and any other value checks evening, so one of the two buttons is always
        // set.
        if (mMilkEntry.milk_time == 0)
            mView.findViewById<RadioButton>(R.id.rb_morning).isChecked = true
        else
            mView.findViewById<RadioButton>(R.id.rb_evening).isChecked = true

        // Shown for reference only; getMilkEntryObj does not read this field back.
        mView.findViewById<EditText>(R.id.et_date).setText(convertDateToUserViewStr(mMilkEntry.received_at))
        // A stored 1.5f is shown as "1.5", which toFloatOrNull accepts, so an unchanged quantity
        // passes validation.
        mView.findViewById<EditText>(R.id.et_milk_qty).setText("${mMilkEntry.milk_qty}")
        // The note is written back unchanged by getMilkEntryObj unless the user edits it.
        mView.findViewById<EditText>(R.id.et_note).setText(mMilkEntry.note)
    }

}
