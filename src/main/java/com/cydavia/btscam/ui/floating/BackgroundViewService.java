/*
 * Runs a floating YouTube player above other apps as a foreground service, with a notification
 * that mirrors its controls. onCreate registers a receiver for the notification's broadcast
 * actions, posts the first notification and adds the draggable overlay. Each start command reads
 * the playlist, position and play flags from its intent and initializes the player, which loads
 * the chosen video once ready. Player callbacks keep isPlaying and curSecond current for the
 * notification buttons and the seek actions. The notification title travels through the
 * "bgplaytxt" preference, which loadVideo writes and getDefaultView reads.
 */
package com.cydavia.btscam.ui.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnTouchListener so the overlay's root view, registered in onCreate, can be dragged
 * around the screen.
 */
public class BackgroundViewService extends Service implements View.OnTouchListener  {
    /**
     * Set from the "autoplay" extra; on ENDED it decides whether the next list item is loaded.
     */
    private boolean mAutoPlay;
    /**
     * Set from the "repeatplay" extra; on ENDED it decides whether playback restarts, either at
     * index 0 or on the same video.
     */
    private boolean mRepeatPlay;

    private IntentFilter intentFilter;

    /**
     * Start offset in whole seconds handed to the first loadVideo call in onReady, derived from
     * the "duration" extra given in milliseconds.
     */
    private float mDuration;
    private ArrayList<ManageData> mData;
    /**
     * Index into mData of the current video; it is advanced or reset only by the ENDED branch.
     */
    private int mPosition;
    /**
     * Raw screen coordinates of the last touch event, used by onTouch to work out how far each
     * move travelled.
     */
    float xpos = 0;
    float ypos = 0;
    private View onTopView;
    private WindowManager manager;
    private YouTubePlayerView mPlayerView;
    private YouTubePlayer mPlayer;
    private PlayerBroadcastRecevier mPlayerBR;
    /**
     * Starts true, so the first notification shows the pause button; it is flipped by onPlayPause
     * and by player state callbacks.
     */
    private boolean isPlaying = true;
    /**
     * Last playback time reported by the player, used as the base for the ten second seeks.
     */
    private float curSecond = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mPlayerView is already set here, because onCreate runs before the first onStartCommand.
        processCommand(intent);
        // Restarted after a kill, the service gets its start intent back instead of null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Copies the start intent's extras into fields and then initializes the player; the video
     * itself is loaded later, from the player's onReady callback.
     */
    private void processCommand(Intent intent) {
        mAutoPlay = intent.getBooleanExtra("autoplay", false);
        mRepeatPlay = intent.getBooleanExtra("repeatplay", false);
        mPosition = intent.getIntExtra("position", 0);
        intent.getBooleanExtra("isMainAct", false);


        int duration = intent.getIntExtra("duration", 0);
        // toSeconds truncates, so a value of 95999 ms gives a start offset of 95 seconds.
        mDuration = TimeUnit.MILLISECONDS.toSeconds(duration);
        mData = intent.getParcelableArrayListExtra("list");

        // This reads the title at mPosition, so the intent must carry a non-null list with the
        // position in range.
        CLog.d("duration : " + mDuration + " , title : " + mData.get(mPosition).getTitle());

        mPlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer youTubePlayer) {
                // Stored for the seek, play and pause handlers, which each skip their work while
                // this is still null.
                mPlayer = youTubePlayer;

                mPlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Uses loadVideoFirst, which leaves the title preference and the
                        // notification untouched, unlike the later loadVideo calls.
                        loadVideoFirst(mData.get(mPosition).getVideoId(), mDuration);
                    }

