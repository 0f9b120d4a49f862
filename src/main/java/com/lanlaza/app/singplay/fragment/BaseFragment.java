/*
 * Common base for the app's fragments. It records the host activity on attach as a fallback for
 * toasts and keeps the instance across configuration changes. It reports itself to a BaseActivity
 * host when its activity is created, when its options menu is built and when it is destroyed. An
 * optional DismissCallback is told after destruction. popPending lets a back-stack pop that
 * arrives while the fragment is not resumed run on the next onResume.
 */
package com.lanlaza.app.singplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lanlaza.app.singplay.activity.BaseActivity;
import com.lanlaza.app.singplay.activity.MainActivity;
import app.util.AppConstants;

public abstract class BaseFragment extends Fragment implements AppConstants, View.OnTouchListener {
    /**
     * Set in onAttach; showToast uses it when getActivity returns null.
     */
    public Activity activity = null;
    public DismissCallback  listener;
    /**
     * Set when a delayed pop came while the fragment was not resumed; onResume pops it then.
     */
    public boolean popPending;

    public interface DismissCallback {
        void onDestroyed();
    }

    public BaseFragment() {
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the toast that was shown, or null if creating it threw; a BaseActivity host shows
     * the toast through its own showToast.
     */
    public Toast showToast(int resId) {
        Toast toast = null;
        try {
            if(getActivity() != null) {
                if(getActivity() instanceof BaseActivity) {
                    toast = ((BaseActivity)getActivity()).showToast(resId);
                } else {
                    toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast = null;
        }
        return toast;
    }

    public ActionBar getActionBar() {
        // Requires the host to be MainActivity; any other host makes the cast throw
        // ClassCastException.
        return ((MainActivity)getActivity()).getSupportActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).addFragment(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance survives activity recreation, and onAttach then reassigns the
        // activity field to the new host.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs each time the options menu is built, which setHasOptionsMenu(true) in onCreate
        // enables.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).onFragmentAttached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (popPending) {
            // Cleared before popping so a later resume does not pop a second time.
            popPending = false;
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        // Removal runs before super.onDestroy while getActivity still returns the host; the
        // listener is told only after super.onDestroy.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).removeFragment(this);
        }

        super.onDestroy();

        if(listener != null) {
            listener.onDestroyed();
        }
    }

    public void setTitle(CharSequence title) {
        ((MainActivity)getActivity()).setTitle(title);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes every touch on any view this fragment is registered to, so the touch does not
        // pass to views beneath it.
        return true;
    }
}
