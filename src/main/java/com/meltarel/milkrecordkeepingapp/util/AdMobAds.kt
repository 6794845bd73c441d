/*
 * Builds AdMob banner views on demand and places them into a container the caller supplies. Both
 * public methods log the call and pass a fixed ad size to one private loader. The loader
 * configures a new AdView, swaps it into the container and starts the request that Utility builds.
 * Load results are only logged.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobAds(private val mActivity: Activity) {

    private val TAG = AdMobAds::class.simpleName!!

    fun loadBannerAd(adUnitId: String, adContainer: ViewGroup) {
        Utility.d(TAG, ">>>>> loadBannerAd")
        loadAd(adUnitId, AdSize.BANNER, adContainer)
    }

    fun loadRectangularBannerAd(adUnitId: String, adContainer: ViewGroup) {
        Utility.d(TAG, ">>>>> loadRectangularBannerAd")
        loadAd(adUnitId, AdSize.MEDIUM_RECTANGLE, adContainer)
    }

    /**
     * A new AdView replaces whatever the container held, so loading again into the same container
     * does not stack ads.
     */
    private fun loadAd(adUnitId: String, adSize: AdSize, adContainer: ViewGroup) {
        // The view is tied to the activity given at construction, and it is set up fully before it
        // is attached or loaded.
        val adView = AdView(mActivity)
        adView.setAdSize(adSize)
        adView.adUnitId = adUnitId
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Utility.d(TAG, ">>>>> adView -> onAdLoaded")
            }

            // The error may be null, hence the safe calls. On failure, the empty AdView stays in
            // the container.
            override fun onAdFailedToLoad(p0: LoadAdError?) {
                super.onAdFailedToLoad(p0)
                Utility.d(TAG, ">>>>> adView -> onAdFailedToLoad (code, msg) = ( ${p0?.code}, ${p0?.message} )")
            }
        })

        adContainer.removeAllViews()
        adContainer.addView(adView)
        // The request starts only once the view is in the container, so the caller has nothing
        // left to attach.
        adView.loadAd(Utility.getAdRequestObj())
    }
}