                    @Override
                    public void onStateChange(PlayerConstants.PlayerState state) {
                        // Only PLAYING, PAUSED and ENDED are handled; every other state leaves the
                        // fields unchanged.
                        switch (state) {
                            case PLAYING:
                                isPlaying = true;
                                break;

                            case PAUSED:
                                isPlaying = false;
                                break;

                            // With autoplay on, the next index is loaded until the last one, where
                            // repeat wraps to 0. With autoplay off, repeat reloads the same index.
                            // Example: in a list of 3 at position 2 with both flags on, the
                            // position becomes 0 and the first video plays.
                            case ENDED:
                                CLog.d("ENDED");
                                if (mAutoPlay) { // 자동재생
                                    CLog.d("mAutoPlay true");
                                    // For a list of size 3 this holds at positions 0 and 1, so
                                    // only position 2 falls through to the repeat check.
                                    if (mPosition < mData.size() - 1) {
                                        mPosition++;
                                        loadVideo(mData.get(mPosition).getVideoId(), 0);
                                    } else {
                                        if (mRepeatPlay) {
                                            CLog.d("mRepeatPlay true");
                                            mPosition = 0;
                                            loadVideo(mData.get(mPosition).getVideoId(), 0);
                                        } else {
                                            CLog.d("mRepeatPlay false");
                                        }
                                    }
                                } else { // 자동재생 X
                                    CLog.d("tbAutoSet false");
                                    if (mRepeatPlay) {
                                        CLog.d("mRepeatPlay true");
                                        loadVideo(mData.get(mPosition).getVideoId(), 0);
                                    } else {
                                        CLog.d("mRepeatPlay false");
                                    }
                                }



                                break;
                        }
                    }

                    @Override
                    public void onVideoDuration(float duration) {
                        super.onVideoDuration(duration);
                    }

