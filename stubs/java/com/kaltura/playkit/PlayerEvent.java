// Stand-in of Kaltura PlayKit, which no registry serves: the events and payloads this module reads.
package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;

public class PlayerEvent implements PKEvent {
    /** Names one kind of event and the class of its payload. */
    public static final class Type<E extends PKEvent> {
        private final String name;

        private Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final Type<PlayerEvent> playing = new Type<>("playing");
    public static final Type<PlayerEvent> pause = new Type<>("pause");
    public static final Type<PlayerEvent> seeked = new Type<>("seeked");
    public static final Type<PlayerEvent> ended = new Type<>("ended");
    public static final Type<Seeking> seeking = new Type<>("seeking");
    public static final Type<TracksAvailable> tracksAvailable = new Type<>("tracksAvailable");
    public static final Type<PlayheadUpdated> playheadUpdated = new Type<>("playheadUpdated");
    public static final Type<DurationChanged> durationChanged = new Type<>("durationChanged");
    public static final Type<StateChanged> stateChanged = new Type<>("stateChanged");
    public static final Type<Error> error = new Type<>("error");
    public static final Type<TrackChanged> trackChanged = new Type<>("trackChanged");

    public final Type<?> type;

    PlayerEvent(Type<?> type) {
        this.type = type;
    }

    public static class Seeking extends PlayerEvent {
        public final long targetPosition;

        Seeking(long targetPosition) {
            super(seeking);
            this.targetPosition = targetPosition;
        }
    }

    public static class TracksAvailable extends PlayerEvent {
        public final PKTracks tracksInfo;

        TracksAvailable(PKTracks tracksInfo) {
            super(tracksAvailable);
            this.tracksInfo = tracksInfo;
        }
    }

    public static class PlayheadUpdated extends PlayerEvent {
        public final long position;

        PlayheadUpdated(long position) {
            super(playheadUpdated);
            this.position = position;
        }
    }

    public static class DurationChanged extends PlayerEvent {
        public final long duration;

        DurationChanged(long duration) {
            super(durationChanged);
            this.duration = duration;
        }
    }

    public static class StateChanged extends PlayerEvent {
        public final PlayerState newState;
        public final PlayerState oldState;

        StateChanged(PlayerState newState, PlayerState oldState) {
            super(stateChanged);
            this.newState = newState;
            this.oldState = oldState;
        }
    }

    public static class Error extends PlayerEvent {
        public final PKError error;

        Error(PKError error) {
            super(PlayerEvent.error);
            this.error = error;
        }
    }

    /** The audio or text track now in use, after changeTrack. */
    public static class TrackChanged extends PlayerEvent {
        /**
         * PlayKit reports a switch as AudioTrackChanged, TextTrackChanged or VideoTrackChanged,
         * each carrying the new track; this stub uses one event that carries only the unique id.
         */
        public final String uniqueId;

        TrackChanged(String uniqueId) {
            super(trackChanged);
            this.uniqueId = uniqueId;
        }
    }
}
