// Stand-in of Google Cast (a device service that can't run here). It offers one receiver route to
// the real androidx MediaRouter, so MediaRouteButton's chooser lists it; selecting that route
// starts a cast session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    static final String RECEIVER_ROUTE_ID = "receiver";

    private static CastContext sharedInstance;

    private final MediaRouter mediaRouter;
    private final SessionManager sessionManager;
    private String receiverApplicationId;

    private CastContext(Context context) {
        mediaRouter = MediaRouter.getInstance(context);
        sessionManager = new SessionManager(mediaRouter);
        mediaRouter.addProvider(new ReceiverRouteProvider(context));
    }

    /** One per process; it must be first asked for on the main thread. */
    public static CastContext getSharedInstance(Context context) {
        // This stub makes the instance on any thread, unlike Google Cast, whose getSharedInstance
        // throws IllegalStateException off the main thread.
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public void setReceiverApplicationId(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * This stub's selector holds only the plain cast category and ignores the receiver application
     * id set above, unlike Google Cast, whose merged selector is built for that id.
     */
    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    }

    /** The one receiver on this network, as a media route. */
    private final class ReceiverRouteProvider extends MediaRouteProvider {
        ReceiverRouteProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CATEGORY_CAST);
            filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder(RECEIVER_ROUTE_ID, "Living room receiver")
                            .setDescription("Cast receiver")
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setEnabled(true)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    sessionManager.onRouteSelected();
                }

                @Override
                public void onUnselect() {
                    sessionManager.onRouteUnselected();
                }
            };
        }
    }
}
