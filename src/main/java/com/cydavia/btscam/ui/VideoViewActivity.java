/*
 * Plays a list of YouTube videos passed in through the launching Intent, with the list shown below
 * the player and the current index held in mPosition. The prev/next buttons, row taps and the
 * end-of-video handler all move mPosition and then call loadVideo, which does nothing until the
 * player arrives asynchronously in onInitializationSuccess. Background or pop-up playback is
 * handed off to BackgroundViewService or FloatingViewService, gated by shared-preference flags and
 * by an overlay permission obtained through activity results. The static counter
 * Common.SHOW_VIDEO_CNT rises on each loaded video. It decides whether an interstitial is
 * preloaded in onCreate (Facebook first, with Cauly as the fallback) and shown on back press.
 */
package com.cydavia.btscam.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.floating.BackgroundViewService;
import com.cydavia.btscam.ui.floating.FloatingViewService;

import java.util.ArrayList;

/**
 * Acts both as the YouTube initialization listener, passed as this to initialize, and as the click
 * handler for every control button registered in onCreate.
 */
public class VideoViewActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener {

    protected RecyclerView mRecyclerView;
    protected LoadVideoAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Id last handed to the player; loadVideo compares against it so the same video is not
     * reloaded unless a reload is forced.
     */
    private String mVideoId = null;

    // FLAG_KEEP_SCREEN_ON 화면이 켜져 있도록 설정한다.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_view_activity);

        llLoading = findViewById(R.id.llLoading);
        tbRepeatSet = findViewById(R.id.tbRepeatSet);
        tbAutoSet = findViewById(R.id.tbAutoSet);
        // Auto-advance starts enabled, so by default onVideoEnded moves on to the next item.
        tbAutoSet.setChecked(true);
        // Index of the selected item; falls back to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra("position", 0);

        // With a "firstEntry" extra, that entry is put before the list, so every list index shifts
        // up by one, and mSelectEntry comes from its own extra rather than from the position.
        // Example: a 3-item list plus the first entry gives 4 rows, indices 0 to 3.
        if(getIntent().hasExtra("firstEntry")) {
            mFirstEntry = getIntent().getParcelableExtra("firstEntry");
            mSelectEntry = getIntent().getParcelableExtra("selectEntry");
            ArrayList<ManageData> list = getIntent().getParcelableArrayListExtra("list");
            mData.add(mFirstEntry);
            mData.addAll(list);
        } else {
            ArrayList<ManageData> list = getIntent().getParcelableArrayListExtra("list");
            mData.addAll(list);
            // Without firstEntry the selected item is looked up by position, so the position must
            // lie within the list size.
            mSelectEntry = mData.get(mPosition);
        }

        // Kept before initialize because the player only arrives later, in
        // onInitializationSuccess, which loads this id.
        mVideoId  = mSelectEntry.getVideoId();

        ((YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment)).initialize(
                    getKey(), this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the same mData instance, so index changes here and
        // notifyDataSetChanged keep the rows and the highlight in step.
        mAdapter = new LoadVideoAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);
        // Brings the starting row into view; its grey highlight comes from onBindViewHolder
        // comparing each row against mPosition.
        mRecyclerView.scrollToPosition(mPosition);

        findViewById(R.id.ivPrev).setOnClickListener(this);
        findViewById(R.id.ivStop).setOnClickListener(this);
        findViewById(R.id.ivPlay).setOnClickListener(this);
        findViewById(R.id.ivNext).setOnClickListener(this);
        findViewById(R.id.ivExit).setOnClickListener(this);
        findViewById(R.id.tbBackgroundSet).setOnClickListener(this);
        findViewById(R.id.tbPopupSet).setOnClickListener(this);

