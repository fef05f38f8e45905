/*
 * Shows a list of pictures whose data comes from a web endpoint as a JSON array. loadData sends
 * the request only while pictureVos is empty. onResult parses an HTTP 200 body into PictureVo
 * objects and posts them to the UI thread. There they are appended to pictureVos, handed to the
 * adapter and announced with notifyDataSetChanged. The chosen layout type is saved in the instance
 * state under "layoutManager" and restored in onCreateView.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.entity.PictureVo;
import com.cydavia.btscam.net.NetworkListener;
import com.cydavia.btscam.net.WebParam;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.ui.adapter.PictureAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureFragment  extends BaseFragment {

    /**
     * Returned as is by getSearchData.
     */
    private ArrayList<ManageData> mSearchResult = new ArrayList<ManageData>();
    /**
     * Backing list for the adapter; it is only changed inside the runnable that loadData posts to
     * the UI thread.
     */
    private ArrayList<PictureVo> pictureVos = new ArrayList<PictureVo>();

    protected RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    protected LayoutManagerType mCurrentLayoutManagerType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("#############onCreate call#################");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############onCreateView call#################");

        View rootView = inflater.inflate(R.layout.goods_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(getActivity());

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter gets its list through setData rather than its constructor, and loadData
        // calls setData again after appending.
        mAdapter = new PictureAdapter(getActivity());
        mAdapter.setData(pictureVos);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Reads the first fully visible position before swapping managers and scrolls back to it.
     * GridLayoutManager extends LinearLayoutManager, so the cast works for either. With no manager
     * set yet, as on the call from onCreateView, the position stays 0.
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
        // Same key that onCreateView reads back.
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

    @Override
    public void loadData(Context context, int position) {

        // Only fetched while nothing has been loaded. A non-200 response leaves the list empty, so
        // a later call asks again.
        if(pictureVos.size() == 0) {

            // The app's package name goes into the query string.
            String url = "http://images.example/callNaverImageList?packageName="+context.getPackageName()+"&imageId=btscam";
            CLog.d(url);
            // WebParam reports the response code and body to onResult.
            new WebParam(url,
                    null,
                    new NetworkListener() {

                        @Override
                        public void onResult(int result_code, String result) {
                            CLog.d("netCode :" + result_code+" , " + result);

                            // Bodies with any other status code are only logged.
                            if (result_code == HttpURLConnection.HTTP_OK) {
                                try {
                                    // Each element needs good_cnt, link, hash and comment_cnt. A
                                    // missing key or wrong type throws. Nothing is then added to
                                    // pictureVos, so the next loadData fetches again.
                                    JSONArray jObjArray = new JSONArray(result);
                                    final ArrayList<PictureVo> list = new ArrayList<PictureVo>();
                                    for (int i = 0; i < jObjArray.length(); i++) {
                                        JSONObject jObj = jObjArray.getJSONObject(i);
                                        int good_cnt = jObj.getInt("good_cnt");
                                        String link = jObj.getString("link");
                                        String hash = jObj.getString("hash");
                                        int comment_cnt = jObj.getInt("comment_cnt");

                                        CLog.d("link => "+link);
                                        list.add(new PictureVo(good_cnt, link, hash, comment_cnt));
                                    }

                                    // Posting keeps the changes to pictureVos and the adapter on
                                    // the UI thread, whichever thread onResult runs on.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pictureVos.addAll(list);
                                            // setData is passed pictureVos again before the
                                            // notify.
                                            mAdapter.setData(pictureVos);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public ArrayList<ManageData> getSearchData(String query) {
        // Returns the field itself, not a copy.
        return mSearchResult;
    }

    private static enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    @Override
    public CharSequence getTitle(int position) {
        // Fixed title for every position.
        return "Photo";
    }
}
