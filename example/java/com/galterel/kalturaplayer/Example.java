package com.galterel.kalturaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouter;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The React Native host's part, run under Robolectric: it makes the React context, the package,
 * its view manager and module, then carries out the commands given, separated by "then":
 *   props key=value...          sets the view's props as JS would and opens the started activity
 *   download PARTNER KS ENTRY   getDownloadItems   pause ENTRY   remove ENTRY   removeDownload ENTRY
 *   setApplicationName NAME     wait SECONDS        cast         back
 * and prints the events that reached JS, the callback's answers and what the player shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private ReactApplicationContext reactContext;
    private Activity current;
    private int printed;

    public static void main(String[] args) {
        System.setProperty("example.args", String.join("\u0000", args));
        List<Failure> failures = new JUnitCore().run(Example.class).getFailures();
        for (Failure failure : failures) {
            System.out.println(failure.getTrace());
        }
        // The players' and downloads' worker threads would keep the JVM running.
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void run() throws Exception {
        reactContext = (ReactApplicationContext) new ReactInstanceManager(RuntimeEnvironment.getApplication())
                .getCurrentReactContext();
        Activity host = current = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(current);
        KalturaVideoPlayerPackage kalturaPackage = new KalturaVideoPlayerPackage();
        ViewManager<ViewGroup> manager = kalturaPackage.createViewManagers(reactContext).get(0);
        DownloadToGoManager module = (DownloadToGoManager) kalturaPackage.createNativeModules(reactContext).get(0);
        ViewGroup view = manager.createView(new ThemedReactContext(reactContext, current));

        List<String> args = Arrays.asList(System.getProperty("example.args").split("\u0000"));
        for (int start = 0, end; start < args.size(); start = end + 1) {
            end = args.subList(start, args.size()).indexOf("then");
            end = end < 0 ? args.size() : start + end;
            List<String> command = args.subList(start, end);
            System.out.println("> " + String.join(" ", command));
            if (current.isFinishing()) {
                // As in a React Native app, the host's screen comes back and is the current activity again.
                current = host;
                reactContext.onHostResume(current);
            }
            switch (command.get(0)) {
                case "props":
                    Map<String, Object> props = new LinkedHashMap<>();
                    for (String prop : command.subList(1, command.size())) {
                        String[] keyValue = prop.split("=", 2);
                        props.put(keyValue[0], keyValue[0].equals("partnerId") ? (Object) Double.valueOf(keyValue[1])
                                : keyValue[1].matches("true|false") ? (Object) Boolean.valueOf(keyValue[1]) : keyValue[1]);
                    }
                    manager.updateProperties(view, props);
                    // The manager starts the activity again on each prop that arrives after the set is
                    // complete, while no player is the current activity. Robolectric hands back the
                    // most recent start first: that one is opened, the rest are dropped.
                    Intent started = shadowOf(current).getNextStartedActivity();
                    shadowOf(current).clearNextStartedActivities();
                    if (started != null) {
                        current = Robolectric.buildActivity(KalturaPlayerActivity.class, started).setup().get();
                        reactContext.onHostResume(current);
                        runFor(3);
                    }
                    break;
                case "download":
                    int events = reactContext.getJSEvents().size();
                    module.download(command.get(1), command.get(2), command.get(3));
                    for (int i = 0; i < 3000 && !reactContext.getJSEvents().stream().skip(events)
                            .toList().toString().matches("(?s).*(downloadedSuccessfully|errorOccurred).*"); i++) {
                        runFor(0.01);
                    }
                    break;
                case "getDownloadItems":
                    module.getDownloadItems(answer -> System.out.println("callback " + Arrays.toString(answer)));
                    break;
                case "pause":
                    module.pause(command.get(1));
                    break;
                case "remove":
                    module.remove(command.get(1));
                    break;
                case "removeDownload":
                    module.removeDownload(command.get(1));
                    break;
                case "setApplicationName":
                    module.setApplicationName(command.get(1));
                    break;
                case "wait":
                    runFor(Double.parseDouble(command.get(1)));
                    break;
                case "cast":
                    cast();
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + command.get(0));
            }
            runFor(0.5);
            print();
        }
    }

    /**
     * Opens the cast panel, picks the receiver from the chooser, casts for 5 s and disconnects; casts
     * nothing where the cast icon isn't shown.
     */
    private void cast() {
        if (!(current instanceof KalturaPlayerActivity)
                || current.findViewById(R.id.imageview_open_cast_window).getVisibility() != View.VISIBLE) {
            System.out.println("the cast icon isn't shown: nothing is cast");
            return;
        }
        KalturaPlayerActivity player = (KalturaPlayerActivity) current;
        player.findViewById(R.id.imageview_open_cast_window).performClick();
        player.findViewById(R.id.textview_chromecast_header).performClick();
        runFor(1);
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            ListView routes = ((DialogFragment) fragment).getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
            System.out.println("chooser lists " + ((MediaRouter.RouteInfo) routes.getAdapter().getItem(0)).getName());
            routes.performItemClick(null, 0, 0);
        }
        CastSession session = CastContext.getSharedInstance(player).getSessionManager().getCurrentCastSession();
        System.out.println("receiver plays " + session.getRemoteMediaClient().getMediaInfo().getContentId()
                + " from " + session.getRemoteMediaClient().getApproximateStreamPosition() + " ms");
        runFor(5);
        print();
        MediaRouter.getInstance(player).unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        System.out.println("session ended, playing locally again");
    }

    /** Lets the main looper run for this long while the other threads work. */
    private static void runFor(double seconds) {
        for (long step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void print() {
        List<ReactContext.JSEvent> events = reactContext.getJSEvents();
        for (ReactContext.JSEvent event : events.subList(printed, events.size())) {
            System.out.println("JS event " + event);
        }
        printed = events.size();
        if (current instanceof KalturaPlayerActivity) {
            System.out.println("player shows " + text(R.id.textview_player_current_time) + " / "
                    + text(R.id.textview_player_video_duration)
                    + (current.findViewById(R.id.textview_live_indicator).isShown() ? ", LIVE" : "")
                    + (current.findViewById(R.id.relativelayout_live_stream_ended).isShown()
                    ? ", ended: " + text(R.id.textview_live_stream_ended_message) : "")
                    + (current.isFinishing() ? ", closed" : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private String text(int id) {
        return ((TextView) current.findViewById(id)).getText().toString();
    }
}
