// Stand-in of Google Cast's remote media client; the receiver is a device that can't be had here,
// so this plays the loaded media's clock on the main looper: from the given position, paused or
// playing, reporting progress and each state change to its listeners.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final Runnable progress = this::reportProgress;
    private long progressPeriodMs = 1000;
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long position;
    private long since;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.add(listener);
        progressPeriodMs = Math.min(progressPeriodMs, periodMs);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public boolean isPlaying() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /**
     * This and the other commands return nothing in this stub, while Cast returns a PendingResult
     * for each.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        position = options.getPlayPosition();
        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE);
    }

    public void play() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void pause() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void seek(long positionMs) {
        if (mediaInfo != null) {
            since = SystemClock.uptimeMillis();
            position = Math.max(0, positionMs);
            setState(mediaStatus.getPlayerState(), mediaStatus.getIdleReason());
        }
    }

    public void stop() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        }
    }

    /** The session ended: no more reports. */
    public void release() {
        handler.removeCallbacks(progress);
        listeners.clear();
        progressListeners.clear();
    }

    public long getApproximateStreamPosition() {
        return isPlaying() ? position + SystemClock.uptimeMillis() - since : position;
    }

    private void setState(int playerState, int idleReason) {
        position = getApproximateStreamPosition();
        since = SystemClock.uptimeMillis();
        mediaStatus = new MediaStatus(playerState, idleReason);
        handler.removeCallbacks(progress);
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            handler.postDelayed(progress, progressPeriodMs);
        }
        // The receiver answers over the network: its status arrives later.
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStatusUpdated();
            }
        });
    }

    private void reportProgress() {
        for (ProgressListener listener : new ArrayList<>(progressListeners)) {
            // The duration is always -1 in this stub, while Cast reports the stream's duration.
            listener.onProgressUpdated(getApproximateStreamPosition(), -1);
        }
        handler.postDelayed(progress, progressPeriodMs);
    }
}
