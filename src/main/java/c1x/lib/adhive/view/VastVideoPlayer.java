/*
 * Video view that passes the media player's completion on to every registered listener, in the
 * order they were added; play just calls start. Only the attribute-set constructor exists, so it
 * is built from layout XML.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The content video that VideoAdView pauses while an ad plays. Its listeners hear when the content
 * ends.
 */
public class VastVideoPlayer extends VideoView {
    private final List<OnVideoCompletedListener> videoCompletedListeners = new ArrayList<>();

    public interface OnVideoCompletedListener {
        void onVideoCompleted();
    }

    public VastVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A listener added twice is called twice; adding one from inside a callback would
                // break this loop with a ConcurrentModificationException.
                for (OnVideoCompletedListener listener : videoCompletedListeners) {
                    listener.onVideoCompleted();
                }
            }
        });
    }

    public void play() {
        start();
    }

    public void addVideoCompletedListener(OnVideoCompletedListener listener) {
        videoCompletedListeners.add(listener);
    }
}
