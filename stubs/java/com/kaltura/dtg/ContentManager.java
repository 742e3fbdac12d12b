// Stand-in of Kaltura's download-to-go library (DTG), which no registry serves: a small working
// replacement. Items live in <files dir>/dtg/items/<id>/, each with its state in item.json, so
// they are known again when the manager is made anew.
package com.kaltura.dtg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A concrete class here, whereas in DTG ContentManager is abstract and getInstance returns its
 * implementation, which keeps item records in an SQLite database rather than in per-item JSON
 * files. DTG's members such as stop and getPlaybackURL have no counterpart here.
 */
public class ContentManager {
    /**
     * Fewer fields than DTG's Settings, which also holds options such as the HTTP timeout and the
     * number of download retries.
     */
    public static class Settings {
        /** Bits per second assumed for an HLS audio track. */
        public int defaultHlsAudioBitrateEstimation = 64000;
        /** Sent as the User-Agent of each request. */
        public String applicationName = "";
        public int maxConcurrentDownloads = 1;
        public boolean createNoMediaFileInDownloadsDir;
    }

    public interface OnStartedListener {
        void onStarted();
    }

    private static ContentManager instance;

    private final Settings settings = new Settings();
    private final File itemsDir;
    private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadItem> items = new LinkedHashMap<>();
    final ExecutorService metadataExecutor = Executors.newSingleThreadExecutor();
    ExecutorService downloadExecutor;
    private volatile boolean started;

    private ContentManager(Context context) {
        itemsDir = new File(context.getFilesDir(), "dtg/items");
    }

    public static synchronized ContentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentManager(context.getApplicationContext());
        }
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isStarted() {
        return started;
    }

    /** Reads the stored items; the listener hears on the main looper that the manager is ready. */
    public synchronized void start(OnStartedListener onStartedListener) throws IOException {
        if (!started) {
            if (!itemsDir.isDirectory() && !itemsDir.mkdirs()) {
                throw new IOException("can't create " + itemsDir);
            }
            if (settings.createNoMediaFileInDownloadsDir) {
                new File(itemsDir, ".nomedia").createNewFile();
            }
            downloadExecutor = Executors.newFixedThreadPool(Math.max(1, settings.maxConcurrentDownloads));
            File[] dirs = itemsDir.listFiles(File::isDirectory);
            for (File dir : dirs == null ? new File[0] : dirs) {
                DownloadItem item = DownloadItem.load(this, dir);
                if (item != null) {
                    items.put(item.getItemId(), item);
                }
            }
            started = true;
        }
        new Handler(Looper.getMainLooper()).post(onStartedListener::onStarted);
    }

    public void addDownloadStateListener(DownloadStateListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadStateListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners(Consumer<DownloadStateListener> event) {
        for (DownloadStateListener listener : listeners) {
            event.accept(listener);
        }
    }

    public synchronized DownloadItem createItem(String itemId, String contentUrl) throws IOException {
        checkStarted();
        if (items.containsKey(itemId)) {
            throw new IllegalStateException("item " + itemId + " already exists");
        }
        DownloadItem item = new DownloadItem(this, itemId, contentUrl, dirOf(itemId));
        if (!item.dir.isDirectory() && !item.dir.mkdirs()) {
            throw new IOException("can't create " + item.dir);
        }
        item.save();
        items.put(itemId, item);
        return item;
    }

    public synchronized DownloadItem findItem(String itemId) {
        checkStarted();
        return items.get(itemId);
    }

    public synchronized List<DownloadItem> getDownloads(DownloadState... states) {
        checkStarted();
        List<DownloadItem> downloads = new ArrayList<>();
        for (DownloadItem item : items.values()) {
            if (Arrays.asList(states).contains(item.getState())) {
                downloads.add(item);
            }
        }
        return downloads;
    }

    /** Stops the item's download and deletes it with its files. */
    public synchronized void removeItem(String itemId) {
        checkStarted();
        DownloadItem item = items.remove(itemId);
        if (item == null) {
            throw new IllegalStateException("no item " + itemId);
        }
        item.cancel();
        delete(item.dir);
    }

    /** The local copy that a player plays, once the download is complete; else null. */
    public File getLocalFile(String itemId) {
        DownloadItem item;
        synchronized (this) {
            item = started ? items.get(itemId) : DownloadItem.load(this, dirOf(itemId));
        }
        return item != null && item.getState() == DownloadState.COMPLETED ? item.localFile() : null;
    }

    private File dirOf(String itemId) {
        try {
            return new File(itemsDir, URLEncoder.encode(itemId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkStarted() {
        if (!started) {
            throw new IllegalStateException("the content manager is not started");
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
