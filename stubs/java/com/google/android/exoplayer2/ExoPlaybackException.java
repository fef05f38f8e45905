// Stand-in for ExoPlayer 2.9's ExoPlaybackException (not served here): named by the listener only.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
