// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * Stand-in (see ImaSdkFactory): the view group an ad would be shown in.
 */
public class AdDisplayContainer {
    private ViewGroup adContainer;

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
