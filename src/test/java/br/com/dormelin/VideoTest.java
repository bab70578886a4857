package br.com.dormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import br.com.dormelin.standin.HlsServer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private HlsServer standIn;
    private ActivityController<? extends Video> controller;
    private Video video;

    @Before
    public void startStandIn() throws Exception {
        standIn = Launch.startStandIn();
    }

    private void open() throws Exception {
        controller = Launch.open();
        video = controller.get();
    }

    @After
    public void leave() {
        // leavingReleasesThePlayerAndFinishes has already paused and finished, so a second pause
        // is skipped there.
        if (!video.isFinishing()) {
            controller.pause();
        }
        standIn.stop();
    }

    @Test
    public void screenShowsThePlayerAndStaysOn() throws Exception {
        open();
        PlayerView playerView = video.findViewById(R.id.mPlayerView);
        assertSame(video.player, playerView.getPlayer());
        // FLAG_KEEP_SCREEN_ON is a single bit of the window flags, so a nonzero AND means it is
        // set.
        assertNotEquals(0, video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void streamFromTheStandInPlays() throws Exception {
        open();
        Launch.idleUntil(() -> video.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(Player.STATE_READY, video.player.getPlaybackState());
        assertTrue(video.player.getPlayWhenReady());
        assertEquals(6000, video.player.getDuration());
        // Holds only if every segment was loaded by the time playback was ready.
        assertEquals(video.player.getDuration(), video.player.getBufferedPosition());
    }

    @Test
    public void bandwidthSamplesAreLoggedUnderBytes() throws Exception {
        open();
        Launch.idleUntil(() -> !ShadowLog.getLogsForTag("bytes").isEmpty());
        List<LogItem> logs = ShadowLog.getLogsForTag("bytes");
        // The first sample must be the first segment's size on disk; ffmpeg names segments after
        // the playlist, so index.m3u8 gives index0.ts.
        assertEquals(Files.size(standIn.dir.resolve("index0.ts")) + " <- bitrate", logs.get(0).msg);
        assertTrue(logs.get(1).msg.endsWith(" <- MS"));
    }

    @Test
    public void leavingReleasesThePlayerAndFinishes() throws Exception {
        open();
        // The thread is fetched before pausing, while the player's looper still exists.
        Thread playback = video.player.getPlaybackLooper().getThread();
        controller.pause();
        // join returns silently after 5 s of real time, so isAlive carries the check.
        playback.join(5000);
        assertFalse(playback.isAlive());
        assertEquals(Player.STATE_IDLE, video.player.getPlaybackState());
        assertTrue(video.isFinishing());
    }

    @Test
    public void missingPlaylistReportsAnErrorAndTheScreenStays() throws Exception {
        // Deleting before open makes the first playlist request get the server's 404.
        Files.delete(standIn.dir.resolve("index.m3u8"));
        open();
        Launch.idleUntil(() -> video.player.getPlayerError() != null);
        assertNotNull(video.player.getPlayerError());
        assertFalse(video.isFinishing());
        assertTrue(video.findViewById(R.id.mPlayerView).isShown());
    }
}
