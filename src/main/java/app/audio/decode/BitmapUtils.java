package app.audio.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for album art and blurred backdrops. The blurred and tinted results are new
 * mutable bitmaps; the source is left as it is.
 */
public final class BitmapUtils {

    /**
     * The drawable's bitmap, or a drawing of it at its intrinsic size; null when it has none.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * A box blur of the given radius in px, run across the rows and then down the columns.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, height, width, width, 1, r);
        boxBlur(pixels, width, height, 1, width, r);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages every pixel with the ones within r of it along each of the lines; line l starts at
     * l * lineStep and its n pixels lie step apart.
     */
    private static void boxBlur(int[] pixels, int lines, int n, int lineStep, int step, int r) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < n; i++) line[i] = pixels[start + i * step];
            int a = 0, red = 0, green = 0, blue = 0, count = 0;
            for (int i = 0; i < r && i < n; i++) {
                int c = line[i];
                a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff; count++;
            }
            for (int i = 0; i < n; i++) {
                if (i + r < n) {
                    int c = line[i + r];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff; count++;
                }
                if (i - r - 1 >= 0) {
                    int c = line[i - r - 1];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff; count--;
                }
                pixels[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    /**
     * A blurred copy with the colour laid over its opaque parts.
     */
    public static Bitmap blurTinted(Context context, Bitmap bitmap, float radius, int color) {
        Bitmap blurred = blur(context, bitmap, radius);
        if (blurred != null) new Canvas(blurred).drawColor(color, PorterDuff.Mode.SRC_ATOP);
        return blurred;
    }

    /**
     * A copy with the colour laid over its opaque parts; a transparent colour leaves it unchanged.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        Bitmap tinted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(tinted).drawColor(color, PorterDuff.Mode.SRC_ATOP);
        return tinted;
    }

    /**
     * Paints the colour over the whole bitmap, in place; the bitmap must be mutable.
     */
    public static void fillColor(Bitmap bitmap, int color) {
        new Canvas(bitmap).drawColor(color);
    }

    /**
     * The centre square of the bitmap cut to a circle.
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
