/*
 * Clears the process-wide singletons between Robolectric tests. It stops any playing Playback,
 * then sets the static field named instance to null on each listed class, so the next test builds
 * new ones.
 */
package com.lanlaza.app.singplay;

import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.service.Karaoke;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.app.singplay.service.Playback;

import org.robolectric.util.ReflectionHelpers;

import app.consent.AlbumArtLoader;
import app.consent.FavoriteStore;
import app.consent.GdprManager;

/** Process-wide singletons outlive a Robolectric test's application: tests forget them when they end. */
public class AppTests {
    public static void reset() {
        if (Playback.instance != null) {
            // Stopped before its reference is dropped, so one test's preview does not keep playing
            // into the next.
            Playback.instance.stop();
        }
        for (Class<?> c : new Class<?>[] {GdprManager.class, FavoriteStore.class, Playback.class, AlbumArtLoader.class,
                ProjectFileManager.class, KaraokeEngine.class, Karaoke.class}) {
            // Each listed class must declare a static field named "instance", or the reflective
            // write throws.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }
}
