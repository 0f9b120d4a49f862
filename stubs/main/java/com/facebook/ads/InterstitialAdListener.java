// Stand-in for Facebook Audience Network's InterstitialAdListener (audience-network-sdk 4.x).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed(Ad ad);
}
