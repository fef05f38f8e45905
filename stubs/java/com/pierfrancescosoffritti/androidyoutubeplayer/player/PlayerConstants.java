// Stand-in for android-youtube-player 8.x's PlayerConstants (not served here): the player states the stand-in reports.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {
    public enum PlayerState { PLAYING, PAUSED, ENDED }
}
