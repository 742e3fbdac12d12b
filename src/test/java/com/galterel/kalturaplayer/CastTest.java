/*
 * Drives the player activity's cast controls under Robolectric, with TestHost as the app around
 * it. start sets the shared activity field and waits until the play/pause button shows the pause
 * drawable. castToTheReceiver must come after start: it opens the panel and the chooser, records
 * in handedOver the local position it hands over, and returns the new session's remote media
 * client. The tests check that the icon follows the cast flag, that playback, play/pause, seeking
 * and the jumps go to the receiver, that playback comes back on disconnect, and that it stops when
 * the player is left.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.playkit.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public final TestHost host = new TestHost();
    private KalturaPlayerActivity activity;
    /**
     * The local position in ms when the route is picked, taken as seek bar progress times 200;
     * progress 21 gives 4200.
     */
    private long handedOver;

    private void start(boolean cast) {
        activity = host.startPlayer(host.playerIntent("sample", false, cast)).get();
        TestHost.waitFor("playing", () -> icon() == R.drawable.ic_pause);
    }

    /**
     * Compares drawables by the resource id Robolectric records them as created from, so the
     * result is an R.drawable id such as ic_play or ic_pause.
     */
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.imagebutton_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.play(400);
    }

    /** Opens the chooser from the cast panel's header and picks the receiver. */
    private RemoteMediaClient castToTheReceiver() {
        click(R.id.imageview_open_cast_window);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.framelayout_cast_container).getVisibility());
        click(R.id.textview_chromecast_header);
        DialogFragment chooser = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last MediaRouteChooserDialogFragment among the activity's fragments, which
            // is the dialog the header click opened.
            chooser = fragment instanceof MediaRouteChooserDialogFragment ? (DialogFragment) fragment : chooser;
        }
        ListView routes = chooser.getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        // The pick waits until the chooser lists exactly one route, the receiver.
        TestHost.waitFor("the receiver's route", () -> routes.getCount() == 1);
        // Read before the click, while the local player still runs, so it is the position handed
        // to the receiver.
        handedOver = ((SeekBar) activity.findViewById(R.id.seekbar_player_progress)).getProgress() * 200L;
        routes.performItemClick(null, 0, 0);
        TestHost.play(400);
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        return sessions.getCurrentCastSession().getRemoteMediaClient();
    }

    @Test
    public void theCastIconShowsOnlyWhenCastIsEnabled() {
        start(false);
        assertEquals(View.GONE, activity.findViewById(R.id.imageview_open_cast_window).getVisibility());
        // The player without cast is finished before the second one starts, so activity then
        // points at the cast-enabled player.
        activity.finish();
        start(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_open_cast_window).getVisibility());
        click(R.id.imageview_open_cast_window);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.framelayout_cast_container).getVisibility());
        // The panel closes both from its close icon and from a tap on its empty space.
        click(R.id.imageview_close_cast);
        assertEquals(View.GONE, activity.findViewById(R.id.framelayout_cast_container).getVisibility());
        click(R.id.imageview_open_cast_window);
        click(R.id.linearLayout_cast_empty_space);
        assertEquals(View.GONE, activity.findViewById(R.id.framelayout_cast_container).getVisibility());
    }

    @Test
    public void castingHandsPlaybackToTheReceiverAndBack() throws Exception {
        start(true);
        TestHost.play(4100);
        RemoteMediaClient receiver = castToTheReceiver();
        assertEquals("sample", receiver.getMediaInfo().getContentId());
        assertEquals(TestHost.KS, receiver.getMediaInfo().getCustomData().getString("ks"));
        assertEquals("en", receiver.getMediaInfo().getCustomData().getString("audioLanguage"));
        assertTrue(receiver.isPlaying());
        // After 4.1 s of local play, handedOver is at least 4000 ms, and the receiver must be no
        // more than 1 s past it.
        assertTrue(handedOver >= 4000 && receiver.getApproximateStreamPosition() - handedOver <= 1000);
        Player player = TestHost.player(activity);
        // While casting, the local player is paused rather than playing alongside the receiver.
        assertFalse(player.isPlaying());

        // The same play/pause button now toggles the receiver, and its icon follows the receiver's
        // state.
        click(R.id.imagebutton_play_pause);
        assertFalse(receiver.isPlaying());
        assertEquals(R.drawable.ic_play, icon());
        click(R.id.imagebutton_play_pause);
        assertTrue(receiver.isPlaying());
        assertEquals(R.drawable.ic_pause, icon());

        SeekBar seekBar = activity.findViewById(R.id.seekbar_player_progress);
        // Calls the seek bar listener as a user drag to progress 100, which is 20000 ms. After 1 s
        // of play the receiver is near 21000 ms and the bar near 105.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        TestHost.play(1000);
        assertTrue(Math.abs(receiver.getApproximateStreamPosition() - 21000) <= 200);
        assertTrue(Math.abs(seekBar.getProgress() - 105) <= 1);
        // The expected values assume a 10 s jump plus the 400 ms played inside click: 21000 −
        // 10000 + 400 = 11400, then 11400 + 10000 + 400 = 21800.
        click(R.id.imageview_rewind);
        assertTrue(Math.abs(receiver.getApproximateStreamPosition() - 11400) <= 200);
        click(R.id.imageview_fast_forward);
        assertTrue(Math.abs(receiver.getApproximateStreamPosition() - 21800) <= 200);

        // The receiver's position is read right after disconnecting. Within 600 ms the local
        // player must play again, no more than 700 ms from that position.
        MediaRouter.getInstance(activity).unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        long remote = receiver.getApproximateStreamPosition();
        TestHost.play(600);
        assertTrue(player.isPlaying());
        assertTrue(Math.abs(player.getCurrentPosition() - remote) <= 700);

        receiver = castToTheReceiver();
        // Leaving the player ends the cast session and stops the receiver.
        activity.onBackPressed();
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
        assertFalse(receiver.isPlaying());
    }
}
