// Stand-in for android-youtube-player 8.x's AbstractYouTubePlayerListener (not served here): every event does nothing unless overridden.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onStateChange(PlayerConstants.PlayerState state) {
    }

    public void onVideoDuration(float duration) {
    }

    public void onCurrentSecond(float second) {
    }
}
