// Stand-in of React Native (the host), which can't run here: an AppCompatActivity, as the real one
// is, that reaches the host's instance manager.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public class ReactActivity extends AppCompatActivity {
    protected final ReactInstanceManager getReactInstanceManager() {
        return ReactInstanceManager.getCurrent();
    }
}
