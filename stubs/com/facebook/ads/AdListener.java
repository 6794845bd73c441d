// Stand-in for the Audience Network SDK's AdListener: the ad events. The stand-in views load no
// ad, so none of them is called.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
