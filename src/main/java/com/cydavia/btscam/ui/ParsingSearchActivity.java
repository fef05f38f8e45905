/*
 * Lists YouTube video search results for a preset channel keyword chosen by the launching intent,
 * loads further pages as the user scrolls to the bottom, and lets the user mark items and play the
 * marked ones. onCreate picks the keyword, builds the list and calls searchQueryVideo, which
 * creates the shared SearchExtractor and the first next-page token. getListMore then uses both to
 * fetch each following page. Network work runs on background threads, and results are appended to
 * mData on the UI thread. Both loaders retry a failed fetch and show a toast once the retries run
 * out.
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
import java.util.List;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class ParsingSearchActivity extends Activity {
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected CommonAdapter mAdapter;
    /**
     * Backing list shared with the adapter; items are only appended, so pages accumulate in the
     * order they arrive.
     */
    private ArrayList<ManageData> mData = new ArrayList<ManageData>();

    private ProgressBar mProgress = null;

    /**
     * True while a next-page load is running; the scroll listener checks it so reaching the end
     * again does not start a second load.
     */
    private boolean mLockRefresh = false;
    private String mChannel = null;
    /**
     * Reused on each Play tap: it is cleared and refilled with the marked items.
     */
    private ArrayList<ManageData> filter = new ArrayList<ManageData>();
    /**
     * Toggled by the select button; the first tap marks every item and the next tap unmarks them.
     */
    private boolean allSelect = false;

    private boolean isShortMusic = false;
    /**
     * Created by searchQueryVideo and reused by getListMore for every later page.
     */
    private SearchExtractor mExtractor = null;

    /**
     * Token for the next result page; it is null before the first page arrives and after the last
     * page, which stops further paging.
     */
    private Page mNextPage = null;
    /**
     * Count of failures since the last success, shared by both loaders.
     */
    private int mRetry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parsing_channel_activity);

        // The index selects both the search keyword and the title from the parallel arrays in
        // Common; a missing extra falls back to entry 0.
        int position = getIntent().getIntExtra("position", 0);
        mChannel = Common.ETC_CHANNEL_ID[position];

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(Common.ETC_CHANNEL_NAME[position]);
        mProgress = findViewById(R.id.pb_loading);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new CommonAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // If canScrollVertically(-1) is false the list cannot move up, so it is at the
                // top; if canScrollVertically(1) is false it is at the bottom.
                if(!recyclerView.canScrollVertically(-1)){
                    CLog.d("JEH", "Top of list");
                }else if(!recyclerView.canScrollVertically(1)){
                    CLog.d("JEH", "End of list");
                    // More is loaded only when a further page exists and no load is running; the
                    // lock is set before the thread starts, so scroll events that arrive in
                    // between are ignored.
                    if(mNextPage != null && mLockRefresh == false) {
                        mLockRefresh = true;
                        mAdapter.setLock(mLockRefresh);
                        getListMore();
                    }
                }else{
                    CLog.d("JEH", "idle");
                }
            }
        });

        // The channel id is used directly as the search text.
        searchQueryVideo(mChannel);

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items whose addList is "Y" are passed on, and playback starts at the first
                // of them; with none marked a toast is shown instead.
                filter.clear();

                for(ManageData md:mData) {
                    if(md.getAddList().equals("Y")) {
                        filter.add(md);
                    }
                }
                if(filter.size() > 0) {
                    Intent intent = new Intent(ParsingSearchActivity.this, VideoViewActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("list", filter);
                    startActivity(intent);
                }else{
                    Toast.makeText(ParsingSearchActivity.this, "Please check list.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One flag is applied to every item whatever its current mark, and then the list
                // is redrawn.
                allSelect = !allSelect;
                String sel = "N";
                if(allSelect) {
                    sel = "Y";
                }else{
                    sel = "N";
                }

                for(ManageData md:mData) {
                    md.setAddList(sel);
                }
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
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0,0);
    }

    /**
     * Posts the redraw to the UI thread, so background loaders can also call it.
     */
    private void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ParsingSearchActivity.this, "Try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void  showProgress() {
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
     * Runs off the main thread: it builds the extractor for keyword restricted to videos, fetches
     * the first page, stores its next-page token and turns each item into a ManageData. On failure
     * it calls itself again, which starts a new thread, until mRetry reaches 3, so at most four
     * attempts are made before the error toast.
     */
    private void searchQueryVideo(String keyword) {
        showProgress();
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<String> contentFilter = new ArrayList<>();
                    contentFilter.add("videos"); // search videos only
                    // The third argument is the sort filter, left empty.
                    mExtractor = ServiceList.YouTube.getSearchExtractor(keyword, contentFilter, "");
                    mExtractor.fetchPage();
                    ListExtractor.InfoItemsPage initialPage = mExtractor.getInitialPage();

                    if(initialPage.hasNextPage()) {
                        mNextPage = initialPage.getNextPage();
                    }else{
                        mNextPage = null;
                    }
                    // Built here and added on the UI thread, which alone changes the adapter's list.
                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = initialPage.getItems().size();
                    for(int i = 0; i < size; i++) {
                        // Each result is cast to StreamInfoItem; the search is limited by the
                        // "videos" content filter.
                        StreamInfoItem item = (StreamInfoItem) initialPage.getItems().get(i);

                        String thumb = item.getThumbnailUrl();
                        String url = item.getUrl();
                        String videoId = url.substring(url.indexOf("watch?v=") + "watch?v=".length());

                        String title = item.getName();
                        String upload = item.getTextualUploadDate();

                        String date = (upload == null) ? "" : upload;
                        String viewCnt = "";
                        String duration = "";
                        // An item with a duration of -1 is treated as live: its view count uses
                        // the live format and its duration stays empty. Any other duration is
                        // formatted, e.g. 125 seconds becomes "02:05".
                        if(item.getDuration() != -1) {
                            viewCnt = YTUtils.getViewCnt(item.getViewCount());
                            CLog.d("item.getDuration() => " + item.getDuration());
                            duration = DateUtils.formatElapsedTime(item.getDuration());
                        }else{
                            viewCnt = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String uploader = item.getUploaderName();
                        String addList = "N";
                        String isShort = "N";
                        items.add(new ManageData(thumb, videoId, title, date, viewCnt, duration, uploader, addList, isShort));
                    }
                    // Resetting on success gives a later failure its full set of retries.
                    mRetry = 0;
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
                        searchQueryVideo(keyword);
                    }else{
                        hideProgress();
                        mRetry = 0;
                        showErrorToast();
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches mNextPage with the extractor made by searchQueryVideo, so it must run only after the
     * first page has succeeded. The scroll listener ensures this by requiring mNextPage to be
     * non-null. Items are converted as in searchQueryVideo, and failures are retried by the same
     * rule.
     */
    private void getListMore() {
        showProgress();

        new Thread(new Runnable() {
            public void run() {
                try {
                    ListExtractor.InfoItemsPage page = mExtractor.getPage(mNextPage);
                    if(page.hasNextPage()) {
                        mNextPage = page.getNextPage();
                    }else{
                        mNextPage = null;
                    }
                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = page.getItems().size();
                    for(int i = 0; i < size; i++) {
                        StreamInfoItem item = (StreamInfoItem) page.getItems().get(i);

                        String thumb = item.getThumbnailUrl();
                        String url = item.getUrl();
                        String videoId = url.substring(url.indexOf("watch?v=") + "watch?v=".length());

                        String title = item.getName();
                        String upload = item.getTextualUploadDate();

                        String date = (upload == null) ? "" : upload;
                        String viewCnt = "";
                        String duration = "";
                        if(item.getDuration() != -1) {
                            if(isShortMusic) {
                                long sec = item.getDuration();
                                int lenck = (sec < (2 * 60)) ? -1 : (sec == (2 * 60) ? 0 : 1);
                            }
                            viewCnt = YTUtils.getViewCnt(item.getViewCount());
                            duration = DateUtils.formatElapsedTime(item.getDuration());
                        }else{
                            viewCnt = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String uploader = item.getUploaderName();
                        String addList = "N";
                        String isShort = "N";
                        items.add(new ManageData(thumb, videoId, title, date, viewCnt, duration, uploader, addList, isShort));
                    }
                    mRetry = 0;
                    // Unlocking here lets the next scroll to the bottom request the following
                    // page.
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
                    }else{
                        // After the last retry the lock is also released, so scrolling to the
                        // bottom again can trigger another attempt.
                        hideProgress();
                        mRetry = 0;
                        mLockRefresh = false;
                        mAdapter.setLock(mLockRefresh);
                        showErrorToast();
                    }
                }
            }
        }).start();
    }
}
