package com.galterel.kalturaplayer;

import com.kaltura.dtg.DownloadState;
import com.kaltura.playkit.PKMediaSource;

/**
 * One loaded entry chosen for download: its preferred media source, and the last known download
 * sizes and state copied from the content manager. The id is the media source's id.
 */
class Item {
    private final PKMediaSource mediaSource;
    private final String name;
    final boolean isLive;

    long downloadedSize;
    long estimatedSize;
    DownloadState downloadState;

    Item(PKMediaSource mediaSource, String name, boolean isLive) {
        this.mediaSource = mediaSource;
        this.name = name;
        this.isLive = isLive;
    }

    PKMediaSource getMediaSource() {
        return mediaSource;
    }

    String getId() {
        return mediaSource.getId();
    }

    String getUrl() {
        return mediaSource.getUrl();
    }
}
