package com.lanlaza.app.singplay;

import java.lang.reflect.Field;

import app.consent.FavoriteStore;
import app.consent.GdprManager;

/** Process-wide singletons outlive a Robolectric test's application: tests forget them when they end. */
public class AppTests {
    public static void reset() throws Exception {
        Field gdpr = GdprManager.class.getDeclaredField("instance");
        gdpr.setAccessible(true);
        gdpr.set(null, null);
        FavoriteStore.instance = null;
    }
}
