// Stand-in of Kaltura PlayKit, which no registry serves: the members this module calls.
package com.kaltura.playkit;

public interface PKEvent {
    interface Listener<E extends PKEvent> {
        void onEvent(E event);
    }
}
