// Stand-in of React Native (the host), which can't run here: the host's one instance, which makes
// the React context that modules, view managers and ReactActivity share.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private static ReactInstanceManager current;
    private final ReactApplicationContext reactContext;

    public ReactInstanceManager(Context applicationContext) {
        reactContext = new ReactApplicationContext(applicationContext);
        current = this;
    }

    static ReactInstanceManager getCurrent() {
        return current;
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public void destroy() {
        reactContext.destroy();
    }
}
