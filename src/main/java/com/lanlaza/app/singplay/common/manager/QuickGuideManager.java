/*
 * Picks at most one quick-guide overlay for the screen now on show, and offers each guide only
 * until it has been displayed once. createGuide takes the first fragment held by the activity's
 * support fragment manager and matches its simple class name against three screens. It returns the
 * guide for that screen unless the guide's settings key already holds a nonzero value. Each guide
 * subclass supplies a layout and a settings key. The shared QuickGuideFragment inflates that
 * layout, closes on back or on the close view, and writes 1 under its key once its view is
 * created, which is the value isGuideDismissed reads on later calls.
 */
package com.lanlaza.app.singplay.common.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.fragment.BaseFragment;
import com.lanlaza.app.singplay.fragment.KaraokeFragment;
import com.lanlaza.app.singplay.fragment.MusicLibraryFragment;
import com.lanlaza.app.singplay.fragment.MyRecordingPlayerFragment;

public class QuickGuideManager {
    public static QuickGuideFragment createGuide(Activity activity) {
        QuickGuideFragment guide = null;
        // Any failure is swallowed and null is returned, such as an activity that is not an
        // AppCompatActivity or an empty fragment list.
        try {
            Fragment current = ((AppCompatActivity)activity).getSupportFragmentManager().getFragments().get(0);
            // Matching on simple names means a subclass of these fragments falls through every
            // branch and gets no guide.
            String className = current.getClass().getSimpleName();
            if (className.equals(MusicLibraryFragment.class.getSimpleName())) {
                // The key checked in each branch must equal the one the matching guide subclass
                // returns from getSettingKey, or showing the guide would never mark it as
                // dismissed.
                if (!isGuideDismissed(activity, "qucikguide.music_library")) {
                    guide = new MusicLibraryGuide();
                }
            } else if (className.equals(KaraokeFragment.class.getSimpleName())) {
                if (!isGuideDismissed(activity, "quickguide.karaoke")) {
                    guide = new KaraokeGuide();
                }
            } else if (className.equals(MyRecordingPlayerFragment.class.getSimpleName())) {
                if (!isGuideDismissed(activity, "quickguide.myrecording")) {
                    guide = new MyRecordingGuide();
                }
            }
        } catch (Exception ignored) {
        }
        return guide;
    }

    public static boolean isGuideDismissed(Activity activity, String key) {
        Settings settings = Settings.getInstance(activity);
        // Any nonzero stored value counts as dismissed; QuickGuideFragment stores 1.
        return settings.getIntOrZero(key) != 0;
    }

    public static class MusicLibraryGuide extends QuickGuideFragment {
        @Override
        public int getLayoutId() {
            return R.layout.fragment_quick_guide_music_library;
        }

        @Override
        public String getSettingKey() {
            return "qucikguide.music_library";
        }
    }

    public static class KaraokeGuide extends QuickGuideFragment {
        @Override
        public int getLayoutId() {
            return R.layout.fragment_quick_guide_karaoke;
        }

        @Override
        public String getSettingKey() {
            return "quickguide.karaoke";
        }
    }

    public static class MyRecordingGuide extends QuickGuideFragment {
        @Override
        public int getLayoutId() {
            return R.layout.fragment_quick_guide_myrecording;
        }

        @Override
        public String getSettingKey() {
            return "quickguide.myrecording";
        }
    }

    /**
     * Subclasses must return a layout that contains the quick_gudie_close view, because
     * onCreateView registers a click listener on it with no null check.
     */
    public static abstract class QuickGuideFragment extends BaseFragment {
        public abstract int getLayoutId();
        public abstract String getSettingKey();

        public QuickGuideFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(getLayoutId(), container, false);

            // Back is consumed on both key down and key up so it does not reach the activity, and
            // the pop happens only on up, once per press.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            try {
                                getFragmentManager().popBackStack();
                            } catch (Exception ignored) {
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            // The root view has to be focusable and focused to receive key events, including back.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            TextView closeView = view.findViewById(R.id.quick_gudie_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getFragmentManager().popBackStack();
                    } catch (Exception ignored) {
                    }
                }
            });
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The guide is marked when its view is created, not when it is closed, so a guide that
            // was shown once is not offered again even if it was never closed by hand.
            Settings settings = Settings.getInstance(getContext());
            settings.getEditor().putInt(getSettingKey(), 1).apply();
        }
    }
}
