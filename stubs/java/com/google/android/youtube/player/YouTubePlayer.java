// Stand-in for the YouTube Android Player API's YouTubePlayer: "plays" each video for LENGTH_MS on the main looper's clock and reports it to the listeners.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {
    public static final int LENGTH_MS = 30000;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::end;
    private PlaybackEventListener events;
    private PlayerStateChangeListener states;
    private String videoId;
    private int positionMs;
    private long playingSince = -1;

    YouTubePlayer() {
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        events = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        states = listener;
    }

    /**
     * The flag is ignored in this stub, unlike the real player, which shows or hides its
     * fullscreen button.
     */
    public void setShowFullscreenButton(boolean show) {
    }

    /**
     * Every video lasts LENGTH_MS here whatever its id, and both listeners must be set first: with
     * none set this throws, unlike the real player, where listeners are optional.
     */
    public void loadVideo(String videoId) {
        handler.removeCallbacks(end);
        playingSince = -1;
        positionMs = 0;
        this.videoId = videoId;
        states.onLoading();
        states.onLoaded(videoId);
        states.onVideoStarted();
        play();
    }

    public void play() {
        if (isPlaying() || videoId == null) return;
        if (positionMs >= LENGTH_MS) positionMs = 0;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, LENGTH_MS - positionMs);
        events.onPlaying();
    }

    public void pause() {
        if (!isPlaying()) return;
        positionMs = getCurrentTimeMillis();
        playingSince = -1;
        handler.removeCallbacks(end);
        events.onPaused();
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public int getCurrentTimeMillis() {
        return isPlaying() ? (int) Math.min(LENGTH_MS, positionMs + SystemClock.uptimeMillis() - playingSince) : positionMs;
    }

    public void release() {
        handler.removeCallbacks(end);
        playingSince = -1;
    }

    private void end() {
        positionMs = LENGTH_MS;
        playingSince = -1;
        events.onStopped();
        states.onVideoEnded();
    }
}
