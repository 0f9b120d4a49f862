/*
 * Drives the karaoke screen through whole recording sessions under Robolectric, borrowing a
 * KaraokeFragmentTest instance for the activity controller, the settings and the file helpers.
 * Each test opens a decoded song with a synthetic microphone tone and presses the rec button to
 * raise the record overlay. It then gets past the countdown and stops, cancels or leaves the take,
 * checking the files in the project folder, the activities started and the take counter in
 * settings. Two clocks are in play: idle advances the main looper in fake time, while the
 * countdown needs real time, so some waits use until or Thread.sleep.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.LocalInterstitialAdActivity;
import com.lanlaza.app.singplay.activity.MyRecordingPlayerActivity;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.view.KaraokeSeekBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import stubs.shadows.Microphone;

import static com.lanlaza.app.singplay.fragment.KaraokeFragmentTest.idle;
import static com.lanlaza.app.singplay.fragment.KaraokeFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Takes over the song on the karaoke screen: the record overlay, the take, the save prompt and the player. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeRecordTest {
    /**
     * One fixture object supplies the controller, the shared preferences and the helpers; its
     * setUp and tearDown run inside this class's own.
     */
    final KaraokeFragmentTest screen = new KaraokeFragmentTest();
    File song;
    KaraokeFragment karaoke;

    @Before
    public void setUp() throws Exception {
        screen.setUp();
        // The song file comes from the fixture's wav helper; screen.project(song) is its project
        // folder, where decoding markers, takes and info files land.
        song = screen.wav("kr_take", 12);
        // A 330 Hz tone sung into the microphone, at another rate than the engine's.
        mic();
        // The fragment returned here is the one that view(), seekBar() and the clicks search.
        karaoke = screen.open(song, true);
        // Every test begins only once the decoding.done marker is in the project folder.
        until(() -> new File(screen.project(song), "decoding.done").exists());
    }

    @After
    public void tearDown() {
        // Puts the microphone back to silence so the tone does not carry into later tests.
        Microphone.useSilence();
        screen.tearDown();
    }

    @Test
    public void recordsATakeAndSavesItThenOpensThePlayer() throws Exception {
        // The stored 17 comes back as delayMS 170 in take_info.json, so each unit is ten
        // milliseconds.
        screen.settings.getEditor().putInt("sync_delay_v3", 17).commit();
        // The take starts at 2000 ms; startPosMS and the position after the player returns are
        // both checked against it.
        seekBar().setProgress(2000);
        // After this press the saved take must carry removeVocal true.
        karaoke.getView().findViewById(R.id.karaoke_voice).performClick();
        rec();
        idle(300);
        View overlay = record().getView();
        // Without ads the overlay's panel is visible at once, unlike the ad test below, where it
        // stays GONE until the ad returns.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.karaoke_record_container).getVisibility());
        overlay.findViewById(R.id.karaoke_record_ok).performClick();
        // The countdown's timer runs in real time.
        until(() -> record() == null);
        // A selected rec button marks a running take.
        assertTrue(view(R.id.karaoke_rec).isSelected());
        idle(4000);
        // The saved voice length is checked against how far the seek bar moved, not against the
        // 4000 ms idled.
        int stoppedAt = seekBar().getProgress();
        rec();
        idle(300);
        // Stopping the take raises the save prompt, whose OK button is looked up in the activity
        // rather than the fragment.
        screen.controller.get().findViewById(R.id.popup_ok).performClick();
        // The player covers the karaoke screen before the popup's pop runs.
        screen.controller.pause().stop();
        // Gives other threads real time before the looper runs again and the files are read.
        Thread.sleep(100);
        idle(300);

        // Take folders are named by eight digits, an underscore and a dash-separated time; exactly
        // one must exist and the temporary tempTake folder must be gone.
        File[] takes = screen.project(song).listFiles((dir, name) -> name.matches("\\d{8}_\\d\\d-\\d\\d-\\d\\d"));
        assertEquals(1, takes.length);
        assertFalse(new File(screen.project(song), "tempTake").exists());
        assertTrue(new File(screen.project(song), "project_info.json").exists());
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(takes[0], "take_info.json").toPath())));
        assertEquals(2000, info.getInt("startPosMS"));
        assertEquals(170, info.getInt("delayMS"));
        assertTrue(info.getBoolean("removeVocal"));
        assertEquals(0, info.getInt("pitch"));
        // The voice is a 16-bit WAV as long as the take that carries the microphone's tone.
        ByteBuffer voice = ByteBuffer.wrap(Files.readAllBytes(new File(takes[0], "voice.sing").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(voice.array(), 0, 4));
        // Canonical 44-byte WAV header: sample rate at byte 24 and channel count at byte 22;
        // frames is samples per channel after the header.
        int rate = voice.getInt(24);
        int channels = voice.getShort(22);
        int frames = (voice.capacity() - 44) / (2 * channels);
        int crossings = 0;
        // Counts sign changes of the first channel between consecutive frames.
        for (int i = 1; i < frames; i++) {
            if ((voice.getShort(44 + 2 * channels * (i - 1)) < 0) != (voice.getShort(44 + 2 * channels * i) < 0)) {
                crossings++;
            }
        }
        // A 330 Hz sine changes sign twice per cycle, so crossings * rate / frames, the crossings
        // per second, must be 660 within 20.
        assertEquals(660, crossings * rate / (double) frames, 20);
        // The voice lasts as long as the seek bar moved: stopping at 6000 gives (6000 - 2000) /
        // 1000 = 4 s, to be matched by frames / rate within 0.2 s.
        assertEquals((stoppedAt - 2000) / 1000.0, frames / (double) rate, 0.2);

        // The save starts the recording player for a result, flagged as coming from karaoke, with
        // a RecItem whose path lies inside the new take folder.
        Intent player = shadowOf(screen.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MyRecordingPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("extra_from_karaoke", false));
        assertTrue(((RecItem) player.getSerializableExtra("extra_data")).getPath().startsWith(takes[0].getPath()));

        // 4 is the code the player sets after deleting its take, as MyRecordingsTest asserts; on
        // it the screen goes back to the take's start, 2000 within 100 ms, with no prompt left.
        shadowOf(screen.controller.get()).receiveResult(player, 4, null);
        screen.controller.start().resume();
        idle(100);
        assertEquals(2000, seekBar().getProgress(), 100);
        assertNull(screen.controller.get().findViewById(R.id.popup_ok));
    }

    @Test
    public void cancelWritesNothingAndRewindsAndAnEarlyStopIsIgnored() throws Exception {
        // The take starts at 1000 ms, the position that cancel must return to.
        seekBar().setProgress(1000);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // With a headset on the countdown starts by itself.
        audio.setWiredHeadsetOn(true);
        rec();
        idle(300);
        until(() -> record() == null);
        // Once the countdown has closed the overlay, the take counter in settings reads 1.
        assertEquals(1, screen.settings.getIntOrZero("singplay_recording"));
        // A second press only 500 ms into the take leaves it running: the rec button is still
        // selected afterwards.
        rec();
        idle(500);
        assertTrue(view(R.id.karaoke_rec).isSelected());
        idle(3000);
        // Back during the take ends it with the save prompt, as the rec button does.
        screen.controller.get().onBackPressed();
        idle(300);
        // The activity stays open; back only ends the take.
        assertFalse(screen.controller.get().isFinishing());
        screen.controller.get().findViewById(R.id.popup_cancel).performClick();
        idle(300);
        // Cancel rewinds the seek bar to the start position and leaves no take folder.
        assertEquals(1000, seekBar().getProgress(), 100);
        assertEquals(0, screen.project(song).list((dir, name) -> name.matches("\\d{8}_.*")).length);
    }

    @Test
    public void withAdsTheHouseAdShowsBeforeThePanelAndTheCountRestarts() throws Exception {
        // With ads on and the counter at 4, this press is the one that shows the house ad.
        screen.settings.getEditor().putBoolean("show_ads", true).putInt("singplay_recording", 4).commit();
        rec();
        idle(300);
        View overlay = record().getView();
        // The overlay is up, but its panel stays hidden while the ad activity runs.
        assertEquals(View.GONE, overlay.findViewById(R.id.karaoke_record_container).getVisibility());
        ShadowActivity.IntentForResult ad = shadowOf(screen.controller.get()).getNextStartedActivityForResult();
        assertEquals(LocalInterstitialAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        // Showing the ad resets the counter to 0.
        assertEquals(0, screen.settings.getIntOrZero("singplay_recording"));
        // Only the ad's result, here code 0, reveals the panel.
        shadowOf(screen.controller.get()).receiveResult(ad.intent, 0, null);
        idle(300);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.karaoke_record_container).getVisibility());
        overlay.findViewById(R.id.karaoke_record_ok).performClick();
        // The take after an ad is not counted.
        assertEquals(0, screen.settings.getIntOrZero("singplay_recording"));
    }

    @Test
    public void aCountdownEndingWhileTheAppIsAwayClosesTheOverlayOnReturnAndTheTakeStarts() throws Exception {
        rec();
        idle(300);
        // OK starts the countdown, and the activity is then paused and stopped at once.
        record().getView().findViewById(R.id.karaoke_record_ok).performClick();
        screen.controller.pause().stop();
        // The countdown's timer runs in real time and ends while the app is away.
        Thread.sleep(3500);
        // Fake looper time after the real wait delivers what the timer posted while the app was
        // stopped.
        idle(700);
        screen.controller.start().resume();
        idle(300);
        assertNull(record());
        assertTrue(view(R.id.karaoke_rec).isSelected());
    }

    @Test
    public void backWhileTheAdLoadsClosesTheOverlayAndNoAdFollows() throws Exception {
        screen.settings.getEditor().putBoolean("show_ads", true).putInt("singplay_recording", 4).commit();
        rec();
        // The overlay is up and laid out, its ad not answered yet.
        screen.controller.get().getSupportFragmentManager().executePendingTransactions();
        View overlay = record().getView();
        // Gives the overlay a size so that it takes the key event as a laid-out view would.
        overlay.layout(0, 0, 100, 100);
        // Back goes to the overlay's own view as a key-up event, not through the activity's
        // onBackPressed.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(700);
        assertNull(record());
        // Drains every started activity; none may be the ad, and an intent without a component
        // compares as an empty name.
        for (Intent started; (started = shadowOf(screen.controller.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(LocalInterstitialAdActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
        // With no ad shown, the counter keeps its 4.
        assertEquals(4, screen.settings.getIntOrZero("singplay_recording"));
    }

    void rec() {
        view(R.id.karaoke_rec).performClick();
    }

    View view(int id) {
        return karaoke.getView().findViewById(id);
    }

    KaraokeSeekBar seekBar() {
        return (KaraokeSeekBar) view(R.id.karaoke_seekbar);
    }

    /**
     * Null when no record overlay fragment is attached, which is what the until loops wait for.
     */
    Fragment record() {
        return screen.fragment(KaraokeRecordFragment.class);
    }

    /**
     * Writes a ten-second mono 16-bit WAV at 48000 Hz holding a 330 Hz tone of amplitude 9000,
     * makes it the microphone's input and returns the file.
     */
    File mic() throws IOException {
        int frames = 48000 * 10;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data bytes; PCM format 1, one channel, byte rate 48000 * 2 =
        // 96000 and block align 2.
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // Sample i is 9000 * sin(2π * 330 * i / 48000), so one cycle spans about 145 samples.
            b.putShort((short) (9000 * Math.sin(i * 2 * Math.PI * 330 / 48000)));
        }
        File file = screen.write(new File(KaraokeFragmentTest.TMP, "kr_mic.wav"), b.array());
        Microphone.useWav(file);
        return file;
    }
}
