/*
 * Holds a creative's secondary portrait and landscape images: a URL getter for each to download
 * from, and a setter to store each bitmap once fetched. AdResponse keeps a list of these, reached
 * through getCreatives.
 */
package c1x.lib.adhive.dao;

import android.graphics.Bitmap;

/**
 * Secondary images of a creative: their URLs and, once downloaded, their bitmaps.
 */
public class CreativeData {
    private String secondaryPortImgUrl;
    private String secondaryLandImgUrl;
    private Bitmap secondaryPortraitImage;
    private Bitmap secondaryLandscapeImage;

    public String getSecondaryPortImgUrl() {
        return secondaryPortImgUrl;
    }

    public String getSecondaryLandImgUrl() {
        return secondaryLandImgUrl;
    }

    public void setSecondaryPortraitImage(Bitmap secondaryPortraitImage) {
        this.secondaryPortraitImage = secondaryPortraitImage;
    }

    public void setSecondaryLandscapeImage(Bitmap secondaryLandscapeImage) {
        this.secondaryLandscapeImage = secondaryLandscapeImage;
    }
}