                    @Override
                    public void onCurrentSecond(float second) {
                        super.onCurrentSecond(second);
                        // Updated on every time tick, so a seek is based on the most recent
                        // reported second.
                        curSecond = second;
                    }
                });

            }
        }, true);
    }

    /**
     * Loads without touching the preference or the notification; used only for the first video
     * from onReady.
     */
    private void loadVideoFirst(String videoId, float startSecond) {
        if (mPlayer != null) {
            mPlayer.loadVideo(videoId, startSecond);
        }
    }

    /**
     * Writes the new title before updateUI, because getDefaultView reads it back from the
     * preference; reversing the two lines would show the previous title.
     */
    private void loadVideo(String videoId, float startSecond) {
        if (mPlayer != null) {
            PrefUtil.setStringSharedPreference(getApplicationContext(), "bgplaytxt" , mData.get(mPosition).getTitle());
            updateUI();
            mPlayer.loadVideo(videoId, startSecond);
        }
    }

    @Override
    public void onCreate() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        super.onCreate();

        // Marks the floating player as running; onDestroy sets it back to "N".
        PrefUtil.setStringSharedPreference(getApplicationContext(), "startFloating", "Y");

        mPlayerBR = new PlayerBroadcastRecevier();

        // These actions match the ones getDefaultView puts into the notification's PendingIntents,
        // so every button press reaches PlayerBroadcastRecevier.
        intentFilter = new IntentFilter();
        intentFilter.addAction("org.cydavia.player.BackgroundPlayer.CLOSE");
        intentFilter.addAction("org.cydavia.player.BackgroundPlayer.ACTION_FAST_FORWARD");
        intentFilter.addAction("org.cydavia.player.BackgroundPlayer.ACTION_FAST_REWIND");
        intentFilter.addAction("org.cydavia.player.BackgroundPlayer.ACTION_MOVE_APP");
        intentFilter.addAction("org.cydavia.player.BackgroundPlayer.PLAY_PAUSE");

        // Must come after the filter is built, because registerBR passes intentFilter to
        // registerReceiver.
        registerBR();


        // From O onward the service goes to the foreground with notification id 1. Below that, a
        // plain notification with id 6622 is posted and marked ongoing and not clearable, and any
        // exception from notify is ignored.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("cydavia.btscam");

            if (notificationChannel == null) { // create only if there is no existing channel
                notificationChannel = new NotificationChannel("cydavia.btscam", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"cydavia.btscam");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setCustomContentView(getDefaultView());
            builder.setAutoCancel(true);
            startForeground(1, builder.build());

        } else {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"cydavia.btscam");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setCustomContentView(getDefaultView());
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            try {
                notificationManager.notify(6622, notification);
            } catch (Exception  e) {
            }
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, because the view is attached straight to the WindowManager
        // below.
        onTopView = inflater.inflate(R.layout.background_layout, null);
        onTopView.setOnTouchListener(this);

        // TYPE_APPLICATION_OVERLAY is the overlay type from O onward; earlier releases use
        // TYPE_PHONE.
        int LAYOUT_FLAG = SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touch-modal, so key input and touches outside the view still reach
        // the app underneath.
        final WindowManager.LayoutParams params= new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes params.x and params.y plain offsets from the screen's top-left
        // corner, which the arithmetic in onTouch relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        manager.addView(onTopView, params);

        ImageView ivClose = onTopView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes this overlay and releases the player.
                stopSelf();
            }
        });

        ImageView ivBack = onTopView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The preference value "Y" sends the user to IntroActivity; any other value,
                    // including a missing one, reopens VideoViewActivity.
                    String callerActDestroy = PrefUtil.getStringSharedPreference(getApplicationContext(), "caller_act_destory");
                    if ("Y".equals(callerActDestroy)) {
                        Intent intent = new Intent(BackgroundViewService.this, IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // NEW_TASK is needed because the activity is started from a service
                        // context rather than an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BackgroundViewService.this, VideoViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // processCommand calls initialize on this view, so the lookup has to happen in onCreate.
        mPlayerView = onTopView.findViewById(R.id.ytView);
        mPlayerView.getPlayerUIController().showFullscreenButton(false);
        mPlayerView.getPlayerUIController().showYouTubeButton(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.d("Floating onDestroy Call!!");

        // Written before cleanup, so the flag reads "N" as soon as teardown begins.
        PrefUtil.setStringSharedPreference(getApplicationContext(), "startFloating", "N");

        // stopForeground is paired with startForeground, which is only called from O onward.
        // Below O the ongoing notification 6622 is cancelled instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6622);
        }
        // The overlay reference is cleared after removal, so a repeated onDestroy call skips
        // removal, release and unregistering.
        if(onTopView != null) {
            manager.removeView(onTopView);
            onTopView = null;

            mPlayerView.release();

            unRegisterBR();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int action = motionEvent.getAction();
        int iPointerCount = motionEvent.getPointerCount();
        // Records the starting point of a drag; multi-touch downs are ignored.
        if(action == MotionEvent.ACTION_DOWN) {
            if(iPointerCount == 1) {
                xpos = motionEvent.getRawX();
                ypos = motionEvent.getRawY();
            }
        } else if(action == MotionEvent.ACTION_MOVE ) {
            // Only single-finger moves drag the window, and the stored point is refreshed on every
            // move, so each step applies just the latest movement.
            if(iPointerCount == 1) {
                // drag the floating view by the distance moved since the last event
                WindowManager.LayoutParams params = (WindowManager.LayoutParams)view.getLayoutParams();
                float curX = motionEvent.getRawX();
                float curY = motionEvent.getRawY();
                // This is the movement since the last event. For example, a last x of 100 and a
                // current x of 130 give deltaX = -30, so params.x grows by 30.
                float deltaX =  xpos - curX;
                float deltaY =  ypos - curY;

                xpos = motionEvent.getRawX();
                ypos = motionEvent.getRawY();

                params.x = (int)(params.x - deltaX);
                params.y = (int)(params.y - deltaY);
                manager.updateViewLayout(view, params);

                // Consuming the move keeps it from reaching the player view; every other event
                // returns false.
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the whole notification from a fresh RemoteViews, so it reflects the current title
     * preference and isPlaying. On O and later, calling startForeground again with id 1 replaces
     * the shown notification.
     */
    private void updateUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("cydavia.btscam");

            if (notificationChannel == null) { // create only if there is no existing channel
                notificationChannel = new NotificationChannel("cydavia.btscam", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"cydavia.btscam");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setCustomContentView(getDefaultView());
            builder.setAutoCancel(true);
            startForeground(1, builder.build());

        } else {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"cydavia.btscam");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setCustomContentView(getDefaultView());
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            try {
                notificationManager.notify(6622, notification);
            } catch (Exception  e) {
            }
        }

    }

    /**
     * Builds the custom notification layout. The title comes from the preference, each button
     * carries a broadcast PendingIntent, and the play or pause button is shown according to
     * isPlaying.
     */
    private RemoteViews getDefaultView() {
        RemoteViews mRemoteView = new RemoteViews(getPackageName(), R.layout.notification_service_default);

        String bgPlayTitle= PrefUtil.getStringSharedPreference(getApplicationContext(), "bgplaytxt");
        mRemoteView.setTextViewText(R.id.tvTitle, bgPlayTitle);

        // set close button pending intent
        Intent closePendingIntent = new Intent("org.cydavia.player.BackgroundPlayer.CLOSE");
        // All five PendingIntents use request code 1, but their actions differ, so the system
        // keeps them as separate intents; FLAG_UPDATE_CURRENT reuses each one on later rebuilds.
        PendingIntent piClose = PendingIntent.getBroadcast(this, 1, closePendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.ivClose, piClose);

        Intent movePendingIntent = new Intent("org.cydavia.player.BackgroundPlayer.ACTION_MOVE_APP");
        PendingIntent piMove = PendingIntent.getBroadcast(this, 1, movePendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.ivThumb, piMove);

        // set fast-rewind button pending intent
        Intent fastRewindPendingIntent = new Intent("org.cydavia.player.BackgroundPlayer.ACTION_FAST_REWIND");
        PendingIntent piFastRewind = PendingIntent.getBroadcast(this, 1, fastRewindPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.ivRewind, piFastRewind);

        Intent fastForwardPendingIntent = new Intent("org.cydavia.player.BackgroundPlayer.ACTION_FAST_FORWARD");
        PendingIntent piFastForward = PendingIntent.getBroadcast(this, 1, fastForwardPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.ivForward, piFastForward);

        Intent playPausePendingIntent = new Intent("org.cydavia.player.BackgroundPlayer.PLAY_PAUSE");
        PendingIntent piPlayPause = PendingIntent.getBroadcast(this, 1, playPausePendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.ivPause, piPlayPause);

        // Play and pause share one PendingIntent, because the receiver's handler toggles the state
        // rather than setting it.
        mRemoteView.setOnClickPendingIntent(R.id.ivPlay, piPlayPause);

        // While playing only pause is visible, and while paused only play is visible, so exactly
        // one of them can be tapped.
        if (isPlaying) {
            mRemoteView.setViewVisibility(R.id.ivPause, View.VISIBLE);
            mRemoteView.setViewVisibility(R.id.ivPlay, View.GONE);
        } else {
            mRemoteView.setViewVisibility(R.id.ivPause, View.GONE);
            mRemoteView.setViewVisibility(R.id.ivPlay, View.VISIBLE);
        }

        return mRemoteView;
    }

    /**
     * Unregisters first, so calling this again never leaves the receiver registered twice.
     */
    private void registerBR() {
        if (mPlayerBR != null) {
            unRegisterBR();
            registerReceiver(mPlayerBR, intentFilter);
        }
    }

    private void unRegisterBR() {
        try {
            // unregisterReceiver throws if the receiver is not registered, as on the first
            // registerBR call; that exception is swallowed.
            unregisterReceiver(mPlayerBR);
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches notification button broadcasts to the service's handlers. Intents with no action,
     * or with an unknown action, are ignored.
     */
    protected class PlayerBroadcastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            CLog.d("PlayerBroadcastRecevier::onReceive =>" + intent.getAction());
            switch (intent.getAction()) {
                case "org.cydavia.player.BackgroundPlayer.PLAY_PAUSE":
                    onPlayPause();
                    break;
                case "org.cydavia.player.BackgroundPlayer.ACTION_FAST_FORWARD":
                    onFastForward();
                    break;
                case "org.cydavia.player.BackgroundPlayer.ACTION_FAST_REWIND":
                    onFastRewind();
                    break;
                case "org.cydavia.player.BackgroundPlayer.ACTION_MOVE_APP":
                    onMoveApp();
                    break;
                case "org.cydavia.player.BackgroundPlayer.CLOSE":
                    onClose();
                    break;
            }
        }
    }

    /**
     * Matches the ivBack click handler: the preference picks the activity to open, and the service
     * then stops.
     */
    private void onMoveApp() {
        try {
            String callerActDestroy = PrefUtil.getStringSharedPreference(getApplicationContext(), "caller_act_destory");
            if ("Y".equals(callerActDestroy)) {
                Intent intent = new Intent(BackgroundViewService.this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(BackgroundViewService.this, VideoViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            stopSelf();
        } catch (Exception e) {
        }
    }

    private void onClose() {
        stopSelf();
    }

    /**
     * Seeks ten seconds past the last reported time, for example from 42.5 to 52.5.
     */
    private void onFastForward() {
        if (mPlayer != null) {
            mPlayer.seekTo(curSecond + 10);
        }
    }

    /**
     * Seeks ten seconds back from the last reported time, for example from 42.5 to 32.5.
     */
    private void onFastRewind() {
        if (mPlayer != null) {
            mPlayer.seekTo(curSecond - 10);
        }
    }

    private void onPlayPause() {
        if (mPlayer != null) {
            // The flag is flipped before the player reports its new state, so updateUI can show
            // the matching button at once; the later PLAYING or PAUSED callback sets the same
            // value.
            isPlaying = !isPlaying;
            if (isPlaying) {
                mPlayer.play();
            } else {
                mPlayer.pause();
            }
            updateUI();

        }
    }
}
