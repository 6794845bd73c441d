/*
 * Shows one milk man's milk records for a chosen month and year, with a summary panel of total
 * quantity and bill that can be expanded or collapsed. Month tabs and a year spinner move
 * mCalendar to the first day of the chosen month. Each move reloads the records through DbUtil,
 * and the summary as well when the panel is expanded. mCalendarForDialog follows each change and
 * supplies the date given to the add-milk dialog. The milk man must be in the arguments before
 * onCreate. onViewCreated runs initViews before setClickListeners, because the listeners use the
 * tab layout and spinner found in initViews.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.meltarel.milkrecordkeepingapp.App
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.POJOs.MilkMonthSummaryWithBill
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import java.util.ArrayList
import java.util.Calendar

/**
 * A fragment showing the milk records of a milk man for the selected month and year.
 */
class MilkDetailFragment : Fragment() {

    /**
     * Supplies the progress bar, the title and the add and edit dialogs. It is set in onCreate by
     * a cast that throws if the host is not a BaseActivity.
     */
    private var baseActivity: BaseActivity? = null

    /**
     * A value of 1 or less gives a single-column list, and a larger value gives a grid with that
     * many columns.
     */
    private var columnCount = 1

    /**
     * Read from the arguments under Constants.KEY_MILK_MAN_INFO. Its id keys every database query
     * here, and its name sets the title.
     */
    private lateinit var mMilkManInfoEntity: MilkManInfoEntity

    private lateinit var listener: OnListFragmentInteractionListener<MilkRecordEntity>

    private lateinit var milkDetailRecyclerViewAdapter: MilkDetailRecyclerViewAdapter
    /**
     * Replaced by the result of each successful load, then passed to the adapter through
     * setValues.
     */
    private lateinit var milkRecordArrayList: ArrayList<MilkRecordEntity>

    private lateinit var mTabLayout: TabLayout
    lateinit var mYearSpinnerView: Spinner

    internal val TAG = MilkDetailFragment::class.java.simpleName

    /**
     * Holds the selected month and year. The listeners set its day to 1 before changing the month
     * or year, so the change never rolls into the following month.
     */
    var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Holds the date offered to the add-milk dialog. It is today for the current month and year;
     * otherwise it keeps its day of the month, lowered to fit the selected month.
     */
    private var mCalendarForDialog: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let{
            // getInt returns 0 when the key is missing, which also selects the linear layout.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            mMilkManInfoEntity = it.getParcelable(Constants.KEY_MILK_MAN_INFO)!!
        }

