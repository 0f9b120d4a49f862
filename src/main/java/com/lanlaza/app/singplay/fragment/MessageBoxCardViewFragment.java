/*
 * Shows a modal message card over a captured, optionally blurred snapshot of the current screen
 * and records which button the user pressed. The factory methods pack the message, an optional
 * setting key and two display flags into the argument bundle, and onCreate reads them back.
 * onCreateView builds the card, onViewCreated paints the backdrop and wires the buttons, and
 * dismiss fades everything out and pops the back stack. The result field carries the choice to
 * onDestroyView, which writes 0 or -1 under the setting key when one was given; dismissal can only
 * remove the fragment by popping the back stack.
 */
package com.lanlaza.app.singplay.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;

public class MessageBoxCardViewFragment extends BaseFragment {
    public static final String TAG = MessageBoxCardViewFragment.class.getSimpleName();

    /**
     * Guards dismiss against re-entry while the fade-out runs; it is cleared again in
     * onDestroyView and onViewCreated.
     */
    public boolean dismissing;
    public ViewGroup messagePanel;
    public ViewGroup panelContainer;
    public String message = "";
    /**
     * Button choice: 0 until a button is pressed, 1 for yes, 2 for don't ask again; read in
     * onDestroyView.
     */
    public int result = 0;
    /**
     * Settings key to update on teardown; null leaves settings untouched.
     */
    public String settingKeyName = null;
    public ImageView backgroundImage;
    public Settings settings;
    public boolean simpleOkButton = false;
    public boolean blurBackground = true;

    /**
     * Default form: a two-button card with a blurred backdrop.
     */
    public static MessageBoxCardViewFragment newInstance(String message, String settingKeyName) {
        return createWithArguments(message, settingKeyName, false, true);
    }

    public static MessageBoxCardViewFragment newInstance(String message, String settingKeyName, boolean simpleOkButton, boolean blurBackground) {
        return createWithArguments(message, settingKeyName, simpleOkButton, blurBackground);
    }

    /**
     * Arguments go into a Bundle so they survive the framework recreating the fragment; these keys
     * must match the ones read in onCreate.
     */
    public static MessageBoxCardViewFragment createWithArguments(String message, String settingKeyName, boolean simpleOkButton, boolean blurBackground) {
        MessageBoxCardViewFragment messageBoxCardViewFragment = new MessageBoxCardViewFragment();

        Bundle b = new Bundle();
        b.putString("MESSAGE", message);
        b.putString("SETTING_KEY_NAME", settingKeyName);
        b.putBoolean("SIMPLE_OK_BUTTON", simpleOkButton);
        b.putBoolean("BLUR_BACKGROUND", blurBackground);
        messageBoxCardViewFragment.setArguments(b);

        return messageBoxCardViewFragment;
    }

    /**
     * rootView here is the message panel passed from onViewCreated, so both buttons must be inside
     * it. Each button stores its result code before dismissing, and the panel then flips in over
     * 500 ms.
     */
    public final void setupButtons(View rootView) {
        Button yesButton = rootView.findViewById(R.id.button_yes);
        Button dontAskAgainButton = rootView.findViewById(R.id.button_dont_ask_again);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = 1;
                dismiss();
            }
        });
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = 2;
                dismiss();
            }
        });

        ViewAnimations.flipInDefault(rootView, 500);
    }

    /**
     * Dismiss the fragment with an animation.
     */
    public void dismiss() {
        // A second tap or back press during the fade would otherwise start another animation and
        // queue a second back-stack pop.
        if ( dismissing )
            return;

        ViewAnimations.fadeOut(panelContainer, 250);
        ViewAnimations.animateAlpha(backgroundImage, backgroundImage.getAlpha(), 0.0f, 250);

        // The pop is posted to the background view's queue, so it runs after the current event
        // finishes rather than inside the click handler; it does not wait for the 250 ms fades.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                // With an empty back stack nothing is popped and the fragment stays attached.
                if ( getFragmentManager().getBackStackEntryCount() > 0 ) {
                    Log.d(TAG, "popback stack size : " + getFragmentManager().getBackStackEntryCount());
                    getFragmentManager().popBackStackImmediate();
                }
            }
        });

        dismissing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be built through the
        // factory methods.
        this.message = getArguments().getString("MESSAGE");
        this.settingKeyName = getArguments().getString("SETTING_KEY_NAME");
        this.simpleOkButton = getArguments().getBoolean("SIMPLE_OK_BUTTON");
        this.blurBackground = getArguments().getBoolean("BLUR_BACKGROUND");
        this.settings = Settings.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_box_cardview, container, false);

        // The back key dismisses with the animation instead of the default pop; key events only
        // reach this listener because the root is made focusable and given focus below.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MessageBoxCardViewFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        backgroundImage = rootView.findViewById(R.id.message_dialog_background);
        panelContainer = rootView.findViewById(R.id.message_panel_container);
        messagePanel = rootView.findViewById(R.id.message_panel);


        // OK-only mode hides the second button, sets the remaining button's text to 17 dp and
        // drops the button row's minimum height to zero.
        if (this.simpleOkButton) {
            rootView.findViewById(R.id.button_dont_ask_again).setVisibility(View.GONE);

            Button okButton = rootView.findViewById(R.id.button_yes);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            rootView.findViewById(R.id.layout_msg_button_container).setMinimumHeight(0);
        }

        TextView messageTextView = rootView.findViewById(R.id.textview_message_contents);
        messageTextView.setText(message);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Without a key the choice is not saved. Closing without a button (result 0) stores 0,
        // don't ask again stores -1, and yes leaves the stored value unchanged.
        if ( this.settingKeyName != null ) {
            if ( result == 0 ) {
                settings.putInt(this.settingKeyName, 0);
                settings.commit();
            } else if ( result == 2 ) {
                // Never ask again
                settings.putInt(this.settingKeyName, -1);
                settings.commit();
            }
        }
        // Reset so that a recreated view can be dismissed again.
        dismissing = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Capture current screen to bitmap, we're gonna blur that
        View decorView = getActivity().findViewById(android.R.id.content);
        // Enabling the drawing cache lets getDrawingCache return a bitmap of the activity content
        // as it is currently drawn; if it returns null, the backdrop stays empty.
        decorView.setWillNotCacheDrawing(false);
        decorView.setDrawingCacheEnabled(true);
        Bitmap bitmap = decorView.getDrawingCache(true);
        if(bitmap != null) {
            if ( this.blurBackground ) {
                // Blur with radius 10, then fill with black at alpha 153 (60% of 255) to darken
                // the blurred image.
                bitmap = BitmapUtils.blur(getContext(), bitmap, 10);
                if(bitmap != null) {
                    BitmapUtils.fillColor(bitmap, Color.argb(153, 0, 0, 0));
                    backgroundImage.setImageBitmap(bitmap);
                }
            } else {
                backgroundImage.setImageBitmap(bitmap);
            }
            // Fade the backdrop in from fully transparent over 250 ms.
            ViewAnimations.animateAlpha(backgroundImage, 0, 1, 250);
        }
        // The buttons are inside the message panel, so the panel is the root handed to
        // setupButtons.
        setupButtons(messagePanel);

        dismissing = false;
    }
}
