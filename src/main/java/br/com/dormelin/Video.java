/*
 * Plays an HLS stream full-screen with ExoPlayer. onCreate keeps the screen on, wires a bandwidth
 * meter, an adaptive track selector and a size-bounded load control into one SimpleExoPlayer,
 * binds it to the layout's PlayerView, and starts playback from the LINK_VIDEO string resource.
 * onPause releases the player and closes the activity, so each visit builds a fresh player in
 * onCreate.
 */
package br.com.dormelin;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

public class Video extends AppCompatActivity{

    /**
     * Created in onCreate and released in onPause; it cannot be used after release.
     */
    SimpleExoPlayer player;
    DataSource.Factory dataSourceFactory;
    HlsMediaSource hlsMediaSource;
    private DefaultBandwidthMeter bandwidthMeter;
    private double totalHttpDownloaded = 0;
    private double totalP2pDownloaded = 0;
    private double totalP2pUploaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BandwidthMeter.EventListener eventListener = new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                Log.e("bytes", bytes + " <- bitrate");
                Log.e("bytes", elapsedMs + " <- MS");
            }
        };

        // Bandwidth samples are posted through this handler, so the listener runs on the main
        // thread.
        Handler eventHandler = new Handler(Looper.getMainLooper());

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(Video.this).build();
        // The same meter is handed to the player below, so its samples come from the player's own
        // downloads.
        bandwidthMeter.addEventListener(eventHandler, eventListener);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(Video.this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        // Adaptive selection lets the player switch HLS variants based on the meter's bandwidth
        // estimate.
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Buffer target of 12.5 MiB with custom min/max/playback buffer durations
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setTargetBufferBytes(100 * 128 * 1024)
                .setBufferDurationsMs(30000, 60000, 5500, 8000)
                .setPrioritizeTimeOverSizeThresholds(false)
                .createDefaultLoadControl();

        // No DRM session manager is supplied here.
        player = ExoPlayerFactory.newSimpleInstance(Video.this, renderersFactory, defaultTrackSelector, loadControl, null, bandwidthMeter);

        PlayerView playerView = findViewById(R.id.mPlayerView);
        playerView.setPlayer(player);

        // The user agent combines the app name resource with device and library details.
        dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)));

        // Chunkless preparation lets tracks be built from the master playlist without first
        // fetching media segments, when the playlist declares enough format data.
        hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(Uri.parse(getString(R.string.LINK_VIDEO)));

        player.prepare(hlsMediaSource);
        // Playback begins once about 5.5 seconds are buffered, per the load control.
        player.setPlayWhenReady(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing recreates the player in onResume, so the activity is finished rather than left
        // holding a released player.
        player.release();
        finish();
    }
}
