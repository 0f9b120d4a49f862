// Stand-in for Facebook Audience Network's Ad interface (audience-network-sdk 4.x).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
