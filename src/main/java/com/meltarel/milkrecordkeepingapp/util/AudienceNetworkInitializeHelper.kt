/*
 * Starts the Audience Network ads library only when the library reports it is not yet initialized.
 * It builds init settings with a new instance of this class as the listener, and that listener's
 * callback logs the result message it receives.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.content.Context
import com.facebook.ads.AudienceNetworkAds

class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {

    override fun onInitialized(p0: AudienceNetworkAds.InitResult?) {
        Utility.d(TAG, ">>>>>>> onInitialized")
        Utility.d(TAG, p0?.message!!)
    }

    companion object {
        private val TAG = AudienceNetworkInitializeHelper::class.simpleName!!

        fun initialize(context: Context?) {

            Utility.d(TAG, ">>>>>>> initialize")

            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.buildInitSettings(context)
                        .withInitListener(AudienceNetworkInitializeHelper())
                        .initialize()
            }

        }

    }

}
