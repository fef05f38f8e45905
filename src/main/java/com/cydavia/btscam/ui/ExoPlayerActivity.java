/*
 * Plays one YouTube video in ExoPlayer and can record the microphone to a WAV file while it plays.
 * onCreate reads title and videoId from the intent, wires the buttons, builds the player and
 * starts a background thread that resolves a stream URL. setUrlExoPlayer then prepares the player
 * on the UI thread, paused until the music toggle is pressed. The player listener keeps that
 * toggle in step with the real play state and stops any recording when playback ends. Each
 * recorder writes one file, so mRecorder is nulled after every stop and rebuilt by setupRecord
 * before the next start.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.cydavia.btscam.R;
import com.cydavia.btscam.support.AppPermissionCheck;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.EqualizerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor;
import org.schabi.newpipe.extractor.stream.Stream;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class ExoPlayerActivity extends Activity implements View.OnClickListener{

    /**
     * Null until initExoPlayer runs and again after onDestroy, which is why the delayed URL
     * callback checks it.
     */
    private SimpleExoPlayer player = null;

    private PlayerView playerView = null;

    /**
     * Holds one pending or running recording. It is null when permissions are missing and right
     * after each stop.
     */
    private Recorder mRecorder = null;

    private LinearLayout llLoading = null;

    private AppPermissionCheck mAppPermissionCheck;

    private  String videoId = null;

    /**
     * Recording needs both microphone access and external storage write access.
     */
    private String[] PERMISSION_LIST_APP_MANDATORY = new String[]{
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String title = null;

    private ToggleButton tbRecord;
    private ToggleButton tbMusic;

    private TextView tvPitch;
    private TextView tvSpeed;

    private EqualizerView equalizerView;

    /**
     * speed and pitch are the multipliers sent to the player, starting at the normal 1.0. tSpeed
     * and tPitch count net button steps, and those counts are what the screen shows.
     */
    float speed = 1.0f;
    float pitch = 1.0f;
    int tSpeed = 0;
    int tPitch = 0;

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //sleep 방지
        mAppPermissionCheck = new AppPermissionCheck(this);
        title = getIntent().getStringExtra("title");
        // A slash would act as a path separator in the WAV file name, so each one becomes a dash;
        // a/b becomes a-b.
        if(!TextUtils.isEmpty(title)) {
            title = title.replaceAll("/", "-");
        }
        videoId  =  getIntent().getStringExtra("videoId");

        setContentView(R.layout.exo_player_activity);

        playerView = findViewById(R.id.playerView);

        findViewById(R.id.ivPitchUp).setOnClickListener(this);
        findViewById(R.id.ivPitchDown).setOnClickListener(this);
        findViewById(R.id.ivSpeedUp).setOnClickListener(this);
        findViewById(R.id.ivSpeedDown).setOnClickListener(this);
        tvPitch = findViewById(R.id.tvPitch);
        tvSpeed = findViewById(R.id.tvSpeed);
        tbRecord = findViewById(R.id.tbRecordPlay);
        tbRecord.setOnClickListener(this);
        tbMusic = findViewById(R.id.tbMusicPlay);
        tbMusic.setOnClickListener(this);
        llLoading = findViewById(R.id.llLoding);

        // setupRecord creates a recorder only if permissions are already granted. Otherwise
        // mRecorder stays null until the record button is pressed.
        initExoPlayer();
        setupRecord();
        equalizerView = findViewById(R.id.equalizer_view);
        // The bars stay still until a recording starts.
        equalizerView.stopBars();
    }

    private boolean hasPermission() {
        // Runtime permissions exist only from API 23. Older versions grant them at install, so the
        // check passes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mAppPermissionCheck.hasPermission(PERMISSION_LIST_APP_MANDATORY);
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initExoPlayer() {
        // The null guard makes this a one-time setup for each activity instance.
        if( player == null) {
            player =
                    ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultTrackSelector());

            playerView.setPlayer(player);

            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    CLog.d("JEH", "onTimelineChanged called");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                     CLog.d("JEH", "onTracksChanged called");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    //로딩이 일어남  playback state 의 buffering 과 유사
                    CLog.d("JEH", "onLoadingChanged called isLoading : " + isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    //Playback State의 변경 이벤트 , playWhenReady 는 사용자의 잠시멈춤인지 재개인지를 알려줌
                    CLog.d("JEH","onPlayerStateChanged playWhenReady : " + playWhenReady + " , playbackState : " + playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE :      //1
                            CLog.d("JEH","IDEL 재상할 미디어가 없음");
                            break;

                        case Player.STATE_BUFFERING :    //2
                            CLog.d("JEH","BUFFERING");
                            break;

                        case Player.STATE_READY :   //3

                            CLog.d("JEH","READY");
                            if( playWhenReady ) {   // 재생될 수 있음 , play button 누른 이벤트
                                CLog.d("JEH","즉시 재생가능");
                                // Mirrors the player's state onto the toggle, whichever control
                                // started playback.
                                tbMusic.setChecked(true);
                            }
                            else {  //재생을 일시중지 한 경우 , pause button 누른 이벤트
                                CLog.d("JEH","재생가능 하지만 일시중지");
                                // setUrlExoPlayer prepares with playWhenReady false, so the first
                                // READY after loading lands in this branch, and this is what hides
                                // the loading view.
                                llLoading.setVisibility(View.GONE);
                                tbMusic.setChecked(false);
                            }
                            break;

                        case Player.STATE_ENDED :   //4
                            CLog.d("JEH","END");
                            try {
                                // A recording still running when the video ends is stopped with it
                                // and the recorder is dropped, so the next record press starts a
                                // new file. Errors here are ignored.
                                if(tbRecord.isChecked()) {
                                    equalizerView.stopBars();
                                    tbRecord.setChecked(false);
                                    mRecorder.stopRecording();
                                    mRecorder = null;
                                }
                                tbMusic.setChecked(false);
                            } catch (Exception e) {

                            }

                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    //player.setRepeatMode(int) 를 통해 반복 상태를 변경 했을때 호출
                    CLog.d("JEH", "onRepeatModeChanged repeatMode : " + repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    //player.setShuffleModeEnabeld(boolean) 를 통해 셔플상태 변경시 호출
                    CLog.d("JEH", "onShuffleModeEnabledChanged shuffleModeEnabled : " + shuffleModeEnabled);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    CLog.d("JEH", "onPlayerError :" + error.getMessage());
                    error.printStackTrace();

                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    //seek 진행시 , auto 재생시 , 현재 재생중인 미디어 아이템을 다른 아이템으로 변경할 때 호출
                    CLog.d("JEH", "onPositionDiscontinuity :" + reason);

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    CLog.d("JEH", "onPlaybackParametersChanged :" );
                }

                @Override
                public void onSeekProcessed() {
                    CLog.d("JEH", "onSeekProcessed :"  );
                }
            });

            // The extractor takes a full watch page URL built from the id.
            String extractorUrl = "https://www.youtube.com/watch?v=" + videoId ;
            CLog.d("extractorUrl => " + extractorUrl);

            // Fetching the page is network work, which Android does not allow on the main thread.
            // It runs here and hands its result back through setUrlExoPlayer or showErrorPopup.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        YoutubeStreamExtractor extractor = (YoutubeStreamExtractor) ServiceList.YouTube.getStreamExtractor(extractorUrl);
                        extractor.fetchPage();
                        List<VideoStream> videoStreams = extractor.getVideoStreams();

                        // play the first stream that has a url
                        for (Stream videoStream :videoStreams) {
                            CLog.d("JEH", "vidoeStream url =>" + videoStream.getUrl());
                            if(videoStream.getUrl() != null ) {
                                setUrlExoPlayer(videoStream.getUrl());
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from fetching or parsing ends in the popup, whose button
                        // closes the screen.
                        showErrorPopup();
                    }

                }
            });

            thread.start();
        }

    }

    private void setUrlExoPlayer(final String url) {
        // The player was created on the main thread and is driven from there, so preparing is
        // posted back to it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The fetch can finish after onDestroy has released the player, hence the null
                    // check.
                    if (player != null) {
                        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                        // Both flags reset position and state, so the new source starts from the
                        // beginning.
                        player.prepare(mediaSource, true, true);
                        // Playback waits for the music toggle.
                        player.setPlayWhenReady(false);
                    }
                } catch (Exception e) {


                }
            }
        });
    }

    private void showErrorPopup() {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A screen the user has left has no window to show the dialog in.
                if(isFinishing() || isDestroyed()) {
                    return;
                }
                // The dialog is not cancelable, so the only way out is its button, which closes
                // the activity.
                new AlertDialog.Builder(ExoPlayerActivity.this)
                        .setMessage("영상 로딩에 실패하였습니다. 다시 시도해주세요.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing raises READY with playWhenReady false in the listener, which unchecks the
        // toggle, so after returning the user presses play again.
        if(tbMusic.isChecked() && player != null) {
            player.setPlayWhenReady(false);
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this,
                "androidwave");
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this,userAgent, new DefaultBandwidthMeter());

        // The stream URL is treated as a single progressive file and read through the default data
        // source, using the user agent built above.
        return new ExtractorMediaSource.Factory(dataSourceFactory).
                createMediaSource(uri);
    }

    @Override
    public void onClick(View view ) {
        switch (view.getId()) {
            case R.id.ivPitchUp:
                // Each press moves pitch by 0.1 and tPitch by one, so two presses from the start
                // give a pitch of about 1.2 and show 2. The new pair replaces both parameters at
                // once.
                tPitch++;
                pitch+=0.1f;
                player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
                updateUI();
                break;
            case R.id.ivPitchDown:
                // Lowering is refused once pitch is no longer above 0.1. tPitch changes only along
                // with pitch, so the count keeps tracking the value.
                if(pitch > 0.1f) {
                    tPitch--;
                    pitch-=0.1f;
                    player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
                    updateUI();
                }
                break;
            case R.id.ivSpeedUp:
                // Speed steps follow the same 0.1 rule as pitch, with tSpeed counting the presses
                // shown on screen.
                tSpeed++;
                speed+=0.1f;
                player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
                updateUI();
                break;
            case R.id.ivSpeedDown:
                if(speed > 0.1f) {
                    tSpeed--;
                    speed -=0.1f;
                    player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
                    updateUI();
                }
                break;

            case R.id.tbMusicPlay:
                // A ToggleButton has already flipped its checked state when the click arrives, so
                // isChecked is the state the user asked for.
                if(tbMusic.isChecked()) {
                    player.setPlayWhenReady(true);
                }
                else {
                    player.setPlayWhenReady(false);
                }
                break;
            case R.id.tbRecordPlay :
                if(hasPermission()) {
                    // The recorder is missing after every stop and when permission was granted
                    // after onCreate, so it is built here first.
                    if(mRecorder == null) {
                        setupRecord();
                    }
                    if(tbRecord.isChecked()) {
                        try {
                            equalizerView.animateBars();
                            mRecorder.startRecording();
                        }
                        catch (Exception e) {
                            // Nothing records, so the bars and the toggle go back to off.
                            equalizerView.stopBars();
                            tbRecord.setChecked(false);
                        }
                    }
                    else {
                        try {
                            equalizerView.stopBars();
                            // Stopping finishes this file. Dropping the recorder makes the next
                            // start build a new one with a fresh name.
                            mRecorder.stopRecording();
                            mRecorder = null;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Without permission nothing records, so the toggle is reset before asking for
                    // permission.
                    tbRecord.setChecked(false);
                    mAppPermissionCheck.requestUsePermission(9997);
                }
                break;
            default:
                break;
        }
    }

    private void setupRecord() {
        if(hasPermission()) {
            // The WAV path is fixed when the recorder is built, so the title and timestamp come
            // from this moment, not from when recording starts. Mic chunks go to the file, and the
            // chunk listener does nothing with them.
            mRecorder = OmRecorder.wav(
                    new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                        @Override
                        public void onAudioChunkPulled(AudioChunk audioChunk) {
                        }
                    }), file());
        }
    }

    private File file() {
        // Files go into a btscam folder at the root of external storage, created on first use,
        // with names such as a-b_yyyyMMddHHmmss.wav.
        File dir = new File(Environment.getExternalStorageDirectory() + "/btscam/");
        if( !dir.exists() ) {
            dir.mkdirs();
        }
        return new File(Environment.getExternalStorageDirectory() + "/btscam/", title +"_" + getNow() + ".wav");
    }

    private String getNow() {
        Date date = Calendar.getInstance().getTime();
        // Gives fourteen digits in the device's local time, to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return  formatter.format(date);
    }

    private PullableSource mic() {
        // Captures 16-bit mono PCM at 44100 Hz from the microphone.
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100
                )
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and only by logging the result.
        if(requestCode == 0) {
            if(resultCode == RESULT_OK) {
                CLog.d("JEH","Saved Record wav");
            }
            else {
                CLog.d("JEH","cancel Record wav");
            }
        }
    }

    private void updateUI() {
        // The labels show step counts, not the multipliers, so speed 1.2 after two presses shows
        // 2.
        tvSpeed.setText(Integer.toString(tSpeed));
        tvPitch.setText(Integer.toString(tPitch));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before release so it no longer refers to a released player.
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }

        if(mRecorder != null) {
            try {
                // stopRecording runs only while the toggle says a recording is active. The finally
                // block drops the recorder and the bars view either way.
                if(tbRecord.isChecked()) {
                    mRecorder.stopRecording();
                }
            }
            catch (Exception e) {

            }
            finally {
                mRecorder = null;
                if(equalizerView != null) {
                    equalizerView = null;
                }
            }
        }
    }

}
