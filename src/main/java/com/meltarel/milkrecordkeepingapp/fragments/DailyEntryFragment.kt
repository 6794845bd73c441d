/*
 * Shows one month's milk records in a list or grid, with one tab per month, a collapsible summary
 * of total quantity and bill, and a button that opens the add-milk dialog. onCreateView builds the
 * adapter and picks a layout manager from the column-count argument. onViewCreated then selects
 * the current month's tab, loads that month and wires the click handlers. mCalendar is the shared
 * state that decides which month the list query, the summary query and the add dialog use.
 * Choosing a tab changes mCalendar's month and reloads, and DbUtil callbacks post their results
 * back to the UI thread.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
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
import com.meltarel.milkrecordkeepingapp.util.FbAds
import com.meltarel.milkrecordkeepingapp.util.Utility
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.d
import java.util.Calendar

/**
 * Must be hosted by a BaseActivity, because onCreateView casts the host activity to that type.
 */
class DailyEntryFragment : Fragment() {

    val TAG = DailyEntryFragment::class.java.simpleName
    /**
     * Overwritten from ARG_COLUMN_COUNT in onCreate; a value of 1 or less gives a single-column
     * list, and anything larger gives a grid.
     */
    private var columnCount = 1
    var baseActivity: BaseActivity? = null

    lateinit var dailyEntryAdapter: DailyEntryRecyclerViewAdapter
    lateinit var listItemClickListener: OnListFragmentInteractionListener<MilkRecordEntity>

    /**
     * Replaced, not cleared, on every load, so it holds the records of the last month loaded.
     */
    var milkRecordArrayList = ArrayList<MilkRecordEntity>()
    /**
     * Starts at the current date; only its MONTH field is changed (by tab selection), so the year
     * stays the current one.
     */
    var mCalendar = Calendar.getInstance()

    // Views of fragment_daily_entry_list, looked up in the current view on every use.
    val tab_layout: TabLayout get() = requireView().findViewById(R.id.tab_layout)
    val img_show_summary: ImageView get() = requireView().findViewById(R.id.img_show_summary)
    val img_hide_summary: ImageView get() = requireView().findViewById(R.id.img_hide_summary)
    val fab_add_milk: FloatingActionButton get() = requireView().findViewById(R.id.fab_add_milk)
    val tv_empty_view: TextView get() = requireView().findViewById(R.id.tv_empty_view)
    val ll_summary_container: LinearLayout get() = requireView().findViewById(R.id.ll_summary_container)
    val tv_total_milk_purchased_qty: TextView get() = requireView().findViewById(R.id.tv_total_milk_purchased_qty)
    val tv_total_bill: TextView get() = requireView().findViewById(R.id.tv_total_bill)
    /**
     * An extension on View rather than a requireView() getter, because onCreateView uses it before
     * the fragment's view has been set.
     */
    private val View.rv_daily_entry: RecyclerView get() = findViewById(R.id.rv_daily_entry)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is missing, which the layout-manager choice treats the
            // same as 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_daily_entry_list, container, false)
        // Stored so that the click handlers, onResume and the add dialog can call BaseActivity
        // methods.
        baseActivity = activity as BaseActivity

        // Only listIsEmpty has an effect (it shows the empty view); the other callbacks only log
        // or do nothing.
        listItemClickListener = object : OnListFragmentInteractionListener<MilkRecordEntity> {
            override fun onListFragmentInteraction(item: MilkRecordEntity) {
                d(TAG, ">>>> listItemClickListener->onListFragmentInteraction(item)")
            }

            override fun loadNextPage() {
                d(TAG, ">>>> listItemClickListener->loadNextPage")
            }

            override fun onListFragmentInteraction(listItemIndex: Int, item: MilkRecordEntity) {
                d(TAG, ">>>> listItemClickListener->onListFragmentInteraction(index, item)")
            }

            override fun listIsEmpty() {
                showEmptyView()
            }

            override fun showMilkDetail(position: Int, item: MilkRecordEntity) {
            }

            override fun showPaymentDetail(position: Int, item: MilkRecordEntity) {
            }
        }

