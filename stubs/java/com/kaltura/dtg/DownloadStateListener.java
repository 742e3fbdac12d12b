// Stand-in of Kaltura's download-to-go library (DTG), which no registry serves. Listeners are
// called on the library's worker threads.
package com.kaltura.dtg;

public interface DownloadStateListener {
    void onDownloadComplete(DownloadItem item);

    void onProgressChange(DownloadItem item, long downloadedBytes);

    void onDownloadStart(DownloadItem item);

    void onDownloadPause(DownloadItem item);

    void onDownloadFailure(DownloadItem item, Exception error);

    void onDownloadMetadata(DownloadItem item, Exception error);

    void onTracksAvailable(DownloadItem item, DownloadItem.TrackSelector trackSelector);
}
