/*
 * Base for YouTube player screens that handles a failed player initialization. An error the user
 * can fix shows the library's error dialog with request code 1, and when that dialog returns, the
 * player is initialized again with the key from getKey. Any other error shows a toast built from
 * R.string.error_player.
 */
package com.cydavia.btscam.ui;

import android.content.Intent;
import android.widget.Toast;

import com.example.eh.hello.GSCore;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.cydavia.btscam.R;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage =
                    String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 1 retries, whatever resultCode says.
        if (requestCode == 1) {
            getYouTubePlayerProvider().initialize(getKey(), this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

    public String getKey(){
        GSCore core = new GSCore();

        return core.getGCPKey();
    }
}
