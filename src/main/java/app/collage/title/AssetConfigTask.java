/*
 * Calls AssetStoreClient.makeConfig() on an AsyncTask background thread and produces no result or
 * progress.
 */
package app.collage.title;

import android.os.AsyncTask;

import com.lanlaza.app.common.nexasset.store.AssetStoreClient;

public final class AssetConfigTask extends AsyncTask<Void, Void, Void> {
    @Override
    public Void doInBackground(Void... nothings) {
        AssetStoreClient.makeConfig();
        return null;
    }
}
