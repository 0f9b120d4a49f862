// Plain stand-in for the video editor engine.
package com.lanlaza.app.common.nexasset.store;

public class AssetStoreClient {
    public static void makeConfig() {
    }
}
