// Stand-in of Kaltura PlayKit, which no registry serves: makes a media source of a local copy.
package com.kaltura.playkit;

import android.content.Context;

public class LocalAssetsManager {
    public LocalAssetsManager(Context context) {
    }

    public PKMediaSource getLocalMediaSource(String assetId, String localAssetPath) {
        return new PKMediaSource().setId(assetId).setUrl(localAssetPath)
                .setMediaFormat(PKMediaFormat.valueOfUrl(localAssetPath));
    }
}
