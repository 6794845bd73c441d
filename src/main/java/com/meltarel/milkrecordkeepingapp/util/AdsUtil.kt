/*
 * Passes banner requests from screens to the AdMob wrapper. The ad unit string is read from
 * resources, so a caller only supplies the ad wrappers, a context and a container.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.content.Context
import android.widget.LinearLayout
import com.meltarel.milkrecordkeepingapp.R

class AdsUtil {

    companion object {

        fun loadBannerAd(adMobAds: AdMobAds?, fbAds: FbAds?, ctx: Context, adContainer: LinearLayout) {
            // Loading google banner ad
            if (adMobAds != null) {
                // The standard banner is placed in the caller's container. When adMobAds is null,
                // nothing is requested.
                adMobAds.loadBannerAd(ctx.getString(R.string.admob_banner_ad), adContainer)
                return
            }
        }

        fun loadRectangularAd(adMobAds: AdMobAds?, fbAds: FbAds?, ctx: Context, adContainer: LinearLayout) {
            // Loading google banner ad
            if (adMobAds != null) {
                // This uses the same ad unit resource as the standard banner, but asks for the
                // rectangular format.
                adMobAds.loadRectangularBannerAd(ctx.getString(R.string.admob_banner_ad), adContainer)
                return
            }
        }

    }

}
