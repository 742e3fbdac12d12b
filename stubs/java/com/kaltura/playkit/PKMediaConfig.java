// Stand-in of Kaltura PlayKit, which no registry serves: plain data.
package com.kaltura.playkit;

public class PKMediaConfig {
    private PKMediaEntry mediaEntry;
    private Long startPosition;

    public PKMediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public PKMediaConfig setMediaEntry(PKMediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
        return this;
    }

    /** In milliseconds; null starts at the beginning. */
    public Long getStartPosition() {
        return startPosition;
    }

    public PKMediaConfig setStartPosition(Long startPosition) {
        this.startPosition = startPosition;
        return this;
    }
}
