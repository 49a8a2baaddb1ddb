// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in (see ImaSdkFactory).
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
