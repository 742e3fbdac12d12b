// Stand-in of React Native (the host), which can't run here. The JS side is a list that keeps each
// event emitted through the device event emitter, in order, for the host (the example) to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {
    /** One event as the JS side received it. */
    public static final class JSEvent {
        public final String name;
        public final Object data;

        JSEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final List<JSEvent> jsEvents = Collections.synchronizedList(new ArrayList<>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (name, data) -> jsEvents.add(new JSEvent(name, data));
    private Activity currentActivity;
    private boolean active = true;

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public List<JSEvent> getJSEvents() {
        synchronized (jsEvents) {
            return new ArrayList<>(jsEvents);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public boolean hasActiveCatalystInstance() {
        return active;
    }

    public void destroy() {
        active = false;
    }
}
