/*
 * Bridges a React Native view to a native player activity. The manager inflates a placeholder
 * layout for each view. Each prop setter stores its non-empty value in a field and then calls
 * initActivity. Once loadOffline is true or a thumbnail URL is set, and every required prop is
 * present, initActivity packs all values into an Intent, starts KalturaPlayerActivity and emits a
 * closeIconClicked event to JavaScript. Dropping a view resets every field, so props never carry
 * over to the next view.
 */
package com.galterel.kalturaplayer;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nonnull;

public class KalturaVideoPlayerManager extends ViewGroupManager<ViewGroup> {

    private static final String REACT_CLASS = "KalturaVideoPlayer";
    private static final String TAG = REACT_CLASS;

    /**
     * Holds only the most recently created view; the fields below live on the manager, so all
     * views it creates share one set of prop values.
     */
    private ViewGroup playerView;

    private ThemedReactContext mContext;

    /**
     * Null means the prop hasn't been received since the last drop; setters never store null or
     * empty, so a field once set keeps its value until onDropViewInstance.
     */
    private String SOURCE_URL = null;
    private String ENTRY_ID = null;
    private Integer PARTNER_ID = null;
    private Boolean LOAD_OFFLINE = null;
    private String KS = null;
    private String CAST_APP_ID = null;
    private String LIVE_ENDED_MESSAGE = null;
    private String THUMBNAIL_URL = null;
    /**
     * Optional: starts false and is sent as false unless isChromecastEnabled sets it.
     */
    private Boolean GOOGLE_CAST = false;

