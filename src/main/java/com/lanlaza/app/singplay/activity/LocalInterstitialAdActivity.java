/*
 * Shows a full-screen promotion for another app, built from fixed resources rather than from an ad
 * network. onCreate fills an InstallAppItem with a package name, strings, an icon and an image,
 * binds it to the views, keeps it in adItem and records a "loaded" ad event. In onClick, cancel
 * closes the screen and records "cancel", while ok opens the app's store page and records "okay".
 * All three events share the same category, name, adType and unitId, so they differ only in their
 * status value.
 */
package com.lanlaza.app.singplay.activity;

import android.support.v4.content.res.ResourcesCompat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.analytics.EventTypes;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.model.AppItem;
import com.lanlaza.app.singplay.model.InstallAppItem;

/**
 * Local Interstitial Ad; <br/>
 * 로컬 광고 액티비티, <br/>
 */
public class LocalInterstitialAdActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set at the end of onCreate; onClick reads its package name to build the store link.
     */
    public AppItem adItem;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel:
                // Closes with the exit transition where one is set. The event is sent after the
                // close is requested.
                ActivityCompat.finishAfterTransition(this);

                AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createEvent("ad",
                        "kinemaster_interstitial",
                        EventTypes.Companion.getAdType());

                event.putParam("status","cancel");
                event.putParam("adType","kinemaster_local_ad");
                event.putParam("unitId","singplay.ad.kinemaster");
                event.send();

                break;

            // The ok path does not finish the activity, so the promotion stays behind the store
            // page.
            case R.id.ok:
                try {
                    // The market: scheme needs an app that handles it. When startActivity throws,
                    // the catch opens the same listing as a web page instead.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + adItem.getPackageName())));
                } catch (Exception e) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://play.google.com/store/apps/details?id=" + adItem.getPackageName())));
                } finally {

                    AnalyticsTracker.AnalyticsEvent event1 = AnalyticsManager.Companion.getInstance().createEvent("ad",
                            "kinemaster_interstitial",
                            EventTypes.Companion.getAdType());

                    event1.putParam("status","okay");
                    event1.putParam("adType","kinemaster_local_ad");
                    event1.putParam("unitId","singplay.ad.kinemaster");
                    event1.send();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_interstitialad);

        InstallAppItem appItem = new InstallAppItem();
        appItem.setPackageName("com.lanlaza.app.kinemasterfree");
        appItem.setName(getString(R.string.ad_km_title));
        appItem.setDescription(getString(R.string.ad_km_desc));

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.km_inapp_icon, null);
        appItem.setIcon(drawable);
        appItem.setImageRes(R.drawable.km_inapp_ad);
        bindAdItem(appItem);
        this.adItem = appItem;

        AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createEvent("ad",
                "kinemaster_interstitial",
                EventTypes.Companion.getAdType());

        event.putParam("status","loaded");
        event.putParam("adType","kinemaster_local_ad");
        event.putParam("unitId","singplay.ad.kinemaster");
        event.send();

    }

    /**
     * The title shows the icon above its text, since the icon is set as the top compound drawable.
     * Both buttons route to this activity's onClick, which tells them apart by view id.
     */
    public final void bindAdItem(InstallAppItem appItem) {

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(appItem.getImageRes());

        TextView titleView = findViewById(R.id.title);
        titleView.setText(appItem.getName());

        Drawable icon = appItem.getIcon();
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null,
                null);

        TextView desc = findViewById(R.id.desc);
        desc.setText(appItem.getDescription());

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        Button okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }


}