        // Starts empty; getDailyRecordList fills it later through setValues.
        dailyEntryAdapter = DailyEntryRecyclerViewAdapter(
            listItemClickListener, ArrayList<MilkRecordEntity>(), this
        )

        // Set the adapter
        if (view.rv_daily_entry is RecyclerView) {
            with(view.rv_daily_entry) {
                layoutManager = when {
                    // Example: columnCount 0 or 1 gives a LinearLayoutManager, and 3 gives a
                    // three-column grid.
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = dailyEntryAdapter
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because the view getters call requireView(), which
        // only works once onCreateView has returned.
        initViews()
        initDatamembers()
        setClickListeners()
    }

    fun initDatamembers() {

    }

    fun initViews() {
        // Tab position i is treated as Calendar month i (see onTabSelected), so in March (MONTH =
        // 2) the third tab is selected.
        val monthOfYear = mCalendar.get(Calendar.MONTH)   // month starts from 0 to 11
        tab_layout.let {
            selectTabItemByPosition(monthOfYear, tabLayout = it)
        }
        // Loads the current month straight away, because the initial tab selection happens before
        // the tab listener is attached and so never triggers a load.
        getDailyRecordList()
    }

    fun setClickListeners() {
        img_show_summary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>> img_show_summary")
                showSummaryContainer()
                // The totals are queried again each time the summary is opened, not cached.
                loadAndPresentMonthSummary()
            }
        })

