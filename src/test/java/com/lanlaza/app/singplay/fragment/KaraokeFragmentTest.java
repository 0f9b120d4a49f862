/*
 * Robolectric tests of the karaoke screen's fragment covering decoding, playback controls, the
 * tools panel, refresh, an early back press, unsupported files, lyrics and the first-open prompts.
 * Tests write WAV or MP3 files into the temp directory and open them with open, which builds
 * KaraokeActivity around a SongItem. open keeps the controller in a field for the other helpers
 * and for tearDown. A song decodes into /sdcard/MKaraoke/<name without extension>, which holds
 * song.sing and a decoding.done marker when finished. Decoding and loading run on other threads,
 * so tests advance the main looper with idle or poll with until while sleeping in real time. Every
 * written file and project folder goes into made and is deleted after the test.
 */
package com.lanlaza.app.singplay.fragment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.singplay.AppTests;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.KaraokeActivity;
import com.lanlaza.app.singplay.activity.LyricsEditorActivity;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.common.manager.QuickGuideManager;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.app.singplay.view.KaraokeSeekBar;
import com.lanlaza.app.singplay.view.RangeSeekBar;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.shadows.ShadowNexSoundMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KaraokeFragmentTest {
    /**
     * Song files are written here, not in the project folders.
     */
    static final File TMP = new File(System.getProperty("java.io.tmpdir"));
    /**
     * Files and project folders to delete after the test, filled by write and mp3.
     */
    final List<File> made = new ArrayList<>();
    /**
     * The activity of the current test; open replaces it, and tearDown destroys it.
     */
    ActivityController<KaraokeActivity> controller;
    Settings settings;

    @Before
    public void setUp() {
        settings = Settings.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Tests that destroy the activity themselves leave nothing to destroy, so pause, stop and
        // destroy run only on a live one.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        for (File file : made) {
            delete(file);
        }
        AppTests.reset();
    }

    @Test
    public void decodesAndPlaysTheSong() throws Exception {
        File song = wav("kf_play", 12);
        KaraokeFragment karaoke = open(song, true);
        // song.sing is the decoded copy; its 44-byte header is followed by 4 bytes per 16-bit
        // stereo frame, so (length - 44) / 4 counts frames.
        File copy = new File(project(song), "song.sing");
        until(() -> new File(project(song), "decoding.done").exists());
        // 12 s at 44.1 kHz becomes 12 s at the project's 48 kHz (one frame may go to the resampler).
        assertEquals(12 * 48000, (copy.length() - 44) / 4, 1);
        KaraokeSeekBar seekBar = karaoke.getView().findViewById(R.id.karaoke_seekbar);
        // The bar's maximum is the duration in ms, 12000 for 12 s; progress above 0 shows the song
        // already playing.
        assertEquals(12000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);

        View play = karaoke.getView().findViewById(R.id.karaoke_play);
        // This click pauses: 300 ms later progress stays the same for another 500 ms, and play is
        // not selected.
        play.performClick();
        idle(300);
        int paused = seekBar.getProgress();
        idle(500);
        assertFalse(play.isSelected());
        assertEquals(paused, seekBar.getProgress());
        // After the pause the engine plays the decoded copy.
        assertFalse(ProjectFileManager.Companion.getInstance(controller.get()).getNeedsDecoding());
        // The second click resumes, and progress moves past the paused point.
        play.performClick();
        idle(500);
        assertTrue(play.isSelected());
        assertTrue(seekBar.getProgress() > paused);

        // Tapping half-way seeks near the middle; the test only bounds the result between 3000 and
        // 9000 ms.
        tap(seekBar, 0.5f);
        int sought = seekBar.getProgress();
        assertTrue(sought > 3000 && sought < 9000);
        idle(200);
        // 200 ms later play has moved on from the sought point by less than a second.
        assertTrue(seekBar.getProgress() >= sought && seekBar.getProgress() < sought + 1000);

        int at = seekBar.getProgress();
        karaoke.getView().findViewById(R.id.karaoke_fw).performClick();
        // Forward adds 5000 ms, capped at 12000, and rewind takes 5000 off that: from 4000 it goes
        // to 9000 and back to 4000, and from 8000 it goes to 12000 and then 7000.
        assertEquals(Math.min(at + 5000, 12000), seekBar.getProgress());
        karaoke.getView().findViewById(R.id.karaoke_rw).performClick();
        assertEquals(Math.min(at + 5000, 12000) - 5000, seekBar.getProgress());

        View voice = karaoke.getView().findViewById(R.id.karaoke_voice);
        // Each click toggles both the button's selection and vocalRemoved on the engine's sound
        // shadow.
        voice.performClick();
        assertTrue(voice.isSelected() && sound().vocalRemoved);
        voice.performClick();
        assertFalse(voice.isSelected() || sound().vocalRemoved);

        // Back finishes the activity after a delay; a finished copy is kept, unlike in
        // backWhileDecodingRemovesTheUnfinishedCopy.
        karaoke.getView().findViewById(R.id.karaoke_back).performClick();
        idle(1000);
        assertTrue(controller.get().isFinishing());
        assertTrue(copy.exists());
    }

    @Test
    public void toolsPanelKeepsTempoAndPitchWithinFourSteps() throws Exception {
        File song = wav("kf_tools", 3);
        KaraokeFragment karaoke = open(song, true);
        until(() -> new File(project(song), "decoding.done").exists());
        karaoke.getView().findViewById(R.id.karaoke_tools).performClick();
        idle(300);
        ViewGroup rows = tools().getView().findViewById(R.id.karaoke_tools_continer);
        // Row 0 is tempo and row 1 is pitch. Six increments stop at 4 steps, which sets speed to
        // 1.26, and one pitch decrement gives -1.
        for (int i = 0; i < 6; i++) {
            tap(rows.getChildAt(0).findViewById(R.id.inc), 0.5f);
        }
        tap(rows.getChildAt(1).findViewById(R.id.dec), 0.5f);
        assertEquals(4, ((RangeSeekBar) rows.getChildAt(0).findViewById(R.id.seekbar)).getValue());
        assertEquals(1.26f, sound().speed, 1e-6);
        assertEquals(-1, sound().pitch);

        // Closing the panel removes it after its 700 ms animation; when reopened it shows the same
        // 4 and -1.
        tools().getView().findViewById(R.id.karaoke_tools_close).performClick();
        idle(700);
        assertNull(tools());
        karaoke.getView().findViewById(R.id.karaoke_tools).performClick();
        idle(300);
        rows = tools().getView().findViewById(R.id.karaoke_tools_continer);
        assertEquals(4, ((RangeSeekBar) rows.getChildAt(0).findViewById(R.id.seekbar)).getValue());
        assertEquals(-1, ((RangeSeekBar) rows.getChildAt(1).findViewById(R.id.seekbar)).getValue());

        // Closed just before the app goes away, the panel is gone on return.
        tools().getView().findViewById(R.id.karaoke_tools_close).performClick();
        // The activity is paused and stopped right after the close, so the close finishes while
        // the app is away, and the panel must not return on resume.
        controller.pause().stop();
        idle(700);
        controller.start().resume();
        idle(300);
        assertNull(tools());
    }

    @Test
    public void refreshDecodesTheSongAgain() throws Exception {
        File song = wav("kf_refresh", 3);
        KaraokeFragment karaoke = open(song, true);
        File done = new File(project(song), "decoding.done");
        File copy = new File(project(song), "song.sing");
        until(done::exists);
        long length = copy.length();

        // Refresh first shows a confirm popup while the copy is still there. Its OK deletes the
        // done marker and decoding runs again, giving a file of the same length.
        karaoke.getView().findViewById(R.id.karaoke_refresh).performClick();
        idle(100);
        assertTrue(copy.exists());
        controller.get().findViewById(R.id.popup_ok).performClick();
        assertFalse(done.exists());
        until(done::exists);
        assertEquals(length, copy.length());
        idle(300);
        // Once the second decode is done, the loading container is hidden again.
        assertNotEquals(View.VISIBLE, karaoke.getView().findViewById(R.id.karaoke_loading_container).getVisibility());
    }

    @Test
    public void backWhileDecodingRemovesTheUnfinishedCopy() throws Exception {
        // A 60 s song is still decoding when back is pressed.
        File song = wav("kf_cut", 60);
        open(song, true);
        // One 750 ms looper step with no real sleep, unlike idle, gives the decoder thread almost
        // no wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        // Back removes the partial copy and the marker at once, and the activity finishes after a
        // delay.
        controller.get().onBackPressed();
        File copy = new File(project(song), "song.sing");
        assertFalse(copy.exists() || new File(project(song), "decoding.done").exists());
        idle(1000);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void songTheEngineCannotOpenIsReportedAndTheScreenCloses() throws Exception {
        // The engine plays stereo songs only.
        open(wav("kf_mono", 1, 1), true);
        // The toast is shown from background work, so the test polls until it appears.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This file is not supported.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        idle(1000);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aSongSharedFromAProviderWithoutTheStoreColumnsClosesTheScreen() throws Exception {
        // Marks the guide as seen, then registers the provider below under the authority
        // files.example and shares the WAV by a Uri with its path. The activity has finished by
        // the end of setup.
        settings.getEditor().putInt("quickguide.karaoke", 1).commit();
        Robolectric.setupContentProvider(FileManagerProvider.class, "files.example");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://files.example" + wav("kf_shared", 1).getPath()));
        controller = Robolectric.buildActivity(KaraokeActivity.class, view).setup();
        assertTrue(controller.get().isFinishing());
    }

    /** Another app's files as a file manager shares them: an id, a name and a path, no tags. */
    public static class FileManagerProvider extends ContentProvider {
        /**
         * Answers every query with a single row built from the Uri: id 1, the last path segment as
         * title and the path as _data, whatever the projection or selection.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {"_id", "title", "_data"});
            row.addRow(new Object[] {1, uri.getLastPathSegment(), uri.getPath()});
            return row;
        }
        public String getType(Uri uri) { return "audio/wav"; }
        /**
         * Writes are not supported: insert returns null and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void lyricsComeFromTheTagUntilEditedThenFromTheLyricTable() throws Exception {
        // Both the file name and the edited lyrics contain single quotes, and the test expects
        // them back unchanged.
        File song = mp3("kf don't stop", "Line one\nLine two");
        KaraokeFragment karaoke = open(song, true);
        // After decoding, the expected frame count is 229 × 1152 × 48000 / 44100 = 287137 with
        // long division, allowed to differ by 1.
        until(() -> new File(project(song), "decoding.done").exists());
        // The 229 audio frames of 1152 samples at 44.1 kHz, at the project's 48 kHz.
        assertEquals(229 * 1152 * 48000L / 44100, (new File(project(song), "song.sing").length() - 44) / 4, 1);
        // Tapping the album art shows the lyrics, loaded off the main thread, so the test polls;
        // the first source is the ID3 tag.
        karaoke.getView().findViewById(R.id.karaoke_albumart).performClick();
        until(() -> text(karaoke, R.id.karaoke_lyrics_content).length() > 0);
        assertEquals("Line one\nLine two", text(karaoke, R.id.karaoke_lyrics_content));

        // Edit starts LyricsEditorActivity filled with the tag's lyrics. Its done item finishes
        // with a result, which receiveResult hands back to the karaoke activity.
        karaoke.getView().findViewById(R.id.karaoke_lyrics_edit).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LyricsEditorActivity.class.getName(), edit.getComponent().getClassName());
        LyricsEditorActivity editor = Robolectric.buildActivity(LyricsEditorActivity.class, edit).setup().get();
        assertEquals("Line one\nLine two", ((TextView) editor.findViewById(R.id.content)).getText().toString());
        ((TextView) editor.findViewById(R.id.content)).setText("Sung 'my' way");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());
        shadowOf(controller.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        until(() -> text(karaoke, R.id.karaoke_lyrics_content).equals("Sung 'my' way"));

        // After a full destroy and reopen, the edited lyrics come back in place of the tag's.
        controller.pause().stop().destroy();
        KaraokeFragment again = open(song, true);
        again.getView().findViewById(R.id.karaoke_albumart).performClick();
        until(() -> text(again, R.id.karaoke_lyrics_content).equals("Sung 'my' way"));
    }

    @Test
    public void songWithoutLyricsShowsTheEmptyView() throws Exception {
        // A WAV has no tag, so the empty view shows, and text gives "" because the content view is
        // absent or empty.
        KaraokeFragment karaoke = open(wav("kf_nolyrics", 2), true);
        karaoke.getView().findViewById(R.id.karaoke_albumart).performClick();
        until(() -> karaoke.getView().findViewById(R.id.karaoke_lyrics_empty) != null
                && karaoke.getView().findViewById(R.id.karaoke_lyrics_empty).getVisibility() == View.VISIBLE);
        assertEquals("", text(karaoke, R.id.karaoke_lyrics_content));
    }

    @Test
    public void firstOpenShowsTheGuideThenStartsAndWarnsOfOtherAudioApps() throws Exception {
        // Without quiet, settings are fresh: the guide shows, and the seek bar stays at its
        // initial maximum of 100 until the guide closes.
        KaraokeFragment karaoke = open(wav("kf_guide", 2), false);
        idle(1500);
        assertTrue(fragment(QuickGuideManager.KaraokeGuide.class) != null);
        KaraokeSeekBar seekBar = karaoke.getView().findViewById(R.id.karaoke_seekbar);
        assertEquals(100, seekBar.getMax());

        // Closing the guide lets the 2 s song load (maximum 2000), stores the guide as seen, and
        // brings up the warning about other audio apps.
        controller.get().findViewById(R.id.quick_gudie_close).performClick();
        idle(500);
        assertEquals(2000, seekBar.getMax());
        assertEquals(1, settings.getIntOrZero("quickguide.karaoke"));
        assertTrue(fragment(MessageBoxCardViewFragment.class) != null);
        // "Don't ask again" removes the warning and stores -1 in close_audio_apps.
        controller.get().findViewById(R.id.button_dont_ask_again).performClick();
        idle(300);
        assertNull(fragment(MessageBoxCardViewFragment.class));
        assertEquals(-1, settings.getInt("close_audio_apps", 0));
    }

    @Test
    public void reviewPromptShowsOnceTheOpensReachTheInterval() throws Exception {
        File song = wav("kf_review", 2);
        // review_count starts at 9; the first open raises it to 10 without a prompt, and the next
        // open shows the prompt.
        settings.getEditor().putInt("quickguide.karaoke", 1).putInt("close_audio_apps", -1).putInt("review_count", 9).commit();
        open(song, false);
        idle(300);
        assertNull(fragment(ReviewFragment.class));
        assertEquals(10, settings.getInt("review_count", 0));
        controller.pause().stop().destroy();

        open(song, false);
        idle(300);
        assertTrue(fragment(ReviewFragment.class) != null);
        // Cancelling the prompt's first step stores -1, the same value open writes in quiet mode.
        controller.get().findViewById(R.id.review_step_like_cancel).performClick();
        idle(700);
        assertNull(fragment(ReviewFragment.class));
        assertEquals(-1, settings.getInt("review_count", 0));
    }

    KaraokeFragment open(File song, boolean quiet) {
        // Quiet marks the guide as seen and sets the audio-app warning and the review prompt to
        // -1, so only the song screen shows.
        if (quiet) {
            settings.getEditor().putInt("quickguide.karaoke", 1).putInt("close_audio_apps", -1).putInt("review_count", -1).commit();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokeActivity.class);
        // The SongItem built from the file's metadata travels in the "extra_data" extra.
        intent.putExtra("extra_data", SongItem.fromMetadata(song));
        controller = Robolectric.buildActivity(KaraokeActivity.class, intent).setup();
        return controller.get().fragment;
    }

    File project(File song) {
        String name = song.getName();
        // The name up to its last dot under /sdcard/MKaraoke: "kf_play.wav" gives
        // /sdcard/MKaraoke/kf_play. The name must contain a dot.
        return new File("/sdcard/MKaraoke", name.substring(0, name.lastIndexOf('.')));
    }

    ShadowNexSoundMedia sound() {
        // Reads the private engine field of the KaraokeEngine singleton, then that object's
        // nexSoundMedia_ field, and returns its Robolectric shadow, which holds speed, pitch and
        // vocalRemoved.
        Object engine = ReflectionHelpers.getField(KaraokeEngine.Companion.getInstance(RuntimeEnvironment.getApplication()), "engine");
        return Shadow.extract(ReflectionHelpers.getField(engine, "nexSoundMedia_"));
    }

    Fragment tools() {
        return fragment(KaraokeToolsFragment.class);
    }

    Fragment fragment(Class<?> type) {
        // Only the activity's top-level fragments are searched; the first one of the given type
        // wins, and null means none.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The text of a view on the screen, "" while it isn't there. */
    static String text(KaraokeFragment karaoke, int id) {
        TextView view = karaoke.getView().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** A finger down and up at the given fraction of the view's width. */
    static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events are at the given fraction of the width and half the height, and the up event
        // comes 50 ms after the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() / 2f, 0));
    }

    /** Lets time pass on the main looper while the decoder and loader threads run. */
    static void idle(long ms) throws InterruptedException {
        // Advances the looper in 10 ms steps with a 1 ms real sleep each: idle(300) is 30 steps,
        // and idle(5) still runs one.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    /** Waits for background work; the song plays on in looper time slower than real time, so a slow decoder still wins. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 4000 polls of 5 ms looper time and 5 ms sleep each. The final assert fails the
        // test if the condition is still false.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    File wav(String name, int seconds) throws IOException {
        // Stereo by default; the engine's mono rejection is tested with the three-argument form.
        return wav(name, seconds, 2);
    }

    /** A 16-bit WAV at 44.1 kHz: a tone on every channel and, in stereo, another in opposite phase. */
    File wav(String name, int seconds, int channels) throws IOException {
        // align is the bytes per frame: 4 in stereo, 2 in mono.
        int frames = 44100 * seconds;
        int align = 2 * channels;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * align).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte PCM header: RIFF size 36 plus data, fmt chunk 16, format 1, channels,
        // rate, byte rate, block align, 16 bits, then the data size. For 12 s of stereo the data
        // size is 529200 × 4 = 2116800 bytes.
        b.put("RIFF".getBytes()).putInt(36 + frames * align).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(44100).putInt(44100 * align).putShort((short) align).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * align);
        for (int i = 0; i < frames; i++) {
            // Peaks add up to at most 14000, inside the 16-bit range, so the short cast does not
            // wrap.
            double voice = 8000 * Math.sin(i * 2 * Math.PI * 440 / 44100);
            double band = 6000 * Math.sin(i * 2 * Math.PI * 110 / 44100);
            b.putShort((short) (voice + band));
            if (channels == 2) {
                b.putShort((short) (voice - band));
            }
        }
        return write(new File(TMP, name + ".wav"), b.array());
    }

    /**
     * Six seconds of silent MPEG-1 layer III frames (128 kbps, 44.1 kHz, stereo) with lyrics in an ID3v2 tag; the first
     * frame is an Info header frame without audio, as encoders write it.
     */
    File mp3(String name, String lyrics) throws Exception {
        // 417 bytes is the length of a 128 kbps, 44.1 kHz frame without padding (144 × 128000 /
        // 44100, truncated); the rest of each frame stays zero.
        byte[] frames = new byte[230 * 417];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xff;
            frames[i + 1] = (byte) 0xfb;
            frames[i + 2] = (byte) 0x90;
        }
        // In a stereo MPEG-1 frame the 32 bytes of side data follow the 4-byte header, so "Info"
        // at offset 36 marks the first frame as header only, leaving 229 audio frames.
        System.arraycopy("Info".getBytes(), 0, frames, 36, 4);
        File raw = write(new File(TMP, name + ".raw.mp3"), frames);
        // mp3agic reads the raw frames, adds an ID3v2.4 tag holding the lyrics and saves the
        // result under the song's name.
        Mp3File mp3 = new Mp3File(raw.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setLyrics(lyrics);
        mp3.setId3v2Tag(tag);
        File song = new File(TMP, name + ".mp3");
        mp3.save(song.getPath());
        // The raw file's name ends in .mp3, so write records only the file itself; the song's
        // project folder is recorded here.
        made.add(song);
        made.add(project(song));
        return song;
    }

    File write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // For a WAV, the project folder is recorded too, so the decoded output is removed after
        // the test.
        made.add(file);
        if (file.getName().endsWith(".wav")) {
            made.add(project(file));
        }
        return file;
    }

    static void delete(File file) {
        // listFiles returns null for plain files and missing paths, so recursion stops there;
        // failed deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
