// Stand-in of Kaltura PlayKit's providers, which no registry serves: the server, partner and KS.
package com.kaltura.playkit.providers.api;

public class SimpleSessionProvider {
    private final String baseUrl;
    private final int partnerId;
    private final String ks;

    public SimpleSessionProvider(String baseUrl, int partnerId, String ks) {
        this.baseUrl = baseUrl;
        this.partnerId = partnerId;
        this.ks = ks;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int partnerId() {
        return partnerId;
    }

    public String getSessionToken() {
        return ks;
    }
}
