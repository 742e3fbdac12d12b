// Stand-in of React Native (the host), which can't run here: the members this module calls.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
