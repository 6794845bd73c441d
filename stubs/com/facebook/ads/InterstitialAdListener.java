// Stand-in for the Audience Network SDK's InterstitialAdListener: the ad events plus those of a
// full-screen ad. The stand-in InterstitialAd loads no ad, so none of them is called.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
