/*
 * Starts ad loads and relays their outcome to the caller on the main thread. A request subclass
 * builds the SDK's ad object, load hands it to the SDK, and the SDK's listener calls report.
 * report posts the event code to a main-looper Handler, whose handleMessage calls the AdCallback
 * given by withCallback. Banner requests load through an AdView and mark the AdRequest
 * non-personalized unless setConsentStatus granted consent. Native and interstitial requests
 * create the Audience Network ad in their constructors and listen to it themselves.
 */
package com.lanlaza.app.singplay.common.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

/**
 * Loads ads through the ad SDKs (AdMob banners, Audience Network native and interstitial ads). Each request reports
 * its events to its callback on the main thread, in Message.what: 0 loaded, 1 failed, 5 closed.
 */
public class AdManager {
    public static final int AD_LOADED = 0;
    public static final int AD_FAILED = 1;
    public static final int AD_CLOSED = 5;

    /** Without ads consent AdMob is asked for non-personalized ads ("npa"). */
    private static boolean personalizedAds;

    /**
     * The flag is static and read at each banner load, so a change applies only to loads started
     * later. Until it is called with true, banners ask for non-personalized ads.
     */
    public static void setConsentStatus(Context context, boolean granted) {
        personalizedAds = granted;
    }

    public void load(AdLoadRequest<?> request) {
        request.load();
    }

    public interface AdCallback<R> {
        void onAdEvent(R request, Message msg);
    }

    public abstract static class AdLoadRequest<A> implements Handler.Callback {
        protected A loadedAd;
        /**
         * handleMessage calls this for every event, so withCallback has to come before load.
         */
        private AdCallback callback;
        /**
         * Bound to the main looper: whichever thread the SDK reports on, the callback runs on the
         * main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper(), this);

        public void withCallback(AdCallback<? extends AdLoadRequest<A>> callback) {
            this.callback = callback;
        }

        /** The SDK's ad object (for AdMob, the AdRequest sent). */
        public A getLoadedAd() {
            return loadedAd;
        }

        abstract void load();

        void report(int what) {
            // Only the event code travels, as the message's what. The callback receives the
            // request itself and reads the ad through getLoadedAd.
            handler.sendEmptyMessage(what);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true tells the Handler the message was consumed.
            callback.onAdEvent(this, msg);
            return true;
        }
    }

    public static class AdMobBannerRequest extends AdLoadRequest<com.google.android.gms.ads.AdRequest> {
        private final AdView adView;

        /** The unit id is the one the AdView was given; name names the placement. */
        public AdMobBannerRequest(Context context, String unitId, AdView adView, String name) {
            this.adView = adView;
        }

        @Override
        void load() {
            Bundle extras = new Bundle();
            if (!personalizedAds) {
                // With consent the extras bundle stays empty, and AdMob serves its default
                // personalized ads.
                extras.putString("npa", "1");
            }
            loadedAd = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            // The listener is attached before loadAd, so no outcome is missed. Every error code
            // becomes AD_FAILED.
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    report(AD_LOADED);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    report(AD_FAILED);
                }
            });
            adView.loadAd(loadedAd);
        }
    }

    /** An Audience Network request; its listener turns the SDK's events into messages. */
    public abstract static class AdRequest<A extends Ad> extends AdLoadRequest<A> implements InterstitialAdListener {
        @Override
        void load() {
            // The ad object was created and given this request as its listener in the subclass
            // constructor.
            loadedAd.loadAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            report(AD_LOADED);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            report(AD_FAILED);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Only an interstitial can be dismissed, so AD_CLOSED comes from InterstitialAdRequest
            // alone.
            report(AD_CLOSED);
        }
    }

    public static class NativeAdRequest extends AdRequest<NativeAd> {
        public NativeAdRequest(Context context, String placementId) {
            loadedAd = new NativeAd(context, placementId);
            // This request is the listener, so the SDK's events go through report.
            loadedAd.setAdListener(this);
        }
    }

    public static class InterstitialAdRequest extends AdRequest<InterstitialAd> {
        public InterstitialAdRequest(Context context, String placementId) {
            loadedAd = new InterstitialAd(context, placementId);
            loadedAd.setAdListener(this);
        }
    }
}
