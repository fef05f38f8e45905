/*
 * Lists the videos of one YouTube channel in a RecyclerView and lets the user play the ones they
 * select. The channel is chosen by the intent's position index. onCreate wires the views and
 * starts getChannelVideo, which builds a channel extractor on a worker thread and loads the first
 * page. Reaching the bottom of the list calls getListMore, which reuses that extractor with the
 * page token held in mNextPage. Both loaders turn each StreamInfoItem into a ManageData and append
 * it to mData on the UI thread; mData is the list the adapter shows. mLockRefresh stops the scroll
 * listener from starting a second page load while one runs, and mRetry counts retries of a failing
 * load.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.YTUtils;
import com.cydavia.btscam.ui.adapter.CommonAdapter;

import java.util.ArrayList;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class ParsingChannelActivity extends Activity {

    /**
     * Created by getChannelVideo on its worker thread and reused by getListMore for every later
     * page.
     */
    private YoutubeChannelExtractor mExtractor;
    /**
     * Shared with the adapter by reference; the loaders only append to it, always from the UI
     * thread. The select and play buttons read and write each item's addList flag.
     */
    private ArrayList<ManageData> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected CommonAdapter mAdapter;
    private ProgressBar mProgress = null;
    /**
     * True from the moment the scroll listener starts getListMore until that load succeeds or
     * finally gives up; the same value is passed to the adapter through setLock.
     */
    private boolean mLockRefresh = false;

    /**
     * Channel id read from Common.ETC_CHANNEL_ID at the intent's position and appended to the
     * channel URL.
     */
    private String mChannel = null;
    /**
     * Scratch list for the play button, rebuilt on each press.
     */
    private ArrayList<ManageData> filter = new ArrayList<>();
    /**
     * State of the select button, flipped on each press whatever the user has ticked one by one.
     */
    private boolean allSelect = false;

    /**
     * Token for the next page, or null when the last fetched page had no successor, which turns
     * off loading more.
     */
    private Page mNextPage = null;

    /**
     * Failures of the current load. Retries happen while it is below 3, so a load gets one try
     * plus up to three retries, four attempts in all, before it gives up.
     */
    private int mRetry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parsing_channel_activity);

        // A missing extra gives 0, the first entry. The same index feeds both the id and the name
        // arrays, so the two arrays must line up.
        int position = getIntent().getIntExtra("position", 0);
        mChannel = Common.ETC_CHANNEL_ID[position];
        TextView title = findViewById(R.id.tvTitle);
        title.setText(Common.ETC_CHANNEL_NAME[position]);
        mProgress = findViewById(R.id.pb_loading);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CommonAdapter(ParsingChannelActivity.this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);

        // Runs on every scroll state change. The top test comes first, so the end-of-list branch
        // is reached only when the list can still scroll up but not down.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(!recyclerView.canScrollVertically(-1)) {
                    CLog.d("JEH", "Top of list");
                }
                else if(!recyclerView.canScrollVertically(1)) {
                    CLog.d("JEH", "End of list");
                    // The lock is set before getListMore starts its thread, so end-of-list events
                    // during the load fall through.
                    if(mNextPage != null && !mLockRefresh) {
                        mLockRefresh = true;
                        mAdapter.setLock(mLockRefresh);
                        getListMore();
                    }
                }
                else {
                    CLog.d("JEH", "idle");
                }
            }
        });

        // Started after the adapter is attached, so the items appended later appear through
        // notifyDataSetChanged.
        getChannelVideo(mChannel);

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so repeated presses don't pass the same items twice.
                filter.clear();
                for(ManageData item : mData) {
                    if(item.getAddList().equals("Y"))
                        filter.add(item);
                }

                // Only items flagged "Y" are passed, in list order, under the "list" extra, with
                // playback starting at index 0.
                if(filter.size() > 0) {
                    Intent intent = new Intent(ParsingChannelActivity.this, VideoViewActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("list", filter);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(ParsingChannelActivity.this, "선택된 항목이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press marks every loaded item "Y" and the second marks them all "N".
                // Items appended after a press keep the flag they were built with.
                allSelect = !allSelect;
                String select = allSelect ? "Y" : "N";
                for(ManageData item : mData) {
                    item.setAddList(select);
                }
                // runOnUiThread runs the refresh at once here, because click handlers are already
                // on the UI thread.
                updateUI();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 and 0 right after finish turns off the closing animation.
        overridePendingTransition(0,0);
    }

    /**
     * Safe to call from the worker threads, because the full-list refresh is posted to the UI
     * thread.
     */
    private void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Lets the loaders, which run off the UI thread, report the final failure of a load.
     */
    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ParsingChannelActivity.this, "로딩 오류 발생. 다시 시도해 주세요", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the first page off the UI thread because the extractor uses the network. On failure it
     * calls itself from the worker thread, which starts a fresh thread and shows the progress bar
     * again.
     */
    private void getChannelVideo(String ctId) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The extractor is built from the channel URL; fetchPage must finish before
                    // getInitialPage can read items.
                    mExtractor = (YoutubeChannelExtractor) ServiceList.YouTube
                            .getChannelExtractor("https://www.youtube.com/channel/"+ctId);
                    mExtractor.fetchPage();
                    ListExtractor.InfoItemsPage<StreamInfoItem> initPage = mExtractor.getInitialPage();

                    // A null token means the first page is also the last, so the scroll listener
                    // never calls getListMore.
                    if(initPage.hasNextPage()) {
                        mNextPage = initPage.getNextPage();
                    }
                    else {
                        mNextPage = null;
                    }

                    // Built here and added on the UI thread, which alone changes the adapter's list.
                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = initPage.getItems().size();
                    for(int i = 0; i < size; i++) {
                        StreamInfoItem item = initPage.getItems().get(i);
                        String thumbnailUrl = item.getThumbnailUrl();
                        String videoUrl = item.getUrl();
                        // Keeps what follows "watch?v=": for a URL ending in watch?v=abc123, the
                        // index of that marker plus its 8 characters points at abc123.
                        String videoId = videoUrl.substring(videoUrl.indexOf("watch?v=") + "watch?v=".length());
                        String title = item.getName();
                        String uploadDate = item.getTextualUploadDate();
                        // A missing upload date becomes an empty string.
                        if(uploadDate == null)
                            uploadDate = "";
                        String viewCnt = YTUtils.getViewCnt(item.getViewCount());
                        // Seconds become a clock string; for example 125 gives "02:05" and 3725
                        // gives "1:02:05".
                        String playTime = DateUtils.formatElapsedTime(item.getDuration());
                        String author = item.getUploaderName();

                        items.add(new ManageData(thumbnailUrl, videoId, title, uploadDate, viewCnt
                                , playTime, author, "N", "N"));
                    }

                    // Reset on success so the next load gets its own retries.
                    mRetry = 0;
                    // Both steps are posted to the UI thread in this order, so the progress bar
                    // hides just before the new rows appear.
                    hideProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mData.addAll(items);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                } catch(Exception e) {
                    e.printStackTrace();
                    // Counter trace: failures take mRetry from 0 to 1, 2 and 3, and the fourth
                    // failure resets it, shows the error toast and hides the progress bar.
                    if(mRetry<3) {
                        mRetry++;
                        getChannelVideo(ctId);
                    }
                    else {
                        mRetry = 0;
                        showErrorToast();
                        hideProgress();
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the extractor created by getChannelVideo. The scroll listener only calls this once
     * mNextPage has been set from a fetched page.
     */
    private void getListMore() {
        // mLockRefresh stays true through every retry, so scrolling cannot start a parallel load.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches the page named by mNextPage from the same extractor, then replaces
                    // mNextPage with its successor, or with null on the last page, which ends
                    // paging.
                    ListExtractor.InfoItemsPage<StreamInfoItem> itemPage = mExtractor.getPage(mNextPage);
                    if(itemPage.hasNextPage()) {
                        mNextPage = itemPage.getNextPage();
                    }
                    else {
                        mNextPage = null;
                    }

                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = itemPage.getItems().size();
                    for(int i = 0; i < size; i++) {
                        StreamInfoItem item = itemPage.getItems().get(i);
                        String thumbnailUrl = item.getThumbnailUrl();
                        String videoUrl = item.getUrl();
                        String videoId = videoUrl.substring(videoUrl.indexOf("watch?v=") + "watch?v=".length());
                        String title = item.getName();
                        String uploadDate = item.getTextualUploadDate();
                        if(uploadDate == null)
                            uploadDate = "";
                        String viewCnt = YTUtils.getViewCnt(item.getViewCount());
                        String playTime = DateUtils.formatElapsedTime(item.getDuration());
                        String author = item.getUploaderName();

                        items.add(new ManageData(thumbnailUrl, videoId, title, uploadDate, viewCnt
                                , playTime, author, "N", "N"));
                    }

                    mRetry = 0;
                    // Unlocked only after the page has been parsed, so the next end-of-list event
                    // can ask for the following page.
                    mLockRefresh = false;
                    mAdapter.setLock(mLockRefresh);
                    hideProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mData.addAll(items);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    if(mRetry < 3) {
                        mRetry++;
                        getListMore();
                    }
                    else {
                        mRetry = 0;
                        showErrorToast();
                        hideProgress();
                        // After giving up, mNextPage is unchanged, so unlocking lets a later
                        // scroll retry the same page.
                        mLockRefresh = false;
                        mAdapter.setLock(mLockRefresh);
                    }
                }
            }
        }).start();
    }
}
