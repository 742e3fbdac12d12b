// Stand-in of React Native (the host), which can't run here: the members this module calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** Hands each event to the JS side. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
