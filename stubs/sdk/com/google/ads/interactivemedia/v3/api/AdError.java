// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in (see ImaSdkFactory).
 */
public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
