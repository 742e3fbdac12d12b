// Stand-in of Kaltura's KAVA analytics plugin, an analytics service: plain data.
package com.kaltura.playkit.plugins.kava;

public class KavaAnalyticsConfig {
    private String applicationVersion;
    private int partnerId;
    private String referrer;
    private String ks;
    private String entryId;
    private int dvrThreshold;

    public KavaAnalyticsConfig setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
        return this;
    }

    public KavaAnalyticsConfig setPartnerId(int partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    public KavaAnalyticsConfig setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public KavaAnalyticsConfig setKs(String ks) {
        this.ks = ks;
        return this;
    }

    public KavaAnalyticsConfig setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    public KavaAnalyticsConfig setDvrThreshold(int dvrThreshold) {
        this.dvrThreshold = dvrThreshold;
        return this;
    }

    @Override
    public String toString() {
        return "partner " + partnerId + ", entry " + entryId + ", app " + applicationVersion
                + ", referrer " + referrer + ", dvr threshold " + dvrThreshold + " ms";
    }
}
