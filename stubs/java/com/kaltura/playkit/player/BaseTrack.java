// Stand-in of Kaltura PlayKit, which no registry serves: what audio and text tracks share.
package com.kaltura.playkit.player;

public abstract class BaseTrack {
    private final String uniqueId;
    private final String label;
    private final String language;

    BaseTrack(String uniqueId, String label, String language) {
        this.uniqueId = uniqueId;
        this.label = label;
        this.language = language;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }
}
