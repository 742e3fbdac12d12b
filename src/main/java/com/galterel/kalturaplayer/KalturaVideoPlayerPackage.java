/*
 * Hands React Native one native module, DownloadToGoManager, and one view manager,
 * KalturaVideoPlayerManager; each call builds new instances.
 */
package com.galterel.kalturaplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers the player view manager and the DownloadToGoManager native module.
 */
public class KalturaVideoPlayerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new module is made for the given context on every call.
        modules.add(new DownloadToGoManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so callers can't add managers to it.
        List<ViewManager> viewManagerList = Arrays.<ViewManager>asList(
                new KalturaVideoPlayerManager()
        );
        return viewManagerList;
    }
}
