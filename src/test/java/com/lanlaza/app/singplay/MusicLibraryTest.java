/*
 * Robolectric tests of the library, the preview playback, favorites, search and the folder page,
 * run on MainActivity over three generated WAV songs. start writes the songs into a temporary
 * folder, gives it to MediaStoreStandIn.install and builds the activity through restart. settle
 * then pumps the main thread until the loaders have delivered. rows, shown, texts, row and tap
 * read and click whatever list is on screen, naming rows by their texts joined with '|'. tearDown
 * resets the singletons through AppTests.reset and empties the storage's Music folder.
 */
package com.lanlaza.app.singplay;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaza.app.singplay.activity.KaraokeActivity;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.fragment.LibraryArtistFragment;
import com.lanlaza.app.singplay.fragment.SearchResultFragment;
import com.lanlaza.app.singplay.model.SongItem;
import com.lanlaza.app.singplay.service.Playback;
import com.lanlaza.app.singplay.view.DiscView;
import com.lanlaza.app.singplay.view.Toolbar;
import com.lanlaza.app.singplay.view.TypefaceTextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ArtistCursorAdapter;
import app.audio.decode.CharIndexer;
import app.consent.FavoriteStore;
import app.util.AppConstants;
import host.MediaStoreStandIn;
import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    /**
     * A new folder for each test, removed afterwards, so every test writes its songs into an empty
     * folder.
     */
    @Rule
    public TemporaryFolder songs = new TemporaryFolder();

    /**
     * Kept so restart can take the previous activity down before building the next one.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** A mono 8 kHz WAV of the given length with a RIFF INFO title, artist and album. */
    void wav(String name, String title, String artist, String album, int seconds) throws Exception {
        // The INFO list body: its 4-byte type followed by one subchunk per tag, in a 512-byte
        // buffer that the three short tags fit into.
        ByteBuffer info = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN).put("INFO".getBytes());
        for (String[] tag : new String[][]{{"INAM", title}, {"IART", artist}, {"IPRD", album}}) {
            byte[] text = (tag[1] + "\0").getBytes(StandardCharsets.UTF_8);
            // Each subchunk is an id, a little-endian size, the text with its NUL, and one pad
            // byte when the size is odd. "Waters" gives size 7 plus a pad, "Bob Lee" gives size 8
            // and none. The size leaves the pad out.
            info.put(tag[0].getBytes()).putInt(text.length).put(text).put(new byte[text.length % 2]);
        }
        // 8000 samples a second at 2 bytes each: 30 seconds is 480000 bytes, left as zeros, which
        // is silence.
        int data = 16000 * seconds;
        // 44 bytes of RIFF, fmt and data headers, 8 for the LIST header, then the INFO body and
        // the samples, so the buffer ends exactly at the last sample.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8 + info.position() + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes. fmt declares PCM (1), one
        // channel, 8000 Hz, 16000 bytes a second and 2-byte frames of 16 bits, and the LIST chunk
        // sits between fmt and data.
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes()).putInt(info.position()).put(info.array(), 0, info.position())
                .put("data".getBytes()).putInt(data);
        // Writing the whole backing array is correct because the buffer was sized to the file
        // exactly.
        try (FileOutputStream out = new FileOutputStream(new File(songs.getRoot(), name))) {
            out.write(wav.array());
        }
    }

    /** The device with three songs; the app's main screen as the launcher leaves it. */
    void start() throws Exception {
        // Two songs share an artist and album, and one title is in Hangul. This gives the tests a
        // two-song artist, a one-song artist and a title that sorts after the Latin ones.
        wav("a.wav", "Morning Tone", "Alice Kim", "First Light", 30);
        wav("b.wav", "River Song", "Bob Lee", "Waters", 30);
        wav("c.wav", "바람의 노래", "Alice Kim", "First Light", 30);
        // The folder is installed before the activity exists, so the first library query already
        // finds the three songs.
        MediaStoreStandIn.install(songs.getRoot());
        restart();
    }

    void restart() throws Exception {
        if (controller != null) {
            // The old activity goes through pause, stop and destroy, so its loaders and receivers
            // end before the new one starts.
            controller.pause().stop().destroy();
        }
        // setup runs create, start and resume and makes the activity visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the main thread's and the loaders' work finish. */
    static void settle() throws Exception {
        // Forty rounds of running the main queue and sleeping 5 ms, 200 ms of sleep in all. The
        // sleeps let background loader threads post their results, which the next round then runs.
        for (int i = 0; i < 40; i++) {
            StartApp.runMain(20);
            Thread.sleep(5);
        }
    }

    /**
     * As the tests use it, item 0 shows the favorites, item 1 the songs and item 2 the folders.
     */
    ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    /** The rows of the list shown on screen, each as its texts. */
    List<String> rows() {
        // Only attached children are read, so the result is the rows the list has laid out.
        RecyclerView list = shown(activity.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    RecyclerView shown(View view) {
        // getGlobalVisibleRect is false for a list the pager holds off screen, so this depth-first
        // search finds the current page's list.
        if (view instanceof RecyclerView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shown(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static String texts(View view) {
        // A hidden view adds nothing, not even an empty field.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with '|': a folder row reads "Music|", and a row whose three texts
            // are empty reads "|||".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    View row(String title) {
        RecyclerView list = shown(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the title plus '|' keeps a title from matching a longer one that starts
            // with it.
            if (texts(list.getChildAt(i)).startsWith(title + "|")) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    void tap(String title, int id) throws Exception {
        // An id of 0 clicks the row itself; any other id clicks that child view. The work the
        // click starts is then settled.
        View row = row(title);
        (id == 0 ? row : row.findViewById(id)).performClick();
        settle();
    }

    NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Stops the preview and forgets the singletons, so each test starts without them.
        AppTests.reset();
        // listFiles is null when the folder doesn't exist, hence the empty array.
        File[] copies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).listFiles();
        for (File copy : copies == null ? new File[0] : copies) {
            copy.delete();
        }
    }

    @Test
    public void songPageListsTheDeviceSongsByTitleWithArtistAndAlbum() throws Exception {
        start();
        // With no favorites stored, the library opens on the song page.
        assertEquals(1, pager().getCurrentItem());
        // Sorted by localized title, so the Hangul title comes after the Latin ones. Each row
        // shows title, artist and album.
        assertEquals(Arrays.asList("Morning Tone|Alice Kim|First Light|", "River Song|Bob Lee|Waters|",
                "바람의 노래|Alice Kim|First Light|"), rows());
    }

    @Test
    public void artPlaysAPreviewWithANotificationAndTheSpinningDiscStopsIt() throws Exception {
        start();
        // Tapping the row's art starts the preview and posts a notification titled with the song.
        tap("River Song", R.id.thumb);
        Playback playback = Playback.getInstance(activity);
        assertTrue(playback.isPlaying());
        assertEquals("River Song", playback.getCurrentSong().getTitle());
        assertEquals("River Song", notifications().getActiveNotifications()[0].getNotification().extras.getString("android.title"));
        DiscView disc = row("River Song").findViewById(R.id.disc);
        assertEquals(View.VISIBLE, disc.getVisibility());
        // A pause ends the turn and the disc then stays still.
        assertTrue(disc.isSpinning());
        disc.pauseSpin();
        settle();
        assertFalse(disc.isSpinning());

        // Clicking the disc stops the preview, removes the notification and shows the art again.
        disc.performClick();
        settle();
        assertFalse(playback.isPlaying());
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals(View.VISIBLE, row("River Song").findViewById(R.id.thumb).getVisibility());
    }

    @Test
    public void toolbarAndTextViewsTakeTheThemesStyles() throws Exception {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's start inset is 16 dp in pixels; at density 1.5 that is 24.
        assertEquals(Math.round(16 * activity.getResources().getDisplayMetrics().density), toolbar.getContentInsetStart());
        TextView plain = new AppCompatTextView(activity);
        TextView typeface = new TypefaceTextView(activity);
        // TypefaceTextView must take the same theme color and text size as a plain
        // AppCompatTextView.
        assertEquals(plain.getCurrentTextColor(), typeface.getCurrentTextColor());
        assertEquals(plain.getTextSize(), typeface.getTextSize(), 0f);
    }

    @Test
    public void unpluggedHeadphonesPauseAndDismissingTheNotificationStops() throws Exception {
        start();
        tap("River Song", R.id.thumb);
        Playback playback = Playback.getInstance(activity);
        // The becoming-noisy broadcast pauses the preview rather than stopping it.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playback.getState());
        assertFalse(playback.isPlaying());

        // A tap on the paused song's art resumes it.
        tap("River Song", R.id.thumb);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playback.getState());
        // Setting the package sends the broadcast to the app's own receiver. Dismissing the
        // notification stops playback and removes the notification.
        activity.sendBroadcast(new Intent("com.lanlaza.app.singplay.notification.DELETE").setPackage(activity.getPackageName()));
        settle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playback.getState());
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void unpluggedHeadphonesWhileThePreviewPreparesKeepItFromStarting() throws Exception {
        start();
        Playback playback = Playback.getInstance(activity);
        // There is no settle after the click, so the player is still preparing and the state is
        // BUFFERING.
        row("River Song").findViewById(R.id.thumb).performClick();
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, playback.getState());
        // The receiver is called directly so the event lands while the player is still preparing.
        playback.noisyReceiver.onReceive(activity, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playback.getState());
        // After preparation finishes, neither the Playback state nor the MediaPlayer itself may be
        // playing.
        assertFalse(playback.isPlaying() || playback.mediaPlayer.isPlaying());
    }

    @Test
    public void playbackWithoutListenersKeepsItsStateAndSurvivesABadPathAndAnEarlyPause() throws Exception {
        start();
        Playback fresh = new Playback(activity);
        // A path to a missing file is played first, then a real song. The second play must still
        // reach PLAYING with no listener registered.
        fresh.play(new SongItem(new File(songs.getRoot(), "none.wav").getPath()));
        fresh.play(SongItem.fromTitle(activity, "River Song"));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, fresh.getState());
        fresh.stop();
        Playback early = new Playback(activity);
        // Pausing before anything has played still records PAUSED.
        early.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, early.getState());
    }

    @Test
    public void rowStopsThePreviewAndOpensTheKaraokeScreenWithItsSong() throws Exception {
        start();
        tap("Morning Tone", R.id.thumb);
        // The row itself is tapped after its art has started the preview.
        tap("Morning Tone", 0);
        assertFalse(Playback.getInstance(activity).isPlaying());
        Intent karaoke = shadowOf(activity).getNextStartedActivity();
        assertEquals(KaraokeActivity.class.getName(), karaoke.getComponent().getClassName());
        // The karaoke screen receives the song as the serializable extra_data.
        assertEquals("Morning Tone", ((SongItem) karaoke.getSerializableExtra("extra_data")).getTitle());
    }

    @Test
    public void favoriteIsKeptInTheProviderAndOpensTheLibraryOnItAfterARestart() throws Exception {
        start();
        tap("River Song", R.id.favorite);
        // The favorite row holds the title and the song's path.
        try (Cursor favorites = activity.getContentResolver().query(AppConstants.FAVORITE_URI, new String[]{"title", "_data"}, null, null, null)) {
            assertTrue(favorites.moveToFirst());
            assertEquals("River Song", favorites.getString(0));
            assertTrue(favorites.getString(1).endsWith("/Music/b.wav"));
        }
        // Dropping the FavoriteStore singleton makes the next activity read the favorites from the
        // provider again.
        FavoriteStore.instance = null;
        restart();
        // With a favorite stored, the library opens on the favorites page, which lists only that
        // song with its favorite button selected.
        assertEquals(0, pager().getCurrentItem());
        assertEquals(Arrays.asList("River Song|Bob Lee|Waters|"), rows());
        assertTrue(row("River Song").findViewById(R.id.favorite).isSelected());

        // A second tap removes the favorite, which a freshly loaded store then confirms.
        tap("River Song", R.id.favorite);
        FavoriteStore.instance = null;
        assertEquals(0, FavoriteStore.getInstance(activity).size());
    }

    @Test
    public void favoriteDeletedByItsUriRemovesOnlyThatRowAndKeepsTheCallersClause() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Uri> rows = new ArrayList<>();
        for (String title : new String[]{"One", "Two"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("_data", "/sdcard/Music/" + title + ".wav");
            // Each insert returns the new row's item URI.
            rows.add(resolver.insert(AppConstants.FAVORITE_URI, values));
        }
        assertEquals(1, resolver.delete(rows.get(0), null, null));
        // The caller's clause is combined with the URI's row. A clause naming the other title
        // deletes nothing, while the matching one deletes that one row.
        assertEquals(0, resolver.delete(rows.get(1), "title=?", new String[]{"One"}));
        assertEquals(1, resolver.delete(rows.get(1), "title=?", new String[]{"Two"}));
    }

    @Test
    public void searchFindsByKeywordAndANullCursorShowsNoResults() throws Exception {
        start();
        // setQuery with submit set runs onQueryTextSubmit, which opens the results. The match
        // ignores case.
        activity.getSearchView().setQuery("ALICE", true);
        settle();
        assertEquals("ALICE (2)", activity.getTitle().toString());
        assertEquals(Arrays.asList("Morning Tone|Alice Kim|First Light|", "바람의 노래|Alice Kim|First Light|"), rows());

        SearchResultFragment results = (SearchResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // A null cursor counts as zero results: the title shows 0 and the empty text appears.
        results.onLoadFinished(null, null);
        assertEquals("ALICE (0)", activity.getTitle().toString());
        assertEquals(View.VISIBLE, results.emptyView.getVisibility());
    }

    @Test
    public void artistPageListsEachArtistOnceAndOpensItsSongs() throws Exception {
        start();
        // The artist page replaces the content directly, without a back stack entry.
        activity.showFragment(new LibraryArtistFragment(), false);
        settle();
        // One row per artist, showing only the artist's name.
        assertEquals(Arrays.asList("Alice Kim|", "Bob Lee|"), rows());

        // Tapping an artist opens search results titled with its name and its song count.
        tap("Bob Lee", 0);
        assertEquals("Bob Lee (1)", activity.getTitle().toString());
        assertEquals(Arrays.asList("River Song|Bob Lee|Waters|"), rows());
    }

    @Test
    public void artistFilterShowsTheMatchesAndClosesTheCursorItReplaces() throws Exception {
        start();
        activity.showFragment(new LibraryArtistFragment(), false);
        settle();
        ArtistCursorAdapter adapter = (ArtistCursorAdapter) shown(activity.getWindow().getDecorView()).getAdapter();
        adapter.getFilter().filter("alice");
        settle();
        // The first filter's cursor is kept so the next filter can be checked to close it.
        Cursor first = adapter.cursor;
        assertEquals(2, adapter.getItemCount());

        adapter.getFilter().filter("bob");
        settle();
        // Filtering again closes the cursor it replaces.
        assertTrue(first.isClosed());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void folderPageBrowsesIntoAFolderAndBackUp() throws Exception {
        start();
        // Jumps to the folder page without animation.
        pager().setCurrentItem(2, false);
        settle();
        // At the storage root there is no '..' row, and only the Music folder shows.
        assertEquals(Arrays.asList("Music|"), rows());

        tap("Music", 0);
        // Inside Music the '..' row comes first, followed by the audio files, each showing its
        // song's texts.
        assertEquals(Arrays.asList("..|", "Morning Tone|Alice Kim|First Light|", "River Song|Bob Lee|Waters|",
                "바람의 노래|Alice Kim|First Light|"), rows());
        // The '..' row goes back to the root.
        tap("..", 0);
        assertEquals(Arrays.asList("Music|"), rows());
    }

    @Test
    public void folderRowOfAFileThatGivesNoSongShowsAndActsOnNoEarlierSong() throws Exception {
        start();
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdirs();
        for (String name : new String[]{"g1.wav", "g2.wav", "g3.wav", "g4.wav"}) {
            // Links to a file that doesn't exist: the names pass isAudio, but no song can be read
            // from them.
            Files.createSymbolicLink(new File(other, name).toPath(), new File(other, "missing").toPath());
        }
        pager().setCurrentItem(2, false);
        settle();
        // Music is visited first, so songs have been shown before the rows of Other appear.
        tap("Music", 0);
        tap("..", 0);
        tap("Other", 0);
        // Each broken file gives a row of three empty texts below the '..' row.
        assertEquals(Arrays.asList("..|", "|||", "|||", "|||", "|||"), rows());

        RecyclerView list = shown(activity.getWindow().getDecorView());
        for (int i = 1; i < list.getChildCount(); i++) {
            assertFalse(list.getChildAt(i).findViewById(R.id.favorite).isSelected());
            list.getChildAt(i).findViewById(R.id.favorite).performClick();
        }
        // Clicking the favorite button on those rows stores nothing.
        assertEquals(0, FavoriteStore.getInstance(activity).size());
    }

    @Test
    public void indexLetterIsTheHangulInitialTheUpperCaseLetterOrHash() {
        // A Hangul syllable gives its initial consonant, from '가' through '힣'. A Latin letter
        // gives its upper case, and a digit gives '#'.
        assertEquals('ㄱ', CharIndexer.getIndexChar('가'));
        assertEquals('ㅂ', CharIndexer.getIndexChar('바'));
        assertEquals('ㅎ', CharIndexer.getIndexChar('힣'));
        assertEquals('R', CharIndexer.getIndexChar('r'));
        assertEquals('#', CharIndexer.getIndexChar('7'));
    }
}
