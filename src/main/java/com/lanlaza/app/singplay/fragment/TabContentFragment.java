/*
 * Base for tab pages that refresh their content on every start and show a banner ad. onViewCreated
 * adds an ad view to the adContainer and requests a banner through the app's AdManager. The
 * callback shows the banner when it loads; if loading fails before any success, it shows a
 * clickable substitute image that opens a store page.
 */
package com.lanlaza.app.singplay.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.manager.AdManager;

public abstract class TabContentFragment extends BaseFragment {
    public AdView adView;
    public ImageView alternateAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclasses get refreshContent on every onStart, including returns from the background,
        // so it must cope with repeated calls.
        refreshContent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public abstract void refreshContent();

    /**
     * Once true it stays true, so a later failure message leaves the banner that is already shown
     * instead of switching to the image.
     */
    public boolean adLoaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ad view is built in code with its size and unit id set before it is attached to the
        // container.
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ADMOB_UNIT_ID_SONGLIST_BANNER));
        FrameLayout adContainer = view.findViewById(R.id.adContainer);
        adContainer.addView(adView);
        alternateAdView = view.findViewById(R.id.adAlternateView);
        alternateAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.openStore(getActivity(), "com.lanlaza.app.kinemasterfree");
            }
        });

        AdManager am = SingPlay.getAdManager();
        AdManager.AdLoadRequest<AdRequest> adRequest =
                new AdManager.AdMobBannerRequest(getContext(), getString(R.string.ADMOB_UNIT_ID_SONGLIST_BANNER),
                        adView, "songlist_banner");
        adRequest.withCallback(new AdManager.AdCallback<AdManager.AdMobBannerRequest>() {
            @Override
            public void onAdEvent(AdManager.AdMobBannerRequest request, Message msg) {
                // 0: ad loaded, 1: ad failed to load
                switch (msg.what) {
                    case 0: {
                        adLoaded = true;
                        alternateAdView.setVisibility(View.GONE);
                        adView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        if( !adLoaded ) {
                            adView.setVisibility(View.GONE);
                            alternateAdView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        });
        // The callback is attached before loading, so the first load or failure event reaches it.
        am.load(adRequest);
    }
}
