// Stand-in of Kaltura PlayKit, which no registry serves: the members this module calls.
package com.kaltura.playkit;

public enum PlayerState {
    IDLE, LOADING, READY, BUFFERING
}
