/*
 * Robolectric tests that drive KalturaPlayerActivity through its own views, with the TestHost rule
 * supplying a fresh local server, the React host and the intent extras for every test. Most tests
 * begin with start(), which blocks until the play/pause button shows the pause icon. They then
 * click, tap or call the seek bar listener, and check texts, icons and visibilities by view id.
 * The click and tap helpers advance the main looper's clock by 400 ms after each action, so work
 * the handlers posted runs before the next assertion. The player itself is read from the activity
 * by reflection.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * JUnit calls the rule's before() ahead of each test and after() once it ends, so every test
     * gets its own copy of the entries and its own server.
     */
    @Rule
    public final TestHost host = new TestHost();
    /**
     * Kept beside the activity so a test can drive its lifecycle, as configurationChange does.
     */
    private ActivityController<KalturaPlayerActivity> controller;
    private KalturaPlayerActivity activity;

    /**
     * Starts online (offline false) without cast, then waits up to 10 s of wall time for the pause
     * icon, so the test begins after the button has switched to pause; a test that needs other
     * extras builds its own intent instead.
     */
    private void start(String entryId) {
        controller = host.startPlayer(host.playerIntent(entryId, false, false));
        activity = controller.get();
        TestHost.waitFor("playing", () -> icon(R.id.imagebutton_play_pause) == R.drawable.ic_pause);
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was created from, so the
     * result can be compared with R.drawable ids such as ic_pause or ic_replay.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * performClick runs the listener at once; the 400 ms of looper time that follow let work the
     * listener posted, including short delays, run before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.play(400);
    }

    /**
     * Sends a full down/up pair at one instant at (10, 10), so the view sees a completed tap
     * rather than a press that is still held.
     */
    private void tap() {
        View shower = activity.findViewById(R.id.relativelayout_player_controls_shower);
        long now = SystemClock.uptimeMillis();
        shower.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shower.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        TestHost.play(400);
    }

    /**
     * Null when the activity never made a player, as after a failed load.
     */
    private Player player() throws ReflectiveOperationException {
        return TestHost.player(activity);
    }

    /**
     * Only the rows the RecyclerView has laid out as children are read, each as its name with a
     * leading * when its selection mark is visible, for example "*English".
     */
    private List<String> rows(int recyclerViewId) {
        RecyclerView list = activity.findViewById(recyclerViewId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean selected = row.findViewById(R.id.text_track_selection).getVisibility() == View.VISIBLE;
            rows.add((selected ? "*" : "") + ((TextView) row.findViewById(R.id.text_track_name)).getText());
        }
        return rows;
    }

    @Test
    public void onlinePlayPlaysTheEntryToTheEndAndReplays() {
        start("sample");
        assertEquals("00:30", text(R.id.textview_player_video_duration));
        // 150 steps over the 00:30 duration shown above make 5 steps a second, the scale the seek
        // test relies on.
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.seekbar_player_progress)).getMax());
        assertEquals(View.INVISIBLE, visibility(R.id.relativelayout_progressbar_player_loading));
        // 31 s of looper time runs a little past the 30 s end, so the clock stops at 00:30 and the
        // button turns to replay while the controls stay shown.
        TestHost.play(31000);
        assertEquals("00:30", text(R.id.textview_player_current_time));
        assertEquals(R.drawable.ic_replay, icon(R.id.imagebutton_play_pause));
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_video_player_controls));

        // Clicking the replay icon restarts from 00:00 and switches the button back to pause.
        click(R.id.imagebutton_play_pause);
        assertEquals(R.drawable.ic_pause, icon(R.id.imagebutton_play_pause));
        assertEquals("00:00", text(R.id.textview_player_current_time));
    }

    @Test
    public void aFailedLoadShowsAToastAndCreatesNoPlayer() throws Exception {
        // The missing entry fails to load, cast is turned on here, and waitFor idles the main
        // looper until the failure toast has been shown.
        controller = host.startPlayer(host.playerIntent("missing", false, true));
        activity = controller.get();
        TestHost.waitFor("toast", () -> "failed to load media, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, player());
        // With no position known yet, the panels still open and close.
        click(R.id.imageview_open_tracks_window);
        click(R.id.imageview_close_tracks);
        assertEquals(View.GONE, visibility(R.id.framelayout_tracks_container));
        click(R.id.imageview_open_cast_window);
        click(R.id.imageview_close_cast);
        assertEquals(View.GONE, visibility(R.id.framelayout_cast_container));
    }

    @Test
    public void playPauseSeekRewindAndFastForward() {
        start("sample");
        click(R.id.imagebutton_play_pause);
        assertEquals(R.drawable.ic_play, icon(R.id.imagebutton_play_pause));
        click(R.id.imagebutton_play_pause);
        assertEquals(R.drawable.ic_pause, icon(R.id.imagebutton_play_pause));

        SeekBar seekBar = activity.findViewById(R.id.seekbar_player_progress);
        // Calls the listener directly with fromUser true, as a drag would: 100 steps at 5 a second
        // is 20 s, so the clock reads 00:20.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals("00:20", text(R.id.textview_player_current_time));
        // Rewind steps back 10 s, from 20 s to 10 s, which is step 50 on the bar.
        click(R.id.imageview_rewind);
        assertEquals("00:10", text(R.id.textview_player_current_time));
        assertEquals(50, seekBar.getProgress());
        click(R.id.imageview_fast_forward);
        assertEquals("00:20", text(R.id.textview_player_current_time));
        // Step 130 is 26 s; fast forward would reach 36 s but stops at the 30 s end, step 150.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 130, true);
        click(R.id.imageview_fast_forward);
        assertEquals("00:30", text(R.id.textview_player_current_time));
        assertEquals(150, seekBar.getProgress());
        // From 30 s three rewinds reach 0 s and the fourth stays at 00:00, so rewinding does not
        // go below the start.
        click(R.id.imageview_rewind);
        click(R.id.imageview_rewind);
        click(R.id.imageview_rewind);
        click(R.id.imageview_rewind);
        assertEquals("00:00", text(R.id.textview_player_current_time));
    }

    @Test
    public void controlsHideAfterFiveSecondsOfMediaAndToggleOnTap() {
        start("sample");
        click(R.id.imagebutton_play_pause);
        TestHost.play(8000);
        assertEquals("paused media does not count", View.VISIBLE, visibility(R.id.relativelayout_video_player_controls));
        // After resuming, the click's own 400 ms plus 4600 ms give 5.0 s of playing and the
        // controls are still shown; another 1000 ms, 6.0 s in all, hides them.
        click(R.id.imagebutton_play_pause);
        TestHost.play(4600);
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_video_player_controls));
        TestHost.play(1000);
        assertEquals(View.GONE, visibility(R.id.relativelayout_video_player_controls));
        // A tap shows hidden controls and the next tap hides them again.
        tap();
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_video_player_controls));
        tap();
        assertEquals(View.GONE, visibility(R.id.relativelayout_video_player_controls));
    }

    @Test
    public void tracksPanelListsTheTracksAndChangesTheChosenOne() throws Exception {
        start("sample");
        List<String> changed = new ArrayList<>();
        // Records the uniqueId of each trackChanged event, with this test object as the listener's
        // group.
        player().addListener(this, PlayerEvent.trackChanged, event -> changed.add(event.uniqueId));

        click(R.id.imageview_open_tracks_window);
        assertEquals(View.VISIBLE, visibility(R.id.framelayout_tracks_container));
        // The * marks the selected row, and the text list opens with a No subtitles row ahead of
        // the tracks.
        assertEquals(Arrays.asList("*English", "Francais"), rows(R.id.recyclerview_sound_tracks));
        assertEquals(Arrays.asList("*No subtitles", "English", "Deutsch"), rows(R.id.recyclerview_text_tracks));

        ((RecyclerView) activity.findViewById(R.id.recyclerview_sound_tracks)).getChildAt(1).performClick();
        ((RecyclerView) activity.findViewById(R.id.recyclerview_text_tracks)).getChildAt(2).performClick();
        // One 400 ms step after both row clicks lets both track changes arrive before the checks.
        TestHost.play(400);
        // Row 1 of the audio list is audio:1, while row 2 of the text list is text:1, because row
        // 0 there is No subtitles.
        assertEquals(Arrays.asList("audio:1", "text:1"), changed);
        assertEquals(Arrays.asList("English", "*Francais"), rows(R.id.recyclerview_sound_tracks));
        assertEquals(Arrays.asList("No subtitles", "English", "*Deutsch"), rows(R.id.recyclerview_text_tracks));

        click(R.id.imageview_close_tracks);
        assertEquals(View.GONE, visibility(R.id.framelayout_tracks_container));
        click(R.id.imageview_open_tracks_window);
        // Clicking the empty space beside the panel closes it as the close button does.
        click(R.id.linearLayout_tracks_empty_space);
        assertEquals(View.GONE, visibility(R.id.framelayout_tracks_container));
    }

    @Test
    public void aConfigurationChangeKeepsTheTrackLists() {
        start("sample");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        TestHost.play(600);
        controller.configurationChange(landscape);
        // After the rotation the tracks container holds exactly one child, and the lists below are
        // filled again.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.framelayout_tracks_container)).getChildCount());
        click(R.id.imageview_open_tracks_window);
        assertEquals(Arrays.asList("*English", "Francais"), rows(R.id.recyclerview_sound_tracks));
        assertEquals(3, rows(R.id.recyclerview_text_tracks).size());
        click(R.id.imageview_close_cast);
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.framelayout_cast_container)).getChildCount());
    }

    @Test
    public void aLiveStreamShowsLiveAndItsEndShowsTheThumbnailAndMessage() {
        // The live entry hides rewind, fast forward and the progress row and shows the live
        // indicator; the ended overlay is expected only once the playlist is gone.
        start("live");
        assertEquals(View.VISIBLE, visibility(R.id.textview_live_indicator));
        assertEquals(View.GONE, visibility(R.id.imageview_rewind));
        assertEquals(View.GONE, visibility(R.id.imageview_fast_forward));
        assertEquals(View.GONE, visibility(R.id.linearlayout_player_progress));
        // The thumbnail comes from the thumbnail.png URL that playerIntent points at the test
        // server; waitFor loops until the image view holds a drawable.
        TestHost.waitFor("thumbnail", () -> ((ImageView) activity.findViewById(R.id.imageview_live_stream_ended_image)).getDrawable() != null);
        // Five seconds of looper time with the playlist still present leave the ended overlay
        // hidden.
        TestHost.play(5000);
        assertEquals(View.GONE, visibility(R.id.relativelayout_live_stream_ended));

        // Deletes the playlist from this test's temporary copy of the entries, not from
        // example/entries.
        assertTrue(new File(host.entries, "live/index.m3u8").delete());
        // Each round advances 500 ms of looper time before checking, within waitFor's 10 s
        // wall-time limit.
        TestHost.waitFor("end of live", () -> {
            TestHost.play(500);
            return visibility(R.id.relativelayout_live_stream_ended) == View.VISIBLE;
        });
        // The message is the KEY_LIVE_ENDED_MESSAGE extra that playerIntent sets, and the live
        // indicator turns INVISIBLE rather than GONE.
        assertEquals("The live stream has ended", text(R.id.textview_live_stream_ended_message));
        assertEquals(View.INVISIBLE, visibility(R.id.textview_live_indicator));
    }

    @Test
    public void backEmitsClosedStopsThePlayerAndFinishes() throws Exception {
        start("sample");
        // The player is read before the click and checked after it.
        Player player = player();
        click(R.id.imageview_go_back);
        // The closed event is looked for among the names the React context recorded, in emission
        // order.
        assertTrue(host.eventNames().contains("kalturaPlayerClosed"));
        assertTrue(activity.isFinishing());
        assertTrue(!player.isPlaying());
        assertNotNull(activity);
    }
}
