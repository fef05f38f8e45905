/*
 * Searches YouTube for videos through the NewPipe extractor and lists the hits in a RecyclerView,
 * where rows can be marked and then played as a group. A query can come from the search view, a
 * clicked suggestion or the search icon. Each goes to search, which resets the list and extractor
 * and starts searchQueryVideo on a worker thread. Scrolling to the end of the list then calls
 * getListMore with the page token the last load stored. Both loaders build ManageData rows off the
 * UI thread and post a runnable that appends them only if their extractor is still the current
 * one.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.YTUtils;
import com.cydavia.btscam.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchActivity extends Activity implements View.OnClickListener{

    protected RecyclerView mRecyclerView;
    protected CommonAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing list that CommonAdapter holds; rows are added or cleared only in search and in the
     * loaders' UI-thread runnables, while the select button only rewrites each row's flag.
     */
    private ArrayList<ManageData> mData = new ArrayList<>();
    private ProgressBar mProgress = null;

    private boolean mLockRefresh = false;
    /**
     * Reused buffer of the rows marked "Y", rebuilt on each play click and passed to
     * VideoViewActivity as the "list" extra.
     */
    private ArrayList<ManageData> filter = new ArrayList<>();

    /**
     * Toggled by the select button; it starts false, so the first press marks every row and the
     * next press unmarks them all, whatever single rows were marked in between.
     */
    private boolean allSelect = false;

    private InputMethodManager imm;
    private ImageView ivSearch;


    private SearchView searchView;
    private SearchRecentSuggestions suggestions;

    /**
     * Token for the next page of the current search; it is null before the first page arrives and
     * after the last one, and the end-of-list listener loads more only while it is non-null.
     */
    private Page mNextPage = null;
    /**
     * Extractor of the newest search, set by the worker and compared by identity in the result
     * runnables to tell current results from stale ones.
     */
    private SearchExtractor mExtractor;

    /**
     * Counts the failures of a first-page load. Each failure adds one, so a load is tried at most
     * four times before the error toast shows.
     */
    private int mRetry = 0;
    /** The same count for next-page loads, which may still run while a new search loads. */
    private int mRetryMore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes US the process-wide default locale before any view is built.
        Locale.setDefault(Locale.US);

        setContentView(R.layout.search_activity);

        mProgress = findViewById(R.id.pb_loading);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given mData itself, so rows added to or cleared from it show after
        // notifyDataSetChanged.
        mAdapter = new CommonAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A list that cannot move up is at the top; a list short enough to fit on screen
                // also lands in this branch first, so it never triggers a next-page load.
                if (!recyclerView.canScrollVertically(-1)) {
                    CLog.d("JEH", "Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    CLog.d("JEH", "End of list");

                    // mLockRefresh is set here on the UI thread before the worker starts, so
                    // repeated end-of-list events cannot start a second page load. The load
                    // clears it on success or after the last retry.
                    if(mNextPage != null && !mLockRefresh){
                        mLockRefresh = true;
                        mAdapter.setLock(mLockRefresh);
                        getListMore();
                    }


                } else {
                    CLog.d("JEH", "idle");
                }

            }
        });

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        ivSearch = findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.clear();
                // Collects the marked rows in list order, so position 0 in the intent is the first
                // marked row.
                for(ManageData item : mData){
                    if(item.getAddList().equals("Y"))
                        filter.add(item);
                }
                if(filter.size()>0){
                    Intent intent = new Intent(SearchActivity.this, VideoViewActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("list", filter);
                    startActivity(intent);
                }else{
                    Toast.makeText(SearchActivity.this, "Select item..", Toast.LENGTH_SHORT).show();
                }

            }
        });



        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelect = !allSelect;

                String trueFalse = allSelect ? "Y" : "N";
                for(ManageData item : mData){
                    item.setAddList(trueFalse);
                }
                // updateUI posts notifyDataSetChanged, so the changed flags are redrawn on the
                // next UI pass.
                updateUI();
            }
        });

        SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = findViewById(R.id.searchViewN);



        // Reaches the inner text field of the SearchView by its appcompat id so its text and hint
        // can be recolored.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.gray));

        // The authority must match the suggestion provider declared for this app, and the mode
        // must match the mode that provider is set up with.
        suggestions = new SearchRecentSuggestions(this,
                "com.cydavia.btscam.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);


        if ( null != searchManager ) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Shows the search view expanded from the start instead of as an icon.
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                CLog.d("JEH", "onQueryTextSubmit => " + query);
                // Returning true tells SearchView the submit is handled here, so it does not fire
                // its own search intent.
                search(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                CLog.d("JEH", "onQueryTextChange => " + newText);

                // The return value only reports whether the change was handled; typing alone never
                // starts a search.
                return newText.length() > 0 ? true : false;
            }
        });


        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                CLog.d("JEH", "onSuggestionSelect => "+position);
                // Returning true stops SearchView from copying the highlighted suggestion into the
                // query field.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads the suggestion text from its cursor row; setQuery with submit true runs
                // onQueryTextSubmit and so search.
                Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                int index = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
                String query = cursor.getString(index);
                searchView.setQuery(query, true);
                return true;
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
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivSearch:
                // The icon submits whatever text is in the field; search turns away an empty one.
                search(searchView.getQuery().toString());
                break;
        }
    }

    /**
     * The empty check comes before saveRecentQuery, so a blank query never enters the suggestion
     * history.
     */
    private void search(String keyword){
        hideKeyPad();

        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this, "Input keyword..", Toast.LENGTH_SHORT).show();
            return;
        }
        suggestions.saveRecentQuery(keyword, null);
        // Old results are dropped and the list is redrawn empty before the new fetch. A load still
        // running for the old search then no longer holds mExtractor and drops what it brings.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        mExtractor = null;
        mNextPage = null;
        searchQueryVideo(keyword);

    }

    private void hideKeyPad() {
        // Hides the soft keyboard for the search view's window; flag 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
    }

    /**
     * These helpers post to the UI thread so the worker threads can call them.
     */
    private void showErrorToast(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchActivity.this, "Try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateUI(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the first page of a keyword search on a new thread. The extractor goes into mExtractor
     * before the network fetch, so a search started later replaces it and this load's rows are
     * dropped. On any exception it calls itself again with the same keyword, which shows progress
     * again and starts another thread.
     */
    private void searchQueryVideo(final String keyword){
        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    List<String> contentFilter = new ArrayList<>();
                    // Limits results to the "videos" content filter; the empty string is the sort
                    // filter.
                    contentFilter.add("videos");
                    final SearchExtractor extractor = ServiceList.YouTube.getSearchExtractor(keyword, contentFilter, "");
                    mExtractor = extractor;
                    // fetchPage does the network request and getInitialPage reads what it fetched,
                    // so this order is required.
                    extractor.fetchPage();
                    final ListExtractor.InfoItemsPage page = extractor.getInitialPage();

                    // Built here and added on the UI thread, which alone changes the adapter's list.
                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = page.getItems().size();
                    for(int i=0;i<size;i++){
                        // The cast expects each item to be a stream; any exception in this block,
                        // a failed cast included, sends the whole load to the retry path.
                        StreamInfoItem item = (StreamInfoItem)page.getItems().get(i);
                        String thumbnailUrl = item.getThumbnailUrl();
                        String videoUrl = item.getUrl();
                        // keep only the video id after "watch?v="
                        int idStart = 8;
                        idStart = videoUrl.indexOf("watch?v=") + idStart;
                        videoUrl = videoUrl.substring(idStart);
                        String videoTitle = item.getName();
                        String videoDate = item.getTextualUploadDate();
                        if(videoDate == null){
                            videoDate = "";
                        }
                        String videoViewCount = "";
                        String videoDuration = "";

                        // a duration of -1 marks a live stream
                        if(item.getDuration() != -1){
                            videoViewCount = YTUtils.getViewCnt(item.getViewCount());
                            // formatElapsedTime turns seconds into clock text: 125 gives "02:05"
                            // and 3725 gives "1:02:05".
                            videoDuration = DateUtils.formatElapsedTime(item.getDuration());
                        }else{
                            videoViewCount = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String videoUploaderName = item.getUploaderName();

                        items.add(new ManageData(thumbnailUrl, videoUrl, videoTitle, videoDate, videoViewCount, videoDuration, videoUploaderName, "N", "N"));
                    }

                    // A success resets the count, so the next search gets its own full set of
                    // retries.
                    mRetry = 0;
                    hideProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when a newer search has begun since.
                            if(extractor == mExtractor){
                                // A last page leaves mNextPage null, which stops the end-of-list
                                // listener from loading more.
                                if (page.hasNextPage()) {
                                    mNextPage = page.getNextPage();
                                }else{
                                    mNextPage = null;
                                }
                                mData.addAll(items);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    // mRetry is shared by every first-page load, so the count runs across the
                    // retries of one keyword; the reset to 0 on giving up lets the next search
                    // start fresh.
                    if(mRetry<3){
                        mRetry++;
                        // The retry builds a new extractor on a new thread, and this thread then
                        // ends.
                        searchQueryVideo(keyword);

                    }else{
                        hideProgress();
                        mRetry = 0;
                        showErrorToast();
                    }
                }

            }
        });
        t.start();
    }

    /**
     * Continues the extractor made by the last searchQueryVideo, using mNextPage. It may only run
     * after a first page has set a token.
     */
    private void getListMore(){
        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    // The extractor is copied once at the start; the copy is what the result
                    // runnable compares with mExtractor.
                    final SearchExtractor extractor = mExtractor;
                    final ListExtractor.InfoItemsPage page = extractor.getPage(mNextPage);

                    final ArrayList<ManageData> items = new ArrayList<>();
                    int size = page.getItems().size();
                    for(int i=0;i<size;i++){
                        StreamInfoItem item = (StreamInfoItem)page.getItems().get(i);
                        String thumbnailUrl = item.getThumbnailUrl();
                        String videoUrl = item.getUrl();
                        // Same video id cut as in searchQueryVideo.
                        int idStart = 8;
                        idStart = videoUrl.indexOf("watch?v=") + idStart;
                        videoUrl = videoUrl.substring(idStart);
                        String videoTitle = item.getName();
                        String videoDate = item.getTextualUploadDate();
                        if(videoDate == null){
                            videoDate = "";
                        }
                        String videoViewCount = "";
                        String videoDuration = "";

                        // As on the first page, a duration of -1 gets no duration text and the
                        // live view-count format.
                        if(item.getDuration() != -1){
                            videoViewCount = YTUtils.getViewCnt(item.getViewCount());
                            videoDuration = DateUtils.formatElapsedTime(item.getDuration());
                        }else{
                            videoViewCount = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String videoUploaderName = item.getUploaderName();

                        items.add(new ManageData(thumbnailUrl, videoUrl, videoTitle, videoDate, videoViewCount, videoDuration, videoUploaderName, "N", "N"));

                    }

                    mRetryMore = 0;
                    hideProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when a newer search has begun since.
                            if(extractor == mExtractor){
                                if (page.hasNextPage()) {
                                    mNextPage = page.getNextPage();
                                }else{
                                    mNextPage = null;
                                }
                                mData.addAll(items);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The lock is released even when the rows were dropped, so scrolling
                            // can start a load for the newer search.
                            mLockRefresh = false;
                            mAdapter.setLock(mLockRefresh);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    // A retry keeps the lock already held, so the end-of-list listener stays
                    // blocked until this chain succeeds or gives up.
                    if(mRetryMore<3){
                        mRetryMore++;
                        getListMore();

                    }else{
                        // Giving up releases the lock and leaves mNextPage as it was, so a later
                        // scroll tries the same token again.
                        mLockRefresh = false;
                        mAdapter.setLock(mLockRefresh);
                        hideProgress();
                        mRetryMore = 0;
                        showErrorToast();
                    }
                }

            }
        });
        t.start();
    }

}