        // Interstitials are preloaded only when at least two videos have already loaded across
        // screens. The Facebook id takes priority, and Cauly is used when that id is empty;
        // onBackPressed shows whichever one loaded once the count reaches three.
        if(Common.SHOW_VIDEO_CNT >= 2) {
            if (!TextUtils.isEmpty(Common.FB_FULL_AD_ID2)) {
                setFacebookAd();
            } else if(!TextUtils.isEmpty(Common.CAULY_AD_ID)) {
                setCaulyAd();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ivPrev:
                // Moves back only when not at the first item. Example: mPosition 2 becomes 1, that
                // video loads, the list scrolls to it, and rebinding moves the highlight.
                if(mPosition > 0) {
                    mPosition -= 1;
                    loadVideo(mData.get(mPosition).getVideoId(), false);
                    mRecyclerView.scrollToPosition(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ivStop:
                // Pauses and immediately re-reads isPlaying to swap the stop/play icons; onPaused
                // refreshes them again once the player reports the change.
                mPlayer.pause();
                setTogglePlayStop();
                break;
            case R.id.ivPlay:
                mPlayer.play();
                setTogglePlayStop();
                break;
            case R.id.ivNext:
                // Stops at the last index, mData.size() - 1, so the next button never runs past
                // the list.
                if(mPosition < mData.size() - 1) {
                    mPosition += 1;
                    loadVideo(mData.get(mPosition).getVideoId(), false);
                    mRecyclerView.scrollToPosition(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ivExit:
                onBackPressed();
                break;
            case R.id.tbBackgroundSet:
                // When "startFloating" is "Y", startFloating would refuse to start anything, so
                // the only reaction is a notice, shown when pop-up mode (isBackground false) is
                // the active one.
                if (PrefUtil.getStringSharedPreference(getApplicationContext(), "startFloating").equals("Y")) {
                    if(!isBackground)
                        showPopupNotice();
                } else {
                    // Set before prepareFloating because startFloating reads isBackground to
                    // choose BackgroundViewService over FloatingViewService.
                    isBackground = true;
                    // Skips the explanation dialog once the user has chosen "Don't show", which
                    // stores "bgnoticedonotshow" as "Y".
                    if("Y".equals(PrefUtil.getStringSharedPreference(getApplicationContext(), "bgnoticedonotshow"))) {
                        prepareFloating();
                    } else {
                        showBackgroundNoticeDialog();
                    }
                }
                break;
            case R.id.tbPopupSet:
                // Mirrors the background case: if a service is flagged as running in background
                // mode, shows the background notice; otherwise it clears isBackground so
                // startFloating picks the pop-up service.
                if (PrefUtil.getStringSharedPreference(getApplicationContext(), "startFloating").equals("Y")) {
                    if(isBackground)
                        showBgNotice();
                } else {
                    isBackground = false;
                    prepareFloating();
                }
                break;
        }
    }

    /**
     * Starts outside-activity playback only when "floatingon" is "Y" and, on Android M and later,
     * overlay permission is currently granted. If the flag is not "Y", it shows the ad notice,
     * whose path leads to FullBannerActivity and then the permission request. If the flag is "Y"
     * but the permission is no longer held on M and later, the call does nothing.
     */
    private void prepareFloating() {
        if ("Y".equals(PrefUtil.getStringSharedPreference(getApplicationContext(), "floatingon"))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(VideoViewActivity.this)) {
                    startFloating();
                }
            } else {
                startFloating();
            }
        } else {
            showFloatingNoticeDialog();
        }
    }

    /**
     * Shows exactly one of the two icons from the player's live state: stop while playing, play
     * otherwise.
     */
    private void setTogglePlayStop() {
        if(mPlayer.isPlaying()) {
            findViewById(R.id.ivStop).setVisibility(View.VISIBLE);
            findViewById(R.id.ivPlay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ivStop).setVisibility(View.GONE);
            findViewById(R.id.ivPlay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the player and attaches both listeners before any load so that no event is missed.
     * When restored is true, the player keeps its earlier video, so mVideoId is loaded only on a
     * fresh start.
     */
    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean restored) {
        CLog.d("onInitializationSuccess wasRestored : " + restored);
        mPlayer = player;
        mPlayer.setPlaybackEventListener(eventListener);
        mPlayer.setPlayerStateChangeListener(playerStateChangeListener);

        mPlayer.setShowFullscreenButton(false);

        if(! restored) {
            player.loadVideo(mVideoId);
        }
    }

    /**
     * Returns the same fragment that onCreate initialized with the key.
     */
    @Override
    protected Provider getYouTubePlayerProvider() {
        return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    /**
     * Does nothing until the player exists. A different non-null id is always loaded. The same id,
     * or null, is loaded only when isReLoad is true, which is how repeat replays the current
     * video: calling with the current id and false does nothing, while true restarts it.
     */
    public void loadVideo(String videoId, boolean isReLoad) {
        if(mPlayer == null)
            return;

        if(videoId != null && ! videoId.equals(mVideoId)) {
            mVideoId = videoId;
            mPlayer.loadVideo(videoId);
        } else if (isReLoad) {
            mVideoId = videoId;
            mPlayer.loadVideo(videoId);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefUtil.setStringSharedPreference(getApplicationContext(), "caller_act_destory", "Y");
        if(mPlayer != null)
            mPlayer.release();

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }

        if(interstial != null) {
            interstial.onActivityDestroyed(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Once three or more videos have loaded, the counter resets to 0. If an interstitial
        // loaded, the loading overlay shows for 500 ms before the ad appears, and finish happens
        // later in that ad's dismissed or closed callback. Example: count 3 with Facebook loaded
        // gives the overlay, then the ad 500 ms later, and closing it finishes. Below three, or
        // with no loaded ad, the activity finishes at once.
        if(Common.SHOW_VIDEO_CNT >= 3) {
            Common.SHOW_VIDEO_CNT = 0;
            if (isFBLoad || isCaulyLoad) {
                llLoading.setVisibility(View.VISIBLE);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llLoading.setVisibility(View.GONE);
                        // Facebook wins when both flags are set; otherwise the Cauly ad is used,
                        // flagged earlier by its receive callback.
                        if (isFBLoad) {
                            interstitialAd.show();
                        } else {
                            interstial.show();
                        }
                    }
                }, 500);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showFloatingNoticeDialog() {
        // OK opens FullBannerActivity with request 7777; onActivityResult calls setFloatingFunc
        // for that request whatever its result code.
        new AlertDialog.Builder(this)
                .setMessage("After watching the ad, you can use the pop-up/background playback function.\nDuring pop-up/background playback," +
                        " song (voice) playback continues even if the screen is turned off.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(VideoViewActivity.this, FullBannerActivity.class), 7777);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showBackgroundNoticeDialog() {
        // Both OK and "Don't show" continue to prepareFloating; only "Don't show" also stores the
        // preference that skips this dialog next time.
        new AlertDialog.Builder(this)
                .setMessage("[Function introduction]\n" +
                        "With this feature, audio is played even when the video is turned off.\n\n" +
                        "[Infomation Use]\n" +
                        "1)Basic video playback stops while using the feature.\n" +
                        "2)The function exit method is only available in the notification bar\n" +
                        "3)The pop-up playback function cannot be used while using this function.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareFloating();
                    }
                })
                .setNegativeButton("Don't show", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtil.setStringSharedPreference(getApplicationContext(), "bgnoticedonotshow", "Y");
                        prepareFloating();
                    }
                }).show();
    }

    /**
     * Marks floating as enabled directly below M, or on M and later when overlay permission is
     * held; otherwise it opens the system overlay settings, handled under 7931. It never starts
     * playback itself, so the user has to press a toggle again.
     */
    private void setFloatingFunc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.canDrawOverlays(VideoViewActivity.this)) {
                PrefUtil.setStringSharedPreference(getApplicationContext(), "floatingon", "Y");
            } else {
                onObtainingPermissionOverlayWindow();
            }
        } else {
            PrefUtil.setStringSharedPreference(getApplicationContext(), "floatingon", "Y");
        }
    }

    public void onObtainingPermissionOverlayWindow(){
        // The package Uri sends the settings screen straight to this app's overlay switch.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

        startActivityForResult(intent, 7931);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is only logged; the flag comes from a fresh canDrawOverlays check and is
        // set to "N" if permission is still denied.
        if(requestCode == 7931) {
            CLog.d("resultCode : " + resultCode);
            if (Settings.canDrawOverlays(VideoViewActivity.this)) {
                PrefUtil.setStringSharedPreference(getApplicationContext(), "floatingon", "Y");
            } else {
                PrefUtil.setStringSharedPreference(getApplicationContext(), "floatingon", "N");
            }
        } else if(requestCode == 7777) {
            setFloatingFunc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the Cauly interstitial, as onPause and onDestroy also do for pause
        // and destroy, once that ad object exists.
        PrefUtil.setStringSharedPreference(getApplicationContext(), "caller_act_destory", "N");
        if (interstial != null) {
            interstial.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (interstial != null) {
            interstial.onActivityPaused(this);
        }
    }

    /**
     * True selects the background service and false the pop-up service. It is set by the toggle
     * clicks before prepareFloating and read in startFloating and in the notice checks.
     */
    private boolean isBackground;

    private InterstitialAd interstitialAd = null;
    private CaulyInterstitialAd interstial = null;
    /**
     * Each flag becomes true only in its ad's load callback; onBackPressed shows an ad only when
     * one of them is set.
     */
    private boolean isFBLoad = false;
    private boolean isCaulyLoad = false;
    /**
     * Overlay shown for the 500 ms between back press and the interstitial.
     */
    private LinearLayout llLoading = null;

    /**
     * Requests a Facebook interstitial. Any error, or an ad already invalidated when it loads,
     * switches to setCaulyAd, so Cauly acts as the fallback. Dismissing the ad finishes the
     * activity and completes the back-press flow.
     */
    private void setFacebookAd() {
        CLog.d("JEH","setFacebookAd call!!");

        interstitialAd = new InterstitialAd(this, Common.FB_FULL_AD_ID2);

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                CLog.d("JEH","FB onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                CLog.d("JEH","FB onInterstitialDismissed");
                // Finishing here ends the back press, because onBackPressed does not finish when
                // it shows an ad.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                CLog.d("JEH","FB onError : " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                setCaulyAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                CLog.d("JEH","FB onAdLoaded");
                // An ad that is invalidated on arrival is treated like a load failure.
                if(interstitialAd.isAdInvalidated()) {
                    CLog.d("JEH", "FB isAdInvalidated true");
                    setCaulyAd();
                } else {
                    isFBLoad = true;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                CLog.d("JEH","FB onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                CLog.d("JEH","FB onLoggingImpression");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Builds and requests a new Cauly interstitial on each call, replacing any earlier instance in
     * interstial. A failed request leaves isCaulyLoad false, so back press simply finishes.
     */
    private void setCaulyAd() {
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(Common.CAULY_AD_ID).build();
        interstial = new CaulyInterstitialAd();
        interstial.setAdInfo(adInfo);
        interstial.setInterstialAdListener(new CaulyInterstitialAdListener() {
            @Override
            public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean isSuccess) {
                CLog.d("JEH","Cauly onReceiveInterstitialAd");
                isCaulyLoad = true;
            }

            @Override
            public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int errorCode, String message) {
                CLog.d("JEH","Cauly onFailedToReceiveInterstitialAd");
            }

            @Override
            public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH","Cauly onClosedInterstitialAd");
                // Closing the Cauly ad finishes the activity, the Cauly side of the back-press
                // flow.
                finish();
            }

            @Override
            public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                CLog.d("JEH","Cauly onLeaveInterstitialAd");
            }
        });

        interstial.requestInterstitialAd(this);
    }

    /**
     * Binds mData rows and highlights the row at the outer mPosition; being an inner class, its
     * row taps update mPosition and call loadVideo directly.
     */
    private class LoadVideoAdapter extends RecyclerView.Adapter<LoadVideoAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<ManageData> mDataSet;

        /**
         * Receives mData itself, so the outer list and this adapter's list are one object.
         */
        public LoadVideoAdapter(Context context, ArrayList mDataSet) {
            mContext = context;
            this.mDataSet = mDataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videoview_row_item, viewGroup, false);
            return new ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvTitle;
            private final TextView tvDate;
            private final ImageView ivThumb;
            private final TextView tvHits;
            private final TextView tvPlayTime;
            private final TextView tvAuthor;
            private final ImageView ivFavor;
            private final LinearLayout llList;

            public ViewHolder(View view) {
                super(view);
                // Define click listener for the ViewHolder's View

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the current index to the tapped row and loads its video;
                        // notifyDataSetChanged rebinds every row so the grey highlight moves.
                        mPosition = getAdapterPosition();
                        loadVideo(mDataSet.get(getAdapterPosition()).getVideoId(), false);
                        notifyDataSetChanged();
                    }
                });
                tvTitle = view.findViewById(R.id.title);
                tvDate = view.findViewById(R.id.date);
                ivThumb = view.findViewById(R.id.thumb);
                tvHits = view.findViewById(R.id.tvHits);
                tvPlayTime = view.findViewById(R.id.tvPlayTime);
                tvAuthor = view.findViewById(R.id.tvAuthor);
                ivFavor = view.findViewById(R.id.ivFavor);
                ivFavor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the item is already "Y", only the toast shows. Otherwise the item is
                        // marked "Y" in memory before the insert, so a second tap on the same row
                        // does not insert it again. The toast is the same either way.
                        SqliteQuery sqliteQuery = new SqliteQuery(mContext, "ganseok5st.db");
                        if(mDataSet.get(getAdapterPosition()).getFavor().equals("Y")) {
                            Toast.makeText(mContext, "Stored in a library.", Toast.LENGTH_SHORT).show();
                        } else {
                            mDataSet.get(getAdapterPosition()).setFavor("Y");
                            sqliteQuery.favorInsert(mDataSet.get(getAdapterPosition()).getVideoId(),
                                    mDataSet.get(getAdapterPosition()).getThumbUrl(),
                                    mDataSet.get(getAdapterPosition()).getTitle(),
                                    mDataSet.get(getAdapterPosition()).getDate(),
                                    mDataSet.get(getAdapterPosition()).getHits(),
                                    mDataSet.get(getAdapterPosition()).getPlayTime(),
                                    mDataSet.get(getAdapterPosition()).getAuthor());
                            Toast.makeText(mContext, "Stored in a library.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                llList = view.findViewById(R.id.ll_list);
            }

            public TextView getTvTitle() {
                return tvTitle;
            }
            public TextView getTvDate() {
                return tvDate;
            }
            public ImageView getIvThumb() {
                return ivThumb;
            }
            public TextView getTvHits() { return tvHits; }
            public TextView getTvPlayTime() { return tvPlayTime; }
            public TextView getTvAuthor() { return tvAuthor; }
            public LinearLayout getllList() { return llList; }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            CLog.d("Element " + position + " set.");

            ManageData manageData = mDataSet.get(position);
            viewHolder.getTvTitle().setText(manageData.getTitle());
            viewHolder.getTvDate().setText(manageData.getDate());
            viewHolder.getTvHits().setText(manageData.getHits());
            viewHolder.getTvPlayTime().setText(manageData.getPlayTime());
            viewHolder.getTvAuthor().setText(manageData.getAuthor());
            // Loads the thumbnail asynchronously into the row image with Glide.
            Glide.with(mContext).load(manageData.getThumbUrl()).into(viewHolder.getIvThumb());

            if(mPosition == position)
                viewHolder.getllList().setBackgroundColor(Color.LTGRAY);
            else
                viewHolder.getllList().setBackgroundColor(Color.WHITE);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }

    private ArrayList<ManageData> mData = new ArrayList<>();
    private int mPosition;
    private ToggleButton tbAutoSet;
    private ToggleButton tbRepeatSet;
    private ManageData mFirstEntry;
    private ManageData mSelectEntry;

    private boolean isPlaying;
    private YouTubePlayer mPlayer;

    /**
     * Keeps the stop/play icons in step with the player's own playing and paused events, including
     * those from its built-in controls.
     */
    YouTubePlayer.PlaybackEventListener eventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            CLog.d("###########onPlaying##########");
            isPlaying = true;
            setTogglePlayStop();
        }

