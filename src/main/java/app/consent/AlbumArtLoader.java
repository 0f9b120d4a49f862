package app.consent;

import android.content.Context;
import android.widget.ImageView;

import com.lanlaza.app.singplay.R;

// TEMP local stand-in while issue 3 brings the real loader; dropped before merge.
public class AlbumArtLoader {
    public static AlbumArtLoader instance;

    public void loadAlbumArt(ImageView imageView, String path, long albumId) {
        imageView.setImageResource(R.drawable.albumart);
    }

    public static AlbumArtLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumArtLoader();
        }
        return instance;
    }
}