    @Override
    public ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Kept so initActivity can reach the current activity, start the player and emit events.
        mContext = reactContext;
        playerView = (ViewGroup) ViewGroup.inflate(reactContext, R.layout.layout, null);
        return playerView;
    }

    private void initActivity() {
        // Gate: go on only if loadOffline is true or a thumbnail URL is set; for example
        // loadOffline false with no thumbnail returns here however many other props arrive.
        if ((LOAD_OFFLINE == null || !LOAD_OFFLINE) && THUMBNAIL_URL == null)
            return;

        // Every other required prop must also be set, while the thumbnail and the cast flag are
        // optional. Each setter calls this, so the activity starts on whichever prop completes the
        // set. It starts again on any later prop update while all of them stay set, unless the
        // host already shows a player as its current activity.
        if (SOURCE_URL == null
                || ENTRY_ID == null
                || PARTNER_ID == null
                || KS == null
                || LOAD_OFFLINE == null
                || CAST_APP_ID == null
                || LIVE_ENDED_MESSAGE == null) {
            return;
        }
        // Avoids opening a second player over one already in front.
        if (mContext.getCurrentActivity() instanceof KalturaPlayerActivity) {
            return;
        }
        // The intent is built against the host's current activity and carries every prop,
        // including a thumbnail URL that is null when only loadOffline opened the gate.
        Intent intent = new Intent(mContext.getCurrentActivity(), KalturaPlayerActivity.class);
        intent.putExtra(KalturaPlayerActivity.KEY_SOURCE_URL, SOURCE_URL);
        intent.putExtra(KalturaPlayerActivity.KEY_ENTRY_ID, ENTRY_ID);
        intent.putExtra(KalturaPlayerActivity.KEY_PARTNER_ID, PARTNER_ID);
        intent.putExtra(KalturaPlayerActivity.KEY_KS, KS);
        intent.putExtra(KalturaPlayerActivity.KEY_LOAD_OFFLINE, LOAD_OFFLINE);
        intent.putExtra(KalturaPlayerActivity.KEY_CAST_APP_ID, CAST_APP_ID);
        intent.putExtra(KalturaPlayerActivity.KEY_THUMBNAIL_URL, THUMBNAIL_URL);
        intent.putExtra(KalturaPlayerActivity.KEY_LIVE_ENDED_MESSAGE, LIVE_ENDED_MESSAGE);

        intent.putExtra(KalturaPlayerActivity.KEY_GOOGLE_CAST, GOOGLE_CAST);
        mContext.startActivity(intent);

        // Once the native player is launched, an event is sent so JavaScript can close the React
        // view that hosted it.
        closeReactView();
    }

    private void closeReactView() {
        // The event carries an empty map; listeners get only the event name.
        WritableMap params = Arguments.createMap();
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("closeIconClicked", params);
    }

    @Override
    public void onDropViewInstance(@Nonnull ViewGroup view) {
        Log.d(TAG, "onDropViewInstance fired");
        // The KS token is logged only as <set> or null, never its value.
        Log.d(TAG, "ENTRY_ID: "
                + ENTRY_ID
                + " KS: "
                + (KS != null ? "<set>" : null)
                + " PARTNER_ID: "
                + PARTNER_ID
                + " LOAD_OFFLINE: "
                + LOAD_OFFLINE
                + " SOURCE_URL: "
                + SOURCE_URL);

        // Every prop resets to its starting value, so the next view needs its own loadOffline and
        // casts only if it asks to.
        ENTRY_ID = null;
        KS = null;
        PARTNER_ID = null;
        LOAD_OFFLINE = null;
        SOURCE_URL = null;
        CAST_APP_ID = null;
        THUMBNAIL_URL = null;
        LIVE_ENDED_MESSAGE = null;
        GOOGLE_CAST = false;

        super.onDropViewInstance(view);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "ks")
    public void setKs(View view, String ks) {
        // An empty or null token is logged as itself; a real token appears only as <set>.
        Log.d(TAG, "ks " + (TextUtils.isEmpty(ks) ? ks : "<set>"));
        // Empty values are ignored, leaving any earlier token in place, and initActivity is not
        // called.
        if (TextUtils.isEmpty(ks)) return;
        this.KS = ks;
        initActivity();
    }

    @ReactProp(name = "serverBaseUrl")
    public void setSourceUrl(View view, String sourceUrl) {
        Log.d(TAG, "serverBaseUrl " + sourceUrl);
        if (TextUtils.isEmpty(sourceUrl)) return;
        this.SOURCE_URL = sourceUrl;
        initActivity();
    }

    @ReactProp(name = "entryId")
    public void setEntryId(View view, String entryId) {
        Log.d(TAG, "entryId " + entryId);
        if (TextUtils.isEmpty(entryId)) return;
        this.ENTRY_ID = entryId;
        initActivity();
    }

    @ReactProp(name = "partnerId")
    public void setPartnerId(View view, Integer partnerId) {
        Log.d(TAG, "partnerId " + partnerId);
        // A null partnerId is ignored like an empty string in the other setters; 0 is stored as a
        // real id.
        if (partnerId == null) return;
        this.PARTNER_ID = partnerId;
        initActivity();
    }

    @ReactProp(name = "loadOffline")
    public void setLoadOffline(View view, Boolean loadOffline) {
        Log.d(TAG, "loadOffline " + loadOffline);
        // LOAD_OFFLINE is required, so the player can start only after this setter gets a non-null
        // value, even false.
        if (loadOffline == null) return;
        this.LOAD_OFFLINE = loadOffline;
        initActivity();
    }

    @ReactProp(name = "castAppId")
    public void setCastAppId(View view, String castAppId) {
        Log.d(TAG, "castAppId " + castAppId);
        if (TextUtils.isEmpty(castAppId)) return;
        this.CAST_APP_ID = castAppId;
        initActivity();
    }

    @ReactProp(name = "isChromecastEnabled")
    public void setIsChromecastEnabled(View view, Boolean isChromecastEnabled) {
        Log.d(TAG, "isChromecastEnabled " + isChromecastEnabled);
        if (isChromecastEnabled == null) return;
        // Any non-null value is sent as the cast flag; it is not one of the required props.
        this.GOOGLE_CAST = isChromecastEnabled;
        initActivity();
    }

    @ReactProp(name = "liveEndedMessage")
    public void setLiveEndedMessage(View view, String liveEndedMessage) {
        Log.d(TAG, "liveEndedMessage " + liveEndedMessage);
        if (TextUtils.isEmpty(liveEndedMessage)) return;
        this.LIVE_ENDED_MESSAGE = liveEndedMessage;
        initActivity();
    }

    @ReactProp(name = "thumbnailUrl")
    public void setThumbnailUrl(View view, String thumbnailUrl) {
        Log.d(TAG, "thumbnailUrl " + thumbnailUrl);
        if (TextUtils.isEmpty(thumbnailUrl)) return;
        // A thumbnail alone opens the gate in initActivity when loadOffline is false.
        this.THUMBNAIL_URL = thumbnailUrl;
        initActivity();
    }
}
