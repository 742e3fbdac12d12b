/*
 * Snapshots a DownloadItem's estimated and downloaded byte counts and folds its state into one of
 * the statuses sent to JavaScript. NEW, INFO_LOADED and IN_PROGRESS all become IN_PROGRESS, FAILED
 * becomes ERROR, and any unlisted state becomes UNKNOWN. getAsWritableMap() writes the three
 * values into a fresh bridge map for getDownloadItems().
 */
package com.galterel.kalturaplayer;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.kaltura.dtg.DownloadItem;

class ItemDownloadInformation {
    private long fileSizeBytes;
    private long fileDownloadedBytes;
    private String status;

    ItemDownloadInformation(DownloadItem downloadItem) {
        fileSizeBytes = downloadItem.getEstimatedSizeBytes();
        fileDownloadedBytes = downloadItem.getDownloadedSizeBytes();
        switch (downloadItem.getState()) {
            case INFO_LOADED:
            case IN_PROGRESS:
            case NEW:
                this.status = "IN_PROGRESS";
                break;
            case PAUSED:
                this.status = "PAUSED";
                break;
            case COMPLETED:
                this.status = "COMPLETED";
                break;
            case FAILED:
                this.status = "ERROR";
                break;
            default:
                this.status = "UNKNOWN";
        }
    }

    public WritableMap getAsWritableMap() {
        WritableMap result = new WritableNativeMap();
        // The longs go in as doubles, as bridge maps have no long type.
        result.putDouble("fileSizeBytes", fileSizeBytes);
        result.putDouble("fileDownloadedBytes", fileDownloadedBytes);
        result.putString("status", status);

        return result;
    }
}
