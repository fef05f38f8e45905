// Stand-in for android-youtube-player 8.x's YouTubePlayer (not served here): "plays" each video for LENGTH_SECONDS, one tick a second on the main looper's clock.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    public static final float LENGTH_SECONDS = 30;

    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private String videoId;
    private float second;
    private boolean playing;

    YouTubePlayer() {
    }

    public boolean addListener(AbstractYouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    /**
     * Each video lasts LENGTH_SECONDS in this stub whatever its id, unlike the real player, which
     * reports the video's own duration.
     */
    public void loadVideo(String videoId, float startSeconds) {
        handler.removeCallbacks(tick);
        playing = false;
        this.videoId = videoId;
        second = Math.max(0, Math.min(startSeconds, LENGTH_SECONDS));
        for (AbstractYouTubePlayerListener l : listeners) l.onVideoDuration(LENGTH_SECONDS);
        for (AbstractYouTubePlayerListener l : listeners) l.onCurrentSecond(second);
        play();
    }

    public void play() {
        if (playing || videoId == null) return;
        if (second >= LENGTH_SECONDS) second = 0;
        playing = true;
        handler.postDelayed(tick, 1000);
        state(PlayerConstants.PlayerState.PLAYING);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        state(PlayerConstants.PlayerState.PAUSED);
    }

    public void seekTo(float time) {
        second = Math.max(0, Math.min(time, LENGTH_SECONDS));
        for (AbstractYouTubePlayerListener l : listeners) l.onCurrentSecond(second);
    }

    void ready() {
        for (AbstractYouTubePlayerListener l : listeners) l.onReady();
    }

    void release() {
        handler.removeCallbacks(tick);
        playing = false;
        listeners.clear();
    }

    /**
     * Time here moves one whole second per second of the main looper's clock, so playback advances
     * only as that clock is run on.
     */
    private void tick() {
        second = Math.min(second + 1, LENGTH_SECONDS);
        for (AbstractYouTubePlayerListener l : listeners) l.onCurrentSecond(second);
        if (second < LENGTH_SECONDS) {
            handler.postDelayed(tick, 1000);
        } else {
            playing = false;
            state(PlayerConstants.PlayerState.ENDED);
        }
    }

    private void state(PlayerConstants.PlayerState state) {
        for (AbstractYouTubePlayerListener l : listeners) l.onStateChange(state);
    }
}
