/*
 * Shows a draggable YouTube player in a window drawn over other apps, and plays a list of videos
 * passed in the start intent. onCreate marks the player as running in preferences. On Android 8.0
 * and above it also posts a notification and runs in the foreground. It then adds the overlay
 * window and wires the close and back buttons. onStartCommand reads the playback options and the
 * list, then initializes the player, which loads the chosen video once ready and, each time a
 * video ends, moves on, loops or replays according to the autoplay and repeat flags. onTouch drags
 * the window, and onDestroy resets the preference, removes the overlay and releases the player.
 */
package com.cydavia.btscam.ui.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.IntroActivity;
import com.cydavia.btscam.ui.MainActivity;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FloatingViewService extends Service implements View.OnTouchListener {

    /**
     * Root of the overlay window: added to the window manager in onCreate, removed and set to null
     * in onDestroy, so the null check there removes it at most once.
     */
    private View onTopView;
    private WindowManager manager;
    /**
     * Read from the start intent; the back button uses it to pick MainActivity when true and
     * VideoViewActivity when false.
     */
    private boolean isMainAct = false;

    /**
     * 안드로이드 플레이어 관련
     */
    private YouTubePlayer mPlayer;
    private YouTubePlayerView mPlayerView;

    private boolean mAutoPlay;
    private boolean mRepeatPlay;

    /**
     * Start offset in seconds for the first video loaded in onReady only; videos loaded after an
     * ENDED state always start at 0.
     */
    private float mDuration;

    /**
     * Index into mData of the video now playing; the ENDED handler advances it or resets it to 0.
     */
    private int mPosition;

    /**
     * Playlist from the start intent; each start command replaces it.
     */
    private ArrayList<ManageData> mData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        processCommand(intent);
        // Restarted after a kill, the service gets its start intent back instead of null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Each call reads every option again and initializes the player view with a new listener, so a
     * later start command replaces the list, position and flags.
     */
    private void processCommand(Intent intent) {
        mAutoPlay = intent.getBooleanExtra("autoplay", false);
        mRepeatPlay = intent.getBooleanExtra("repeatplay", false);
        mPosition = intent.getIntExtra("position", 0);
        isMainAct = intent.getBooleanExtra("isMainAct" , false);

        // The extra is read as an int of milliseconds and converted to whole seconds, truncating:
        // 90500 ms becomes 90.0 seconds.
        long duration = intent.getIntExtra("duration", 0);
        mDuration = TimeUnit.MILLISECONDS.toSeconds(duration);

        mData = intent.getParcelableArrayListExtra("list");

        // Reading mData.get(mPosition) here requires the "list" extra to be present and the
        // position to be within it, before the player is initialized.
        CLog.d("duration : " + mDuration + " , title : " + mData.get(mPosition).getTitle());

        // The player object only arrives in onInitSuccess, so until then mPlayer is null and
        // loadVideo ignores any call.
        mPlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull YouTubePlayer youTubePlayer) {

                mPlayer = youTubePlayer;

                mPlayer.addListener(new AbstractYouTubePlayerListener() {

                    @Override
                    public void onReady() {
                        // Loads the current video at the offset taken from the intent.
                        loadVideo(mData.get(mPosition).getVideoId(), mDuration);
                    }

                    @Override
                    public void onStateChange(PlayerConstants.PlayerState state) {
                        // Only the ENDED state is handled; every other state is ignored.
                        switch (state) {
                            case ENDED:

                                CLog.d("ENDED");
                                // With autoplay on and three videos, the position goes 0 to 1 to
                                // 2; after the last one, repeat restarts at 0, otherwise playback
                                // stops. With autoplay off, repeat replays the same video from the
                                // start, otherwise nothing happens.
                                if (mAutoPlay) {
                                    CLog.d("mAutoPlay true");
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
                                } else {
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
                });
            }
        }, true);
    }


    /**
     * Does nothing until the player has been initialized.
     */
    private void loadVideo(String videoId, float startSeconds) {
        if(mPlayer != null) {
            mPlayer.loadVideo(videoId, startSeconds);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // "startFloating" stays "Y" while the service exists; onDestroy sets it back to "N".
        PrefUtil.setStringSharedPreference(getApplicationContext(), "startFloating", "Y");

        // Android 8.0 이상일 경우에만 알림 채널을 만들고 포그라운드 서비스로 실행한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it does not already exist, so later starts reuse
            // it.
            String channelId = "cydavia.btscam";
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, getString(R.string.app_name)
                        , NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText("Now Playing....");
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);

            // On Android 8.0 and above, the service must call startForeground to keep running in
            // the foreground, and it does so with this notification, id 1.
            startForeground(1, builder.build());
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is attached to the window manager, not to an
        // existing view hierarchy.
        onTopView = inflater.inflate(R.layout.floating_layout, null);
        onTopView.setOnTouchListener(this);

        int param = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //noinspection deprecation
            param = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            param = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The window wraps its content. FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE pass touches
        // outside it and key input through to whatever is underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT, param
                , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                , PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, params.x and params.y are offsets from the screen's top-left
        // corner, which onTouch changes while dragging.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        manager.addView(onTopView, params);

        onTopView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the service leads to onDestroy, which removes the overlay and releases
                // the player.
                stopSelf();
            }
        });

        onTopView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // When the "caller_act_destory" preference is "Y", the app restarts from
                    // IntroActivity; otherwise the caller is reopened, chosen by isMainAct.
                    // NEW_TASK is needed because the start comes from a service context.
                    if( "Y".equals(
                            PrefUtil.getStringSharedPreference(getApplicationContext(), "caller_act_destory"))) {
                        Intent intent = new Intent(FloatingViewService.this, IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        if (isMainAct) {
                            Intent intent = new Intent(FloatingViewService.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FloatingViewService.this, VideoViewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    // The overlay is closed once the activity has been launched; any exception is
                    // printed and the service keeps running.
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // onCreate always runs before onStartCommand, so mPlayerView is set before processCommand
        // uses it.
        mPlayerView = onTopView.findViewById(R.id.ytView);

        // Hides the player's fullscreen and YouTube buttons in the floating window.
        mPlayerView.getPlayerUIController().showFullscreenButton(false);
        mPlayerView.getPlayerUIController().showYouTubeButton(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CLog.d("Floating onDestroy Call!!");
        PrefUtil.setStringSharedPreference(getApplicationContext(), "startFloating", "N");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        if (onTopView != null) {
            manager.removeView(onTopView);
            onTopView = null;
            mPlayerView.release();
        }
    }

    /**
     * Last raw screen coordinates of the dragging finger, set on ACTION_DOWN and updated on every
     * move.
     */
    float xpos = 0;
    float ypos = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        Point point = new Point();
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);

        int action = event.getAction();


        final int pointerCount = event.getPointerCount();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Only a single-finger touch starts or continues a drag.
                if(pointerCount == 1) {

                    xpos = event.getRawX();
                    ypos = event.getRawY();

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(pointerCount == 1) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();

                    // Each delta is the last position minus the current one and is then
                    // subtracted. A finger moving from x 100 to 130 gives deltaX -30, so params.x
                    // grows by 30; the int field drops any fraction.
                    float deltaX = xpos - event.getRawX();
                    float deltaY = ypos - event.getRawY();

                    xpos = event.getRawX();
                    ypos = event.getRawY();

                    params.x -= deltaX;
                    params.y -= deltaY;

                    manager.updateViewLayout(view, params);
                    // Only single-finger moves are consumed here; every other event returns false
                    // to the view.
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }


}
