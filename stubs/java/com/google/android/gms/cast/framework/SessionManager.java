// Stand-in of Google Cast (a device service that can't run here): starts a session when the
// receiver's route is selected and ends it when asked or when the route is unselected.
package com.google.android.gms.cast.framework;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final MediaRouter mediaRouter;
    private CastSession currentSession;
    private int sessions;

    SessionManager(MediaRouter mediaRouter) {
        this.mediaRouter = mediaRouter;
    }

    /**
     * The session class is ignored in this stub, while the Cast framework uses it to send the
     * listener only that class's sessions.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Ends the session, stopping the receiver's media when stopCasting is set. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        onRouteUnselected();
        mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    /**
     * Only starting, started, ending and ended are sent in this stub; Cast also reports failed
     * starts, suspensions and resumptions.
     */
    void onRouteSelected() {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession("session-" + (++sessions));
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    void onRouteUnselected() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        session.getRemoteMediaClient().release();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
