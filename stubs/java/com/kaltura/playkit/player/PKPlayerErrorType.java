// Stand-in of Kaltura PlayKit, which no registry serves: the members this module calls.
package com.kaltura.playkit.player;

public enum PKPlayerErrorType {
    SOURCE_ERROR
}
