// Stand-in of Kaltura PlayKit's player, a renderer that can't run here: its view is a plain View
// and it decodes nothing. prepare reads the chosen source (an HLS playlist gives the duration and
// the audio and subtitle tracks); playback time advances on the main looper.
package com.kaltura.playkit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKPlayerErrorType;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.stubs.Hls;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Player {
    static final long TICK_MILLIS = 500;
    static final long LIVE_CHECK_MILLIS = 2000;

    public static class Settings {
        private PKMediaFormat preferredMediaFormat;

        public Settings setPreferredMediaFormat(PKMediaFormat preferredMediaFormat) {
            this.preferredMediaFormat = preferredMediaFormat;
            return this;
        }
    }

    private static final class Registration {
        final PlayerEvent.Type<?> type;
        final PKEvent.Listener<PlayerEvent> listener;

        Registration(PlayerEvent.Type<?> type, PKEvent.Listener<PlayerEvent> listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private final List<Registration> listeners = new ArrayList<>();
    private final Map<String, PKPlugin> plugins;
    private final Settings settings = new Settings();
    private final View view;
    private final Runnable tick = this::tick;
    private final Runnable liveCheck = this::checkLive;

    private PlayerState state = PlayerState.IDLE;
    private int generation;
    private URL mediaPlaylist;
    private List<String> trackIds = new ArrayList<>();
    private long duration;
    private long position;
    private long lastTick;
    private boolean live;
    private boolean playing;
    private boolean ended;
    private boolean playWhenReady;

    Player(Context context, Map<String, PKPlugin> plugins) {
        this.plugins = plugins;
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public View getView() {
        return view;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * groupId is ignored here, while in PlayKit it groups listeners so that
     * removeListeners(groupId) can drop them together; this stub has no removeListeners.
     */
    @SuppressWarnings("unchecked")
    public <E extends PKEvent> void addListener(Object groupId, PlayerEvent.Type<E> type, PKEvent.Listener<E> listener) {
        listeners.add(new Registration(type, (PKEvent.Listener<PlayerEvent>) listener));
    }

    public void updatePluginConfig(String pluginName, Object config) {
        PKPlugin plugin = plugins.get(pluginName);
        if (plugin != null) {
            plugin.onUpdateConfig(config);
        }
    }

    public void prepare(PKMediaConfig config) {
        stop();
        final int preparing = generation;
        final PKMediaEntry entry = config.getMediaEntry();
        position = config.getStartPosition() == null ? 0 : config.getStartPosition();
        ended = false;
        setState(PlayerState.LOADING);
        reader.execute(() -> {
            Runnable result;
            try {
                result = read(entry, chooseSource(entry.getSources()));
            } catch (IOException | RuntimeException e) {
                result = () -> fail("can't read the source: " + e);
            }
            final Runnable loaded = result;
            handler.post(() -> {
                if (preparing == generation) {
                    loaded.run();
                }
            });
        });
    }

    private PKMediaSource chooseSource(List<PKMediaSource> sources) {
        for (PKMediaSource source : sources) {
            if (source.getMediaFormat() == settings.preferredMediaFormat) {
                return source;
            }
        }
        return sources.get(0);
    }

    /** Reads the source off the main thread; the returned step applies it on the main thread. */
    private Runnable read(PKMediaEntry entry, PKMediaSource source) throws IOException {
        URL url = Hls.toUrl(source.getUrl());
        final boolean entryIsLive = entry.getMediaType() == PKMediaEntry.MediaEntryType.Live;
        if (source.getMediaFormat() != PKMediaFormat.hls) {
            url.openStream().close();
            return () -> onLoaded(null, entry.getDuration(), entryIsLive,
                    new PKTracks(new ArrayList<>(), new ArrayList<>(), 0, 0));
        }
        Hls master = Hls.read(url);
        URL media = master.isMaster() ? new URL(url, master.variants().get(0).get("URI")) : url;
        Hls mediaHls = master.isMaster() ? Hls.read(media) : master;
        final PKTracks tracks = tracks(master);
        final long length = mediaHls.durationMs();
        final boolean isLive = entryIsLive || !mediaHls.hasEnd();
        return () -> onLoaded(media, length, isLive, tracks);
    }

    private static PKTracks tracks(Hls master) {
        List<AudioTrack> audio = new ArrayList<>();
        int defaultAudio = 0;
        for (Map<String, String> media : master.media("AUDIO")) {
            if ("YES".equals(media.get("DEFAULT")) && defaultAudio == 0) {
                defaultAudio = audio.size();
            }
            audio.add(new AudioTrack("audio:" + audio.size(), media.get("NAME"), media.get("LANGUAGE")));
        }
        List<TextTrack> text = new ArrayList<>();
        int defaultText = 0;
        text.add(new TextTrack("text:none", "none", "none"));
        for (Map<String, String> media : master.media("SUBTITLES")) {
            if ("YES".equals(media.get("DEFAULT")) && defaultText == 0) {
                defaultText = text.size();
            }
            text.add(new TextTrack("text:" + (text.size() - 1), media.get("NAME"), media.get("LANGUAGE")));
        }
        return new PKTracks(audio, text, defaultAudio, defaultText);
    }

    private void onLoaded(URL media, long length, boolean isLive, PKTracks tracks) {
        mediaPlaylist = media;
        duration = length;
        live = isLive;
        trackIds = new ArrayList<>();
        for (AudioTrack track : tracks.getAudioTracks()) {
            trackIds.add(track.getUniqueId());
        }
        for (TextTrack track : tracks.getTextTracks()) {
            trackIds.add(track.getUniqueId());
        }
        emit(new PlayerEvent.DurationChanged(duration));
        emit(new PlayerEvent.TracksAvailable(tracks));
        setState(PlayerState.READY);
        if (playWhenReady) {
            play();
        }
    }

    private void fail(String message) {
        stopTimers();
        emit(new PlayerEvent.Error(new PKError(PKPlayerErrorType.SOURCE_ERROR, message)));
        setState(PlayerState.IDLE);
    }

    private void setState(PlayerState newState) {
        PlayerState oldState = state;
        state = newState;
        emit(new PlayerEvent.StateChanged(newState, oldState));
    }

    public void play() {
        playWhenReady = true;
        if (state != PlayerState.READY || playing || ended) {
            return;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        emit(new PlayerEvent(PlayerEvent.playing));
        emit(new PlayerEvent.PlayheadUpdated(position));
        handler.postDelayed(tick, TICK_MILLIS);
        if (live && mediaPlaylist != null) {
            handler.postDelayed(liveCheck, LIVE_CHECK_MILLIS);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (!playing) {
            return;
        }
        advance();
        stopTimers();
        emit(new PlayerEvent(PlayerEvent.pause));
    }

    public void replay() {
        ended = false;
        seekTo(0);
        play();
    }

    public void seekTo(long target) {
        long clamped = Math.max(0, live ? target : Math.min(target, duration));
        emit(new PlayerEvent.Seeking(clamped));
        position = clamped;
        lastTick = SystemClock.uptimeMillis();
        ended = false;
        emit(new PlayerEvent(PlayerEvent.seeked));
    }

    /** Switches to the audio or text track with this unique id; an unknown id changes nothing. */
    public void changeTrack(String uniqueId) {
        if (trackIds.contains(uniqueId)) {
            emit(new PlayerEvent.TrackChanged(uniqueId));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLive() {
        return live;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void stop() {
        generation++;
        playWhenReady = false;
        stopTimers();
        if (state != PlayerState.IDLE) {
            setState(PlayerState.IDLE);
        }
    }

    public void destroy() {
        stop();
        listeners.clear();
        reader.shutdownNow();
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        position += now - lastTick;
        lastTick = now;
    }

    private void tick() {
        advance();
        if (!live && position >= duration) {
            position = duration;
            stopTimers();
            ended = true;
            emit(new PlayerEvent.PlayheadUpdated(position));
            emit(new PlayerEvent(PlayerEvent.ended));
            return;
        }
        emit(new PlayerEvent.PlayheadUpdated(position));
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /** A live playlist is read again while playing; once it can't be read, the source is gone. */
    private void checkLive() {
        final int checking = generation;
        final URL media = mediaPlaylist;
        reader.execute(() -> {
            boolean readable = true;
            try {
                Hls.read(media);
            } catch (IOException e) {
                readable = false;
            }
            final boolean stillLive = readable;
            handler.post(() -> {
                if (checking != generation || !playing) {
                    return;
                }
                if (stillLive) {
                    handler.postDelayed(liveCheck, LIVE_CHECK_MILLIS);
                } else {
                    fail("the live stream is no longer available");
                }
            });
        });
    }

    private void stopTimers() {
        playing = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(liveCheck);
    }

    private void emit(PlayerEvent event) {
        for (Registration registration : new ArrayList<>(listeners)) {
            if (registration.type == event.type) {
                registration.listener.onEvent(event);
            }
        }
    }
}
