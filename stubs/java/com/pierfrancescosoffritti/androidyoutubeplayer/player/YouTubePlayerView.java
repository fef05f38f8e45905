// Stand-in for android-youtube-player 8.x's YouTubePlayerView (not served here): an empty FrameLayout that hands over a stand-in player on the main looper.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

public class YouTubePlayerView extends FrameLayout {
    /**
     * Both settings are ignored in this stub, unlike the real controller, which shows or hides
     * those buttons.
     */
    public static class PlayerUIController {
        public void showFullscreenButton(boolean show) {
        }

        public void showYouTubeButton(boolean show) {
        }
    }

    private final PlayerUIController uiController = new PlayerUIController();
    private YouTubePlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        release();
        YouTubePlayer p = player = new YouTubePlayer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (p != player) return;
            initListener.onInitSuccess(p);
            p.ready();
        });
    }

    public void release() {
        if (player != null) player.release();
        player = null;
    }
}
