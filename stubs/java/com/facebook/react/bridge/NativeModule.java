// Stand-in of React Native (the host), which can't run here: the members this module calls.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
