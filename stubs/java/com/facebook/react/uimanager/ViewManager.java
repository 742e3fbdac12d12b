// Stand-in of React Native (the host), which can't run here. The host creates views through
// createView and hands JS props to the @ReactProp setters through updateProperties.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Calls the setter of each prop, in the order of the map. */
    public void updateProperties(T view, Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(entry.getKey())) {
                    continue;
                }
                Object value = entry.getValue();
                if (value instanceof Number && method.getParameterTypes()[1] == Integer.class) {
                    value = ((Number) value).intValue();
                }
                try {
                    method.invoke(this, view, value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("prop " + prop.name(), e);
                }
            }
        }
    }

    public void onDropViewInstance(T view) {
    }
}
