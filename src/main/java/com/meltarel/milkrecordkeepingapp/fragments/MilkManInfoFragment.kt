/*
 * Shows a form for adding or editing one milk man record and saves it through DbUtil. onCreate
 * takes any MilkManInfoEntity passed in the arguments. onViewCreated then fills the defaults,
 * wires the buttons and, for a stored record, copies its values into the fields. On save,
 * validateInputs runs first, then getMilkManIndoObj builds a new entity from the fields. An id of
 * 0 sends it to insertMilkManInfo, and any other id sends it to updateMilkManInfo. Their callbacks
 * move UI work onto the main thread. mMilkManInfoEntity and mMilkStartDate hold the state that is
 * shared between loading, the date picker and saving.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.AdsUtil
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import java.util.Calendar
import java.util.Date

/**
 * newInstance stores two strings under these keys, but onCreate reads neither back; it reads only
 * the entity under Constants.KEY_MILK_MAN_INFO.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MilkManInfoFragment : Fragment() {

    val TAG: String = MilkManInfoFragment::class.java.simpleName

    private var param1: String? = null
    private var param2: String? = null
    var baseActivity: BaseActivity? = null

    /**
     * Reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so onDestroy checks isInitialized before it touches
     * mFbAdView.
     */
    lateinit var mAdView: AdView
    lateinit var mAdListener: AdListener
    lateinit var mFbAdView: com.facebook.ads.AdView
    lateinit var mFbAdListener: com.facebook.ads.AdListener

    /**
     * Starts as the moment the fragment object is created. The date picker replaces it, and
     * presentValues replaces it with the stored date when an existing record is loaded.
     */
    var mMilkStartDate: Date = Calendar.getInstance().time

    /**
     * The record being edited. An id of 0 means a new record, which sends save down the insert
     * path; any other id sends it down the update path.
     */
    var mMilkManInfoEntity = MilkManInfoEntity()

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MilkManInfoFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there are no arguments or no entity under the key, the fresh default entity stays in
        // place and the form opens in add mode.
        var milkManInfoEntity = arguments?.getParcelable<MilkManInfoEntity>(Constants.KEY_MILK_MAN_INFO)
        if(milkManInfoEntity != null){
            mMilkManInfoEntity = milkManInfoEntity
        }

        // The cast needs the host to be a BaseActivity; any other host makes it throw
        // ClassCastException. The activity is used for the title, the back button, ads and the
        // date picker.
        baseActivity = getActivity() as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_milk_man_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. initViews writes the default start date, and presentValues runs last
        // so a loaded record overwrites those defaults.
        initViews()
        initDataMembers()

        setClickListeners()

        presentValues()
    }

    override fun onResume() {
        super.onResume()
        // Update Title
        baseActivity?.updateTitle(getString(R.string.title_milk_man_info))
        // These are set on each resume because the title and back button belong to the host
        // activity, which other screens also change.
        baseActivity?.showBackButton()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        if (::mFbAdView.isInitialized) {
            mFbAdView.destroy()
        }
        super.onDestroy()
        Utility.d(TAG, ">>>>>> onDestroy() ")
    }

    fun initDataMembers(){

    }

    fun initViews(){
        requireView().findViewById<TextView>(R.id.tv_currency_symbol).text = App.currencySymbol
        requireView().findViewById<EditText>(R.id.et_milk_start_date).setText(Utility.convertDateToUserViewStr(mMilkStartDate))

        // The ad objects come from the host activity through safe calls, so both are null if
        // baseActivity is null.
        AdsUtil.loadBannerAd(baseActivity?.admobAds, baseActivity?.fbAds, requireContext(), requireView().findViewById<LinearLayout>(R.id.banner_container_milkManInfo_fragment))

    }

    fun setClickListeners(){
        // This logging listener is replaced by the one set further down on the same button,
        // because a view keeps only one click listener.
        requireView().findViewById<Button>(R.id.btn_change_monthly_range).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                Utility.d(TAG, ">>>>>>> btn_change_monthly_range")
            }
        })
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                Utility.d(TAG, ">>>>>>> btn_save")

                // This check must run first, because getMilkManIndoObj parses the rate and range
                // fields with toFloat and toInt, which throw on empty text.
                if(!validateInputs()){
                    return
                }

                // Passing the current id keeps the primary key when a loaded record is edited; for
                // a new record the id stays 0 and the insert path is taken.
                var milkManIndoObj = getMilkManIndoObj(mMilkManInfoEntity.id)

                if(milkManIndoObj.id == 0){
                    Utility.d(TAG, ">>>>>>>> insertMilkManInfo")
                    // The DbUtil callbacks may run off the main thread, so every toast and view
                    // change inside them is posted with runOnUiThread.
                    DbUtil.insertMilkManInfo(milkManIndoObj, object : ResponseListener<Long>{
                        override fun onSuccess(t: Long?) {
                            Utility.d(TAG, ">>>>>>>> insertMilkManInfo -> onSuccess : id = ${t}")

                            // The insert result is taken as the new row id and narrowed to Int.
                            milkManIndoObj.id = t!!.toInt()

                            // The form is cleared below for the next person, so a later save from
                            // this fragment inserts another row instead of updating this one.
                            mMilkManInfoEntity = MilkManInfoEntity()

                            // Clear all Input fields
                            getActivity()?.runOnUiThread(object : Runnable{
                                override fun run() {
                                    // requireContext throws IllegalStateException if the fragment
                                    // has been detached before this runnable runs.
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_successfully_save))

                                    clearInputFields()
                                }
                            })
                        }

                        override fun onError(e: ErrorInfo) {
                            Utility.d(TAG, ">>>>>>>> insertMilkManInfo -> onError : ")
                            getActivity()?.runOnUiThread(object : Runnable{
                                override fun run() {
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_error_while_saving))
                                }
                            })
                        }

                    })
                }else{
                    Utility.d(TAG, ">>>>>>>> updateMilkManInfo")
                    DbUtil.updateMilkManInfo(milkManIndoObj, object : ResponseListener<Int>{
                        override fun onSuccess(t: Int?) {
                            Utility.d(TAG, ">>>>>>>> updateMilkManInfo -> onSuccess : id = ${t}")

                            // Keeping the saved object means a second save from the same screen
                            // updates the same id again and does not insert a new row.
                            mMilkManInfoEntity = milkManIndoObj

                            getActivity()?.runOnUiThread(object : Runnable{
                                override fun run() {
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_successfully_save))
                                }
                            })
                        }

                        override fun onError(e: ErrorInfo) {
                            Utility.d(TAG, ">>>>>>>> updateMilkManInfo -> onError : ")
                            getActivity()?.runOnUiThread(object : Runnable{
                                override fun run() {
                                    Utility.showToastLong(requireContext(), getString(R.string.msg_error_while_saving))
                                }
                            })
                        }

                    })
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_update).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                Utility.d(TAG, ">>>>>>> btn_update")
            }
        })

        requireView().findViewById<ImageView>(R.id.img_milk_start_date).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // The current start date is handed to the picker under Constants.KEY_DATE, so the
                // dialog can open on it.
                var bundle = Bundle()
                bundle.putSerializable(Constants.KEY_DATE, mMilkStartDate)

                baseActivity?.showDatePickerDialog(bundle, object : ResponseListener<Date>{
                    override fun onSuccess(t: Date) {
                        // Only success changes the date. The empty onError leaves both
                        // mMilkStartDate and the text field as they were.
                        mMilkStartDate = t

                        requireView().findViewById<EditText>(R.id.et_milk_start_date).setText(Utility.convertDateToUserViewStr(mMilkStartDate))
                    }

                    override fun onError(e: ErrorInfo) {
                    }

                })

            }

        })

        // This toggles the range container. Its visibility decides whether validateInputs checks
        // the monthly days and whether getMilkManIndoObj stores them.
        requireView().findViewById<Button>(R.id.btn_change_monthly_range).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                var monthlyDateRangeContainerLayout = requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container)

                if(monthlyDateRangeContainerLayout.visibility == View.GONE){
                    showMonthlyDateRangeContainer()
                }else{
                    hideMonthlyDateRangeContainer()
                }

            }

        })
    }

    /**
     * Builds a new entity on each call instead of changing mMilkManInfoEntity, so a failed save
     * leaves the loaded record untouched. The id is set only when it is nonzero; otherwise the
     * entity keeps its own default.
     */
    fun getMilkManIndoObj(id: Int = 0): MilkManInfoEntity{
        var milkManInfoObj = MilkManInfoEntity()

        if(id != 0){
            milkManInfoObj.id = id
        }

        requireView().findViewById<EditText>(R.id.et_name).also {
            milkManInfoObj.name = it.text.toString()
        }

        requireView().findViewById<EditText>(R.id.et_phone_no).also {
            milkManInfoObj.phone_no = it.text.toString()
        }

        requireView().findViewById<EditText>(R.id.et_city_or_village).also {
            milkManInfoObj.city_or_village = it.text.toString()
        }

        requireView().findViewById<EditText>(R.id.et_area).also {
            milkManInfoObj.area = it.text.toString()
        }

        // Spinner position 0 maps to status 1 and any other position maps to 0. presentValues
        // applies the reverse mapping when it loads a record.
        requireView().findViewById<Spinner>(R.id.sp_person_status).also {
            if(it.selectedItemPosition == 0){
                milkManInfoObj.status = 1
            }else{
                milkManInfoObj.status = 0
            }
        }

        requireView().findViewById<EditText>(R.id.et_morning_qty).also {
            // An empty quantity field is skipped, and the entity keeps its default value.
            // validateInputs allows this as long as the other quantity is filled.
            if(it.text.length > 0){
                milkManInfoObj.morning_milk_qty = Utility.roundFloatValueTo4Persions(it.text.toString().toFloat())
            }
        }

        requireView().findViewById<EditText>(R.id.et_evening_qty).also {
            if(it.text.length > 0){
                milkManInfoObj.evening_milk_qty = Utility.roundFloatValueTo4Persions(it.text.toString().toFloat())
            }
        }

        requireView().findViewById<EditText>(R.id.et_milk_rate).also {
            // Unlike the quantities, the rate is parsed with no empty check, because
            // validateInputs has already rejected an empty rate.
            milkManInfoObj.milk_rate = Utility.roundFloatValueTo4Persions(it.text.toString().toFloat())
        }

        milkManInfoObj.startDate = mMilkStartDate

        requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container).also {
            // Example: the container is visible and the fields hold 5 and 4. That gives
            // month_start_date 5, month_end_date 4 and MONTH_RANGE_CHANGED. When the container is
            // hidden, only the flag is set and the day fields keep the entity defaults.
            if(it.visibility == View.VISIBLE){
                requireView().findViewById<EditText>(R.id.et_monthly_start_date).also {
                    milkManInfoObj.month_start_date = it.text.toString().toInt()
                }
                requireView().findViewById<EditText>(R.id.et_monthly_end_date).also {
                    milkManInfoObj.month_end_date = it.text.toString().toInt()
                }
                milkManInfoObj.is_month_range_changed = MilkManInfoEntity.MONTH_RANGE_CHANGED
            }else{
                milkManInfoObj.is_month_range_changed = MilkManInfoEntity.MONTH_RANGE_NOT_CHANGED
            }
        }

        return milkManInfoObj
    }

    /**
     * Resets the form after a successful insert so the next person can be entered. mMilkStartDate
     * and its field keep the last chosen date.
     */
    fun clearInputFields(){
        requireView().findViewById<Spinner>(R.id.sp_person_status).setSelection(0)
        requireView().findViewById<EditText>(R.id.et_name).setText("")
        requireView().findViewById<EditText>(R.id.et_city_or_village).setText("")
        requireView().findViewById<EditText>(R.id.et_phone_no).setText("")
        requireView().findViewById<EditText>(R.id.et_city_or_village).setText("")
        requireView().findViewById<EditText>(R.id.et_area).setText("")

        requireView().findViewById<EditText>(R.id.et_morning_qty).setText("")
        requireView().findViewById<EditText>(R.id.et_evening_qty).setText("")
        requireView().findViewById<EditText>(R.id.et_milk_rate).setText("")

        var monthlyDateRangeContainerLayout = requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container)
        // Hiding the container also means the next save will not read or validate the range, even
        // before its fields are emptied below.
        if(monthlyDateRangeContainerLayout.visibility == View.VISIBLE){
            hideMonthlyDateRangeContainer()
        }

        requireView().findViewById<EditText>(R.id.et_monthly_start_date).setText("")
        requireView().findViewById<EditText>(R.id.et_monthly_end_date).setText("")

        // Focus goes back to the name field, the first field validateInputs checks.
        requireView().findViewById<EditText>(R.id.et_name).requestFocus()

    }

    fun presentValues(){

        // Only a stored record, one with a nonzero id, fills the form; in add mode the layout
        // defaults and initViews values stay.
        if(mMilkManInfoEntity.id != 0){

            if(mMilkManInfoEntity.status == 1){
                // The second argument asks the spinner to animate the change. Position 0 matches
                // status 1, the same mapping getMilkManIndoObj uses.
                requireView().findViewById<Spinner>(R.id.sp_person_status).setSelection(0, true)
            }else{
                requireView().findViewById<Spinner>(R.id.sp_person_status).setSelection(1, true)
            }

            requireView().findViewById<EditText>(R.id.et_name).setText(mMilkManInfoEntity.name)
            requireView().findViewById<EditText>(R.id.et_phone_no).setText(mMilkManInfoEntity.phone_no)
            requireView().findViewById<EditText>(R.id.et_city_or_village).setText(mMilkManInfoEntity.city_or_village)
            requireView().findViewById<EditText>(R.id.et_area).setText(mMilkManInfoEntity.area)


            requireView().findViewById<EditText>(R.id.et_morning_qty).setText(mMilkManInfoEntity.morning_milk_qty.toString())
            requireView().findViewById<EditText>(R.id.et_evening_qty).setText(mMilkManInfoEntity.evening_milk_qty.toString())
            requireView().findViewById<EditText>(R.id.et_milk_rate).setText(mMilkManInfoEntity.milk_rate.toString())

            // Copying the date into mMilkStartDate lets a save without a new pick keep the stored
            // start date and not the creation-time default.
            mMilkStartDate = mMilkManInfoEntity.startDate
            requireView().findViewById<EditText>(R.id.et_milk_start_date).setText(Utility.convertDateToUserViewStr(mMilkManInfoEntity.startDate))

            // The range container is shown only when the record says the range was changed;
            // otherwise it keeps its visibility from the layout.
            if(mMilkManInfoEntity.is_month_range_changed == MilkManInfoEntity.MONTH_RANGE_CHANGED){
                showMonthlyDateRangeContainer()

                requireView().findViewById<EditText>(R.id.et_monthly_start_date).setText(mMilkManInfoEntity.month_start_date.toString())
                requireView().findViewById<EditText>(R.id.et_monthly_end_date).setText(mMilkManInfoEntity.month_end_date.toString())
            }
        }

    }

    /**
     * Only the first failing field is reported, because every check first tests that
     * errorInputEditText is still null. The order is name, quantities, rate, then range start and
     * end. For example, if both name and rate are empty, only the name field gets the error, along
     * with the required-fields toast.
     */
    fun validateInputs():Boolean{
        var errorInputEditText: EditText? = null
        var statusLbl: String = getString(R.string.msg_please_fill_required_fields)
        var errorMsg: String = getString(R.string.msg_required)

        if(errorInputEditText == null && requireView().findViewById<EditText>(R.id.et_name).text.length == 0){
            errorInputEditText = requireView().findViewById<EditText>(R.id.et_name)
        }

        // Either quantity is enough. When both are empty, the error is placed on the morning field
        // and the toast text is replaced.
        if(errorInputEditText == null && requireView().findViewById<EditText>(R.id.et_morning_qty).text.length == 0 && requireView().findViewById<EditText>(R.id.et_evening_qty).text.length == 0){
            errorInputEditText = requireView().findViewById<EditText>(R.id.et_morning_qty)
            statusLbl = "Please Fill At Least One Time Milk Qty !"
        }

        if(errorInputEditText == null && requireView().findViewById<EditText>(R.id.et_milk_rate).text.length == 0){
            errorInputEditText = requireView().findViewById<EditText>(R.id.et_milk_rate)
        }

        if(errorInputEditText == null && requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container).visibility == View.VISIBLE){
            if(requireView().findViewById<EditText>(R.id.et_monthly_start_date).text.length == 0){
                errorInputEditText = requireView().findViewById<EditText>(R.id.et_monthly_start_date)
            }else if(requireView().findViewById<EditText>(R.id.et_monthly_start_date).text.toString().toInt() < 1 || requireView().findViewById<EditText>(R.id.et_monthly_start_date).text.toString().toInt() > 31){
                errorInputEditText = requireView().findViewById<EditText>(R.id.et_monthly_start_date)
                statusLbl = ""
                errorMsg = "Please Give Day in this Range (1 to 31)"
            }

            // The end day is checked only when the start day passed. If both are wrong, only the
            // start field is marked.
            if(errorInputEditText == null){
                if(requireView().findViewById<EditText>(R.id.et_monthly_end_date).text.length == 0){
                    errorInputEditText = requireView().findViewById<EditText>(R.id.et_monthly_end_date)
                }else if(requireView().findViewById<EditText>(R.id.et_monthly_end_date).text.toString().toInt() < 1 || requireView().findViewById<EditText>(R.id.et_monthly_end_date).text.toString().toInt() > 31){
                    errorInputEditText = requireView().findViewById<EditText>(R.id.et_monthly_end_date)
                    statusLbl = ""
                    errorMsg = "Please Give Day in this Range (1 to 31)"
                }
            }

        }

        // The message is set as the field's error and focus moves there. The toast appears only
        // when statusLbl is not empty.
        errorInputEditText?.let {
            errorInputEditText?.error = errorMsg
            errorInputEditText?.requestFocus()

            if(statusLbl.length > 0){
                Utility.showToastLong(requireContext(), statusLbl)
            }
        }


        // Returns true only when no check found a failing field.
        return (errorInputEditText == null)
    }

    /**
     * The toggle in setClickListeners tests for GONE, so only GONE counts as hidden there.
     * getMilkManIndoObj and validateInputs test for VISIBLE instead.
     */
    fun showMonthlyDateRangeContainer(){
        requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container).also {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * GONE removes the container from the layout, and the range fields are then ignored by
     * validation and by getMilkManIndoObj.
     */
    fun hideMonthlyDateRangeContainer(){
        requireView().findViewById<LinearLayout>(R.id.ll_monthly_range_container).also {
            it.visibility = View.GONE
        }
    }
}
