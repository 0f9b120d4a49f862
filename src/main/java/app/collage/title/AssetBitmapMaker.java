/*
 * Supplies an overlay bitmap on demand by decoding an image from the composer's resource-context
 * assets and scaling it, with filtering, to the width and height given at construction.
 */
package app.collage.title;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlaza.nexeditorsdk.nexOverlayImage;
import com.lanlaza.nexeditorsdk.nexTemplateComposer;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapMaker implements nexOverlayImage.runTimeMakeBitMap {
    public final nexTemplateComposer composer;
    public final String assetPath;
    public final int width;
    public final int height;

    public AssetBitmapMaker(nexTemplateComposer composer, String assetPath, int width, int height) {
        this.composer = composer;
        this.assetPath = assetPath;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap makeBitmap() {

        Bitmap bmp = null;
        // Try-with-resources closes the asset stream on every path; an IOException is printed and
        // leaves bmp null, which is then returned.
        try (InputStream in = composer.mResContext.getResources().getAssets().open(assetPath)) {
            bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in, null, null), width, height, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }


    @Override
    public int getBitmapID() {
        // Every instance reports the same ID of 100, whatever its asset path or size.
        return 100;
    }

    @Override
    public boolean isAniMate() {
        return false;
    }
}
