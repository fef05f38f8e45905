// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not served here): selects nothing.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
}
