/*
 * Shows a text field over a blurred, darkened capture of the activity's content and opens the soft
 * keyboard for it. The fragment closes through dismiss, which animates out and pops the fragment
 * from the back stack after a delay; back, Enter and closing the keyboard all lead there. Closing
 * the keyboard is detected from layout changes: the keyboard result sets showPending, the next
 * layout change turns that into hidePending, and the one after hides the keyboard and dismisses.
 * The initial text and a TextWatcher can be set before or after the view exists and are applied to
 * the field either way.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlaza.app.singplay.R;
import app.util.Logger;
import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;

public class InputMethodFragment extends BaseFragment {
    public static final String TAG = InputMethodFragment.class.getSimpleName();

    public InputMethodManager  inputMethodManager;
    public ImageView backgroundView;
    public EditText contentView;
    /**
     * Guards dismiss against running twice; it is reset when the view is created and when it is
     * destroyed.
     */
    public boolean dismissing;
    public boolean showPending;
    public boolean hidePending;
    public String  initialText;
    public TextWatcher textWatcher;

    public final void dismiss() {
        // Without this guard, a second call such as back followed by Enter would start a second
        // exit animation and schedule a second pop.
        if (dismissing) {
            return;
        }
        ViewAnimations.slideOutAndFade(contentView, 250);
        ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0.0f, 250);
        // The pop runs 500 ms later, after the 250 ms animations have finished, so the fade-out
        // stays visible.
        backgroundView.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // By the time the delayed pop runs, the fragment may already be detached, or
                    // paused with its state saved, when the pop waits for onResume.
                    if (!isResumed()) {
                        popPending = true;
                    } else if (getActivity() != null && getFragmentManager() != null) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        dismissing = true;
    }

    public final void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        hidePending = false;
    }

    public final void showKeyboard() {
        // The receiver runs once the input method reports back, whatever the result code, and
        // marks that the keyboard was requested.
        inputMethodManager.showSoftInput(contentView, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                showPending = true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here and used by showKeyboard and hideKeyboard.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_method, container, false);

        view.setOnKeyListener(new View.OnKeyListener() {
            private boolean backPressed;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug(TAG, "onKey keyCode: " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    int action = event.getAction();
                    // Both a down and an up are required, so an up whose down went to another
                    // view, such as the press that opened this fragment, does not dismiss it.
                    if (action == KeyEvent.ACTION_DOWN) {
                        backPressed = true;
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (backPressed) {
                            backPressed = false;
                            dismiss();
                        }
                    }
                    return true;
                } else {
                    // Any other key cancels a pending back press.
                    backPressed = false;
                }
                return false;
            }
        });

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.debug(TAG, "[onLayoutChanged] " + left + ", " + top + ", " + right + ", " + bottom + " (" + oldLeft + ", " + oldTop + ", " + oldRight + ", " + oldBottom + ")");
                // Zero old right and bottom edges mean this is the first layout, which is skipped.
                if (oldRight != 0 && oldBottom != 0) {
                    // The layout change after the keyboard was shown arms hiding; the next one means it was closed.
                    if (showPending) {
                        hidePending = true;
                        showPending = false;
                        return;
                    }

                    if(hidePending) {
                        hideKeyboard();
                        dismiss();
                    }
                }
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        backgroundView = view.findViewById(R.id.input_method_background);

        contentView = view.findViewById(R.id.input_method_content);
        if (textWatcher != null) {
            contentView.addTextChangedListener(textWatcher);
        }
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter closes the field instead of inserting a new line.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // initialText is null when setInitialText was never called, and setText then shows an
        // empty field.
        contentView.setText(initialText);
        contentView.requestFocus();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Captures the activity's content view from its drawing cache to use as the backdrop.
        View p = getActivity().findViewById(android.R.id.content);
        p.setWillNotCacheDrawing(false);
        p.setDrawingCacheEnabled(true);
        Bitmap bitmap = p.getDrawingCache(true);
        // If no capture is available, the background stays unset and is not faded in.
        if (bitmap != null) {
            // Blurred with radius 10, then overlaid with black at alpha 172 of 255, about 67%
            // opacity.
            bitmap = BitmapUtils.blur(getContext(), bitmap, 10.0f);
            if (bitmap != null) {
                BitmapUtils.fillColor(bitmap, Color.argb(172, 0, 0, 0));
                backgroundView.setImageBitmap(bitmap);
            }
            ViewAnimations.animateAlpha(backgroundView, 0.0f, 1.0f, 250);
        }

        // The flags start cleared for each new view, because a retained instance keeps values from
        // earlier views.
        showPending = false;
        hidePending = false;
        dismissing = false;

        ViewAnimations.slideInAndFade(contentView, 250);
        showKeyboard();
    }

    @Override
    public void onDestroyView() {
        dismissing = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // A pop that waited for this leaves the keyboard hidden.
        boolean popping = popPending;
        // The base onResume clears popPending and pops, so the flag's value is saved before that
        // call.
        super.onResume();
        if (popping) return;
        // Focus is requested again and the keyboard reopened, since the keyboard may have closed
        // while the fragment was paused.
        contentView.requestFocus();
        showKeyboard();
    }

    public void setInitialText(String text) {
        initialText = text;
        if (contentView != null) {
            contentView.setText(initialText);
        }
    }

    /**
     * Adds the watcher to the field at once if the field exists; otherwise onCreateView adds it.
     */
    public void setTextWatcher(TextWatcher watcher) {
        textWatcher = watcher;
        if (textWatcher != null && contentView != null) {
            contentView.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Leaves only onTextChanged for subclasses to implement.
     */
    public static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
