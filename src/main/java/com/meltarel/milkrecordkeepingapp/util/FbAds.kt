/*
 * Keeps one process-wide Audience Network interstitial ad and its listener in companion state.
 * init must run first: it stores the context, creates the ad and listener, and starts the first
 * load. Later init calls are ignored because mContext is already set. After each dismissal the
 * listener requests the next ad, so showInterstitialAd normally finds one ready. Errors are only
 * logged, and nothing is retried until loadInterstitialAd is called again.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.meltarel.milkrecordkeepingapp.R

class FbAds {

    companion object {
        private val TAG = FbAds::class.simpleName!!
        private var mContext: Context? = null

        /**
         * This stays uninitialised until init runs, so calling loadInterstitialAd or
         * showInterstitialAd before then throws UninitializedPropertyAccessException.
         */
        lateinit var mFbInterstitialAd: InterstitialAd
        lateinit var mFbInterstitialAdListener: InterstitialAdListener

        fun init(context: Context) {
            // This guard keeps only the first context passed in and makes repeat calls do nothing.
            if (mContext == null) {
                mContext = context

                mFbInterstitialAd = InterstitialAd(context, context.getString(R.string.fb_interstitial_ad))
                mFbInterstitialAdListener = object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {}

                    override fun onAdLoaded(ad: Ad) {
                        Utility.d(TAG, ">>>>>> interstitialAd -> onAdLoaded")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        Utility.d(TAG, ">>>>>> interstitialAd -> onInterstitialDismissed")
                        // The reload runs right after dismissal so the next show call has an ad
                        // ready.
                        loadInterstitialAd()
                    }

                    override fun onError(ad: Ad?, adError: AdError) {
                        Utility.d(TAG, ">>>>>> interstitialAd -> onError : (code, message) = ( " + adError.errorCode + " , " + adError.errorMessage + " ) ")
                    }

                    override fun onAdClicked(ad: Ad) {}

                    override fun onLoggingImpression(ad: Ad) {}
                }
                loadInterstitialAd()
            }
        }

        /**
         * Load interstitial ad if not loaded already...
         */
        fun loadInterstitialAd() {
            Utility.d(TAG, ">>>>> loadInterstitialAd")
            // No new request is made while an ad is already loaded, so a ready ad is never
            // replaced.
            if (mFbInterstitialAd.isAdLoaded) {
                Utility.d(TAG, ">>>>> loadInterstitialAd -> already loaded")

            } else {
                mFbInterstitialAd.loadAd(
                        mFbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(mFbInterstitialAdListener)
                                .build())
            }
        }

        /**
         * Force Show interstitial ad
         */
        fun showInterstitialAd() {
            Utility.d(TAG, ">>>>>>>>> showInterstitialAd")
            if (mFbInterstitialAd.isAdLoaded) {
                mFbInterstitialAd.show()

            } else {
                Utility.d(TAG, ">>>>>>>>> showInterstitialAd : not loaded yet")
            }
        }

    }

}
