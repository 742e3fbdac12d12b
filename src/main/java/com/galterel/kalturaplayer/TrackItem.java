package com.galterel.kalturaplayer;

/**
 * One row of the audio or text track lists: the player's track label, unique id and language,
 * and whether the row is the selected one.
 */
class TrackItem {
    private final String trackName;
    private final String uniqueId;
    private final String language;
    private boolean selected;

    TrackItem(String trackName, String uniqueId, String language) {
        this.trackName = trackName;
        this.uniqueId = uniqueId;
        this.language = language;
    }

    String getTrackName() {
        return trackName;
    }

    String getUniqueId() {
        return uniqueId;
    }

    String getLanguage() {
        return language;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