        baseActivity = activity as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_milk_detail_list, container, false)

        // Set the adapter
        listener = object : OnListFragmentInteractionListener<MilkRecordEntity> {

            override fun onListFragmentInteraction(item: MilkRecordEntity) {

                Utility.d(TAG, ">>>>>> onListFragmentInteraction : see Milk Item Detail")
            }

            // position indexes the adapter's mValues, so the edit result replaces or removes
            // exactly that row.
            override fun onListFragmentInteraction(
                position: Int,
                item: MilkRecordEntity
            ) {

                Utility.d(TAG, ">>>>> onListFragmentInteraction (position, item) : edit Milk Item Detail")

                baseActivity?.showEditMilkDialog(
                    baseActivity!!, item,
                    object : ResponseListener<MilkRecordEntity> {
                        override fun onSuccess(milkEntry: MilkRecordEntity?) {

                            // A null result from the edit dialog is handled as a removal, and any
                            // other result replaces the row.
                            if (milkEntry != null) {
                                milkDetailRecyclerViewAdapter.mValues[position] = milkEntry
                            } else {
                                milkDetailRecyclerViewAdapter.mValues.removeAt(position)
                            }
                            milkDetailRecyclerViewAdapter.notifyDataSetChanged()
                            // The totals depend on the edited row, so the summary is queried again
                            // after the change.
                            loadAndPresentSummaryOfSelectedMonth()
                        }

                        override fun onError(e: ErrorInfo) {

                        }
                    })
            }

            override fun loadNextPage() {

            }

            override fun listIsEmpty() {

            }

            override fun showMilkDetail(milkManInfoPos: Int, item: MilkRecordEntity) {

            }

            override fun showPaymentDetail(milkManInfoPos: Int, item: MilkRecordEntity) {

            }

        }

            // The adapter starts with an empty list, and getMilkRecordOfSelectedMonth fills it
            // after the view is created.
            milkRecordArrayList = ArrayList()

            milkDetailRecyclerViewAdapter =
                MilkDetailRecyclerViewAdapter(
                    milkRecordArrayList,
                    requireContext(), listener
                )

            // The layout manager and adapter are set only when R.id.list is a RecyclerView.
            if (view.findViewById<View>(R.id.list) is RecyclerView) {
                with(view.findViewById<RecyclerView>(R.id.list)) {
                    layoutManager = when {
                        columnCount <= 1 -> LinearLayoutManager(context)
                        else -> GridLayoutManager(context, columnCount)
                    }
                    adapter = milkDetailRecyclerViewAdapter
                }
            }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews starts the first load and fills the spinner; setClickListeners then attaches
        // to the views that initViews looked up.
        initViews()
        initDatamembers()
        setClickListeners()
    }

    override fun onResume() {
        super.onResume()

        // The title is set again on each resume, so it shows this milk man's name whenever the
        // screen returns.
        baseActivity?.updateTitle(getString(R.string.title_milk_detail_with_milkManName, mMilkManInfoEntity.name));
    }

    override fun onPause() {
        super.onPause()

    }

    fun initDatamembers(){

    }

    fun initViews() {

        mTabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)

        requireView().findViewById<TextView>(R.id.tv_total_bill_label)!!.text = getString(R.string.label_total_bill_with_colon, App.currencySymbol)

        val monthIndex = mCalendar.get(Calendar.MONTH)

        // Calendar.MONTH counts from 0, the same numbering the listeners use when they turn a tab
        // position into a month.
        selectTabItemByPosition(monthIndex, requireView().findViewById(R.id.tab_layout))

        // Loads the records for the current month, since mCalendar still holds today.
        getMilkRecordOfSelectedMonth()

        //Set Year data in Year spinner
        mYearSpinnerView = requireView().findViewById(R.id.sp_year)

        // The years in R.array.years_array are matched to positions by Utility in both directions,
        // here and in the spinner listener.
        var adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(requireContext(), R.array.years_array, R.layout.year_spinner_item)
        adapter.setDropDownViewResource(R.layout.year_spinner_dropdown_item)
        mYearSpinnerView.adapter = adapter

        //Select Currentyear in Year spinner
        val currentYear = mCalendar.get(Calendar.YEAR)
        // Shows the current year. Utility converts the year into its position in the spinner.
        mYearSpinnerView.setSelection(Utility.getYearIndexForSpinner(currentYear))
    }

    /**
     * Keeps the dialog date inside the newly selected month. For example, if the dialog date is
     * the 31st and the new month has 30 days, the day becomes 30.
     */
    fun updateCalendarObjForDialog(newCalendar: Calendar){

        val newMonth = newCalendar.get(Calendar.MONTH)
        var currentDayForDialog = mCalendarForDialog.get(Calendar.DAY_OF_MONTH)
        val maxDaysForNewCalendar = newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        if (currentDayForDialog > maxDaysForNewCalendar){
            currentDayForDialog = maxDaysForNewCalendar
        }

        // The current time is used both to detect the current month and year and as their default
        // dialog date.
        var newCalendarForCurrentMonthAndYr = Calendar.getInstance()
        if (newCalendarForCurrentMonthAndYr.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH) && newCalendarForCurrentMonthAndYr.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)){
            //For current month and year set the current date as default
            mCalendarForDialog.time = newCalendarForCurrentMonthAndYr.time
        }else{
            // The day was already limited to the new month's length, so setting year, month and
            // day in this order yields a valid date in that month.
            mCalendarForDialog.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR))
            mCalendarForDialog.set(Calendar.MONTH, newMonth)
            mCalendarForDialog.set(Calendar.DAY_OF_MONTH, currentDayForDialog)
        }

        Utility.d(TAG, ">>>>> check")
    }

    /**
     * Clears the empty message and shows the progress bar, then queries the records for this milk
     * man and the month in mCalendar. Both callbacks hide the progress bar again on the UI thread.
     */
    public fun getMilkRecordOfSelectedMonth() {
        Utility.d(TAG, ">>>>>> getMilkRecordOfSelectedMonth")

        hideEmptyTextView()
        baseActivity?.showProgressBar()

        DbUtil.getMilkRecordOfSelectedMonth(mMilkManInfoEntity.id, mCalendar, object : ResponseListener<ArrayList<MilkRecordEntity>>{
            override fun onError(e: ErrorInfo) {
                // A failed load ends the progress bar and leaves no rows of the previous month.
                baseActivity?.runOnUiThread {
                    milkDetailRecyclerViewAdapter.setValues(ArrayList())
                    baseActivity?.hideProgressBar()
                }
            }
            override fun onSuccess(t: ArrayList<MilkRecordEntity>) {

                // The DB callback may arrive off the main thread, so adapter and view updates are
                // posted to the UI thread. baseActivity stays set after the user has left this
                // screen, so the progress bar is hidden even then; the views only while they exist.
                baseActivity?.runOnUiThread {
                    milkRecordArrayList = t
                    milkDetailRecyclerViewAdapter.setValues(milkRecordArrayList)
                    baseActivity?.hideProgressBar()

                    if (milkRecordArrayList.isEmpty()){
                        showEmptyTextView()
                    }

                    // Started here on the UI thread, so it reads mCalendar in step with the
                    // month and year selection, which change it on this thread.
                    if (view != null && isSummaryContainerVisible()){
                        loadAndPresentSummaryOfSelectedMonth()
                    }
                }
            }

        })

    }

    /**
     * Selects the given tab only if the index is in range and not already selected. The selection
     * is posted, so it runs after onViewCreated returns, when the listener from setClickListeners
     * is already registered and reacts to it. The listener added here is registered after that
     * selection, so it only reacts to later tab changes.
     */
    fun selectTabItemByPosition(tabIndex: Int, tabLayout: TabLayout){

        if ((tabIndex >= 0) && (tabIndex < tabLayout.getTabCount()) && (tabLayout.selectedTabPosition != tabIndex)) {
            val tabAt = tabLayout.getTabAt(tabIndex)!!
            tabLayout.post(Runnable {
                tabAt.select()
                tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected")
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabUnselected")
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        Utility.d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected: index = " + tab?.position + " ")

                        // The day is set to 1 first. On the 31st, for example, moving to a 30-day
                        // month would otherwise roll the date into the next month.
                        mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                        mCalendar.set(Calendar.MONTH, tab!!.position)
                        updateCalendarObjForDialog(mCalendar)
                        getMilkRecordOfSelectedMonth()
                    }
                })
            })
        }
    }

    fun setClickListeners(){

        // Selecting a tab and reselecting it both reload the records, so tapping the current month
        // tab refreshes that month.
        mTabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // The tab position becomes the month, counted from 0, and the year stays as it is.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.MONTH, tab!!.position)
                updateCalendarObjForDialog(mCalendar)
                getMilkRecordOfSelectedMonth()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.MONTH, tab!!.position)
                updateCalendarObjForDialog(mCalendar)
                getMilkRecordOfSelectedMonth()
            }
        })

        // Expands the panel and then queries the totals, since the panel may have been collapsed
        // while the month changed.
        requireView().findViewById<ImageView>(R.id.img_show_summary).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                Utility.d(TAG, ">>>>>>> img_show_summary")

                showSummaryContainer()
                loadAndPresentSummaryOfSelectedMonth()
            }
        })

        requireView().findViewById<ImageView>(R.id.img_hide_summary).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                Utility.d(TAG, ">>>>>>> img_hide_summary")

                hideSummaryContainer()
            }
        })

        // Opens the add dialog for this milk man on the dialog date, and reloads the selected
        // month once an entry is saved.
        requireView().findViewById<FloatingActionButton>(R.id.fab_add_milk).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                Utility.d(TAG, ">>>>>>> fab_add_milk")

                var bundle = Bundle()
                bundle.putParcelable(Constants.KEY_MILK_MAN_INFO, mMilkManInfoEntity)
                // A Date is Serializable, so the dialog date is passed through the Bundle this
                // way.
                bundle.putSerializable(Constants.KEY_DATE, mCalendarForDialog.time)

                baseActivity?.showAddMilkDialog(bundle, baseActivity!!, object : ResponseListener<String>{
                    override fun onError(e: ErrorInfo) {
                        Utility.d(TAG, ">>>>>>> fab_add_milk -> onError")
                    }

                    override fun onSuccess(t: String) {
                        Utility.d(TAG, ">>>>>>> fab_add_milk -> onSuccess")

                        getMilkRecordOfSelectedMonth()
                    }
                })
            }
        })

        // Changes only the year and keeps the month shown by the selected tab.
        mYearSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val yearValueFromIndex = Utility.getYearValueFromIndexOfSpinner(position)

                // Setting the day to 1 first stops 29 February from becoming 1 March when a year
                // without a leap day is chosen.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1)
                mCalendar.set(Calendar.YEAR, yearValueFromIndex)
                updateCalendarObjForDialog(mCalendar)
                getMilkRecordOfSelectedMonth()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * Builds a date range covering the whole month in mCalendar, from the first day at
     * START_TIME_OF_DAY to the last day at END_TIME_OF_DAY, and asks DbUtil for that month's
     * totals. The totals are shown on the UI thread.
     */
    fun loadAndPresentSummaryOfSelectedMonth(){

        // Both ends are date strings joined to a time of day by a space, so the range is passed to
        // DbUtil as text.
        val startDateOfMonth =
            Utility.getStartDateStrFor1stDayOfTheMonth(mCalendar) + " " + Constants.START_TIME_OF_DAY
        val endDateOfMonth =
            Utility.getEndDateStrForLastDayOfMonth(mCalendar) + " " + Constants.END_TIME_OF_DAY

        Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill")

        DbUtil.getMilkMonthSummaryWithBill(
            mMilkManInfoEntity.id, startDateOfMonth,
            endDateOfMonth, object : ResponseListener<MilkMonthSummaryWithBill>{
                override fun onError(e: ErrorInfo) {
                    // A failed summary is only logged, so the totals from the previous query stay
                    // on screen.
                    Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onError")
                }

                override fun onSuccess(t: MilkMonthSummaryWithBill) {
                    Utility.d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onSuccess (totalMilkQty, milkRate, totalBill) = (" + t.totalMilkQty + ", " + t.milkRate + ", " + t.totalBill + " )")

                    // getActivity may be null once the fragment is detached, and the view once the
                    // user has left this screen. In either case the summary update is dropped.
                    getActivity()?.runOnUiThread {
                        // Joining the number to "" turns it into the text shown.
                        view?.findViewById<TextView>(R.id.tv_total_milk_qty)?.text = "" + t.totalMilkQty
                        view?.findViewById<TextView>(R.id.tv_total_bill)?.text = "" + t.totalBill
                    }
                }

            }
        )
    }

    fun hideEmptyView(){
        requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
    }

    fun showEmptyView(){
        requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.VISIBLE
    }

    /**
     * The up arrow appears only while the summary panel is collapsed; the two summary methods
     * toggle it in opposite directions.
     */
    fun showUpArrowImage(){
        requireView().findViewById<ImageView>(R.id.img_show_summary).visibility = View.VISIBLE
    }

    fun hideUpArrowImage(){
        requireView().findViewById<ImageView>(R.id.img_show_summary).visibility = View.GONE
    }

    /**
     * The panel expands to WRAP_CONTENT height, and assigning the params again makes the new
     * height take effect.
     */
    fun showSummaryContainer(){
        var linearLayoutParams = requireView().findViewById<LinearLayout>(R.id.ll_summary_container).layoutParams
        linearLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        requireView().findViewById<LinearLayout>(R.id.ll_summary_container).layoutParams = linearLayoutParams

        hideUpArrowImage()
    }

    fun hideSummaryContainer(){
        var linearLayoutParams = requireView().findViewById<LinearLayout>(R.id.ll_summary_container).layoutParams
        // A height of 0 is how the panel is collapsed, and isSummaryContainerVisible reads that
        // same value.
        linearLayoutParams.height = 0
        requireView().findViewById<LinearLayout>(R.id.ll_summary_container).layoutParams = linearLayoutParams

        showUpArrowImage()
    }

    fun isSummaryContainerVisible(): Boolean{

        // Collapsed means a height of 0, see hideSummaryContainer; the visibility never changes.
        return requireView().findViewById<LinearLayout>(R.id.ll_summary_container).layoutParams.height != 0
    }

    fun showEmptyTextView(){
        // No view when the user left the screen before the records arrived.
        view?.findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.VISIBLE
    }

    /**
     * requireView throws when there is no view, so this must run only while the view exists, as it
     * does at the start of each load.
     */
    fun hideEmptyTextView(){
        requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Sets only the column count. The caller must add the milk man under
         * Constants.KEY_MILK_MAN_INFO to the arguments before onCreate runs.
         */
        @JvmStatic
        fun newInstance(columnCount: Int) =
            MilkDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
