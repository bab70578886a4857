/*
 * Stand-in for ExoPlayerFactory, which no served ExoPlayer release holds: its one method that the
 * app calls, handing on to SimpleExoPlayer.Builder of ExoPlayer 2.14.2.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    /** The DRM session manager is not handed on: 2.14.2 takes it from the media source factory. */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager drmSessionManager,
            BandwidthMeter bandwidthMeter) {
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();
    }
}
