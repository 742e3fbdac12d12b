/*
 * Writes entry JSON files into host.entries and checks what ItemLoader.loadItems makes of them.
 * The tests cover which source it prefers, isLive taken from the entry type, a DRM source skipped
 * for its scheme, and a null item when nothing loads.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemLoaderTest {
    @Rule
    public final TestHost host = new TestHost();

    private void writeEntry(String id, String type, String sources) throws Exception {
        Files.write(new File(host.entries, id + ".json").toPath(), ("{\"id\":\"" + id + "\",\"name\":\"" + id
                + "\",\"type\":\"" + type + "\",\"sources\":[" + sources + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Always expects exactly one element, so a failed load shows as a null in the list rather than
     * as an empty list.
     */
    private Item load(String entryId) {
        List<Item> items = ItemLoader.loadItems(1234, TestHost.KS, entryId);
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void picksTheSourceByPreferenceOrder() throws Exception {
        writeEntry("formats", "Vod", "{\"url\":\"a.mp4\",\"format\":\"mp4\"},"
                + "{\"url\":\"b.m3u8\",\"format\":\"hls\"},{\"url\":\"c.mpd\",\"format\":\"dash\"}");
        Item item = load("formats");
        // Dash wins even though it is listed last, and its relative url c.mpd becomes serverUrl +
        // "/c.mpd".
        assertEquals(host.serverUrl + "/c.mpd", item.getUrl());
        assertEquals(false, item.isLive);

        writeEntry("nodash", "Live", "{\"url\":\"a.mp4\",\"format\":\"mp4\"},{\"url\":\"b.m3u8\",\"format\":\"hls\"}");
        item = load("nodash");
        assertEquals(host.serverUrl + "/b.m3u8", item.getUrl());
        // Without dash, hls wins over mp4; type Live sets isLive.
        assertTrue(item.isLive);
    }

    @Test
    public void skipsADrmSourceWhoseSchemeThisDeviceLacks() throws Exception {
        String drm = "{\"url\":\"d.mpd\",\"format\":\"dash\",\"drm\":[{\"scheme\":\"FairPlay\",\"licenseUrl\":\"l\"}]}";
        writeEntry("drm", "Vod", drm + ",{\"url\":\"e.mp4\",\"format\":\"mp4\"}");
        assertEquals(host.serverUrl + "/e.mp4", load("drm").getUrl());

        writeEntry("drmonly", "Vod", drm);
        // With only the FairPlay source there is nothing to pick, so the item is null.
        assertNull(load("drmonly"));
    }

    @Test
    public void givesNullForAnEntryThatFailsToLoad() {
        assertNull(load("missing"));
    }
}
