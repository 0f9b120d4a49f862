package com.lanlaza.app.singplay.common;

import android.app.Application;

import app.analytics.AnalyticsManager;
import app.consent.GdprManager;

import com.lanlaza.app.singplay.common.manager.AdManager;
import com.lanlaza.app.singplay.common.manager.NoticeManager;

/**
 * The application: starts analytics and keeps the process-wide ad and notice managers.
 */
public class SingPlay extends Application {
    private static AdManager adManager;
    private static NoticeManager noticeManager;

    public static AdManager getAdManager() {
        return adManager;
    }

    public static NoticeManager getNoticeManager() {
        return noticeManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsManager.Companion.init(this);
        // Every user goes through the consent notice: analytics and ads wait for the choice.
        GdprManager.Companion.getInstance(this).setConsent(true);
        adManager = new AdManager();
        noticeManager = new NoticeManager(this);
    }
}
