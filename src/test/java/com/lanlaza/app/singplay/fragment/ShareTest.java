/*
 * Robolectric tests of the screen that exports a take as a tagged MP3 or shares it as an MP4,
 * reached from the recording player. setUp writes a project folder with a 3 s song, one take and a
 * tagged original MP3, and registers three apps that can receive a share. Each test calls open,
 * which the tearDown also needs because it stops the player that open creates. The tests then
 * drive the fragment through edit and tap, wait until its exporting flag drops, and check the
 * toast, the written file and the intent that was started.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lanlaza.app.singplay.AppTests;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MyRecordingPlayerActivity;
import com.lanlaza.app.singplay.activity.MyRecordingShareActivity;
import com.mpatric.mp3agic.ID3v2;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.sciss.jump3r.Main;
import host.MediaStoreStandIn;
import host.StartApp;

import static com.lanlaza.app.singplay.fragment.MyRecordingsTest.idle;
import static com.lanlaza.app.singplay.fragment.MyRecordingsTest.texts;
import static com.lanlaza.app.singplay.fragment.MyRecordingsTest.waitFor;
import static com.lanlaza.app.singplay.fragment.MyRecordingsTest.wav;
import static com.lanlaza.app.singplay.fragment.MyRecordingsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final String SONG = "Share Test";
    /**
     * tearDown deletes this folder whole, so every test starts from the files that setUp writes.
     */
    final File project = new File(MyRecordingsTest.ROOT, SONG);
    /**
     * The exported MP3 lands here (checked at 136), and the MP4 lands in its video subfolder (the
     * URI checked at 170).
     */
    final File exports = new File(Environment.getExternalStorageDirectory(), "SingPlay");
    ActivityController<MyRecordingPlayerActivity> player;
    MyRecordingShareActivity share;
    MyRecordingShareFragment fragment;

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.install(null);
        // A 3 s song and a 2 s voice, both a 440 Hz tone, the voice sung from 1 s on; the original song has lyrics.
        File take = new File(project, "20240301_10-00-00");
        take.mkdirs();
        // 48000 * 3 samples per channel at 48 kHz make the 3 s song, which matches the 2 * 48000 *
        // 3 interleaved values expected at 143.
        write(new File(project, "song.sing"), wav(48000, 2, 48000 * 3));
        write(new File(project, "decoding.done"), "true".getBytes());
        // originalAudioPath names the file saved at 92; the title, artist and album come back in
        // the video intent's subject and text at 168.
        write(new File(project, "project_info.json"), ("{\"title\":\"" + SONG + "\",\"originalAudioPath\":\"" + project + "/original.mp3\","
                + "\"artist\":\"Band\",\"albumTitle\":\"Hits\",\"samplingRate\":48000,\"channels\":2,\"currentProjectPath\":\"" + project + "\"}").getBytes());
        write(new File(take, "voice.sing"), wav(48000, 1, 48000 * 2));
        // startPosMS 1000 places the voice at 1 s, which is why the mixed peak doubles only in the
        // window at 145; lengthMS 3000 is the length that both MP4 tracks must match at 176.
        write(new File(take, "take_info.json"), ("{\"startPosMS\":1000,\"delayMS\":0,\"lengthMS\":3000,\"date\":\"2024-03-01 10:00:00\","
                + "\"currentTakePath\":\"" + take + "\"}").getBytes());
        // Two silent MPEG-1 layer III frames (128 kbps, 44.1 kHz), tagged with the lyrics.
        byte[] frames = new byte[2 * 417];
        // Each 417-byte frame gets the 4-byte header and stays zero after it; 417 is floor(144 *
        // 128000 / 44100), the size of an unpadded layer III frame at that bit rate and sample
        // rate.
        for (int i = 0; i < frames.length; i += 417) System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0}, 0, frames, i, 4);
        write(new File(project, "frames.mp3"), frames);
        // mp3agic refuses to save over the file it read, so the tag is written to a second file,
        // original.mp3.
        Mp3File original = new Mp3File(new File(project, "frames.mp3").getPath());
        original.setId3v2Tag(new ID3v24Tag());
        // This text must reappear in the exported MP3's tag at 139.
        original.getId3v2Tag().setLyrics("La la la");
        original.save(new File(project, "original.mp3").getPath());
        // The apps are registered in an order unlike the one expected at 123, so that assertion
        // shows the list is ordered by the screen and not by registration.
        StartApp.shareApp("Zed", "com.zed");
        StartApp.shareApp("Mail", "com.mail");
        StartApp.shareApp("SoundCloud", "com.soundcloud.android");
    }

    @After
    public void tearDown() {
        // player is set only by open, so a test that never calls open makes this line throw.
        player.pause().stop().destroy();
        MyRecordingsTest.deleteAll(project);
        MyRecordingsTest.deleteAll(exports);
        AppTests.reset();
        // FileProvider keeps its roots (the external storage, a folder of this test) for the process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void exportsTheMixAsTaggedMp3WithProgressAndSendsItToTheChosenApp() throws Exception {
        // An app whose label is styled text is listed by its text.
        ResolveInfo bold = new ResolveInfo();
        bold.activityInfo = new ActivityInfo();
        bold.activityInfo.packageName = "com.bold";
        bold.activityInfo.applicationInfo = new ApplicationInfo();
        bold.nonLocalizedLabel = new SpannableString("Bold");
        ((SpannableString) bold.nonLocalizedLabel).setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        // Only intents of type audio/mpeg resolve to this entry, so it appears in the export list
        // and not in the video list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/mpeg"), bold);
        open(R.id.myrecording_player_export);
        assertEquals("Share Audio", fragment.actionBarTitle.getText().toString());
        // Save first, then the preferred app for audio, then the others by name.
        List<String> targets = new ArrayList<>();
        // Reading the adapter counts every target, including rows the RecyclerView has not laid
        // out.
        for (int i = 0; i < fragment.shareAdapter.getItemCount(); i++) targets.add(fragment.shareAdapter.getItem(i).getName());
        assertEquals(Arrays.asList("Save", "SoundCloud", "Bold", "Mail", "Zed"), targets);

        edit(fragment.titleView, "My Song");
        edit(fragment.artistView, "Me");
        edit(fragment.albumView, "Live");
        // The edits reach the recording item itself, which is what the export tags are taken from.
        assertEquals(Arrays.asList("My Song", "Me", "Live"), Arrays.asList(fragment.recItem.getTitle(), fragment.recItem.getArtist(), fragment.recItem.getAlbum()));

        tap("Save");
        // The loading view is checked before waiting, which shows that the export runs on after
        // tap returns.
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        waitFor(() -> !fragment.exporting);
        assertEquals(100, fragment.exportProgressBar.getProgress());
        assertEquals("Saved to the SingPlay folder.", toast());
        File mp3 = new File(fragment.outputPath);
        assertEquals(exports, mp3.getParentFile());
        // Spaces in the title become underscores: "My Song" gives a name starting "My_Song_".
        assertTrue(mp3.getName().startsWith("My_Song_"));
        ID3v2 tag = new Mp3File(mp3.getPath()).getId3v2Tag();
        // The comment is the project's song title plus " Recording", the lyrics come from
        // original.mp3, and a PNG is attached as album art.
        assertEquals(Arrays.asList("My Song", "Me", "Live", SONG + " Recording", "La la la", "image/png"), Arrays.asList(
                tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getComment(), tag.getLyrics(), tag.getAlbumImageMimeType()));
        // The audio is the song (amplitude 8000) and, from 1 s on, the voice over it.
        short[] pcm = decode(mp3);
        // 2 channels * 48000 * 3 s = 288000 samples, so the mix is exactly as long as the song,
        // not the voice.
        assertEquals(2 * 48000 * 3, pcm.length);
        // Before 1 s only the song sounds; the 400 margin allows for the loss of MP3 coding.
        assertEquals(8000, peak(pcm, 0.2, 0.8), 400);
        // From 1 s the same tone is added on top, so 8000 + 8000 gives about 16000; the window
        // keeps 0.2 s clear of the 1 s start and the 3 s end.
        assertEquals(16000, peak(pcm, 1.2, 2.8), 800);

        // An app: the finished file is sent to it as it is.
        tap("Mail");
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // ones.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "audio/mpeg", "com.mail"), Arrays.asList(sent.getAction(), sent.getType(), sent.getPackage()));
        // The finished file is reused: the URI names the same MP3 that Save wrote, under the
        // provider's external root.
        assertEquals(Uri.parse("content://com.lanlaza.app.singplay.fileprovider/external/SingPlay/" + mp3.getName()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // After an edit the next share exports anew.
        edit(fragment.titleView, "Other");
        // The title edit drops the earlier file, so this tap starts a new export instead of
        // sending the old file.
        tap("Mail");
        waitFor(() -> !fragment.exporting);
        assertTrue(new File(fragment.outputPath).getName().startsWith("Other_"));
        assertEquals("Other", new Mp3File(fragment.outputPath).getId3v2Tag().getTitle());
    }

    @Test
    public void sharesAnMp4OfTheTakeWithItsArtToTheChosenApp() throws Exception {
        open(R.id.myrecording_player_share);
        assertEquals("Share Video", fragment.actionBarTitle.getText().toString());
        tap("Mail");
        waitFor(() -> !fragment.exporting);
        File mp4 = new File(fragment.outputPath);
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The subject is "title - artist", and the text joins "NexSingPlay", title, artist and
        // album with commas.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "video/mp4", "com.mail", SONG + " - Band", "NexSingPlay," + SONG + ",Band,Hits"), Arrays.asList(
                sent.getAction(), sent.getType(), sent.getPackage(), sent.getStringExtra(Intent.EXTRA_SUBJECT), sent.getStringExtra(Intent.EXTRA_TEXT)));
        assertEquals(Uri.parse("content://com.lanlaza.app.singplay.fileprovider/external/SingPlay/video/" + mp4.getName()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A 1 fps video of the art and the mixed audio, each as long as the take's song; the work files are gone.
        Movie movie = MovieCreator.build(mp4.getPath());
        assertEquals(2, movie.getTracks().size());
        for (Track track : movie.getTracks()) {
            // The track whose handler is "vide" must be H.264 (avc1); the other must be AAC
            // (mp4a).
            assertEquals(track.getHandler().equals("vide") ? "avc1" : "mp4a", track.getSampleDescriptionBox().getSampleEntry().getType());
            // Duration divided by timescale gives seconds: both tracks must last 3.0 s within 0.1.
            assertEquals(3.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.1);
        }
        assertEquals(Arrays.asList(mp4.getName()), Arrays.asList(mp4.getParentFile().list()));
    }

    @Test
    public void aFailedVideoIsReportedAndNothingIsSent() throws Exception {
        exports.mkdirs();
        // An empty file named video sits where the video folder must go, so the export cannot
        // write its output.
        write(new File(exports, "video"), new byte[0]);
        open(R.id.myrecording_player_share);
        tap("Mail");
        waitFor(() -> !fragment.exporting);
        assertEquals("The video could not be shared.", toast());
        assertNull(shadowOf(share).getNextStartedActivity());
        // After the failure the fragment holds nothing to send, so a later tap must export again.
        assertFalse(fragment.shareReady);
    }

    // ---- the user

    /** Opens the take in the player, then its share or export screen. */
    void open(int button) throws Exception {
        player = new MyRecordingsTest().openPlayer(SONG);
        // The quick guide must be closed before the player's buttons are used.
        waitFor(() -> player.get().findViewById(R.id.quick_gudie_close) != null);
        player.get().findViewById(R.id.quick_gudie_close).performClick();
        // The selected play button means playback has started, after which the share and export
        // buttons are pressed.
        waitFor(() -> player.get().fragment.playButton.isSelected());
        player.get().findViewById(button).performClick();
        // The share screen is built from the intent the player started, so it receives the same
        // extras the app would pass.
        share = Robolectric.buildActivity(MyRecordingShareActivity.class, shadowOf(player.get()).getNextStartedActivity()).setup().get();
        fragment = (MyRecordingShareFragment) share.getSupportFragmentManager().findFragmentById(R.id.myrecording_share_fragment);
        idle(100);
    }

    void edit(View field, String text) {
        // Clicking a field opens the text input screen.
        field.performClick();
        idle(300);
        ((EditText) share.findViewById(R.id.input_method_content)).setText(text);
        // Back leaves the input screen, and the assertion below checks that the typed text is then
        // shown in the field.
        share.onBackPressed();
        idle(300);
        assertEquals(text, texts(field).get(0));
    }

    void tap(String target) {
        // Only child views are searched, so a target that is not on screen is never clicked, and a
        // missing name is ignored silently.
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            if (texts(fragment.recyclerView.getChildAt(i)).contains(target)) fragment.recyclerView.getChildAt(i).performClick();
        }
    }

    static String toast() {
        // This throws if no toast has been shown yet.
        return texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    /** The MP3 decoded by jump3r (LAME's decoder) as 16-bit stereo. */
    static short[] decode(File mp3) throws Exception {
        File wav = new File(mp3.getPath() + ".wav");
        // jump3r writes the decoded WAV next to the MP3; it is deleted right after reading.
        new Main().run(new String[]{"--silent", "--decode", mp3.getPath(), wav.getPath()});
        byte[] data = Files.readAllBytes(wav.toPath());
        wav.delete();
        // The first 44 bytes are the standard PCM WAV header; each sample after it is 2
        // little-endian bytes.
        short[] pcm = new short[(data.length - 44) / 2];
        ByteBuffer.wrap(data, 44, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    static int peak(short[] stereo, double from, double to) {
        int peak = 0;
        // Seconds become interleaved stereo indices: 1.2 s is 57600 frames, so the scan starts at
        // index 115200 and covers both channels.
        for (int i = (int) (from * 48000) * 2; i < (int) (to * 48000) * 2; i++) peak = Math.max(peak, Math.abs(stereo[i]));
        return peak;
    }
}
