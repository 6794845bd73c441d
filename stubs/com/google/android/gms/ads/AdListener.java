// Stand-in for the AdMob SDK's AdListener: the ad events, all empty by default. The stand-in
// AdView loads no ad, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
