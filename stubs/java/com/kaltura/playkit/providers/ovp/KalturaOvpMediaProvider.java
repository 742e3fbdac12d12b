// Stand-in of Kaltura PlayKit's OVP media provider, which no registry serves: a small client of the
// stand-in OVP server (stubs/java/com/kaltura/stubs/OvpServer.java). load asks
// <base URL>/api_v3/entry for the entry, off the main thread, and calls back on that thread.
package com.kaltura.playkit.providers.ovp;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.netkit.utils.ErrorElement;
import com.kaltura.playkit.PKDrmParams;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.providers.api.SimpleSessionProvider;
import com.kaltura.playkit.providers.base.OnMediaLoadCompletion;
import com.kaltura.stubs.Hls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class KalturaOvpMediaProvider {
    private SimpleSessionProvider sessionProvider;
    private String entryId;
    private String referrer;

    public KalturaOvpMediaProvider setSessionProvider(SimpleSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
        return this;
    }

    public KalturaOvpMediaProvider setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    public KalturaOvpMediaProvider setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public void load(final OnMediaLoadCompletion completion) {
        new Thread(() -> {
            ResultElement<PKMediaEntry> result;
            try {
                result = new ResultElement<>(fetch(), null);
            } catch (Exception e) {
                result = new ResultElement<>(null, new ErrorElement(e.getMessage()));
            }
            completion.onComplete(result);
        }, "ovp-provider").start();
    }

    private PKMediaEntry fetch() throws IOException, JSONException {
        String base = sessionProvider.baseUrl().replaceAll("/+$", "") + "/";
        // This stub asks one api_v3/entry path, reads one flat JSON entry, and sends no ks when
        // none is set. PlayKit's provider instead calls Kaltura API v3 services in a multirequest,
        // and when the KS is empty it first starts an anonymous widget session.
        URL url = new URL(base + "api_v3/entry?entryId=" + encode(entryId)
                + "&partnerId=" + sessionProvider.partnerId()
                + (sessionProvider.getSessionToken() == null ? "" : "&ks=" + encode(sessionProvider.getSessionToken()))
                + (referrer == null ? "" : "&referrer=" + encode(referrer)));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        JSONObject json = new JSONObject(new String(Hls.readAll(in), StandardCharsets.UTF_8));
        if (status >= 400 || json.has("error")) {
            throw new IOException(json.has("error")
                    ? json.getJSONObject("error").optString("message") : "HTTP " + status);
        }
        List<PKMediaSource> sources = new ArrayList<>();
        JSONArray jsonSources = json.getJSONArray("sources");
        for (int i = 0; i < jsonSources.length(); i++) {
            JSONObject jsonSource = jsonSources.getJSONObject(i);
            List<PKDrmParams> drm = new ArrayList<>();
            JSONArray jsonDrm = jsonSource.optJSONArray("drm");
            for (int j = 0; jsonDrm != null && j < jsonDrm.length(); j++) {
                drm.add(new PKDrmParams(jsonDrm.getJSONObject(j).getString("licenseUrl"),
                        PKDrmParams.Scheme.valueOf(jsonDrm.getJSONObject(j).getString("scheme"))));
            }
            sources.add(new PKMediaSource()
                    .setId(jsonSource.optString("id", json.getString("id") + "_" + i))
                    .setUrl(new URL(new URL(base), jsonSource.getString("url")).toString())
                    .setMediaFormat(PKMediaFormat.valueOf(jsonSource.getString("format")))
                    .setDrmData(drm));
        }
        return new PKMediaEntry()
                .setId(json.getString("id"))
                .setName(json.optString("name"))
                .setDuration(json.optLong("duration"))
                .setMediaType(PKMediaEntry.MediaEntryType.valueOf(json.optString("type", "Vod")))
                .setSources(sources);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
