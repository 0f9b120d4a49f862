/*
 * Shows a blurred overlay panel with two stepper rows, tempo (key 0) and pitch (key 1), each bound
 * to a RangeSeekBar limited to -4..+4. Starting values come from the fragment arguments. Each bar
 * change the seek listener reports is stored in the matching field and passed at once to the
 * OnValueChangedListener. Only the end of a touch drag marks a control as changed, and onPause
 * then sends one analytics event for each marked control with its last value. While shown, the
 * panel hides the activity's voice monitor layout, and back, the backdrop or the close button
 * slide the panel out and pop it after 500 ms.
 */
package com.lanlaza.app.singplay.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.util.AutoRepeatTouchListener;
import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.view.RangeSeekBar;

public class KaraokeToolsFragment extends BaseFragment implements View.OnClickListener {

    public interface OnValueChangedListener {
        void onValueChanged(int key, int value);
    }

    /**
     * Set when close begins, so repeated close calls are ignored until onDestroyView clears it.
     */
    private boolean closing;
    /**
     * The activity's voice monitor layout's visibility before the panel hid it, given back when
     * the panel's view goes.
     */
    private int voiceMonitorVisibility;

    private ViewGroup panel;
    private ImageView backgroundView;

    private OnValueChangedListener listener;

    /**
     * Set at the end of a touch drag and cleared once onPause sends its event. Steps made only
     * with the minus and plus buttons do not set it.
     */
    private boolean tempoChanged;
    private boolean pitchChanged;
    /**
     * The current offsets, kept in step with the bars from the change listener so that onPause
     * reports the latest value.
     */
    private int tempo;
    private int pitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karaoke_tools, container, false);
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                boolean handled = false;
                switch (keycode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            close();
                        }
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        backgroundView = view.findViewById(R.id.karaoke_tools_background);
        // Tapping the blurred backdrop around the panel closes it, just as the close button does.
        backgroundView.setOnClickListener(this);

        panel = view.findViewById(R.id.karaoke_tools_panel);
        ViewAnimations.slideInAndFade(panel, 250);

        ImageButton closeButton = view.findViewById(R.id.karaoke_tools_close);
        closeButton.setOnClickListener(this);

        tempo = 0;
        pitch = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            tempo = arguments.getInt("extra_tempo", 0);
            pitch = arguments.getInt("extra_pitch", 0);
            arguments.getBoolean("extra_voice_monitor", false);
        }

        ViewGroup rowContainer = view.findViewById(R.id.karaoke_tools_continer);
        // Keys 0 and 1 are also the keys the listener receives, and they pick the tempo or pitch
        // icon and field.
        rowContainer.addView(createControlRow(0, tempo));
        rowContainer.addView(createControlRow(1, pitch));

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.karaoke_tools_background:
            case R.id.karaoke_tools_close: {
                close();
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        closing = false;
        // Restores the visibility that onViewCreated saved, such as VISIBLE, so the layout does
        // not stay hidden after the panel goes.
        getActivity().findViewById(R.id.layoutVoiceMonitor).setVisibility(voiceMonitorVisibility);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Sends one event per control per pause, carrying the final value rather than each step.
        // The flags are then cleared, so a later pause without drags sends nothing.
        if (pitchChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.PITCH_CONTROL.getEventName());
            event.putParam("Value", Integer.valueOf(this.pitch));
            event.send();
            pitchChanged = false;
        }
        if (tempoChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.TEMPO_CONTROL.getEventName());
            event.putParam("Value", Integer.valueOf(this.tempo));
            event.send();
            tempoChanged = false;
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View contentView = getActivity().findViewById(R.id.content);
        contentView.setWillNotCacheDrawing(false);
        contentView.setDrawingCacheEnabled(true);

        Bitmap bitmap = contentView.getDrawingCache(true);
        if (bitmap != null) {
            // The sharp snapshot becomes this view's background, and the blurred copy, darkened by
            // black at alpha 0x99, fades in on top of it.
            view.setBackground(new BitmapDrawable(getResources(), bitmap));

            bitmap = BitmapUtils.blur(getContext(), bitmap, 10.0f);
            if (bitmap != null) {
                BitmapUtils.fillColor(bitmap, Color.argb(0x99, 0x00, 0x00, 0x00));
                backgroundView.setImageBitmap(bitmap);
            }
        }

        View voiceMonitor = getActivity().findViewById(R.id.layoutVoiceMonitor);
        // Saved before hiding, so that onDestroyView can restore it.
        voiceMonitorVisibility = voiceMonitor.getVisibility();
        voiceMonitor.setVisibility(View.GONE);

        ViewAnimations.animateAlpha(backgroundView, 0.0f, 1.0f, 250);
    }

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private View createControlRow(final int key, int value) {
        View row = View.inflate(getContext(), R.layout.item_karaoke_tool, null);

        ImageView title = row.findViewById(R.id.title);
        title.setImageResource(key == 0 ? R.drawable.ic_karaoke_tool_tempo : R.drawable.ic_karaoke_tool_pitch);

        final RangeSeekBar seekbar = row.findViewById(R.id.seekbar);
        // The start value is set before the change listener is attached, so the listener never
        // gets a callback for it.
        seekbar.setRange(-4, +4);
        seekbar.setValue(value);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the bar's ranged value rather than its raw progress, so the field and the
                // listener both get a value in -4..+4.
                int value = ((RangeSeekBar) seekBar).getValue();
                if (key == 0) {
                    tempo = value;
                } else {
                    pitch = value;
                }
                if (listener != null) {
                    listener.onValueChanged(key, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (key == 0) {
                    tempoChanged = true;
                } else {
                    pitchChanged = true;
                }
            }
        });

        ImageView decrease = row.findViewById(R.id.dec);
        decrease.setOnTouchListener(new AutoRepeatTouchListener(400, 100, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = seekbar.getValue();
                // Stops at -4, the bar's lower bound, so holding the button cannot step past the
                // range.
                if (progress > -4) {
                    seekbar.setValue(--progress);
                }
            }
        }));
        ImageView increase = row.findViewById(R.id.inc);
        increase.setOnTouchListener(new AutoRepeatTouchListener(400, 100, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = seekbar.getValue();
                // Stops at +4, matching the bar's upper bound.
                if (progress < +4) {
                    seekbar.setValue(++progress);
                }
            }
        }));

        return row;
    }

    private void close() {
        if (closing) {
            return;
        }
        // The slide and the fade take 250 ms, and the pop runs 500 ms later, posted on the
        // backdrop view.
        ViewAnimations.slideOutAndFade(panel, 250);
        ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0.0f, 250);
        backgroundView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Once paused the state may be saved and the pop would throw, so it waits for
                // onResume.
                if (isResumed()) {
                    getFragmentManager().popBackStackImmediate();
                } else {
                    popPending = true;
                }
            }
        }, 500);
        // Set right after posting, and the runnable runs only later, so any close call made
        // meanwhile returns early.
        closing = true;
    }
}
