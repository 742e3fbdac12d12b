// Stand-in of Kaltura's download-to-go library (DTG), which no registry serves.
package com.kaltura.dtg;

public enum DownloadState {
    NEW, INFO_LOADED, IN_PROGRESS, PAUSED, COMPLETED, FAILED
}
