package com.galterel.kalturaplayer;

import android.util.Log;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKDrmParams;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.providers.api.SimpleSessionProvider;
import com.kaltura.playkit.providers.base.OnMediaLoadCompletion;
import com.kaltura.playkit.providers.ovp.KalturaOvpMediaProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches entry metadata from the Kaltura OVP API and wraps each entry's chosen source in an Item.
 */
class ItemLoader {

    private static final String TAG = "ItemLoader";

    /**
     * Returns null when no source matches. Example: for [hls, mp4 with a supported DRM scheme] the
     * mp4 source wins on the dash pass. For [hls, dash] without DRM, dash wins because the
     * preference order is the outer loop.
     */
    private static PKMediaSource findPreferredSource(List<PKMediaSource> sources) {

        PKMediaFormat[] preference = new PKMediaFormat[]{
                PKMediaFormat.dash,
                PKMediaFormat.hls,
                PKMediaFormat.mp4,
                PKMediaFormat.mp3,
                PKMediaFormat.wvm
        };

        for (PKMediaFormat format : preference) {
            for (PKMediaSource source : sources) {
                // A source with DRM is taken as soon as one of its schemes is supported, whatever its format.
                // A source without DRM must match the format being tried.
                if (source.hasDrmParams()) {
                    for (PKDrmParams drmData : source.getDrmData()) {
                        if (drmData.isSchemeSupported()) {
                            return source;
                        }
                    }
                } else {
                    if (format.equals(source.getMediaFormat())) {
                        return source;
                    }
                }
            }
        }
        return null;
    }

    private static List<Item> loadOVPItems(int partnerId, String ks, String... entries) {
        // Every entry uses one session built from partnerId and ks against cdnapisec.kaltura.com,
        // or the server that the system property ovp.server.url names.
        SimpleSessionProvider sessionProvider = new SimpleSessionProvider(System.getProperty("ovp.server.url", "https://cdnapisec.kaltura.com"), partnerId, ks);

        final CountDownLatch doneSignal = new CountDownLatch(entries.length);
        final List<Item> items = new ArrayList<>();

        for (int i = 0; i < entries.length; i++) {
            // Null placeholders let items.set(index) work in any completion order. Results
            // therefore keep the order of entries, with null for failures.
            items.add(null);
            final int index = i;
            final String entryId = entries[i];
            new KalturaOvpMediaProvider()
                    .setSessionProvider(sessionProvider)
                    .setEntryId(entries[i])
                    .load(new OnMediaLoadCompletion() {
                        @Override
                        public void onComplete(ResultElement<PKMediaEntry> response) {
                            PKMediaEntry pkMediaEntry = response.getResponse();
                            if (pkMediaEntry != null) {
                                PKMediaSource source = findPreferredSource(pkMediaEntry.getSources());
                                PKMediaEntry.MediaEntryType mediaEntryType = pkMediaEntry.getMediaType();
                                if (source == null) {
                                    Log.w(TAG, "onComplete: No playable source for " + pkMediaEntry);
                                    // The latch counts down before this early return so the wait
                                    // below still ends when there is no playable source.
                                    doneSignal.countDown();
                                    return;
                                }

                                Item item = new Item(source, pkMediaEntry.getName(), mediaEntryType == PKMediaEntry.MediaEntryType.Live);
                                items.set(index, item);
                            } else {
                                // A null response leaves the slot null; only the entry id is
                                // logged.
                                Log.d("LOAD", entryId);
                            }
                            doneSignal.countDown();
                        }
                    });
        }

        // Waits, with no timeout, until every entry's callback has counted down; the latch also
        // makes the items that the callbacks set visible to this thread.
        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return items;
    }

    /**
     * Loads a single entry, so the list has exactly one element, which is null if loading failed.
     */
    static List<Item> loadItems(Integer partnerId, String ks, String entryId) {
        List<Item> items = new ArrayList<>();
        items.addAll(loadOVPItems(partnerId, ks, entryId));
        return items;
    }
}
