/*
 * Shows the videos of one YouTube channel in a list and loads further pages as the user scrolls to
 * the bottom. loadData starts searchQueryVideo, which on a worker thread builds a channel
 * extractor, reads its first page, turns the StreamInfoItems into ManageData and keeps the next
 * page's link in mNextPage. The scroll listener calls getListMore under the mLockRefresh guard,
 * and getListMore reads mNextPage with the same extractor. Both loaders post their items through
 * updateUI, which appends to mData on the UI thread. Both share mRetry for retries before showing
 * a toast.
 */
package com.cydavia.btscam.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.YTUtils;
import com.cydavia.btscam.ui.adapter.NoreaAdapter;

import java.util.ArrayList;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class NoreaFragment  extends BaseFragment {

    /**
     * The adapter is built with this list, and updateUI appends to it before notifying. It is only
     * changed on the UI thread.
     */
    private ArrayList<ManageData> mData = new ArrayList<ManageData>();
    protected RecyclerView mRecyclerView;
    protected NoreaAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Saved under the key "layoutManager" in onSaveInstanceState and read back in onCreateView, so
     * the layout choice survives recreation.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Created by searchQueryVideo on its worker thread; getListMore reuses it to read later pages.
     */
    private YoutubeChannelExtractor mChannelExtractor;
    /**
     * True while a next-page load is running. It is set on the UI thread in the scroll listener.
     * It is cleared on the worker thread once the page is read or the last retry fails. The
     * adapter gets the same value through setLock.
     */
    private boolean mLockRefresh = false;
    private ProgressBar mProgress = null;

    /**
     * Link to the page after the last one read. It is null before the first load finishes and once
     * the channel has no more pages. The scroll listener only starts a load while it is non-null.
     */
    private Page mNextPage = null;
    /**
     * Failure count for the current load, shared by both loaders. It is reset to 0 after a success
     * and after giving up. Because it is checked against 3, a load makes at most four attempts.
     */
    private int mRetry = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("#############MainFragment onCreate call#################");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############MainFragment onCreateView call#################");

        View rootView = inflater.inflate(R.layout.norea_fragment, container, false);
        mProgress = rootView.findViewById(R.id.pb_loading);

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(getActivity());

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // On recreation the saved layout type replaces the linear default.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter receives mData; updateUI later appends to mData and calls
        // notifyDataSetChanged on this adapter.
        mAdapter = new NoreaAdapter(getActivity(), mData, 0);
        mRecyclerView.setAdapter(mAdapter);

        // onScrollStateChanged runs when the scroll state changes, not on every scrolled pixel, so
        // the bottom check happens when a drag or fling starts or stops. If the whole list fits on
        // screen, both canScrollVertically checks are false, the top branch is taken and no next
        // page is requested.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(-1))
                {
                    CLog.d("JEH", "Top of list");
                }
                else if (!recyclerView.canScrollVertically(1))
                {
                    CLog.d("JEH", "End of list");

                    // load the next page once the bottom is reached
                    if (mNextPage != null) {
                        // Setting the lock before getListMore starts its thread makes later bottom
                        // events skip this block until the load ends.
                        if(!mLockRefresh) {
                            mLockRefresh = true;
                            mAdapter.setLock(mLockRefresh);
                            getListMore();
                        }
                    }
                }
                else
                {
                    CLog.d("JEH", "idle");
                }
            }
        });

        return rootView;
    }

    /**
     * Keeps the scroll place across a layout change by reading the first fully visible position
     * from the current manager. The cast also holds for GridLayoutManager, which extends
     * LinearLayoutManager. On the first call from onCreateView no manager is set yet, so the list
     * starts at position 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Same key that onCreateView reads.
        savedInstanceState.putSerializable("layoutManager", mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CLog.d("#############onStart call#################");
    }

    @Override
    public void onResume() {
        super.onResume();
        CLog.d("#############onResume call#################");
    }

    /**
     * context and position are only logged. A fetch starts only while mData is empty, so a call
     * after items have arrived does nothing.
     */
    @Override
    public void loadData(final Context context, final int position) {
        CLog.d("####################loadData "+position+"####################");

        // Passed to searchQueryVideo, which stores it in the extractor's static parameter field
        // before the worker thread starts.
        String  urlParameters = "/search?query=방탄소년단&pbj=1&view=0";


        if(mData.size() == 0)
        {
            searchQueryVideo("UCDqaUIUSJP5EVMEI178Zfag", urlParameters);
        }

    }

    /**
     * Called from worker threads with the items they loaded. runOnUiThread moves adding them and
     * the notify onto the UI thread. Like the other helpers below, it does nothing once the
     * fragment has left its activity.
     */
    private void updateUI(final ArrayList<ManageData> items) {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.addAll(items);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showProgress() {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This fragment gives no search results: callers get null.
     */
    @Override
    public ArrayList<ManageData> getSearchData(String query) {
        return null;
    }

    private static enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    @Override
    public CharSequence getTitle(int position) {
        return "Song List";
    }

    /**
     * The toast uses the captured activity as its context.
     */
    private void showErrorToast() {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Try again", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Loads the channel's first page on a new thread. Each retry calls this method again, so it
     * starts a fresh thread, shows the progress bar again and builds a new extractor.
     */
    private void searchQueryVideo(String channelId, String urlParameters) {

        showProgress();
        // the extractor appends these parameters to the channel URL
        YoutubeChannelExtractor.CHANNEL_URL_PARAMETERS = urlParameters;

        new Thread() {
            @Override
            public void run() {
                try {
                    // The extractor is built from the channel URL and stored in the field so
                    // getListMore can page through it later.
                    mChannelExtractor = (YoutubeChannelExtractor)ServiceList.YouTube.getChannelExtractor("https://www.youtube.com/channel/"+channelId);
                    // fetchPage downloads the channel data and getInitialPage reads from it, so
                    // this call must come first.
                    mChannelExtractor.fetchPage();

                    ListExtractor.InfoItemsPage page = mChannelExtractor.getInitialPage();

                    CLog.d("page.hasNextPage() => " +page.hasNextPage());

                    // mNextPage is set before the items are posted to the list.
                    if (page.hasNextPage()) {
                        mNextPage = page.getNextPage();
                    } else {
                        mNextPage = null;
                    }

                    int size = page.getItems().size();
                    ArrayList<ManageData> items = new ArrayList<ManageData>();

                    for(int i = 0 ; i<size ; i++)
                    {
                        // Each item is cast to StreamInfoItem. An item of any other type throws,
                        // which lands in the catch and counts as a failed attempt.
                        StreamInfoItem item = (StreamInfoItem) page.getItems().get(i);

                        String thumbnailUrl = item.getThumbnailUrl();
                        String url = item.getUrl();
                        url = url.substring(url.indexOf("watch?v=")+8);
                        String title = item.getName();
                        String upload = item.getTextualUploadDate();
                        // A missing upload date is stored as an empty string.
                        if(upload == null)
                        {
                            upload = "";
                        }
                        long time = item.getDuration();

                        // Items whose duration is 0 are left out of the list.
                        if(time != 0) {
                            String views = YTUtils.getViewCnt(item.getViewCount());
                            // formatElapsedTime takes seconds: 245 becomes "04:05" and 3725
                            // becomes "1:02:05".
                            String viewTime = DateUtils.formatElapsedTime(item.getDuration());

                            String author = item.getUploaderName();

                            CLog.d("JEH", item.toString());

                            items.add(new ManageData(thumbnailUrl, url, title, upload, views, viewTime, author, "N", "N"));
                        }
                    }

                    // On success the counter is cleared for the next load. The hide and update
                    // runnables are then posted to the UI thread in that order.
                    mRetry = 0;
                    hideProgress();
                    updateUI(items);
                } catch (Exception e) {
                    // retry up to three times before giving up
                    if(mRetry < 3) {
                        mRetry++;
                        // mRetry is 0, 1 or 2 here, so up to three retries follow the first
                        // attempt. The fourth failure goes to the else branch.
                        searchQueryVideo(channelId, urlParameters);
                    } else {
                        hideProgress();
                        mRetry = 0;
                        showErrorToast();
                    }
                }
            }
        }.start();
    }


    /**
     * Fetches the page at mNextPage with the extractor from the first load, so it needs
     * searchQueryVideo to have succeeded. It is entered with mLockRefresh already set.
     */
    private void getListMore() {

        // Shows the progress bar once per attempt, including each retry.
        showProgress();

        new Thread() {
            @Override
            public void run() {
                try {
                    // getPage downloads the page that mNextPage points to.
                    ListExtractor.InfoItemsPage page = mChannelExtractor.getPage(mNextPage);
                    CLog.d("page.hasNextPage() =>" + page.hasNextPage());

                    int size = page.getItems().size();
                    ArrayList<ManageData> items = new ArrayList<ManageData>();

                    for(int i = 0 ; i<size ; i++)
                    {
                        StreamInfoItem item = (StreamInfoItem) page.getItems().get(i);

                        String thumbnailUrl = item.getThumbnailUrl();
                        String url = item.getUrl();
                        url = url.substring(url.indexOf("watch?v=")+8);
                        String title = item.getName();
                        String upload = item.getTextualUploadDate();
                        if(upload == null)
                        {
                            upload = "";
                        }
                        long time = item.getDuration();

                        if(time != 0) {
                            String views = YTUtils.getViewCnt(item.getViewCount());
                            String viewTime = DateUtils.formatElapsedTime(item.getDuration());

                            String author = item.getUploaderName();

                            CLog.d("JEH", item.toString());

                            items.add(new ManageData(thumbnailUrl, url, title, upload, views, viewTime, author, "N", "N"));
                        }

                    }

                    // Moved on only once every item of this page was read, so a retry asks for
                    // the same page.
                    if (page.hasNextPage()) {
                        mNextPage = page.getNextPage();
                    } else {
                        mNextPage = null;
                    }

                    mRetry = 0;
                    // Cleared only after the page is read and mNextPage moved on, so a second scroll
                    // to the bottom cannot start a load for the same page.
                    mLockRefresh = false;
                    // The adapter's lock is updated from this worker thread, not the UI thread.
                    mAdapter.setLock(mLockRefresh);
                    hideProgress();
                    updateUI(items);
                } catch (Exception e) {

                    if(mRetry < 3) {
                        mRetry++;
                        // Retries reuse mNextPage unchanged and keep mLockRefresh set until the
                        // last attempt ends.
                        getListMore();
                    } else {
                        // After the last failed retry the lock is cleared and mNextPage is left
                        // unchanged, so the next scroll to the bottom tries the same page again.
                        hideProgress();
                        mRetry = 0;
                        showErrorToast();
                        mLockRefresh = false;
                        mAdapter.setLock(mLockRefresh);
                    }
                }
            }
        }.start();

    }

}
