/*
 * Shared base for the app's activities. It keeps an optional toolbar's title in step with the
 * activity title and reports resume and pause to the analytics manager as start and stop. It also
 * offers helpers that request any missing permissions and that show at most one toast and one
 * alert dialog at a time, each replacing the previous one. The fragments vector is a
 * duplicate-free list that subclasses or fragments maintain through addFragment and
 * removeFragment.
 */
package com.lanlaza.app.singplay.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.Logger;
import app.util.SingleToast;
import app.analytics.AnalyticsManager;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.view.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 기본 Activity 클래스. <br/>
 * base activity.
 */

public abstract class BaseActivity extends AppCompatActivity implements AppConstants {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Stays null until initToolbar runs, so the setTitle overrides only mirror the title once the
     * layout's toolbar has been bound.
     */
    public Toolbar toolbar;

    public AlertDialog dialog;
    public SingleToast toast;

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Must be called after setContentView, with a layout that contains R.id.toolbar.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("FieldCanBeLocal")
    public final Vector<Fragment> fragments = new Vector<Fragment>();

    /**
     * The contains check keeps a fragment from being listed twice when it attaches more than once.
     */
    public void addFragment(Fragment fragment) {
        if (!fragments.contains(fragment))
            fragments.add(fragment);
    }

    public void removeFragment(Fragment fragment) {
        if (fragments.contains(fragment))
            fragments.remove(fragment);
    }

    public void onFragmentAttached(Fragment fragment) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onStop in onPause, so each visible stretch of the activity is reported as
        // one analytics session.
        AnalyticsManager.Companion.getInstance().onStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.Companion.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when every permission asked for is already granted. Otherwise it requests
     * just the missing ones under requestCode and returns false, and the answer arrives later in
     * onRequestPermissionsResult. For example, with RECORD_AUDIO already granted the list stays
     * empty and the method returns true without prompting.
     */
    public boolean checkPermissions(int requestCode, String[] requests) {
        List<String> requestList = new ArrayList<>();
        for (String r : requests) {
            if (PermissionChecker.checkSelfPermission(this, r) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(r);
            }
        }

        if (requestList.size() > 0) {
            Logger.debug(TAG, "checkPremission requests: " + requestList);
            ActivityCompat.requestPermissions(
                    this,
                    requestList.toArray(new String[0]),
                    requestCode);
            return false;
        }

        return true;
    }

    public SingleToast showToast(int resId) {
        return showToastText(getText(resId));
    }

    /**
     * Cancels the previous toast first, so fast repeated calls replace the message on screen
     * instead of queuing several toasts.
     */
    public SingleToast showToastText(CharSequence text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = SingleToast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Any dialog still open is cancelled first. A button is added only for a listener that is not
     * null, so passing null for both gives a dialog with just the message.
     */
    public AlertDialog showAlertDialog(int resId,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId);

        if (okListener != null) {
            builder.setPositiveButton(android.R.string.ok, okListener);
        }

        if (cancelListener != null) {
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
        }

        this.dialog = builder.show();
        return this.dialog;
    }
}
