/*
 * Runs once at process start to set app-wide state before any screen appears. It reads the stored
 * currency choice into a shared symbol, registers test devices with both ad SDKs and starts them,
 * then creates the Utility and database singletons.
 */
package com.meltarel.milkrecordkeepingapp

import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.util.AudienceNetworkInitializeHelper
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Env
import com.meltarel.milkrecordkeepingapp.util.Utility

class App : MultiDexApplication() {
    private val TAG: String = App::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        Env.DEBUG_MODE = false

        // A missing setting falls back to "0", so the first currency index is used; toInt throws
        // NumberFormatException if the stored value is not an integer.
        val currencySettingValue: String = PreferenceManager.getDefaultSharedPreferences(this).getString("currency_setting", "0")!!
        val currencySettingIntValue: Int = currencySettingValue.toInt()
        // Kept in the companion object so other code can read it without an App instance.
        currencySymbol = Utility.getCurrencySettingSymbol(currencySettingIntValue)
        Utility.d(TAG, ">>>>>>>> currencySymbol = $currencySymbol")

        val testDeviceIds = listOf(
                Constants.TEST_DEVICE_QMobile_Infinity_E,
                "BB571319D2003261D75796E3B3B18ADF")

        // Applied before MobileAds.initialize below, so the listed test devices are set by the
        // time the SDK starts.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        Utility.d(TAG, ">>>>> MobileAds.initialize")

        // Admob ads
        MobileAds.initialize(this) { initializationStatus: InitializationStatus ->
            Utility.d(TAG, ">>>>> MobileAds.initialize -> " + initializationStatus.adapterStatusMap)
        }

        // Facebook ads
        val testDevices = listOf("5110e76c-5a23-4c83-ac7c-542617547878", "733688a5-859f-4c24-8e88-54670dcf6ddb")
        AdSettings.addTestDevices(testDevices)

        // Facebook ads
        AudienceNetworkInitializeHelper.initialize(this)

        // Init Utility. And init db
        Utility.createInstance(baseContext)
        DbUtil.instance(applicationContext)
    }

    companion object {
        /**
         * Stays empty until onCreate assigns it.
         */
        var currencySymbol: String = ""
    }
}
