/*
 * Checks the package's two registrations and the view manager's rule for starting the player.
 * Props arrive over one or more updateProperties calls, and the activity starts from the host
 * activity only once a full set is present. Its extras carry each prop under a KEY_ name. After
 * the view is dropped, later props start nothing until a full set is present again. No second
 * player starts while one is the host's current activity.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KalturaVideoPlayerPackageTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void registersTheViewManagerAndTheDownloadModule() {
        KalturaVideoPlayerPackage kalturaPackage = new KalturaVideoPlayerPackage();
        List<ViewManager> managers = kalturaPackage.createViewManagers(host.reactContext);
        List<NativeModule> modules = kalturaPackage.createNativeModules(host.reactContext);
        assertEquals("KalturaVideoPlayer", managers.get(0).getName());
        assertEquals("DownloadToGoManager", modules.get(0).getName());

        // A fresh store answers an empty map.
        Object[] answer = new Object[1];
        ((DownloadToGoManager) modules.get(0)).getDownloadItems(args -> answer[0] = args[0]);
        assertTrue(((WritableMap) answer[0]).toHashMap().isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void propsStartThePlayerActivityOnceAllAreSet() {
        ViewManager<ViewGroup> manager = new KalturaVideoPlayerPackage().createViewManagers(host.reactContext).get(0);
        ViewGroup view = manager.createView(new ThemedReactContext(host.reactContext, host.hostActivity));

        Map<String, Object> props = new LinkedHashMap<>();
        props.put("ks", TestHost.KS);
        props.put("serverBaseUrl", host.serverUrl);
        props.put("entryId", "sample");
        // partnerId comes as a double, as JS numbers do, and reaches the intent as the int 1234.
        props.put("partnerId", 1234.0);
        props.put("castAppId", "receiver-app");
        props.put("liveEndedMessage", "");
        props.put("isChromecastEnabled", true);
        props.put("thumbnailUrl", host.serverUrl + "/thumbnail.png");
        props.put("loadOffline", false);
        manager.updateProperties(view, props);
        // The empty liveEndedMessage is ignored, so nothing has started yet.
        assertNull(shadowOf(host.hostActivity).getNextStartedActivity());

        // A non-empty liveEndedMessage completes the set, and this single call starts the
        // activity.
        manager.updateProperties(view, Map.of("liveEndedMessage", "Ended"));
        Intent started = shadowOf(host.hostActivity).getNextStartedActivity();
        assertEquals(KalturaPlayerActivity.class.getName(), started.getComponent().getClassName());
        // serverBaseUrl is passed as KEY_SOURCE_URL, and isChromecastEnabled as KEY_GOOGLE_CAST.
        assertEquals(host.serverUrl, started.getStringExtra("KEY_SOURCE_URL"));
        assertEquals("sample", started.getStringExtra("KEY_ENTRY_ID"));
        assertEquals(1234, started.getIntExtra("KEY_PARTNER_ID", -1));
        assertEquals(TestHost.KS, started.getStringExtra("KEY_KS"));
        assertFalse(started.getBooleanExtra("KEY_LOAD_OFFLINE", true));
        assertEquals("receiver-app", started.getStringExtra("KEY_CAST_APP_ID"));
        assertEquals(host.serverUrl + "/thumbnail.png", started.getStringExtra("KEY_THUMBNAIL_URL"));
        assertEquals("Ended", started.getStringExtra("KEY_LIVE_ENDED_MESSAGE"));
        assertTrue(started.getBooleanExtra("KEY_GOOGLE_CAST", false));
        // The only JS event sent so far is closeIconClicked.
        assertEquals(Arrays.asList("closeIconClicked"), host.eventNames());

        manager.onDropViewInstance(view);
        // After onDropViewInstance the earlier props no longer count, so a partial update starts
        // nothing.
        manager.updateProperties(view, Map.of("ks", TestHost.KS, "thumbnailUrl", "x"));
        assertNull(shadowOf(host.hostActivity).getNextStartedActivity());

        // The next view starts nothing before its loadOffline arrives, then one offline player.
        props.remove("loadOffline");
        props.put("liveEndedMessage", "Ended");
        manager.updateProperties(view, props);
        assertNull(shadowOf(host.hostActivity).getNextStartedActivity());
        // loadOffline alone completes the set again and starts an offline player.
        manager.updateProperties(view, Map.of("loadOffline", true));
        started = shadowOf(host.hostActivity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("KEY_LOAD_OFFLINE", false));

        // Once the host shows that player, a refreshed ks starts no second one on top of it.
        host.reactContext.onHostResume(host.startPlayer(started).get());
        // With that player current, a prop change such as a new ks starts nothing.
        manager.updateProperties(view, Map.of("ks", "refreshed-ks"));
        assertNull(shadowOf(host.hostActivity).getNextStartedActivity());
    }
}
