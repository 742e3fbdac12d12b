// Stand-in of Kaltura PlayKit, which no registry serves: plain data.
package com.kaltura.playkit;

import java.util.List;

public class PKMediaEntry {
    public enum MediaEntryType {
        Vod, Live, Unknown
    }

    private String id;
    private String name;
    private long duration;
    private MediaEntryType mediaType;
    private List<PKMediaSource> sources;

    public String getId() {
        return id;
    }

    public PKMediaEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public PKMediaEntry setName(String name) {
        this.name = name;
        return this;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public PKMediaEntry setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public MediaEntryType getMediaType() {
        return mediaType;
    }

    public PKMediaEntry setMediaType(MediaEntryType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public List<PKMediaSource> getSources() {
        return sources;
    }

    public PKMediaEntry setSources(List<PKMediaSource> sources) {
        this.sources = sources;
        return this;
    }

    @Override
    public String toString() {
        return id + " " + name + " " + mediaType + " " + sources;
    }
}
