package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in (see ImaSdkFactory).
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
