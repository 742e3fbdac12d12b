// Stand-in of Kaltura PlayKit, which no registry serves: a DRM scheme and its license URL. A
// scheme is supported when this device's MediaDrm supports it.
package com.kaltura.playkit;

import android.media.MediaDrm;

import java.util.UUID;

public class PKDrmParams {
    public enum Scheme {
        WidevineCENC("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"),
        PlayReadyCENC("9a04f079-9840-4286-ab92-e65be0885f95"),
        WidevineClassic(null),
        FairPlay(null);

        private final String uuid;

        Scheme(String uuid) {
            this.uuid = uuid;
        }
    }

    private final String licenseUri;
    private final Scheme scheme;

    public PKDrmParams(String licenseUri, Scheme scheme) {
        this.licenseUri = licenseUri;
        this.scheme = scheme;
    }

    public boolean isSchemeSupported() {
        return scheme.uuid != null && MediaDrm.isCryptoSchemeSupported(UUID.fromString(scheme.uuid));
    }
}
