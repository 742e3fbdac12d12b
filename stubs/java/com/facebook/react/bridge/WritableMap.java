// Stand-in of React Native (the host), which can't run here: the members this module calls.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    void putString(String key, String value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putMap(String key, WritableMap value);

    HashMap<String, Object> toHashMap();
}
