/*
 * A JUnit rule that prepares what the player activity needs for each test and stops the server
 * after it. before() clears three process-wide static fields, copies example/entries into a
 * temporary directory, serves that copy through OvpServer on a free port and builds a
 * ReactInstanceManager whose context is resumed with a plain Activity. playerIntent works only
 * after before() has set serverUrl and hostActivity. The remaining helpers start the activity,
 * read events emitted to JS, read the activity's player by reflection and advance the main looper,
 * either until a condition holds or by a fixed time.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.cast.framework.CastContext;
import com.kaltura.dtg.ContentManager;
import com.kaltura.playkit.Player;
import com.kaltura.stubs.OvpServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The host's part for tests: the example's entries on a stand-in OVP server, and a React host. */
final class TestHost extends ExternalResource {
    /**
     * Sent to the activity as the KEY_KS extra by playerIntent.
     */
    static final String KS = "test-ks";

    /**
     * A fresh copy for each test, so a test may delete files from it, as the live test does, and
     * leave example/entries as they are.
     */
    File entries;
    HttpServer server;
    String serverUrl;
    ReactInstanceManager host;
    ReactApplicationContext reactContext;
    Activity hostActivity;

    @Override
    protected void before() throws Exception {
        // Process-wide singletons of the stand-ins and of androidx MediaRouter start anew, as in a
        // new process: Robolectric keeps static fields between tests.
        clearStatic(ContentManager.class, "instance");
        clearStatic(CastContext.class, "sharedInstance");
        clearStatic(MediaRouter.class, "sGlobal");
        entries = Files.createTempDirectory("entries").toFile();
        Path source = new File("example/entries").toPath();
        // Files.walk visits a directory before what it holds, so each directory is created before
        // any file is copied into it.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk starts with source itself, which relativizes to an empty path and
                // resolves to entries; createDirectories accepts that directory though it already
                // exists.
                Path copy = entries.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        // Port 0 lets the system pick a free port, read back from the server's bound address.
        server = OvpServer.start(0, entries);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ovp.server.url", serverUrl);
        // Constructing it makes it the current instance, the one
        // ReactActivity.getReactInstanceManager returns.
        host = new ReactInstanceManager(RuntimeEnvironment.getApplication());
        reactContext = (ReactApplicationContext) host.getCurrentReactContext();
        // A plain Activity, set up and handed to onHostResume so the React context reports it as
        // current; playerIntent also starts the player from it.
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(hostActivity);
    }

    /**
     * Sets a static field to null through reflection; getDeclaredField throws NoSuchFieldException
     * when the class declares no field of that name.
     */
    static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Override
    protected void after() {
        close();
    }

    void close() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * offline and cast become KEY_LOAD_OFFLINE and KEY_GOOGLE_CAST; the thumbnail URL points at
     * the same local server.
     */
    Intent playerIntent(String entryId, boolean offline, boolean cast) {
        return new Intent(hostActivity, KalturaPlayerActivity.class)
                .putExtra("KEY_SOURCE_URL", serverUrl)
                .putExtra("KEY_ENTRY_ID", entryId)
                .putExtra("KEY_PARTNER_ID", 1234)
                .putExtra("KEY_KS", KS)
                .putExtra("KEY_LOAD_OFFLINE", offline)
                .putExtra("KEY_CAST_APP_ID", "receiver-app")
                .putExtra("KEY_THUMBNAIL_URL", serverUrl + "/thumbnail.png")
                .putExtra("KEY_LIVE_ENDED_MESSAGE", "The live stream has ended")
                .putExtra("KEY_GOOGLE_CAST", cast);
    }

    ActivityController<KalturaPlayerActivity> startPlayer(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible before it
        // returns.
        return Robolectric.buildActivity(KalturaPlayerActivity.class, intent).setup();
    }

    /** The data of the last event of this name that reached JS, or null. */
    Map<String, Object> lastEvent(String name) {
        // Each match overwrites found, so the last event of that name wins; its data must be a
        // WritableMap, turned into a HashMap with nested maps converted too.
        Map<String, Object> found = null;
        for (ReactContext.JSEvent event : reactContext.getJSEvents()) {
            if (event.name.equals(name)) {
                found = ((WritableMap) event.data).toHashMap();
            }
        }
        return found;
    }

    List<String> eventNames() {
        // Names in emission order, with repeats kept.
        List<String> names = new ArrayList<>();
        for (ReactContext.JSEvent event : reactContext.getJSEvents()) {
            names.add(event.name);
        }
        return names;
    }

    static Player player(KalturaPlayerActivity activity) throws ReflectiveOperationException {
        // Reads the activity's private player field; null until the activity has made one.
        Field field = KalturaPlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(activity);
    }

    /** Runs the main looper until the condition holds, while other threads do their work. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 10 s limit is wall time, not looper time; each round idles the main looper, then
        // sleeps 5 ms so background threads such as the server's can run. A condition already true
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets this much time pass on the main looper's clock. */
    static void play(long millis) {
        // Advances the main looper's clock and runs tasks due within it without real waiting, so
        // background threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
