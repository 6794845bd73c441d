/*
 * Shows the milk men stored in the database as a list, filtered by a radio button into active or
 * closed ones. Tapping a row or one of its buttons opens another screen with that entry passed
 * along. onCreate reads the column count and keeps the host activity. onCreateView builds the tap
 * listener and an adapter over an empty list and attaches them to the RecyclerView. onViewCreated
 * then starts the first load, since the load reads the radio button and needs the finished view;
 * changing the radio button reloads, and each database result replaces the adapter's rows on the
 * UI thread.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.listeners.OnListFragmentInteractionListener
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.FbAds
import com.meltarel.milkrecordkeepingapp.util.Utility

/**
 * A fragment representing a list of milk men.
 */
class MilkMansFragment : Fragment() {

    /**
     * Log tag passed to every Utility.d call in this class.
     */
    private val TAG = MilkMansFragment::class.java.simpleName

    /**
     * A value of 1 or less gives a single-column list, and anything larger gives a grid; for
     * example, 3 gives a GridLayoutManager with 3 spans.
     */
    private var columnCount = 1

    /**
     * Created in onCreateView and handed to the adapter, which calls it when a row or a row button
     * is tapped.
     */
    lateinit var fragmentInteractionListener: OnListFragmentInteractionListener<MilkManInfoEntity>
    /**
     * Every use goes through ?., so navigation, title and progress-bar calls do nothing while this
     * is null.
     */
    var baseActivity : BaseActivity? = null
    /**
     * Starts empty in onCreateView and is replaced by each database result in onSuccess, which
     * also hands it to the adapter.
     */
    lateinit var milkMansArrayList : ArrayList<MilkManInfoEntity>
    lateinit var milkMansRecyclerViewAdapter: MilkMansRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no arguments were set, columnCount keeps its default of 1, so the list is linear.
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }

        // The host activity must be a BaseActivity, or this cast throws.
        baseActivity = this.activity as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_milk_mans_list, container, false)

        fragmentInteractionListener = object: OnListFragmentInteractionListener<MilkManInfoEntity>{
            // Opens the same info destination as the add button, but with the tapped entity in the
            // bundle under Constants.KEY_MILK_MAN_INFO.
            override fun onListFragmentInteraction(listItemIndex: Int, item: MilkManInfoEntity) {
                Utility.d(TAG,">>>> onListFragmentInteraction : position = $listItemIndex")
                val bundle = Bundle()
                bundle.putParcelable(Constants.KEY_MILK_MAN_INFO, item)
                baseActivity?.mNavController?.navigate(R.id.milkManInfoFragment,bundle)
            }

            // MilkMansRecyclerViewAdapter never calls this overload, loadNextPage or listIsEmpty,
            // so they are left empty.
            override fun onListFragmentInteraction(item: MilkManInfoEntity) {

            }

            override fun loadNextPage() {

            }

            override fun listIsEmpty() {

            }

            override fun showMilkDetail(position: Int, item: MilkManInfoEntity) {
                Utility.d(TAG,">>>> showMilkDetail : position = $position")
                val bundle = Bundle()
                bundle.putParcelable(Constants.KEY_MILK_MAN_INFO, item)
                // This uses a navigation action id, not a destination id, so the action must be
                // defined from this fragment in the navigation graph.
                baseActivity?.mNavController?.navigate(R.id.action_milkMansFragment_to_milkDetailFragment,bundle)
            }

            override fun showPaymentDetail(position: Int, item: MilkManInfoEntity) {
                Utility.d(TAG,">>>> showPaymentDetail : position = $position")
                val bundle = Bundle()
                bundle.putParcelable(Constants.KEY_MILK_MAN_INFO, item)
                baseActivity?.mNavController?.navigate(R.id.paymentDetailFragment,bundle)
            }

        }

        // Each new view starts with an empty list, and rows appear only when getAllMilkMans
        // delivers its result.
        milkMansArrayList = ArrayList<MilkManInfoEntity>()
        milkMansRecyclerViewAdapter = MilkMansRecyclerViewAdapter(milkMansArrayList,requireContext(),fragmentInteractionListener)

        // Set the adapter
        if(view.findViewById<RecyclerView>(R.id.list) is RecyclerView){
            with(view.findViewById<RecyclerView>(R.id.list)){
                layoutManager = when{
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context,columnCount)
                }
                adapter = milkMansRecyclerViewAdapter
            }
        }

        return view
    }

    /**
     * The steps run in this order because initViews loads data and uses requireView, which works
     * only after onCreateView has returned the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initDataMembers()
        setClickListeners()
    }

    override fun onResume() {
        super.onResume()
        Utility.d(TAG,">>>>>> onResume() ")
        // The title is set again on every resume, so it comes back after returning from a detail
        // screen.
        baseActivity?.updateTitle(getString(R.string.title_milk_mans))
    }

    override fun onDestroy() {
        super.onDestroy()
        Utility.d(TAG,">>>>>> onDestroy() ")
        // An interstitial ad is shown each time this fragment is destroyed.
        FbAds.showInterstitialAd()
    }

    fun initViews(){
        getAllMilkMans()
    }

    fun initDataMembers(){

    }

    /**
     * Each call hides the empty-list text, shows the progress bar, then queries by the status the
     * radio button selects.
     */
    fun getAllMilkMans(){
        val rbClosed = requireView().findViewById<RadioButton>(R.id.rb_closed)
        // 1 = active milk men, 0 = closed ones
        val isActive = if (! rbClosed.isChecked) 1 else 0
        hideEmptyTextView()
        baseActivity?.showProgressBar()
        DbUtil.getAllMilkMansByStatus(isActive,
            object : ResponseListener<ArrayList<MilkManInfoEntity>> {
                override fun onSuccess(t: ArrayList<MilkManInfoEntity>) {
                    milkMansArrayList = t
                    // The UI work is posted with runOnUiThread, so the adapter and views are
                    // changed on the UI thread whichever thread calls onSuccess.
                    baseActivity?.runOnUiThread {
                        milkMansRecyclerViewAdapter.setValues(milkMansArrayList)
                        baseActivity?.hideProgressBar()
                        // The empty-list text was hidden when this load started, so a non-empty
                        // result leaves it hidden.
                        if(milkMansArrayList.isEmpty())showEmptyTextView()
                    }
                }

                override fun onError(e: ErrorInfo) {

                }

            }
        )
    }

    fun setClickListeners(){
        // The add button opens the info screen without a bundle.
        requireView().findViewById<FloatingActionButton>(R.id.fab_add_milk_man).setOnClickListener {
            baseActivity?.mNavController?.navigate(R.id.milkManInfoFragment)
        }
        // rb_closed changes state on every switch, and its listener runs once rb_active is checked
        // too; rb_active's runs while rb_closed is still checked, and would load the wrong list.
        requireView().findViewById<RadioButton>(R.id.rb_closed).setOnCheckedChangeListener { compoundButton, b ->
           getAllMilkMans()
        }
    }

    fun showEmptyTextView(){
        // No view when the user left the screen before the list arrived.
        view?.findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.VISIBLE
    }

    fun hideEmptyTextView(){
        // This uses requireView, so it must only be called while the view exists, as it is from
        // onViewCreated and the radio listener.
        requireView().findViewById<TextView>(R.id.tv_empty_view).visibility = View.GONE
    }

    companion object {

        /**
         * Bundle key for the column count, written by newInstance and read in onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * For example, newInstance(2) stores 2 under "column-count", which gives a two-column
         * grid.
         */
        @JvmStatic
        fun newInstance(columnCount: Int) =
            MilkMansFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