        img_hide_summary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>> img_hide_summary")
                hideSummaryContainer()
            }
        })

        fab_add_milk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>> fab_add_milk")
                var bundle = Bundle()
                // Passes an empty MilkManInfoEntity and the shown month's date to the add dialog.
                // A successful save reloads the current month.
                bundle.putParcelable(Constants.KEY_MILK_MAN_INFO, MilkManInfoEntity())
                // Gives the dialog mCalendar's full date: today's day-of-month in the selected
                // month.
                bundle.putSerializable(Constants.KEY_DATE, mCalendar.time)
                baseActivity?.let {
                    // baseActivity!! cannot be null here, since this runs inside
                    // baseActivity?.let.
                    it.showAddMilkDialog(bundle, baseActivity!!, object :
                        ResponseListener<String> {
                        override fun onSuccess(t: String) {
                            d(TAG, ">>>>>>> fab_add_milk -> onSuccess")
                            getDailyRecordList()
                        }

                        override fun onError(e: ErrorInfo) {
                            d(TAG, ">>>>>>> fab_add_milk -> onError")
                        }
                    })
                }
            }
        })
    }

    fun showEmptyView() {
        tv_empty_view.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        tv_empty_view.visibility = View.GONE
    }

    fun getDailyRecordList() {
        d(TAG, ">>>>>>> getDailyRecordList")

        // Date-only bounds for mCalendar's month; the summary query adds times of day to the same
        // dates.
        val startDateStr = Utility.getStartDateStrFor1stDayOfTheMonth(mCalendar)
        val endDateStr = Utility.getEndDateStrForLastDayOfMonth(mCalendar)

        // The empty view is shown again only when the adapter calls listIsEmpty.
        hideEmptyView()
        d(TAG, ">>>>>>> getMilkRecordList")
        DbUtil.getMilkRecordList(
            startDateStr,
            endDateStr,
            object : ResponseListener<List<MilkRecordEntity>> {
                override fun onSuccess(t: List<MilkRecordEntity>) {
                    d(TAG, ">>>>>>> getMilkRecordList -> onSuccess: totalRecords = ${t.size}")
                    if (!t.isNullOrEmpty()) {
                        // A non-empty result becomes the list; an empty one gives a fresh
                        // ArrayList.
                        milkRecordArrayList = t as ArrayList<MilkRecordEntity>
                    } else {
                        milkRecordArrayList = ArrayList()
                    }

                    // The callback may arrive off the main thread. If the fragment is no longer
                    // attached, activity is null, or if the user has left this screen, its view is
                    // null, and the update is skipped.
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        dailyEntryAdapter.setValues(milkRecordArrayList)
                    }
                }

                override fun onError(e: ErrorInfo) {
                    d(TAG, ">>>>>>> getMilkRecordList -> onError")
                }
            })

        // Refreshes the totals for the same month whenever the list reloads while the summary
        // container is expanded (collapsing sets its height to 0, not its visibility).
        if (ll_summary_container.layoutParams.height != 0) {
            loadAndPresentMonthSummary()
        }
    }

    fun loadAndPresentMonthSummary() {

        // Each bound is a date plus START_TIME_OF_DAY or END_TIME_OF_DAY, unlike the date-only
        // bounds used by getDailyRecordList.
        val startDateStr = Utility.getStartDateStrFor1stDayOfTheMonth(mCalendar) + " " + Constants.START_TIME_OF_DAY
        val endDateStr = Utility.getEndDateStrForLastDayOfMonth(mCalendar) + " " + Constants.END_TIME_OF_DAY

        d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill")
        DbUtil.getMilkMonthSummaryWithBill(
            startDateStr,
            endDateStr,
            object : ResponseListener<MilkMonthSummaryWithBill> {
                override fun onSuccess(t: MilkMonthSummaryWithBill) {
                    d(
                        TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onSuccess" +
                                " (totalMilkQty, milkRate, totalBill) = (" +
                                "${t.totalMilkQty}, ${t.milkRate}, ${t.totalBill} )"
                    )

                    // Skipped like the list update once the fragment or its view is gone.
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        // Both totals are formatted with string resources that take the value as a
                        // text argument.
                        tv_total_milk_purchased_qty.text =
                            getString(
                                R.string.label_total_milk_purchased_qty_with_value,
                                t.totalMilkQty.toString()
                            )


                        tv_total_bill.text =
                            getString(R.string.label_total_bill_with_value, t.totalBill.toString())
                    }
                }

                override fun onError(e: ErrorInfo) {
                    d(TAG, ">>>>>>>> getMilkMonthSummaryWithBill -> onError")
                }
            })
    }

    fun showUpArrowImage() {
        img_show_summary.visibility = View.VISIBLE
    }

    fun hideUpArrowImage() {
        img_show_summary.visibility = View.GONE
    }

    fun selectTabItemByPosition(tabIndex: Int, tabLayout: TabLayout) {
        // Does nothing for an out-of-range index, and then no tab listener is registered here.
        if (tabIndex >= 0 && tabIndex < tabLayout.tabCount) {

            val tab: TabLayout.Tab? = tabLayout.getTabAt(tabIndex)!!
            if (tab != null) {
                // post runs this after the current message is handled. select() runs before the
                // listener is added, so the initial selection does not trigger onTabSelected and a
                // second load.
                tabLayout.post(Runnable {
                    tab.select()
                    // A new listener is added on each call; initViews calls this once per created
                    // view.
                    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab?) {
                            d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected")
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            d(TAG, ">>>>>> OnTabSelectedListener -> onTabUnselected")
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected: index = ${tab?.position} ")
                            // Only the month changes. Example: choosing tab 0 moves mCalendar to
                            // January of the same year, and the list then reloads for that month.
                            mCalendar.set(Calendar.MONTH, tab!!.position)
                            getDailyRecordList()
                        }
                    })
                })
            }
        }
    }

    fun showSummaryContainer() {
        val param = ll_summary_container.layoutParams
        // Besides showing the container, its height also acts as the expanded flag that
        // getDailyRecordList checks.
        param.height = LinearLayout.LayoutParams.WRAP_CONTENT
        ll_summary_container.layoutParams = param
        hideUpArrowImage()
    }

    fun hideSummaryContainer() {
        val param = ll_summary_container.layoutParams
        // Collapses the container while it stays VISIBLE, which is why getDailyRecordList checks
        // the height and not the visibility.
        param.height = 0
        ll_summary_container.layoutParams = param
        showUpArrowImage()
    }

    override fun onResume() {
        super.onResume()
        d(TAG, ">>>>> onResume")
        // Set on every resume, so the title and back button are restored when the user returns to
        // this screen.
        baseActivity?.updateTitle(R.string.title_daily_entry)
        baseActivity?.showBackButton()
    }

    override fun onPause() {
        super.onPause()
        d(TAG, ">>>>> onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        d(TAG, ">>>>> onDestroy ")
        // An interstitial ad is requested each time this fragment is destroyed.
        FbAds.showInterstitialAd()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            DailyEntryFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
