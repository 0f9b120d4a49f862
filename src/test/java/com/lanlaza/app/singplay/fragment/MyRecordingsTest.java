/*
 * Builds two recording projects on device storage before each test and deletes both afterwards:
 * one in the JSON layout at 48 kHz, and one in the legacy layout of raw 44.1 kHz PCM with binary
 * info files. The tests drive the main screen's recordings list and the recording player with its
 * tools, voice effect, memo and delete actions. They also cover ProjectFileManager's take checks
 * and conversion, the legacy settings reader and two image views. Background work is awaited with
 * waitFor, which alternates fake looper time with short real sleeps; helpers at the end write WAV
 * files, read their rate back and search view trees.
 */
package com.lanlaza.app.singplay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lanlaza.app.singplay.AppTests;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.activity.MemoEditorActivity;
import com.lanlaza.app.singplay.activity.MyRecordingPlayerActivity;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.mypage.info.MyRecordingCompat;
import com.lanlaza.app.singplay.mypage.info.MyRecordingInfo;
import com.lanlaza.app.singplay.mypage.info.MyRecordingNewInfo;
import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.app.singplay.service.Playback;
import com.lanlaza.app.singplay.view.ColorMaskImageView;
import com.lanlaza.app.singplay.view.ScrollableImageView;
import com.lanlaza.lib.nexsoundsdk.NexKaraokeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.consent.GdprManager;
import host.MediaStoreStandIn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.shadows.ShadowNexSoundMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRecordingsTest {
    /**
     * Root under which ProjectFileManager finds the projects in these tests; each title below
     * names a project folder there.
     */
    static final File ROOT = new File("/sdcard/MKaraoke");
    static final String JSON_SONG = "Recordings Test A";
    static final String LEGACY_SONG = "Recordings Test B";

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.install(null);
        jsonTake();
        legacyTake();
    }

    @After
    public void tearDown() {
        deleteAll(new File(ROOT, JSON_SONG));
        deleteAll(new File(ROOT, LEGACY_SONG));
        AppTests.reset();
    }

    @Test
    public void listShowsTakesNewestFirstOpensOneAndDeletesTheSelected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_my_recording, 0);
        idle(100);
        final MyRecordingFragment page = (MyRecordingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The list loads in the background, so the test waits until both fixture rows are bound.
        waitFor(() -> rows(page.recyclerView).size() == 2);
        List<View> rows = rows(page.recyclerView);
        // Each row reads title, title plus " Recording", then time and length; the legacy take,
        // whose stored time is later, sorts first, and the JSON take's lengthMS 6000 shows as
        // 00:06.
        assertEquals(Arrays.asList(LEGACY_SONG, LEGACY_SONG + " Recording", "2024/03/02 09:30:00   [ 00:01 ]"), texts(rows.get(0)));
        assertEquals(Arrays.asList(JSON_SONG, JSON_SONG + " Recording", "2024/03/01 10:00:00   [ 00:06 ]"), texts(rows.get(1)));

        // A tap opens the player with that take.
        rows.get(0).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MyRecordingPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(LEGACY_SONG, ((RecItem) player.getSerializableExtra("extra_data")).getTitle());
        // Cancels the player so the page has its result before the delete steps.
        shadowOf(main).receiveResult(player, Activity.RESULT_CANCELED, null);

        // Delete: select mode, the older take selected, confirmed: its folder goes, the other stays.
        shadowOf(main).clickMenuItem(R.id.action_delete);
        rows(page.recyclerView).get(1).performClick();
        shadowOf(main).clickMenuItem(R.id.action_delete);
        idle(300);
        main.findViewById(R.id.popup_ok).performClick();
        waitFor(() -> rows(page.recyclerView).size() == 1);
        // Only the selected JSON take's folder goes, and the page leaves select mode for mode 0.
        assertFalse(new File(ROOT, JSON_SONG + "/20240301_10-00-00").exists());
        assertTrue(new File(ROOT, LEGACY_SONG + "/take1").exists());
        assertEquals(0, page.adapter.getMode());

        // A failed load (null) shows the empty view.
        page.onLoadFinished(null, null);
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
    }

    @Test
    public void playerPreparesLegacyTakePlaysItAndKeepsToolMemoAndDelete() throws Exception {
        // The legacy per-recording settings file (path/title) is imported once and removed.
        File settingsFile = new File(ROOT, LEGACY_SONG + "/take1/" + LEGACY_SONG);
        // Sync delay 8 must reach the engine as 80 ms, in units of ten milliseconds, and the file
        // must be gone afterwards.
        MyRecordingNewInfo info = new MyRecordingNewInfo();
        info.musicVol = 70;
        info.voiceVol = 60;
        info.reverbLevel = 4;
        info.syncDelay = 8;
        writeObject(settingsFile, info);

        ActivityController<MyRecordingPlayerActivity> c = openPlayer(LEGACY_SONG);
        final MyRecordingPlayerActivity player = c.get();
        final MyRecordingPlayerFragment f = player.fragment;
        // Prepared: converted, resampled to the engine rate with progress; then the guide, whose close starts play.
        waitFor(() -> player.findViewById(R.id.quick_gudie_close) != null);
        // Resampling progress ends at 100, and song.sing now has a 48000 header instead of the
        // legacy 44100.
        assertEquals(100, ((ProgressBar) player.findViewById(R.id.progressResampling)).getProgress());
        assertEquals(48000, wavRate(new File(ROOT, LEGACY_SONG + "/song.sing")));
        player.findViewById(R.id.quick_gudie_close).performClick();
        // Play has started once the play button is selected and the seek bar has moved.
        waitFor(() -> f.seekBar.getProgress() > 0 && f.playButton.isSelected());
        // The shadow keeps the volumes, reverb, delay and effect JSON last given to the engine's
        // media object.
        ShadowNexSoundMedia engine = engine(f);
        assertEquals(70, engine.songVolume);
        assertEquals(60, engine.voiceVolume);
        assertEquals(4, engine.reverb);
        assertEquals(80, engine.delayMs);
        assertFalse(settingsFile.exists());

        // Tools: music volume and sync delay up one step each, applied at once and reported when the sheet goes.
        GdprManager.Companion.getInstance(player).updateFirebaseConsent(true, 0);
        // Clears the recorded analytics events so that only the tool sheet's reports are checked.
        FlurryAgent.events.clear();
        f.toolsButton.performClick();
        idle(300);
        // The sheet's + buttons in tree order; as the values below show, index 0 is music volume
        // and index 3 sync delay.
        List<View> inc = findAll(player.findViewById(R.id.karaoke_tools_continer), R.id.inc);
        press(inc.get(0));
        // Each press is a touch down and up: volume 70 to 71, and delay 8 to 9 units, which is 80
        // to 90 ms.
        press(inc.get(3));
        assertEquals(71, engine.songVolume);
        assertEquals(90, engine.delayMs);
        player.findViewById(R.id.karaoke_tools_close).performClick();
        idle(800);
        List<String> sent = new ArrayList<>();
        // Each event becomes its name plus its Value parameter, so Music_Volume with 71 reads
        // Music_Volume71.
        for (Pair<String, Map<String, String>> e : FlurryAgent.events) sent.add(e.first + e.second.get("Value"));
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("Music_Volume71", "Music_Delay9")));

        // Voice effect "Octave High": its JSON goes to the engine; OK adds its 3 delay units to the engine only.
        f.voiceChangerButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup effects = dialog.findViewById(R.id.radio_group_sfx);
        // Picks the effect by its label; every child whose text matches is clicked.
        for (int i = 0; i < effects.getChildCount(); i++) {
            if ("Octave High".contentEquals(((TextView) effects.getChildAt(i)).getText())) effects.getChildAt(i).performClick();
        }
        dialog.findViewById(R.id.btn_sfx_ok).performClick();
        assertEquals("{\"effect\": \"Octave High\"}\n", engine.json);
        // 90 ms plus the effect's 3 units of 10 ms gives 120; the saved delay stays at 9, as the
        // reloaded item shows.
        assertEquals(120, engine.delayMs);

        // Memo: the editor saves it and hands it back.
        f.memoContainer.performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        // The editor is built from the very intent the player started, so its result can be fed
        // back.
        MemoEditorActivity editor = Robolectric.buildActivity(MemoEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.content)).setText("Sung well");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());
        // Hands the editor's result code and intent to the player as if the editor had returned.
        shadowOf(player).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Sung well", f.memoText.getText().toString());

        // Back saves the take; reopened, the list item carries the changes.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The first player is destroyed before the recordings are reloaded from disk.
        c.pause().stop().destroy();
        // The reloaded item holds music volume 71, delay 9 and the memo; the effect's extra 3
        // units are not saved.
        RecItem item = find(ProjectFileManager.Companion.getInstance(RuntimeEnvironment.getApplication()).loadRecordings(), LEGACY_SONG);
        assertEquals(71, item.getMusicVol());
        assertEquals(9, item.getSyncDelay());
        assertEquals("Sung well", item.getMemo());

        // Delete in the player removes the take folder and reports result 4.
        c = openPlayer(LEGACY_SONG);
        final MyRecordingPlayerFragment f2 = c.get().fragment;
        // On the second open, play starts without any guide being closed here.
        waitFor(() -> f2.playButton.isSelected());
        // The chosen effect was saved: it comes back as sfx 7.
        assertEquals(7, f2.take.getSfx());
        f2.deleteButton.performClick();
        idle(300);
        c.get().findViewById(R.id.popup_ok).performClick();
        // A confirmed delete sets result 4 and removes the take folder.
        assertEquals(4, shadowOf(c.get()).getResultCode());
        assertFalse(new File(ROOT, LEGACY_SONG + "/take1").exists());
        c.pause().stop().destroy();
    }

    @Test
    public void playerReleasesTheEngineTheKaraokeScreenLeftOpen() throws Exception {
        KaraokeEngine shared = KaraokeEngine.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Opens the JSON song on the shared karaoke engine, as the karaoke screen does, and keeps
        // its inner engine for the check after play.
        assertTrue(shared.openFile(new File(ROOT, JSON_SONG + "/song.sing").getPath()));
        NexKaraokeEngine karaoke = ReflectionHelpers.getField(shared, "engine");
        ActivityController<MyRecordingPlayerActivity> c = openPlayer(JSON_SONG);
        waitFor(() -> c.get().findViewById(R.id.quick_gudie_close) != null);
        c.get().findViewById(R.id.quick_gudie_close).performClick();
        waitFor(() -> c.get().fragment.playButton.isSelected());
        // A released engine refuses a second release.
        assertFalse(karaoke.release());
        c.pause().stop().destroy();
    }

    @Test
    public void resamplingTellsProgressAndIsDoneOnlyOnceTheFileHasItsName() throws Exception {
        ProjectFileManager files = ProjectFileManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        List<RecItem> items = files.loadRecordings();
        final List<Integer> progress = new ArrayList<>();
        // A one-element array, so the anonymous listener can store the rate it saw.
        final int[] rateAtDone = {0};
        final File song = new File(ROOT, LEGACY_SONG + "/song.sing");
        final File voice = new File(ROOT, LEGACY_SONG + "/take1/voice.sing");
        app.audio.decode.AudioFileListener sink = new app.audio.decode.AudioFileListener() {
            @Override
            public void onAudioFileProgress(int size) {
                progress.add(size);
            }

            @Override
            public void onAudioFileDone() {
                // Reads both header rates at the moment done is reported; a missing or short file
                // gives -1, which ends the wait and fails the 48000 check, so done must come after
                // both files carry their final names.
                rateAtDone[0] = Math.min(wavRate(song), wavRate(voice));
            }
        };
        // True means the legacy take needs preparation, which reports to the listener.
        assertTrue(files.checkTake(find(items, LEGACY_SONG).getIndex(), sink));
        waitFor(() -> rateAtDone[0] != 0);
        assertEquals(48000, rateAtDone[0]);
        // Progress must rise through the run: it starts below 50, passes exactly 50 and ends at
        // 100 or above.
        assertTrue(progress.get(0) < 50 && progress.contains(50) && progress.get(progress.size() - 1) >= 100);
        // A JSON take already at the engine rate needs no preparation and is selected at once.
        assertFalse(files.checkTake(find(items, JSON_SONG).getIndex(), sink));
        assertNotNull(files.selectTake(find(items, JSON_SONG).getIndex()));
        assertEquals(new File(ROOT, JSON_SONG + "/20240301_10-00-00/voice.sing").getPath(), files.getVoiceFilePath());
    }

    @Test
    public void legacyTakeWhoseVoiceCannotBeWrittenKeepsItsRecordingAndConvertsLater() throws Exception {
        // The new voice file can't be written: its name links into a folder that isn't there.
        File take = new File(ROOT, LEGACY_SONG + "/take1");
        // A dangling symbolic link: its target's parent folder, none, does not exist, so opening
        // it for writing fails.
        Files.createSymbolicLink(new File(take, "voice.sing").toPath(), new File(ROOT, LEGACY_SONG + "/none/voice.sing").toPath());
        ProjectFileManager files = ProjectFileManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        // selectTake gives null and keeps the legacy Voice.dat rather than losing the recording.
        assertNull(files.selectTake(find(files.loadRecordings(), LEGACY_SONG).getIndex()));
        assertTrue(new File(take, "Voice.dat").exists());
        // The take is still legacy on the next load and converts once the file can be written.
        assertNotNull(files.selectTake(find(files.loadRecordings(), LEGACY_SONG).getIndex()));
        assertFalse(new File(take, "Voice.dat").exists());
        // The converted voice keeps the legacy 44100 rate; the resample to 48000 is checkTake's
        // work, as the test above shows.
        assertEquals(44100, wavRate(new File(take, "voice.sing")));
    }

    @Test
    public void legacySettingsFileReadsEitherInfoTypeAndNothingElse() throws Exception {
        File file = new File(ROOT, LEGACY_SONG + "/settings.bin");
        MyRecordingInfo plain = new MyRecordingInfo();
        plain.musicVol = 30;
        plain.syncDelay = 2;
        writeObject(file, plain);
        // The reader takes the plain MyRecordingInfo as well as MyRecordingNewInfo and reads the
        // same fields.
        MyRecordingCompat.MyRecordingSettings settings = MyRecordingCompat.getMyRecordingSettings(file);
        assertEquals(30, settings.musicVol);
        assertEquals(2, settings.syncDelay);
        // Any other serialized object, here an ArrayList, yields null.
        writeObject(file, new ArrayList<>(Arrays.asList(1, 2)));
        assertNull(MyRecordingCompat.getMyRecordingSettings(file));
    }

    /** The check mark's view under center-crop fills its square; the scrolling view reaches its image's bottom. */
    @Test
    public void imageViewsCropAndScrollTheirImageToTheViewEdges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorMaskImageView mask = new ColorMaskImageView(activity);
        mask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mask.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // A 400x200 image in a 300x300 view is scaled 1.5 and cut at both sides.
        assertEquals(new RectF(-150, 0, 450, 300), drawn(mask, ReflectionHelpers.getField(mask, "maskedDrawable"), 300, 300));

        // 100x300 at scale 2 in a 200x300 view: the full offset shows the image's bottom at the view's bottom.
        ScrollableImageView scroll = new ScrollableImageView(activity);
        scroll.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)));
        // Offset 1 is the full scroll: the image, 600 pixels high after scaling, moves up 600 -
        // 300 = 300 in the 300-pixel view.
        scroll.setOffsetY(1);
        assertEquals(new RectF(0, -300, 200, 300), drawn(scroll, scroll.getDrawable(), 200, 300));
    }

    /** Where in the view the view draws the drawable: its bounds through the matrix that it draws with. */
    static RectF drawn(ImageView view, Drawable drawable, int width, int height) {
        // Layout fixes the size that the scale type works against.
        view.layout(0, 0, width, height);
        Matrix matrix = new Matrix();
        // The canvas only records the matrix handed to concat; with several the last wins, and
        // with none the identity stays.
        view.draw(new Canvas() {
            @Override
            public void concat(Matrix m) {
                matrix.set(m);
            }
        });
        // The drawable's bounds mapped through that matrix give the drawn rectangle in view
        // coordinates.
        RectF drawn = new RectF(drawable.getBounds());
        matrix.mapRect(drawn);
        return drawn;
    }

    // ---- the device and the user

    ActivityController<MyRecordingPlayerActivity> openPlayer(String title) {
        // Uses the item as loadRecordings returns it, the same RecItem type the list sends in
        // extra_data.
        RecItem item = find(ProjectFileManager.Companion.getInstance(RuntimeEnvironment.getApplication()).loadRecordings(), title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRecordingPlayerActivity.class).putExtra("extra_data", item);
        // setup runs the player through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(MyRecordingPlayerActivity.class, intent).setup();
    }

    static ShadowNexSoundMedia engine(MyRecordingPlayerFragment f) {
        // Reads the private engine field of the fragment's engine wrapper, which must be open, and
        // then the shadow of its media object.
        NexKaraokeEngine engine = ReflectionHelpers.getField(f.engine, "engine");
        assertNotNull(engine);
        return Shadow.extract(engine.nexSoundMedia_);
    }

    static RecItem find(List<RecItem> items, String title) {
        for (RecItem item : items) {
            if (title.equals(item.getTitle())) return item;
        }
        // Fails the test rather than returning null when no take has the title.
        throw new AssertionError("no take " + title);
    }

    static void press(View view) {
        // Both events share the down time; the up comes 50 ms later at the same point (1, 1).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void idle(long ms) {
        // Advances the paused main looper by fake time and runs every task that falls due; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper run (and background work finish) until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails once 20 s of wall time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round gives the looper 20 ms of fake time and other threads 5 ms of real time.
            idle(20);
            Thread.sleep(5);
        }
    }

    /** The rows showing this test's takes (other takes may be on the device). */
    static List<View> rows(RecyclerView list) {
        // Lets layout and binding run before the list's children are read.
        idle(50);
        List<View> rows = new ArrayList<>();
        // Only attached children are seen, and a row is matched by its first text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).get(0).startsWith("Recordings Test")) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Collects TextView texts depth first, parent before children, so a row's title comes first.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Depth-first search that includes the view itself and keeps tree order.
     */
    static List<View> findAll(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(findAll(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    // ---- take folders as the app keeps them (see ProjectFileManager)

    static void jsonTake() throws IOException {
        File project = new File(ROOT, JSON_SONG);
        File take = new File(project, "20240301_10-00-00");
        take.mkdirs();
        // Three seconds of stereo 48 kHz song plus the decoding.done marker mark the project as
        // decoded.
        write(new File(project, "song.sing"), wav(48000, 2, 48000 * 3));
        write(new File(project, "decoding.done"), "true".getBytes());
        write(new File(project, "project_info.json"), ("{\"title\":\"" + JSON_SONG + "\",\"originalAudioPath\":\"/sdcard/none.mp3\","
                + "\"samplingRate\":48000,\"channels\":2,\"currentProjectPath\":\"" + project + "\"}").getBytes());
        write(new File(take, "voice.sing"), wav(48000, 1, 48000 * 2));
        // lengthMS 6000 is the [ 00:06 ] in the list row, and the folder name follows the
        // eight-digit, underscore, dashed-time pattern.
        write(new File(take, "take_info.json"), ("{\"startPosMS\":1000,\"delayMS\":50,\"lengthMS\":6000,\"date\":\"2024-03-01 10:00:00\","
                + "\"currentTakePath\":\"" + take + "\"}").getBytes());
    }

    /** Raw PCM at 44.1 kHz with the binary info.dat of the project and of the take. */
    static void legacyTake() throws IOException {
        File project = new File(ROOT, LEGACY_SONG);
        File take = new File(project, "take1");
        take.mkdirs();
        // Project info.dat: two shorts, the rate 44100, the int 2 and the title bytes, zero-padded
        // to 1956 bytes.
        ByteBuffer info = ByteBuffer.allocate(1956).order(ByteOrder.LITTLE_ENDIAN);
        info.putShort((short) 1).putShort((short) 0).putInt(44100).putInt(2).put(LEGACY_SONG.getBytes());
        write(new File(project, "info.dat"), info.array());
        // The WAV data without its 44-byte header: 44100 * 2 frames of 4 stereo bytes, the whole
        // data block.
        write(new File(project, "Karaoke.pcm"), Arrays.copyOfRange(wav(44100, 2, 44100 * 2), 44, 44 + 44100 * 2 * 4));
        // The same for mono: 88200 frames of 2 bytes.
        write(new File(take, "Voice.dat"), Arrays.copyOfRange(wav(44100, 1, 44100 * 2), 44, 44 + 44100 * 2 * 2));
        // The take info.dat is 28 little-endian ints, mostly zero, with a few set by word index at
        // byte offset index * 4.
        ByteBuffer words = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
        words.putInt(4 * 4, 44100 * 2).putInt(9 * 4, 80).putInt(10 * 4, 90).putInt(12 * 4, 3).putInt(27 * 4, 5);
        int[] date = {2024, 3, 2, 9, 30, 0};
        // Words 16 to 21 hold the six date fields in order.
        for (int i = 0; i < 6; i++) words.putInt((16 + i) * 4, date[i]);
        write(new File(take, "info.dat"), words.array());
    }

    /** A 16-bit WAV of a 440 Hz tone. */
    static byte[] wav(int rate, int channels, int frames) {
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Byte rate rate * channels * 2 and block align channels * 2 both follow from 16-bit
        // samples.
        b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * channels * 2);
        // i / channels is the frame index, so every channel of a frame gets the same sample.
        for (int i = 0; i < frames * channels; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (i / channels) / rate)));
        return b.array();
    }

    static int wavRate(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[28];
            in.readFully(header);
            // The sample rate sits at byte 24 of the canonical header; a missing or shorter file
            // throws and yields -1.
            return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
        } catch (IOException e) {
            return -1;
        }
    }

    static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    static void writeObject(File file, Object o) throws IOException {
        // Java serialization, the form the legacy settings files are read in.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(o);
        }
    }

    static void deleteAll(File file) {
        // Children go first, so each folder is empty when deleted; a missing path lists null and
        // its delete just returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }
}
