/*
 * Wraps the app's private preferences file. Reads go straight to SharedPreferences, while puts
 * collect in one editor, created on first use, and reach the file only on commit or save.
 * getInstance builds a new wrapper on each call, so pending puts belong to the instance that made
 * them. openStore opens an app's store page and falls back to the web page.
 */
package com.lanlaza.app.singplay.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's stored settings (one SharedPreferences file). A put is kept in this wrapper's editor until commit() or save().
 */
public class Settings {
    private static final String PREFS_NAME = "singplay";

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Settings(Context context) {
        // The application context keeps the wrapper from holding an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    public static void openStore(Context context, String packageName) {
        // The market scheme is tried first; if no app handles it, ActivityNotFoundException sends
        // the same intent to the web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * Returns 0 both for a missing key and for a stored 0.
     */
    public int getIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBooleanOrFalse(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * A put is not visible to the getters until commit, because they read prefs and not the
     * editor: putInt("x", 3) followed by getIntOrZero("x") still returns the stored value, or 0.
     */
    public void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    public void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    public void commit() {
        if (editor != null) {
            // commit writes synchronously. Clearing the editor makes the next put start a fresh
            // one, and with no pending put the call does nothing.
            editor.commit();
            editor = null;
        }
    }

    public void save() {
        commit();
    }
}
