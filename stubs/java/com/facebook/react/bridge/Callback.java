// Stand-in of React Native (the host), which can't run here: a JS function handed to a method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
