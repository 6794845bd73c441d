/*
 * Shows the app's home screen: it inflates fragment_main, loads a rectangular ad into its
 * container, and wires each button either to a navigation action on the host activity's nav
 * controller or to a host call such as logging out or rating the app. onViewCreated runs
 * initViews, which caches the host as BaseActivity, before setClickListeners. onResume and onPause
 * then use that cached reference to show the menu button on this screen and switch back to the
 * back button when leaving. Arguments arrive through newInstance and are read back in onCreate.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.util.AdsUtil
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.util.Calendar

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them, so both
 * sides must use the same constants.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in initViews, so it stays null until onViewCreated; every use goes through ?. and
     * silently does nothing while null.
     */
    private var baseActivity: BaseActivity? = null
    private val TAG = MainFragment::class.java.simpleName

    /**
     * While this is null, onDestroy and loadBannerAd skip it through their null-safe calls.
     */
    var mFbAdView: AdView? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mFbAdListener : AdListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, and then both params
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because it sets baseActivity, and it can use requireView here
        // because the view now exists.
        initViews()
        initDatamembers()
        setClickListeners()

        testOperations()

    }

    override fun onResume() {
        super.onResume()
        // Sets the toolbar for the home screen each time it comes to the front: the menu button
        // shown, back hidden, and the title reset and then set to the app name.
        baseActivity?.showToolbar()

        baseActivity?.showMenuButton()
        baseActivity?.hideBackButton()

        baseActivity?.resetTitle()
        baseActivity?.hideBackButton()
        baseActivity?.updateTitle(getString(R.string.app_name))
    }

    override fun onPause() {
        super.onPause()
        // Reverses onResume, so the screen shown next gets the back button instead of the menu
        // button.
        baseActivity?.hideMenuButton()
        baseActivity?.showBackButton()
    }

    override fun onDestroy() {
        // Releases the ad view before the fragment's own teardown.
        mFbAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Reads the current year, month and day, then sets the year and month on the same Calendar and
     * reads the fields back into locals before logging a marker; no fragment state changes.
     */
    fun testOperations(){
        val calendar = Calendar.getInstance()

        val cur_y = calendar.get(Calendar.YEAR)
        val cur_m = calendar.get(Calendar.MONTH)
        val cur_d = calendar.get(Calendar.DAY_OF_MONTH)

        // Only YEAR and MONTH change; DAY_OF_MONTH keeps the current day, and a lenient Calendar
        // rolls it into the next month if that day does not exist in the new month.
        calendar.set(Calendar.YEAR, 2020)
        calendar.set(Calendar.MONTH, 10)

        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        val d = calendar.get(Calendar.DAY_OF_MONTH)


        Utility.d(TAG, ">>>>> check");

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MainFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MainFragment().apply {
                // Values stored in the arguments Bundle are kept when the system recreates the
                // fragment, which constructor parameters would not be.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    fun initViews(){

        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = activity as BaseActivity

        // Either ad object may be null, and it is passed unchanged to AdsUtil.
        val admobAds = baseActivity?.admobAds
        val fbAds = baseActivity?.fbAds

        val context: Context = requireContext()
        val container = requireView().findViewById<LinearLayout>(R.id.rectangular_ad_container_main_fragment)

        AdsUtil.loadRectangularAd(admobAds, fbAds, context, container)

    }

    fun loadBannerAd(){
        Utility.d(TAG, ">>>>> loadBannerAd()")
        mFbAdView?.loadAd()
    }

    fun initDatamembers(){
    }

    fun setClickListeners(){

        // Each listener reads baseActivity when the button is clicked; if the nav controller is
        // null, the click does nothing beyond the log line.
        requireView().findViewById<Button>(R.id.btn_daily_entry).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>> btn_daily_entry")
                baseActivity?.mNavController?.navigate(R.id.action_mainFragment_to_dailyEntryFragment)
            }
        });

        requireView().findViewById<Button>(R.id.btn_payment_detail).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>> btn_payment_detail")
                baseActivity?.mNavController?.navigate(R.id.action_mainFragment_to_paymentDetailFragment)
            }
        });

        requireView().findViewById<Button>(R.id.btn_milk_man_info).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>> btn_milk_man_info")
                baseActivity?.mNavController?.navigate(R.id.action_mainFragment_to_milkManInfoFragment)
            }
        });

        requireView().findViewById<Button>(R.id.btn_milk_mans).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>> btn_milk_mans")
                baseActivity?.mNavController?.navigate(R.id.action_mainFragment_to_milkMansFragment)
            }
        });

        // This button logs the user out.
        requireView().findViewById<Button>(R.id.btn_test).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>>> btn_test")
                baseActivity?.logOut()
            }
        });

        requireView().findViewById<Button>(R.id.btn_contact_us).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>> btn_contact_us")
                // Navigates by destination id rather than by an action id, unlike the other
                // buttons.
                baseActivity?.mNavController?.navigate(R.id.contactUsFragment)
            }
        });

        requireView().findViewById<Button>(R.id.btn_rate_us).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                baseActivity?.rateThisApp()
            }
        });

    }

}
