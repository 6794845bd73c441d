/*
 * Shows one milk man's payment records and monthly totals for a month picked from tabs and a year
 * picked from a spinner. onCreate reads the milk man and column count from the arguments.
 * onCreateView builds the list adapter, and onViewCreated then runs initViews and
 * setClickListeners in that order. The tab and spinner callbacks write mBillingMonth, mBillingYear
 * and mCalendar, keep mCalendarForDialog in step, and call getPaymentRecordList, which also starts
 * getPaymentMonthlySummary. The give cash button opens a dialog dated from mCalendarForDialog and
 * reloads both queries when it succeeds.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.db.POJOs.PaymentMonthlySummary
import com.meltarel.milkrecordkeepingapp.fragments.dummy.DummyContent
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.util.ArrayList
import java.util.Calendar

/**
 * A fragment showing the payment records and the monthly payment summary
 * of a milk man for the selected month and year.
 */
class PaymentDetailFragment : Fragment() {
    /**
     * Read from the arguments in onCreate: 1 or less gives a single-column list, and any larger
     * value gives a grid with that many columns.
     */
    private var columnCount = 1
    /**
     * Built in onCreateView and handed to the adapter; its callbacks only log.
     */
    private var itemClickListener: OnListFragmentInteractionListener<PaymentEntity>? = null
    var baseActivity: BaseActivity? = null
    internal val TAG = PaymentDetailFragment::class.java.simpleName
    /**
     * Replaced on each successful load, either by the query result or by a new empty list, and
     * then pushed to the adapter.
     */
    var paymentArrayList : ArrayList<PaymentEntity> = ArrayList()
    private lateinit var paymentDetailRecyclerViewAdapter : PaymentDetailRecyclerViewAdapter
    lateinit var mTabLayout: TabLayout
    /**
     * Month and year on screen; the summary query reads them from here, while the list query reads
     * mBillingMonth and mBillingYear, and every callback updates both together.
     */
    var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Date handed to the give cash dialog; updateCalendarObjForDialog keeps it inside the shown
     * month.
     */
    private var mCalendarForDialog: Calendar = Calendar.getInstance()
    /**
     * Zero-based like Calendar.MONTH, so it matches the tab position (0 = January). It starts at
     * the month when the fragment is constructed.
     */
    var mBillingMonth : Int = mCalendar.get(Calendar.MONTH)
    var mBillingYear : Int = mCalendar.get(Calendar.YEAR)
    /**
     * Lateinit, so the fragment must be created with a milk man in its arguments (see
     * newInstance).
     */
    lateinit var mMilkManInfo: MilkManInfoEntity
    lateinit var mYearSpinnerView: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT, columnCount)
            it.getParcelable<MilkManInfoEntity>(Constants.KEY_MILK_MAN_INFO).let {
                // A missing milk man fails here at creation instead of at its first use later.
                this.mMilkManInfo = it ?: throw NullPointerException()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_payment_detail_list, container, false)
        // The host must be a BaseActivity, or this cast throws.
        baseActivity = activity as BaseActivity

        // Set the adapter
        itemClickListener = object : OnListFragmentInteractionListener<PaymentEntity>{
            override fun onListFragmentInteraction(item: PaymentEntity) {
                Utility.d(TAG, ">>>>>>>> itemClickListener ->  onListFragmentInteraction(item) ")
            }

            override fun loadNextPage() {
                Utility.d(TAG, ">>>>>>>> itemClickListener -> loadNextPage ")
            }

            override fun listIsEmpty() {

            }

            override fun showMilkDetail(position: Int, item: PaymentEntity) {
            }

            override fun showPaymentDetail(position: Int, item: PaymentEntity) {
            }

            override fun onListFragmentInteraction(listItemIndex: Int, item: PaymentEntity) {
                Utility.d(TAG, ">>>>>>>> itemClickListener ->  onListFragmentInteraction(itemIndex, item) ")
            }
        }

        // The adapter starts empty; getPaymentRecordList fills it through setValues.
        paymentDetailRecyclerViewAdapter = PaymentDetailRecyclerViewAdapter(itemClickListener!!, ArrayList<PaymentEntity>(), this)

        // The adapter and layout manager are set only when the view with this id really is a
        // RecyclerView.
        if (view.findViewById<View>(R.id.rv_payment_detail) is RecyclerView) {
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_payment_detail)
            with(recyclerView) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = paymentDetailRecyclerViewAdapter
            }
        }
        return view
    }

    /**
     * initViews must run first: setClickListeners uses mTabLayout and mYearSpinnerView, which
     * initViews assigns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initDatamembers()
        setClickListeners()
    }

    override fun onResume() {
        super.onResume()
        Utility.d(TAG, ">>>>>>>> onResume")
        // Set in onResume so the title is applied again each time this screen comes back to the
        // front.
        val title = getString(R.string.title_payment_detail_with_milkManName, mMilkManInfo.name)
        baseActivity?.updateTitle(title)
    }

    override fun onPause() {
        super.onPause()
        Utility.d(TAG, ">>>>>>>> onPause()")
    }

    fun initViews(){
        mTabLayout = requireView().findViewById(R.id.tab_layout)
        val month = mCalendar.get(Calendar.MONTH)
        // Selects the tab whose position equals the current Calendar month, e.g. MONTH 4 selects
        // the fifth tab.
        selectTabItemByPosition(month, mTabLayout)

        //update declarative strings/labels using string resources
        requireView().findViewById<TextView>(R.id.tv_total_bill_label).setText(getString(R.string.label_total_bill_with_colon, App.currencySymbol))
        requireView().findViewById<TextView>(R.id.tv_payment_given_label).setText(getString(R.string.label_payment_given_with_colon, App.currencySymbol))
        requireView().findViewById<TextView>(R.id.tv_remaining_payment_label).setText(getString(R.string.label_remaining_payment_with_colon, App.currencySymbol))

        // Queries with the current mBillingMonth and mBillingYear, which start at mCalendar's month
        // and year. Only the tab and year spinner callbacks change those two fields.
        getPaymentRecordList()

        mYearSpinnerView = requireView().findViewById<Spinner>(R.id.sp_year)
        // The spinner lists the years from a resource array; Utility converts between a spinner
        // index and a year.
        val yearsArrayAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.years_array, R.layout.year_spinner_item)
        yearsArrayAdapter.setDropDownViewResource(R.layout.year_spinner_dropdown_item)
        mYearSpinnerView.adapter = yearsArrayAdapter

        // Select the current year in the spinner
        mYearSpinnerView.setSelection(Utility.getYearIndexForSpinner(mCalendar.get(Calendar.YEAR)))

    }

    fun setClickListeners(){
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tabObj: TabLayout.Tab?) {
                // Reselecting the same tab reloads that month. The tab position is used directly
                // as the Calendar month.
                mBillingMonth = tabObj?.position ?: throw NullPointerException()
                // Setting the day to 1 before the month stops lenient rollover: on 31 January,
                // setting the month to February without this would resolve to early March.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.MONTH, mBillingMonth)
                updateCalendarObjForDialog(mCalendar)
                getPaymentRecordList()
            }

            override fun onTabSelected(tabObj: TabLayout.Tab?) {
                mBillingMonth = tabObj?.position ?: throw NullPointerException()
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.MONTH, mBillingMonth)
                updateCalendarObjForDialog(mCalendar)
                getPaymentRecordList()
            }

            override fun onTabUnselected(tabObj: TabLayout.Tab?) {

            }

        })


        // The dialog gets the month, year and full date from mCalendarForDialog, plus the milk
        // man.
        requireView().findViewById<Button>(R.id.btn_give_cash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Utility.d(TAG, ">>>>>> btn_give_cash")

                val dummyItem = DummyContent.DummyItem("123", "sdfsdf", "sdfsefsdf")

                Utility.d(TAG, ">>>>>>> showGiveMilkDialog")
                val args = Bundle()
                args.putInt(Constants.KEY_BILLING_MONTH, mCalendarForDialog.get(Calendar.MONTH))
                args.putInt(Constants.KEY_BILLING_YEAR, mCalendarForDialog.get(Calendar.YEAR))
                args.putSerializable(Constants.KEY_DATE, mCalendarForDialog.time)
                args.putParcelable(Constants.KEY_MILK_MAN_INFO, mMilkManInfo)
                // The dialog opens only while baseActivity is set.
                if(baseActivity != null){
                    baseActivity?.showGiveCashDialog(
                        args,
                        baseActivity ?: throw NullPointerException(),
                        dummyItem,
                        object : ResponseListener<String>{
                            override fun onSuccess(value: String) {
                                Utility.d(TAG, ">>>>>>> showGiveMilkDialog -> onSuccess")
                                // Reloads both the list and the totals so that the new payment
                                // shows up.
                                getPaymentRecordList()
                            }

                            override fun onError(error: ErrorInfo) {
                                Utility.d(TAG, ">>>>>>> showGiveMilkDialog -> onError")
                            }

                        }
                    )
                }
            }
        })

        mYearSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Converts the spinner position back into a year with the same Utility mapping
                // that initViews used to select it.
                mBillingYear = Utility.getYearValueFromIndexOfSpinner(position)
                // Day 1 first so a 29 February does not roll to 1 March when the year changes to a
                // non-leap year.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.YEAR, mBillingYear)
                updateCalendarObjForDialog(mCalendar)
                getPaymentRecordList()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


    }

    fun initDatamembers(){

    }

    /**
     * Hides the empty label, shows progress and queries by milk man id, mBillingMonth and
     * mBillingYear. Results come back through the listener, and UI work is posted with
     * runOnUiThread.
     */
    fun getPaymentRecordList(){
        Utility.d(TAG, ">>>>>>> getPaymentRecordList")
        hideEmptyTextView()
        baseActivity?.showProgressBar()
        Utility.d(TAG, ">>>>>>> getPaymentRecordList")
        DbUtil.getPaymentRecordList(mMilkManInfo.id, mBillingMonth, mBillingYear, object : ResponseListener<List<PaymentEntity>>{
            override fun onSuccess(paymentList: List<PaymentEntity>) {
                Utility.d(TAG, ">>>>>>> getPaymentRecordList -> onSuccess: totalRecords = ${paymentList.size}")
                if(paymentList.isNotEmpty()){
                    // The cast requires DbUtil to return an ArrayList; an empty result is replaced
                    // with a new list instead.
                    paymentArrayList = paymentList as ArrayList<PaymentEntity>
                }else{
                    paymentArrayList = ArrayList()
                }
                // When the fragment is no longer attached to an activity, nothing is posted.
                getActivity()?.runOnUiThread(object : Runnable{
                    override fun run() {
                        paymentDetailRecyclerViewAdapter.setValues(paymentArrayList)
                        baseActivity?.hideProgressBar()
                        // The empty label is shown only after the adapter has been given the empty
                        // list.
                        if(paymentArrayList.isEmpty()) showEmptyTextView()
                    }

                })

            }

            override fun onError(error: ErrorInfo) {
                Utility.d(TAG, ">>>>>>> getPaymentRecordList -> onError")
                // On error only the progress bar is hidden; the list keeps its previous contents.
                getActivity()?.runOnUiThread { baseActivity?.hideProgressBar() }
            }
        })

        // Started right after the list query, without waiting for it, so the two results can
        // arrive in either order.
        getPaymentMonthlySummary()
    }

    fun getPaymentMonthlySummary(){
        Utility.d(TAG, ">>>>>>> getPaymentMonthlySummary")
        // The range runs from the first to the last day of mCalendar's month, and each date string
        // is joined with a time-of-day constant.
        val startDateForQuery = Utility.getStartDateStrFor1stDayOfTheMonth(mCalendar) + " " + Constants.START_TIME_OF_DAY
        val endDateForQuery = Utility.getEndDateStrForLastDayOfMonth(mCalendar) + " " + Constants.END_TIME_OF_DAY

        val month = mCalendar.get(Calendar.MONTH)
        val year = mCalendar.get(Calendar.YEAR)

        Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill")
        DbUtil.getPaymentMonthlySummary(mMilkManInfo.id, month, year, startDateForQuery, endDateForQuery, object : ResponseListener<PaymentMonthlySummary>{
            override fun onSuccess(paymentMonthlySummary: PaymentMonthlySummary) {

                Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onSuccess (totalMilkPurchased, milkRate, totalBill) = (" +
                        "${paymentMonthlySummary.totalMilkPurchased}, " +
                        "${paymentMonthlySummary.milkRate}, " +
                        "${paymentMonthlySummary.totalBill} )")
                getActivity()?.runOnUiThread(object : Runnable{
                    override fun run() {
                        // No view when the user left the screen before the summary arrived.
                        if (view == null) return
                        // Each value is shown with its default string form, with no number
                        // formatting.
                        requireView().findViewById<TextView>(R.id.tv_total_milk_purchased_qty).text = "${paymentMonthlySummary.totalMilkPurchased}"
                        requireView().findViewById<TextView>(R.id.tv_total_bill).text = "${paymentMonthlySummary.totalBill}"
                        requireView().findViewById<TextView>(R.id.tv_payment_given).text = "${paymentMonthlySummary.paymentGiven}"
                        requireView().findViewById<TextView>(R.id.tv_remaining_payment).text = "${paymentMonthlySummary.remainingPayment}"

                    }

                })
            }

            // On error the labels keep whatever values they showed before.
            override fun onError(e: ErrorInfo) {
                Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onError")
            }
        })

    }

    /**
     * Returns without doing anything when the index is outside the tabs or that tab is already
     * selected. In the second case the load started by initViews covers the month.
     */
    fun selectTabItemByPosition(tabIndex : Int, tabLayout: TabLayout){
        val tabMaxIndex = tabLayout.tabCount - 1
        if(tabIndex < 0 || tabIndex > tabMaxIndex) return
        if(tabLayout.selectedTabPosition == tabIndex) return
        val tabAt = tabLayout.getTabAt(tabIndex) ?: throw NullPointerException()
        tabAt.let { tabFromIndex ->
            tabLayout.post(object : Runnable{
                override fun run() {
                    tabFromIndex.select()
                    // Added after select(), so it does not see this selection; from then on every
                    // tab selection runs this update as well as the one from setClickListeners.
                    tabLayout.addOnTabSelectedListener(object :
                        TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab?) {
                            Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected")
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabUnselected")
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected: index = ${tab?.position} ")
                            mBillingMonth = tab?.position ?: throw NullPointerException()
                            mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                            mCalendar.set(Calendar.MONTH, mBillingMonth)
                            updateCalendarObjForDialog(mCalendar)
                            getPaymentRecordList()
                        }

                    })
                }

            })
        }
    }

    /**
     * Inside the present month and year, the dialog date becomes now. Otherwise the dialog keeps
     * its day of month, capped at the new month's length; e.g. 31 March moved to April gives 30
     * April.
     */
    fun updateCalendarObjForDialog(newCalendar: Calendar) {

        //update day of month for the Calendar object used by the give cash dialog
        val billingMonth = newCalendar.get(Calendar.MONTH)
        // Read before mCalendarForDialog is changed below, so this is the previous day of the
        // dialog date.
        val dateOfMonth = mCalendarForDialog.get(Calendar.DAY_OF_MONTH)
        val maxDateOfTheUpdatedMonth = newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)


        //If selected day of month is larger than total days of month, set it equal to the last day of the updated (mCalendarForDialog's datamember) month
        val dayOfMonth = if (dateOfMonth > maxDateOfTheUpdatedMonth) maxDateOfTheUpdatedMonth else dateOfMonth

        val presentMonth = Calendar.getInstance()

        val isCurrentDayOfCurrentMonth =
            presentMonth.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH)
                    && presentMonth.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)
        if (isCurrentDayOfCurrentMonth) {
            // Copies the full current time, including the time of day.
            mCalendarForDialog.time = presentMonth.time
        } else {
            //Not the current month i.e previous, next month
            mCalendarForDialog.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR))
            mCalendarForDialog.set(Calendar.MONTH, billingMonth)
            mCalendarForDialog.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
        Utility.d(
            TAG,
            ">>>>> check"
        )

    }

    // Both find no view when the user left the screen before a load started or answered.
    fun showEmptyTextView() {
        view?.findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.VISIBLE
    }

    fun hideEmptyTextView() {
        view?.findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.GONE
    }

    companion object {

        /**
         * Bundle key for the column count, read back in onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Supplies both arguments that onCreate reads; creating the fragment without the milk man
         * makes onCreate throw.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, milkManInfo: MilkManInfoEntity) =
            PaymentDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                    putParcelable(Constants.KEY_MILK_MAN_INFO, milkManInfo)
                }
            }
    }
}
