// Stand-in of Kaltura PlayKit's Google Cast plugin, which no registry serves: builds the MediaInfo
// that asks a receiver to play an entry, with its KS and default languages as custom data.
package com.kaltura.playkit.plugins.googlecast.caf;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CAFCastBuilder {
    public enum StreamType {
        VOD, LIVE
    }

    private String ks;
    private String mediaEntryId;
    private String defaultTextLanguageCode;
    private String defaultAudioLanguageCode;
    private StreamType streamType = StreamType.VOD;

    public CAFCastBuilder setKs(String ks) {
        this.ks = ks;
        return this;
    }

    public CAFCastBuilder setMediaEntryId(String mediaEntryId) {
        this.mediaEntryId = mediaEntryId;
        return this;
    }

    public CAFCastBuilder setDefaultTextLangaugeCode(String languageCode) {
        this.defaultTextLanguageCode = languageCode;
        return this;
    }

    public CAFCastBuilder setDefaultAudioLangaugeCode(String languageCode) {
        this.defaultAudioLanguageCode = languageCode;
        return this;
    }

    public CAFCastBuilder setStreamType(StreamType streamType) {
        this.streamType = streamType;
        return this;
    }

    public MediaInfo build() {
        JSONObject customData = new JSONObject();
        try {
            customData.put("ks", ks)
                    .put("entryId", mediaEntryId)
                    .put("textLanguage", defaultTextLanguageCode)
                    .put("audioLanguage", defaultAudioLanguageCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MediaInfo.Builder(mediaEntryId)
                .setStreamType(streamType == StreamType.LIVE ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setCustomData(customData)
                .build();
    }
}
