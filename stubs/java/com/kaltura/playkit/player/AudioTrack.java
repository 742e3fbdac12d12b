// Stand-in of Kaltura PlayKit, which no registry serves: the members this module calls.
package com.kaltura.playkit.player;

public class AudioTrack extends BaseTrack {
    public AudioTrack(String uniqueId, String label, String language) {
        super(uniqueId, label, language);
    }
}
