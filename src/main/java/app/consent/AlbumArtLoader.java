/*
 * Shows album artwork for audio files by resolving a file path to a MediaStore album id, then
 * loading either the album-art content URI or the file itself with Glide. A process-wide instance
 * shares three structures: albumIds caches path-to-album-id lookups, fallbackKeys remembers loads
 * that failed together with the number that picks their fallback, and drawableCache holds the
 * fallback and placeholder drawables. When a load fails, the fallback image is chosen from the
 * album id or the path length modulo five, so a given item keeps getting the same fallback.
 */
package app.consent;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import app.audio.decode.BitmapUtils;
import app.util.Logger;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import com.lanlaza.app.singplay.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AlbumArtLoader {
    public static final String TAG = "a";

    public final Context appContext;
    /**
     * Maps a failed file path or album-art URI path to the number whose value modulo five picks
     * its fallback; it is read only when useCache is true.
     */
    public final Map<String, Long> fallbackKeys;
    /**
     * Only found ids and ids passed in by callers are stored, so a path with no MediaStore match
     * is queried again on every call.
     */
    public final Map<String, Long> albumIds;
    public final LruCache<Integer, Drawable> drawableCache;

    public static AlbumArtLoader instance;

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public AlbumArtLoader(Context context) {
        this.appContext = context.getApplicationContext();
        // keys 0-4 hold the asset fallbacks, 5 the default album art, 6 an empty drawable
        this.drawableCache = new LruCache<>(7);
        this.drawableCache.put(5, ResourcesCompat.getDrawable(context.getResources(), R.drawable.albumart, null));
        this.drawableCache.put(6, new ColorDrawable(0));
        this.fallbackKeys = new HashMap<>();
        this.albumIds = new HashMap<>();
    }

    public static class NoOpRequestListener<T> implements RequestListener<T, GlideDrawable> {
        @Override public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }

        @Override public boolean onException(Exception e, T model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }
    }

    public void loadAlbumArt(ImageView imageView, String path) {
        loadAlbumArt(imageView, path, 0L, false);
    }

    public void loadAlbumArt(ImageView imageView, String path, boolean useCache) {
        loadAlbumArt(imageView, path, 0L, useCache);
    }

    public void loadAlbumArt(ImageView imageView, String path, long albumId) {
        loadAlbumArt(imageView, path, albumId, false);
    }

    public void loadAlbumArt(final ImageView imageView, String path, long albumId, boolean useCache) {
        if (imageView != null) {
            // A null path leaves the view unchanged, whereas an empty path gets fallback image 0.
            if (path == null) return;

            // Taken when the album is unknown: no id was given and the path has not been resolved
            // yet. Once a path is in albumIds, the else branch handles it.
            if (albumId == 0 && !albumIds.containsKey(path)) {
                if (TextUtils.isEmpty(path)) {
                    imageView.setImageDrawable(getAlbumDrawable(0));
                } else {
                    final File file = new File(path);

                    if (useCache && fallbackKeys.containsKey(file.getAbsolutePath())) {
                        imageView.setImageDrawable(getAlbumDrawable(fallbackKeys.get(file.getAbsolutePath())));
                    } else {
                        // If MediaStore knows the file, recurse with the found id; findAlbumId has
                        // cached it, so the recursive call goes straight to the album-art URI
                        // branch.
                        long foundId = findAlbumId(path, albumId);
                        if (foundId != 0L) {
                            loadAlbumArt(imageView, path, foundId, useCache);
                            return;
                        }

                        // With no album id, Glide decodes the file itself; the error image index
                        // is the path length modulo five, so a 23-character path shows albumart03.
                        DrawableTypeRequest<File> request = Glide.with(appContext).load(file);
                        request.placeholder(getDefaultArt(useCache));
                        request.error(getAlbumDrawable(path.length()));
                        request.listener(new NoOpRequestListener<File>() {
                            @Override public boolean onException(Exception e, File model, Target<GlideDrawable> target,
                                    boolean isFirstResource) {
                                // Records the failure so later useCache calls skip Glide for this
                                // path; returning false still lets Glide show the error drawable.
                                fallbackKeys.put(model.getPath(), (long) model.getPath().length());
                                return false;
                            }
                        });
                        request.into(imageView);
                    }
                }
            } else {
                final long foundId = findAlbumId(path, albumId);

                final Uri uri = albumArtUri(foundId);
                if (useCache && fallbackKeys.containsKey(uri.getPath())) {
                    imageView.setImageDrawable(getAlbumDrawable(fallbackKeys.get(uri.getPath())));
                } else {
                    Logger.debug(TAG, "uri" + uri.toString());
                    DrawableTypeRequest<Uri> request = Glide.with(appContext).load(uri);
                    request.placeholder(getDefaultArt(useCache));
                    request.error(getAlbumDrawable(foundId));
                    request.listener(new NoOpRequestListener<Uri>() {
                        @Override public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            // The last segment of the album-art URI is the album id, so for album
                            // 42 the stored value 42 again picks fallback 42 % 5 = 2.
                            fallbackKeys.put(model.getPath(), Long.valueOf(model.getLastPathSegment()));
                            return false;
                        }
                    });
                    request.into(imageView);
                }
            }
        }
    }

    /**
     * A non-zero albumId is taken as given and recorded for the path. Otherwise the cache is
     * consulted, then MediaStore external audio is queried for the row whose _data equals the
     * path, using the first row's album_id. Returns 0 when nothing matches or no cursor comes
     * back.
     */
    public final long findAlbumId(String path, long albumId) {
        long foundId = 0L;

        if (albumId != 0) {
            albumIds.put(path, albumId);
            return albumId;
        }

        if (albumIds.containsKey(path)) {
            return albumIds.get(path);
        } else {
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "album_id" }, "_data=?", new String[] { path }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    foundId = cursor.getLong(0);
                    albumIds.put(path, foundId);
                }
                cursor.close();
            }
        }

        return foundId;
    }

    /**
     * Delivers a Bitmap asynchronously through the callback: the album art, or on failure the
     * id-based fallback converted with BitmapUtils.toBitmap. A null path or callback means no load
     * and no callback, and fallbackKeys is neither read nor written here.
     */
    public void loadAlbumBitmap(String path, long albumId, final BitmapCallback callback) {
        if (path != null && callback != null) {
            long foundId = findAlbumId(path, albumId);

            Uri uri = albumArtUri(foundId);
            BitmapTypeRequest<Uri> bitmapRequest = Glide.with(appContext).load(uri).asBitmap();
            bitmapRequest.error(getAlbumDrawable(foundId));
            bitmapRequest.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (callback != null) {
                        callback.onBitmapLoaded(resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onBitmapLoaded(BitmapUtils.toBitmap(errorDrawable));
                    }
                }
            });
        }
    }

    /**
     * Placeholder while Glide loads: the default album art when useCache is true, otherwise a
     * fully transparent ColorDrawable.
     */
    public final Drawable getDefaultArt(boolean useCache) {
        if (useCache) return this.drawableCache.get(5);
        else return this.drawableCache.get(6);
    }

    /**
     * Id 17 gives index 2 and the asset albumart/albumart02.png, which is decoded lazily and
     * cached under that index. If the asset cannot be decoded, the method returns null and nothing
     * is cached, so the next call tries again.
     */
    public final Drawable getAlbumDrawable(long albumId) {
        int index = (int) (albumId % 5L);

        Drawable albumArt = this.drawableCache.get(index);

        if (albumArt == null) {
            String asset = String.format("albumart/albumart%02d.png", index);
            Bitmap bitmap = loadAssetBitmap(appContext, asset);
            if (bitmap != null) {
                albumArt = new BitmapDrawable(appContext.getResources(), bitmap);
                this.drawableCache.put(index, albumArt);
            }
        }

        return albumArt;
    }

    /**
     * Returns null instead of throwing when the asset is missing, unreadable or too large to
     * decode; try-with-resources closes the stream in each case.
     */
    public static Bitmap loadAssetBitmap(Context context, String asset) {
        Bitmap bitmap = null;

        try (InputStream in = context.getAssets().open(asset)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Uri albumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Created lazily on the first call; later calls ignore their context, and the constructor
     * keeps only the application context.
     */
    public static AlbumArtLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumArtLoader(context);
        }
        return instance;
    }
}
