/*
 * Shows a sheet of four sliders over a blurred capture of the activity, and the sliders edit the
 * music volume, voice volume, reverb level and sync delay of the RecItem passed under
 * "extra_data". onCreateView builds one row per setting with createToolRow, where the row index
 * picks the icon, the range and the RecItem field. While a slider is dragged, its values go live
 * to the VolumeChangeListener, but the value is stored only on release or a step press, which also
 * raises a flag for that setting. onPause turns each raised flag into one analytics event.
 * hideTools animates the sheet out and pops it from the back stack.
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
import android.widget.FrameLayout;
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
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.view.RangeSeekBar;

public class MyRecordingPlayerToolsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both callbacks carry the row index. onVolumeChanged fires on every slider progress change.
     * onVolumeCommitted fires when a drag ends and on each step button press.
     */
    public interface VolumeChangeListener {
        void onVolumeChanged(int type, int value);

        void onVolumeCommitted(int type, int value);
    }

    /**
     * Set by hideTools once closing has begun, so later calls return early; cleared in
     * onDestroyView so a new view can close again.
     */
    public boolean dismissing;
    /**
     * The activity's voice monitor layout's visibility before the sheet hid it, given back when
     * the sheet's view goes.
     */
    public int voiceMonitorVisibility;
    public ImageView backgroundView;
    public ViewGroup panelView;

    /**
     * Indexed by row: 0 music volume, 1 voice volume, 2 reverb level, 3 sync delay, matching the
     * order rows are added and the setter chosen in onStopTrackingTouch.
     */
    public final int[] toolIcons = new int[]{R.drawable.ic_karaoke_player_tool_musicvol, R.drawable.ic_karaoke_player_tool_voicevol, R.drawable.ic_karaoke_player_tool_reverbvol, R.drawable.ic_karaoke_player_tool_musicdelay};
    /**
     * Inclusive {min, max} per row, used both as the slider range and as the step buttons' bounds;
     * reverb runs 0 to 6 and the others 0 to 100, so pressing plus on reverb at 6 does nothing.
     */
    public final int[][] toolRanges = new int[][]{new int[]{0, 100}, {0, 100}, {0, 6}, {0, 100}};

    public VolumeChangeListener listener;
    public RecItem recItem;

    /**
     * Raised when the matching RecItem value is stored and cleared once onPause has reported it.
     */
    public boolean musicVolChanged;
    public boolean voiceVolChanged;
    public boolean reverbVolChanged;
    public boolean delayChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows take their start values from this item in onCreateView, so the argument must hold a
        // RecItem under "extra_data".
        recItem = (RecItem) getArguments().getSerializable("extra_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karaoke_tools, container, false);
        // Back is consumed on both down and up but hides only on up, so one press closes the sheet
        // once and the activity never sees it; the focus requested below is what lets this view
        // receive the key.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        hideTools();
                    }
                    return true;
                }
                return false;
            }
        });
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        backgroundView = rootView.findViewById(R.id.karaoke_tools_background);
        backgroundView.setOnClickListener(this);
        panelView = rootView.findViewById(R.id.karaoke_tools_panel);
        ViewAnimations.slideInAndFade(panelView, 250);

        ImageButton closeButton = rootView.findViewById(R.id.karaoke_tools_close);
        closeButton.setOnClickListener(this);

        // Rows are added in index order, so each child's position matches the index createToolRow
        // was given.
        ViewGroup rowContainer = rootView.findViewById(R.id.karaoke_tools_continer);
        rowContainer.addView(createToolRow(0, recItem.getMusicVol()));
        rowContainer.addView(createToolRow(1, recItem.getVoiceVol()));
        rowContainer.addView(createToolRow(2, recItem.getReverbLevel()));
        rowContainer.addView(createToolRow(3, recItem.getSyncDelay()));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        dismissing = false;
        // Puts back the visibility saved in onViewCreated; the field defaults to 0, which is
        // View.VISIBLE.
        getActivity().findViewById(R.id.layoutVoiceMonitor).setVisibility(voiceMonitorVisibility);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Each flag sends one event carrying the item's value at pause time, so several changes
        // between pauses are reported once, with the last stored value.
        if (musicVolChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.MUSIC_VOLUME.getEventName());
            event.putParam("Value", Integer.valueOf(recItem.getMusicVol()));
            event.send();
            musicVolChanged = false;
        }

        if (voiceVolChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.VOCAL_VOLUME.getEventName());
            event.putParam("Value", Integer.valueOf(recItem.getVoiceVol()));
            event.send();
            voiceVolChanged = false;
        }

        if (reverbVolChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.REVERB_VOLUME.getEventName());
            event.putParam("Value", Integer.valueOf(recItem.getReverbLevel()));
            event.send();
            reverbVolChanged = false;
        }

        if (delayChanged) {
            AnalyticsTracker.AnalyticsEvent event = AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.MUSIC_DELAY.getEventName());
            event.putParam("Value", Integer.valueOf(recItem.getSyncDelay()));
            event.send();
            delayChanged = false;
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captures the activity's content view from its drawing cache. The plain capture becomes
        // this root's background, and a blurred copy fills backgroundView after being passed to
        // fillColor with black at alpha 153 of 255 (60%). If the capture or the blur is null, the
        // matching step is skipped.
        View capture = getActivity().findViewById(R.id.content);
        capture.setWillNotCacheDrawing(false);
        capture.setDrawingCacheEnabled(true);
        Bitmap shot = capture.getDrawingCache(true);
        if (shot != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), shot);
            view.setBackground(drawable);
            Bitmap blurred = BitmapUtils.blur(getContext(), shot, 10f);
            if (blurred != null) {
                BitmapUtils.fillColor(blurred, Color.argb(153, 0, 0, 0));
                backgroundView.setImageBitmap(blurred);
            }
        }
        // Hidden here; onDestroyView gives it back its visibility.
        View layoutVoiceMonitor = getActivity().findViewById(R.id.layoutVoiceMonitor);
        voiceMonitorVisibility = layoutVoiceMonitor.getVisibility();
        layoutVoiceMonitor.setVisibility(View.GONE);
        ViewAnimations.animateAlpha(backgroundView, 0f, 1f, 250);
    }

    @Override
    public void onClick(View view) {
        // The close button and a tap on the dimmed background both close the sheet.
        switch (view.getId()) {
            case R.id.karaoke_tools_close:
            case R.id.karaoke_tools_background:
                hideTools();
                break;
        }
    }

    public final void hideTools() {
        // Starts the 250 ms exit animations and pops 500 ms later, after they finish.
        if (dismissing) return;
        ViewAnimations.slideOutAndFade(panelView, 250);
        ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0f, 250);
        getView().postDelayed(new Runnable() {
            public void run() {
                // Once paused the state may be saved and the pop would throw, so it waits for
                // onResume.
                if (isResumed()) {
                    getFragmentManager().popBackStackImmediate();
                } else {
                    popPending = true;
                }
            }
        }, 500L);
        dismissing = true;
    }

    public void setListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one slider row: index 0 to 3 selects icon, range and RecItem setter, and currentValue
     * sets the start position. Only row 3 also gets a help button.
     */
    public final View createToolRow(final int index, final int currentValue) {
        final View row = View.inflate(getContext(), R.layout.item_karaoke_tool, null);
        ImageView title = row.findViewById(R.id.title);
        title.setImageResource(toolIcons[index]);
        final RangeSeekBar bar = row.findViewById(R.id.seekbar);
        bar.setRange(toolRanges[index][0], toolRanges[index][1]);
        bar.setValue(currentValue);
        final SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Reads the value through RangeSeekBar.getValue rather than the progress argument,
                // so the listener gets a value in the row's own range.
                int volume = ((RangeSeekBar) seekBar).getValue();
                if (listener != null) {
                    listener.onVolumeChanged(index, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // recItem changes only on release or a step, so values seen while dragging reach
                // the listener as onVolumeChanged but are not stored.
                int volume = ((RangeSeekBar) seekBar).getValue();
                // Stores the value in the field that matches the row and raises its analytics flag
                // before committing to the listener.
                if (index == 0) {
                    recItem.setMusicVol(volume);
                    musicVolChanged = true;
                } else if (index == 1) {
                    recItem.setVoiceVol(volume);
                    voiceVolChanged = true;
                } else if (index == 2) {
                    recItem.setReverbLevel(volume);
                    reverbVolChanged = true;
                } else if (index == 3) {
                    recItem.setSyncDelay(volume);
                    delayChanged = true;
                }
                if (listener != null) {
                    listener.onVolumeCommitted(index, volume);
                }
            }
        };
        bar.setOnSeekBarChangeListener(barListener);
        // Step buttons; each step is stored and committed right away, as the end of a drag is.
        final ImageView decButton = row.findViewById(R.id.dec);
        decButton.setOnTouchListener(new AutoRepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = bar.getValue();
                if (value > toolRanges[index][0]) {
                    bar.setValue(value - 1);
                    decButton.setEnabled(false);
                    barListener.onStopTrackingTouch(bar);
                    decButton.setEnabled(true);
                }
            }
        }));
        final ImageView incButton = row.findViewById(R.id.inc);
        // Mirrors the minus button against the upper bound; for reverb at 5, one press sets and
        // commits 6, and a further press does nothing.
        incButton.setOnTouchListener(new AutoRepeatTouchListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = bar.getValue();
                if (value < toolRanges[index][1]) {
                    bar.setValue(value + 1);

                    incButton.setEnabled(false);
                    barListener.onStopTrackingTouch(bar);
                    incButton.setEnabled(true);
                }
            }
        }));

        if (index == 3) {
            final ImageButton helpButton = row.findViewById(R.id.help_button);
            final FrameLayout helpButtonLayout = row.findViewById(R.id.help_button_layout);

            final DismissCallback dismissCallback = new DismissCallback() {
                @Override
                public void onDestroyed() {
                    ViewAnimations.slideInAndFade(panelView, 250);
                }
            };

            // One help fragment is built per row and reused on every click; its dismiss callback
            // slides the panel back in when it is destroyed.
            final MessageBoxCardViewFragment fragment = MessageBoxCardViewFragment.newInstance(getString(R.string.msg_music_delay_usage), null, true, false);
            fragment.setListener(dismissCallback);
            helpButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel hides at once (duration 0) while the help card replaces the
                    // activity's content container and goes on the back stack, so back returns
                    // here; commitAllowingStateLoss lets the commit go through even after state is
                    // saved.
                    ViewAnimations.slideOutAndFade(panelView, 0);

                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(MyRecordingPlayerToolsFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            });
            helpButtonLayout.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setImageResource(R.drawable.ic_help);
        }

        return row;
    }
}