        @Override
        public void onPaused() {
            setTogglePlayStop();
        }

        @Override
        public void onStopped() {
            CLog.d("###########onStopped##########");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            CLog.d("###########onBuffering##########");
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            CLog.d("###########onSeekTo " + newPositionMillis + " ##########");
        }
    };

    YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            CLog.d("###########onLoading##########");
        }

        @Override
        public void onLoaded(String videoId) {
            CLog.d("###########onLoaded " + videoId + " ##########");
            // The static count is shared across screens. onCreate preloads an ad at 2 or more, and
            // onBackPressed shows it at 3 or more and then resets to 0. Example: a previous screen
            // left 2, so this one preloads, and one more loaded video makes 3, so back then shows
            // the ad.
            Common.SHOW_VIDEO_CNT++;
        }

        @Override
        public void onAdStarted() {
            CLog.d("###########onAdStarted##########");
        }

        @Override
        public void onVideoStarted() {
            CLog.d("###########onVideoStarted##########");
        }

        @Override
        public void onVideoEnded() {
            CLog.d("###########onVideoEnded##########");
            // With auto on, it advances to the next item. At the end, it wraps to index 0 only if
            // repeat is on, forcing the reload in case that id equals the current one. Example:
            // with 4 items at index 3, auto plus repeat gives index 0. With auto off, repeat
            // replays the current video through a forced reload, since the id is unchanged.
            if(tbAutoSet.isChecked()) {
                CLog.d("tbAutoSet true");
                if(mPosition < mData.size()-1) {
                    mPosition += 1;
                    loadVideo(mData.get(mPosition).getVideoId(), false);
                    mAdapter.notifyDataSetChanged();
                } else if(tbRepeatSet.isChecked()) {
                    CLog.d("tbRepeatSet true");
                    mPosition = 0;
                    loadVideo(mData.get(mPosition).getVideoId(), true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    CLog.d("tbRepeatSet false");
                }
            } else {
                CLog.d("tbAutoSet false");
                if(tbRepeatSet.isChecked()) {
                    CLog.d("tbRepeatSet true");
                    loadVideo(mData.get(mPosition).getVideoId(), true);
                } else {
                    CLog.d("tbRepeatSet false");
                }
            }
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            CLog.d("###########onError " + errorReason.toString() + " ##########");
        }
    };

    /**
     * Acts only when Common.SERVER_VER parses to at least 1 and "startFloating" is not "Y". For
     * background mode, it first stores the current item's thumbnail and title in preferences. Both
     * services then receive the toggle states, position, playback time and full list, and are
     * started with startForegroundService from O onward.
     */
    private void startFloating() {
        int sdkVer = Build.VERSION.SDK_INT;

        if(Integer.parseInt(Common.SERVER_VER) >= 1) {
            if (!"Y".equals(PrefUtil.getStringSharedPreference(getApplicationContext(), "startFloating"))) {
                if(isBackground) {
                    PrefUtil.setStringSharedPreference(getApplicationContext(), "bgplayimg", mData.get(mPosition).getThumbUrl());
                    PrefUtil.setStringSharedPreference(getApplicationContext(), "bgplaytxt", mData.get(mPosition).getTitle());

                    final Intent serviceIntent = new Intent(this, BackgroundViewService.class);
                    serviceIntent.putExtra("autoplay", tbAutoSet.isChecked());
                    serviceIntent.putExtra("repeatplay", tbRepeatSet.isChecked());
                    serviceIntent.putExtra("position", mPosition);
                    // The "duration" key carries getCurrentTimeMillis, the current playback
                    // position, not the video length.
                    serviceIntent.putExtra("duration", mPlayer.getCurrentTimeMillis());
                    serviceIntent.putExtra("list", mData);

                    if (sdkVer >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                } else {
                    final Intent serviceIntent = new Intent(this, FloatingViewService.class);
                    serviceIntent.putExtra("autoplay", tbAutoSet.isChecked());
                    serviceIntent.putExtra("repeatplay", tbRepeatSet.isChecked());
                    serviceIntent.putExtra("position", mPosition);
                    serviceIntent.putExtra("duration", mPlayer.getCurrentTimeMillis());
                    serviceIntent.putExtra("list", mData);

                    if (sdkVer >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            }
        }
    }

    /**
     * Purely informational; OK only dismisses.
     */
    private void showPopupNotice() {
        new AlertDialog.Builder(this)
                .setMessage("When using the pop-up function, the background playback cannot be used.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Purely informational, pointing to the notification bar as the way to exit background mode;
     * OK only dismisses.
     */
    private void showBgNotice() {
        new AlertDialog.Builder(this)
                .setMessage("When using the background function, the pop-up playback function cannot be used.\n" +
                        "(Exit the background function in the notification bar.)")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
