/*
 * Shows a three-panel review prompt over a blurred snapshot of the activity, leads the user from a
 * like question to a store rating step, and records the outcome when the view is torn down.
 * onViewCreated captures and darkens the background, then bindLikeStep fades in the first panel.
 * Its OK button flips to bindEvaluateStep, and every cancel or OK path sets result and calls
 * dismiss. dismiss fades everything out and pops the back stack, after which onDestroyView writes
 * review_count from result. The dismissed flag blocks a second dismiss while the exit animation
 * runs.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;

/**
 * 앱 평가를 요청하는 화면입니다.
 */
public class ReviewFragment extends BaseFragment {

    /**
     * Outcome codes stored in result; onDestroyView maps RESULT_ON_STORE and RESULT_FEEDBACK to
     * review_count -1, and RESULT_CANCEL to 0.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_ON_STORE = 1;
    public static final int RESULT_FEEDBACK = 2;

    public ImageView backgroundView;
    public ViewGroup panelContainer;
    public ViewGroup likePanel;
    public ViewGroup evaluatePanel;
    public ViewGroup feedbackPanel;
    /**
     * Set once dismiss has started the exit animation, so repeated back presses or clicks do not
     * queue another popBackStack; cleared again in onViewCreated and onDestroyView.
     */
    public boolean dismissed;
    /**
     * Starts as RESULT_CANCEL, so leaving by the back key, which never assigns it, is recorded the
     * same as the evaluate step's cancel button.
     */
    public int result = RESULT_CANCEL;

    public Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = Settings.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review, container, false);
        // Back is consumed here and routed through dismiss, so the exit animation plays instead of
        // an immediate pop; this only works while the root view holds focus, hence the two calls
        // below.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        v.setFocusableInTouchMode(true);
        v.requestFocus();

        backgroundView = v.findViewById(R.id.review_background);

        panelContainer = v.findViewById(R.id.review_panel_container);

        likePanel = v.findViewById(R.id.review_panel_like);
        // All three panels start hidden, and each becomes visible only through the fade or flip
        // animation in its bind method.
        likePanel.setVisibility(View.GONE);
        evaluatePanel = v.findViewById(R.id.review_panel_evaluate);
        evaluatePanel.setVisibility(View.GONE);
        feedbackPanel = v.findViewById(R.id.review_panel_feedback);
        feedbackPanel.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Writes review_count and commits for each of the three result codes; any other value of
        // result leaves the setting untouched.
        if (result == RESULT_ON_STORE) {
            settings.putInt("review_count", -1);
            settings.commit();
        } else if (result == RESULT_CANCEL) {
            settings.putInt("review_count", 0);
            settings.commit();
        } else if (result == RESULT_FEEDBACK) {
            settings.putInt("review_count", -1);
            settings.commit();
        }
        dismissed = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Takes the activity's drawing cache as a bitmap of what is currently on screen; if none
        // is returned, the background view stays empty and is not faded in.
        View activityContent = getActivity().findViewById(android.R.id.content);
        activityContent.setWillNotCacheDrawing(false);
        activityContent.setDrawingCacheEnabled(true);
        Bitmap bitmap = activityContent.getDrawingCache(true);
        if (bitmap != null) {
            Bitmap scaledBitmap = BitmapUtils.blur(getContext(), bitmap, 10f);
            if (scaledBitmap != null) {
                // Overlays black at alpha 153 of 255, about 60 percent, to darken the blurred
                // snapshot before it is shown.
                BitmapUtils.fillColor(scaledBitmap, Color.argb(153, 0, 0, 0));
                backgroundView.setImageBitmap(scaledBitmap);
            }
            ViewAnimations.animateAlpha(backgroundView, 0.0f, 1.0f, 250);
        }

        bindLikeStep(likePanel);

        dismissed = false;
    }

    public void dismiss() {
        if (dismissed)
            return;

        ViewAnimations.fadeOut(panelContainer, 250);
        ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0.0f, 250);
        // The pop waits 500 ms, longer than both 250 ms fades, so the fragment leaves only after
        // they have finished.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().popBackStack();
            }
        }, 500);

        dismissed = true;
    }

    public final void bindLikeStep(final View likeStep) {

        Button ok = likeStep.findViewById(R.id.review_step_like_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like panel flips out while bindEvaluateStep flips the evaluate panel in,
                // both over 500 ms.
                ViewAnimations.flipOutDefault(likeStep, 500);
                bindEvaluateStep(evaluatePanel);
            }
        });

        Button cancel = likeStep.findViewById(R.id.review_step_like_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the like question is recorded as RESULT_FEEDBACK, which onDestroyView
                // stores the same way as a store visit.
                result = RESULT_FEEDBACK;
                dismiss();
            }
        });

        ViewAnimations.fadeIn(likeStep, 250);
    }

    public final void bindEvaluateStep(View evaluateStep) {

        Button ok = evaluateStep.findViewById(R.id.review_step_evaluate_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = RESULT_ON_STORE;
                // If no app handles the market scheme, startActivity throws, and the same details
                // page is opened as a web address instead; an exception from that second call is
                // not caught.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanlaza.app.singplay")));
                } catch ( Exception e ) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lanlaza.app.singplay")));
                }
                dismiss();
            }
        });

        Button cancel = evaluateStep.findViewById(R.id.review_step_evaluate_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = RESULT_CANCEL;
                dismiss();
            }
        });

        ViewAnimations.flipInDefault(evaluateStep, 500);
    }
}
