/*
 * Exposes downloads to JavaScript as a React Native module. download() resolves an entry on a
 * worker thread through ItemLoader, creates a content-manager item and loads its metadata. The
 * listener registered in prepareContentManager() then starts the download when metadata arrives,
 * picks tracks, and turns progress, completion and failures into device events. pause(), remove()
 * and removeDownload() act on content-manager items by id, and getDownloadItems() reports every
 * stored download through ItemDownloadInformation. The constructor must run
 * prepareContentManager() first, since every bridge method uses contentManager.
 */
package com.galterel.kalturaplayer;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.kaltura.dtg.ContentManager;
import com.kaltura.dtg.DownloadItem;
import com.kaltura.dtg.DownloadState;
import com.kaltura.dtg.DownloadStateListener;
import com.kaltura.dtg.Utils;
import com.kaltura.playkit.LocalAssetsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadToGoManager extends ReactContextBaseJavaModule {

    /**
     * Static, so the listener and every event emit through the context of the most recently
     * constructed module.
     */
    private static ReactApplicationContext reactContext;
    /** The content manager's listener, added by the latest module instance. */
    private static DownloadStateListener downloadStateListener;
    private ReactApplicationContext mContext;
    private static final String TAG = "DownloadToGoManager";

    /**
     * Keyed by item id and filled only by download(). pause() and itemStateChanged() see only ids
     * added through that path in this module instance. Synchronized, as download() fills it on a
     * worker thread while pause(), remove() and the content manager's listener read it.
     */
    private Map<String, Item> itemMap = Collections.synchronizedMap(new HashMap<>());
    private LocalAssetsManager localAssetsManager;
    private ContentManager contentManager;

    /**
     * Only setApplicationName() writes this field. The value the manager actually uses is its own
     * settings field, which prepareContentManager() seeds from the app_name string rather than
     * from here.
     */
    private String applicationName = "MyApplication";


    /**
     * Prepares the content manager before anything else, so contentManager is set before any
     * bridge method can run. The LocalAssetsManager is created after it.
     */
    DownloadToGoManager(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        mContext = reactContext;
        prepareContentManager();
        localAssetsManager = new LocalAssetsManager(mContext);
    }

    @ReactMethod
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        // Writes through to the shared settings object that prepareContentManager() seeded from
        // app_name.
        contentManager.getSettings().applicationName = applicationName;
    }


    /**
     * Returns at once and reports every outcome as an event. ItemLoader.loadItems blocks until the
     * entry has loaded, so the work runs on AsyncTask's executor instead of the bridge thread.
     */
    @ReactMethod
    public void download(final String partnerId, final String ks, final String entryId) {

        Log.d(TAG, "download called");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // partnerId arrives as a string; Integer.valueOf throws NumberFormatException for
                // a non-numeric value before any item is loaded.
                List<Item> items = ItemLoader.loadItems(Integer.valueOf(partnerId), ks, entryId);

                for (Item item : items) {

                    // ItemLoader leaves a null slot for an entry that failed to load or had no
                    // playable source. Such slots are skipped with no event.
                    if (item == null) {
                        continue;
                    }

                    item.getMediaSource().setId(entryId);
                    // The item is cached before the live check, so even a live item ends up in
                    // itemMap.
                    itemMap.put(item.getId(), item);

                    // A live item sends its error and returns from run(), so items after it in the
                    // list are not handled.
                    if (item.isLive) {
                        sendDownloadErrorEvent(item.getId(), ErrorData.ERROR_TRYING_TO_DOWNLOAD_LIVE_STREAM);
                        return;
                    }

                    // An id the content manager already holds is never created again; its state
                    // picks the error sent. For example, PAUSED and IN_PROGRESS both report
                    // ERROR_DOWNLOAD_IN_PROGRESS.
                    DownloadItem downloadItem = getDownloadItem(item);

                    if (downloadItem != null) {
                        if (downloadItem.getState() == DownloadState.COMPLETED) {
                            sendDownloadErrorEvent(item.getId(), ErrorData.ERROR_DOWNLOAD_ALREADY_COMPLETED);
                        } else if (downloadItem.getState() == DownloadState.FAILED) {
                            sendDownloadErrorEvent(item.getId(), ErrorData.ERROR_DOWNLOAD_WITH_ERROR);
                        } else {
                            sendDownloadErrorEvent(item.getId(), ErrorData.ERROR_DOWNLOAD_IN_PROGRESS);
                        }
                    } else {
                        // Only ids the content manager doesn't know yet reach addAndLoad().
                        addAndLoad(item);
                    }
                }
            }
        });

    }

    /**
     * Goes straight to the content manager by id; remove() removes through it too.
     * An IllegalStateException is reported with its message.
     */
    @ReactMethod
    public void removeDownload(final String entryId) {
        Log.d(TAG, "removeDownload");
        try {
            contentManager.removeItem(entryId);
        } catch (IllegalStateException e) {
            sendDownloadErrorEvent(entryId, ErrorData.ERROR_REMOVING_NOT_EXISTING_ITEM, e);
        }
    }

    @ReactMethod
    public void getDownloadItems(Callback callback) {
    /*
        Invokes the callback with a map keyed by item id; each value holds
        'fileSizeBytes', 'fileDownloadedBytes' and 'status' ('UNKNOWN', 'IN_PROGRESS', 'PAUSED', 'COMPLETED' or 'ERROR').
        If the downloads can't be read, the callback is invoked without arguments.
     */
        WritableMap jsonObject = new WritableNativeMap();

        try {
            // Passing every DownloadState lists items in any state, keyed by content-manager id,
            // so the result is not limited to items in itemMap.
            for (DownloadItem item : contentManager.getDownloads(DownloadState.values())) {
                ItemDownloadInformation itemDownloadInformation = new ItemDownloadInformation(item);
                jsonObject.putMap(item.getItemId(), itemDownloadInformation.getAsWritableMap());
            }
            callback.invoke(jsonObject);
        } catch (IllegalStateException e) {
            callback.invoke();
        }
    }

    private void prepareContentManager() {
        // Returns at once if contentManager is already set.
        if (null != contentManager) {
            return;
        }

        contentManager = ContentManager.getInstance(mContext);

        // Settings are applied only while the shared manager isn't started yet; a manager that is
        // already started keeps the settings it has.
        if (!contentManager.isStarted()) {
            // the next 4 lines are just configurations
            contentManager.getSettings().defaultHlsAudioBitrateEstimation = DemoParams.defaultHlsAudioBitrateEstimation;
            contentManager.getSettings().applicationName = mContext.getString(R.string.app_name);
            // Up to four items download at the same time.
            contentManager.getSettings().maxConcurrentDownloads = 4;
            contentManager.getSettings().createNoMediaFileInDownloadsDir = true;
        }

        // Each module instance replaces the listener of the one before it, as it replaces
        // reactContext; callbacks are turned into JS events.
        contentManager.removeDownloadStateListener(downloadStateListener);
        contentManager.addDownloadStateListener(downloadStateListener = new DownloadStateListener() {
            @Override
            public void onDownloadComplete(DownloadItem downloadItem) {
                Log.d(TAG, "complete: " + downloadItem);
                sendDownloadCompletedEvent(downloadItem);
            }

            @Override
            public void onProgressChange(DownloadItem downloadItem, long downloadedBytes) {
                Log.d(TAG, "progress: " + downloadedBytes);
                // Start and progress both emit progressChanged with the current downloaded and
                // estimated byte counts.
                sendProgressEvent(downloadItem);
            }

            @Override
            public void onDownloadStart(DownloadItem downloadItem) {
                Log.d(TAG, "start: " + downloadItem);
                sendProgressEvent(downloadItem);
            }

            @Override
            public void onDownloadPause(DownloadItem downloadItem) {
                // A pause only logs; no event reaches JavaScript.
                Log.d(TAG, "pause: " + downloadItem);
            }

            @Override
            public void onDownloadFailure(DownloadItem downloadItem, final Exception error) {
                Log.d(TAG, "failure: " + downloadItem);
                // Low disk space gets its own error id, and any other failure is
                // ERROR_DOWNLOAD_WITH_ERROR. Both carry the exception message.
                if (error instanceof Utils.LowDiskSpaceException) {
                    sendDownloadErrorEvent(downloadItem.getItemId(), ErrorData.ERROR_LOW_DISK_SPACE, error);
                } else {
                    sendDownloadErrorEvent(downloadItem.getItemId(), ErrorData.ERROR_DOWNLOAD_WITH_ERROR, error);
                }
            }

            @Override
            public void onDownloadMetadata(DownloadItem item, Exception error) {
                Log.d(TAG, "meta: " + item);
                // Second step after addAndLoad() calls loadMetadata(): metadata loaded without
                // error starts the download right away.
                if (error == null) {
                    item.startDownload();
                } else {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Unable to download content file", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    sendDownloadErrorEvent(item.getItemId(), ErrorData.ERROR_DOWNLOAD_WITH_ERROR);
                    Log.e(TAG, "onDownloadMetadata failure: " + error.getMessage());
                    // The item is removed after a metadata error, so a later download() of the
                    // same id creates it afresh instead of reporting its old state.
                    contentManager.removeItem(item.getItemId());
                }
            }

            @Override
            public void onTracksAvailable(DownloadItem downloadItem, DownloadItem.TrackSelector trackSelector) {
                Log.d(TAG, "tracks: " + downloadItem);
                List<DownloadItem.Track> videoTracks = trackSelector.getAvailableTracks(DownloadItem.TrackType.VIDEO);
                // With no video tracks, the video selection is left as the selector had it.
                if (videoTracks.size() != 0) {
                    // Selecting the video track with the lowest bitrate.
                    DownloadItem.Track lowestVideoTrack = Collections.min(videoTracks, DownloadItem.Track.bitrateComparator);
                    trackSelector.setSelectedTracks(DownloadItem.TrackType.VIDEO, Collections.singletonList(lowestVideoTrack));
                }

                // All available audio and text tracks are selected.
                trackSelector.setSelectedTracks(DownloadItem.TrackType.AUDIO, trackSelector.getAvailableTracks(DownloadItem.TrackType.AUDIO));
                trackSelector.setSelectedTracks(DownloadItem.TrackType.TEXT, trackSelector.getAvailableTracks(DownloadItem.TrackType.TEXT));
            }
        });

        try {
            // Once started, every stored item goes through itemStateChanged(). That call updates
            // only ids present in itemMap and starts any item in INFO_LOADED state.
            contentManager.start(new ContentManager.OnStartedListener() {
                @Override
                public void onStarted() {
                    for (DownloadItem item : contentManager.getDownloads(DownloadState.values())) {
                        itemStateChanged(item);
                    }

                    Log.e(TAG, "Download list items = " + contentManager.getDownloads(DownloadState.values()).size());
                    Log.e(TAG, "Download list items " + contentManager.getDownloads(DownloadState.values()));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from start() only produces a stack trace and a toast; the constructor
            // still completes.
            Toast.makeText(mContext, "Failed to get ContentManager", Toast.LENGTH_LONG).show();
        }
    }

    @ReactMethod
    public void pause(final String entryId) {
        Log.d(TAG, "pause called");
        Item item = itemMap.get(entryId);

        // Looks up by the item's id, so only items fetched through download() in this instance can
        // be paused; any other id, or an item the content manager no longer has, is ignored.
        DownloadItem downloadItem = item == null ? null : getDownloadItem(item);
        if (downloadItem != null) {
            downloadItem.pauseDownload();
        }
    }

    @ReactMethod
    public void remove(final String entryId) {
        Log.d(TAG, "remove called");

        Item item = itemMap.get(entryId);
        // The content manager removes the item by its id, also one that this instance didn't
        // download; an id it doesn't have is reported as removeDownload() does. A cached Item has
        // its sizes and state reset and stays in itemMap.
        removeDownload(entryId);
        if (item != null) {
            item.downloadedSize = 0;
            item.estimatedSize = 0;
            item.downloadState = null;
        }
    }

    /**
     * Copies the content manager's state and byte counts onto the cached Item; ids not in itemMap
     * are ignored. Called right after creation in addAndLoad() and for each stored item once the
     * manager starts.
     */
    private void itemStateChanged(DownloadItem downloadItem) {
        Item item = itemMap.get(downloadItem.getItemId());

        if (item != null) {
            item.downloadState = downloadItem.getState();
            item.estimatedSize = downloadItem.getEstimatedSizeBytes();
            item.downloadedSize = downloadItem.getDownloadedSizeBytes();

            // An item in INFO_LOADED state is fetched again by id and started here, as
            // onDownloadMetadata() also does when metadata arrives.
            if (item.downloadState == DownloadState.INFO_LOADED) {
                downloadItem = getDownloadItem(item);
                downloadItem.startDownload();
            }
        }
    }

    private boolean isItemCreated(Item item) {
        // True when the content manager already has an item with this Item's id.
        return getDownloadItem(item) != null;
    }

    private DownloadItem getDownloadItem(Item item) {
        // Null when the content manager has no item with this id; download() and pause() branch on
        // that null.
        return contentManager.findItem(item.getId());
    }

    /**
     * Creates the content-manager item from the Item's id and URL and starts loading its metadata.
     * The download itself begins later, in onDownloadMetadata() or itemStateChanged().
     */
    void addAndLoad(Item item) {
        try {
            DownloadItem downloadItem = contentManager.createItem(item.getId(), item.getUrl());
            downloadItem.loadMetadata();
            // Syncs the cached Item right after creation, before any listener callback has
            // reported on it.
            itemStateChanged(downloadItem);

        } catch (final IOException e) {
            // download() calls this on a worker thread, so the toast goes to the UI thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to add item: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }


    private void sendProgressEvent(final DownloadItem downloadItem) {
        // Each send method returns early when no JS instance is active, so events raised during
        // reload or teardown are dropped.
        if (!reactContext.hasActiveCatalystInstance()) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("entryId", downloadItem.getItemId());
        params.putDouble("fileDownloadedBytes", downloadItem.getDownloadedSizeBytes());
        // Byte counts go as doubles because bridge maps have no long type; they stay exact up to
        // 2^53 bytes.
        params.putDouble("fileSizeBytes", downloadItem.getEstimatedSizeBytes());

        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("progressChanged", params);
        }
    }

    /**
     * Same payload as progressChanged, emitted as downloadedSuccessfully.
     */
    private void sendDownloadCompletedEvent(final DownloadItem downloadItem) {
        if (!reactContext.hasActiveCatalystInstance()) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("entryId", downloadItem.getItemId());
        params.putDouble("fileDownloadedBytes", downloadItem.getDownloadedSizeBytes());
        params.putDouble("fileSizeBytes", downloadItem.getEstimatedSizeBytes());

        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("downloadedSuccessfully", params);
        }
    }

    /**
     * Adds the exception's message under 'message'; the two-argument form leaves that key out.
     */
    private void sendDownloadErrorEvent(final String id, final ErrorData errorData, final Exception error) {
        if (!reactContext.hasActiveCatalystInstance()) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("message", error.getMessage());
        params.putString("entryId", id);
        // customMessage is a string resource id held by the ErrorData and resolved to text here.
        // errorId lets JavaScript tell the cases apart.
        params.putString("customMessage", reactContext.getString(errorData.getCustomMessage()));
        params.putInt("errorId", errorData.getId());

        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("errorOccurred", params);
        }

    }

    private void sendDownloadErrorEvent(final String id, final ErrorData errorData) {
        if (!reactContext.hasActiveCatalystInstance()) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("entryId", id);
        params.putString("customMessage", reactContext.getString(errorData.getCustomMessage()));
        params.putInt("errorId", errorData.getId());

        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("errorOccurred", params);
        }
    }

    /**
     * The module is registered under TAG, so JavaScript reaches it as
     * NativeModules.DownloadToGoManager.
     */
    @Override
    public String getName() {
        return TAG;
    }
}
