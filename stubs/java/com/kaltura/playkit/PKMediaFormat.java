// Stand-in of Kaltura PlayKit, which no registry serves: the members this module calls.
package com.kaltura.playkit;

public enum PKMediaFormat {
    dash("mpd"), hls("m3u8"), mp4("mp4"), mp3("mp3"), wvm("wvm");

    private final String extension;

    PKMediaFormat(String extension) {
        this.extension = extension;
    }

    /** The format that the URL's file extension names, or null. */
    public static PKMediaFormat valueOfUrl(String url) {
        String path = url.split("[?#]")[0].toLowerCase();
        for (PKMediaFormat format : values()) {
            if (path.endsWith("." + format.extension)) {
                return format;
            }
        }
        return null;
    }
}
