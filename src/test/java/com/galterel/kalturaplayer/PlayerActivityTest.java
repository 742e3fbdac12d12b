package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void onlinePlayLoadsTheEntryAndPlaysItToTheEnd() {
        KalturaPlayerActivity activity = host.startPlayer(host.playerIntent("sample", false, false)).get();
        TextView duration = activity.findViewById(R.id.textview_player_video_duration);
        TestHost.waitFor("duration", () -> "00:30".equals(duration.getText().toString()));
        assertNotNull(activity.findViewById(R.id.imagebutton_play_pause));
        SeekBar seekBar = activity.findViewById(R.id.seekbar_player_progress);
        assertEquals(150, seekBar.getMax());
        TestHost.play(31000);
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.textview_player_current_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_video_player_controls).getVisibility());
        assertTrue(true);
    }
}
