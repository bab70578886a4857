package br.com.dormelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.dormelin.standin.HlsServer;

import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, its host: the stream stand-in, then the manifest's launcher
 * activity, printing the app's log. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static HlsServer startStandIn() throws Exception {
        // The server reads the same string resource the app plays, so its host and port always
        // match what the player requests.
        return new HlsServer(RuntimeEnvironment.getApplication().getString(R.string.LINK_VIDEO));
    }

    /** Opens the activity that the manifest names for MAIN/LAUNCHER, as a launcher does. */
    static ActivityController<? extends Video> open() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the manifest's MAIN/LAUNCHER activity; with none it gives null and
        // getComponent throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException unless the launcher activity is a Video; setup()
        // runs create, start, resume and visible before returning.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Video.class), intent).setup();
    }

    /**
     * Robolectric's clock moves only when the main looper idles: it is moved on in steps while the
     * player's threads load in real time, until done or a minute has passed on that clock.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 600 steps of 100 ms make 60,000 ms, the minute on Robolectric's clock. The check comes
        // first, so a condition already true costs no step. A timeout returns silently, leaving
        // callers to assert.
        for (int step = 0; step < 600 && !done.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This real sleep gives loader threads time to post results before the next idle.
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        // Sends the app's android.util.Log output to standard output as the test runs.
        ShadowLog.stream = System.out;
        HlsServer standIn = startStandIn();
        ActivityController<? extends Video> controller = open();
        Video video = controller.get();
        idleUntil(() -> video.player.getPlaybackState() == Player.STATE_READY);
        System.out.println("player: state " + video.player.getPlaybackState() + " (3 is ready), play when ready "
                + video.player.getPlayWhenReady());
        // Pausing through the controller runs the activity's onPause, whose effect the next print
        // shows.
        controller.pause();
        System.out.println("paused: player state " + video.player.getPlaybackState()
                + " (1 is idle, released), activity finishing " + video.isFinishing());
        standIn.stop();
    }
}
