/*
 * Stand-in for the device's media store (authority "media": the MediaStore.Audio.Media rows and their album art) and
 * for the songs on its storage. install(DIR) copies the audio files of DIR into the storage's Music folder and lists
 * them with the title, artist, album and duration read from the files (ID3 tags through mp3agic, a WAV's RIFF INFO
 * chunk and its data size; otherwise the file name). Robolectric's MediaPlayer gets each file as a data source of
 * that duration, and the app's SingPlayService answers bindService, as the system's activity manager would.
 */
package host;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.lanlaza.app.singplay.service.SingPlayService;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreStandIn extends ContentProvider {
    SQLiteDatabase db;

    /** The media store with the songs of the folder (none for null), and the app's service bound on request. */
    public static MediaStoreStandIn install(File songs) throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        File[] files = songs == null ? new File[0] : songs.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                music.mkdirs();
                File copy = new File(music, file.getName());
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                media.add(copy);
            }
        }
        Intent service = new Intent(RuntimeEnvironment.getApplication(), SingPlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.setupService(SingPlayService.class).onBind(service));
        return media;
    }

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database holding ten of the media store's many audio
        // columns, so they last only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, _data TEXT,"
                + " mime_type TEXT, duration INTEGER, album_id INTEGER, artist_id INTEGER, is_music INTEGER)");
        return true;
    }

    /** Lists one audio file; the album and artist ids are shared by the rows of the same name. */
    public void add(File file) throws Exception {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("title", name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')));
        values.put("artist", "<unknown>");
        values.put("album", "<unknown>");
        values.put("duration", 0L);
        if (name.toLowerCase().endsWith(".mp3")) {
            Mp3File mp3 = new Mp3File(file.getPath());
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
            if (tag != null) {
                putIfSet(values, "title", tag.getTitle());
                putIfSet(values, "artist", tag.getArtist());
                putIfSet(values, "album", tag.getAlbum());
            }
            values.put("duration", mp3.getLengthInMilliseconds());
            values.put("mime_type", "audio/mpeg");
        } else {
            readRiff(Files.readAllBytes(file.toPath()), values);
        }
        values.put("_data", file.getAbsolutePath());
        values.put("is_music", 1);
        values.put("album_id", idOf("album", values.getAsString("album")));
        values.put("artist_id", idOf("artist", values.getAsString("artist")));
        db.insert("audio", null, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(values.getAsLong("duration").intValue(), 0));
    }

    static void putIfSet(ContentValues values, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            values.put(key, value.trim());
        }
    }

    /** A WAV's INFO names (INAM title, IART artist, IPRD album) and its length from the data size and byte rate. */
    static void readRiff(byte[] bytes, ContentValues values) {
        if (bytes.length < 12 || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0, data = 0;
        for (int pos = 12; pos + 8 <= bytes.length; pos += 8 + buffer.getInt(pos + 4) + (buffer.getInt(pos + 4) & 1)) {
            String id = new String(bytes, pos, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(pos + 4);
            if (id.equals("fmt ")) {
                byteRate = buffer.getInt(pos + 16);
            } else if (id.equals("data")) {
                data = Math.min(size & 0xffffffffL, bytes.length - pos - 8);
            } else if (id.equals("LIST") && new String(bytes, pos + 8, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                for (int at = pos + 12; at + 8 <= pos + 8 + size; at += 8 + buffer.getInt(at + 4) + (buffer.getInt(at + 4) & 1)) {
                    String key = new String(bytes, at, 4, StandardCharsets.US_ASCII);
                    String text = new String(bytes, at + 8, buffer.getInt(at + 4), StandardCharsets.UTF_8).replace("\0", "");
                    String column = key.equals("INAM") ? "title" : key.equals("IART") ? "artist" : key.equals("IPRD") ? "album" : null;
                    if (column != null) {
                        putIfSet(values, column, text);
                    }
                }
            }
        }
        values.put("mime_type", "audio/x-wav");
        values.put("duration", byteRate == 0 ? 0 : data * 1000 / byteRate);
    }

    long idOf(String column, String name) {
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + column + "_id), 0) FROM audio WHERE " + column + "=?", new String[]{name});
        return id != 0 ? id : DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the external audio media rows are served, and any other uri gives null, whereas the
        // device's media store also answers for images, video and other volumes.
        if (!uri.getPath().startsWith("/external/audio/media")) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("audio");
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere("_id=" + Long.parseLong(uri.getLastPathSegment()));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The files carry no album art. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("no album art: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri, unlike the device's media store, which names the
        // audio directory and item types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Like delete and update below, this refuses every write, whereas the device's media store
        // takes inserts, updates and deletes.
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
