// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not served here): a media renderer that decodes nothing; prepare reports buffering, then ready on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable ready = () -> setState(STATE_READY);
    private boolean playWhenReady = false;
    private int state = STATE_IDLE;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the source and both flags and decodes nothing: it reports buffering at once, then
     * ready on the next main-looper turn, and a second call first cancels the pending ready.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacks(ready);
        setState(STATE_BUFFERING);
        handler.post(ready);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackParametersChanged(parameters);
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void release() {
        handler.removeCallbacks(ready);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
