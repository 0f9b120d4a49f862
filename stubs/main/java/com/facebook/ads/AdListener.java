// Stand-in for Facebook Audience Network's AdListener (audience-network-sdk 4.x).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
