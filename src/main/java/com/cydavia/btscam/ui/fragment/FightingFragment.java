/*
 * Shows a list of comments fetched from a remote service for this app's package, and lets the user
 * post a new one. When the pager calls loadData while the list is empty, requestCommentList
 * fetches a JSON array, turns each entry into a PictureReviewVo and swaps the entries into mData,
 * the list handed to ReviewAdapter. The send icon passes non-empty text to requestAddComment,
 * which posts it with the stored USERID. On HTTP 200 it clears the field, hides the keyboard and
 * fetches the list again. The chosen layout type is saved in the instance state and restored when
 * the view is rebuilt.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.entity.PictureReviewVo;
import com.cydavia.btscam.net.NetworkListener;
import com.cydavia.btscam.net.WebParam;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.adapter.ReviewAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FightingFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    private ReviewAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Layout type in use; written by setRecyclerViewLayoutManager and saved under "layoutManager"
     * so a rebuilt view keeps it.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Returned by getSearchData whatever text is passed; nothing in this class adds to it, so it
     * stays empty.
     */
    private ArrayList<ManageData> mSearchResult = new ArrayList<>();

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private EditText etMsg;

    /**
     * Comments shown by the list. Only the UI-thread runnable in requestCommentList empties and
     * refills it, and loadData fetches only while its size is zero.
     */
    private ArrayList<PictureReviewVo> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("#############onCreate call#################");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############onCreateView call#################");
        View rootView = inflater.inflate(R.layout.fighting_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Built here but not attached, so the view still has no layout manager and
        // setRecyclerViewLayoutManager below reads no scroll position and starts at 0.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // On rebuild, the type that onSaveInstanceState wrote under the same key replaces the
        // linear default.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter = new ReviewAdapter(getActivity());
        // The adapter gets mData itself; requestCommentList later refills that list and notifies
        // the adapter.
        mAdapter.setData(mData);

        mRecyclerView.setAdapter(mAdapter);

        TextView tvUserId = rootView.findViewById(R.id.tvUserId);
        String userId = PrefUtil.getStringSharedPreference(getActivity(), "USERID");
        // Without a stored USERID the label keeps the text from the layout; with id 42 it reads
        // FAN-42.
        if(!TextUtils.isEmpty(userId)) {
            tvUserId.setText("FAN-" + userId);
        }

        etMsg = rootView.findViewById(R.id.etMsg);
        rootView.findViewById(R.id.ivSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etMsg.getText().toString();
                // TextUtils.isEmpty only checks for null or zero length, so a message made only of
                // spaces is still sent.
                if(!TextUtils.isEmpty(msg)) {
                    requestAddComment(msg);
                }
            }
        });

        return rootView;
    }

    /**
     * Closes the soft keyboard bound to the message field's window; called once a comment has
     * posted.
     */
    private void hideKeyPad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
    }

    /**
     * Sends the stored USERID, the app package name and the text as the request map. A non-200
     * code is only logged, so the text stays in the field.
     */
    private void requestAddComment(final String comment) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", PrefUtil.getStringSharedPreference(getActivity(), "USERID"));
        map.put("packageName", getActivity().getPackageName());
        map.put("comment", comment);
        new WebParam("https://comments.example/insertComment", map, new NetworkListener() {
            @Override
            public void onResult(int netCode, String result) {
                CLog.d("https://comments.example/insertComment" + "\n" + netCode + " , " + result);
                // Clearing the field and hiding the keyboard are posted to the UI thread; the list
                // refresh starts right after, without waiting for them.
                if(netCode == HttpURLConnection.HTTP_OK) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etMsg.setText("");
                            hideKeyPad();
                        }
                    });
                    requestCommentList();
                }
            }
        });
    }

    private void requestCommentList() {
        // The package name is the last path segment, so each app reads its own comment list.
        String url = "https://comments.example/getCommentListUs/" + getActivity().getPackageName();
        CLog.d(url);
        new WebParam(url, null, new NetworkListener() {
            @Override
            public void onResult(int netCode, String result) {
                CLog.d("netCode :" + netCode + " , " + result);

                if (netCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Expects a JSON array of objects that each carry id, date_time and
                        // comment. A missing key or a body that is not an array throws, the catch
                        // below logs it, and the list on screen stays as it was.
                        JSONArray ja = new JSONArray(result);
                        final ArrayList<PictureReviewVo> list = new ArrayList<>();

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            String id = jo.getString("id");
                            String dateTime = jo.getString("date_time");
                            String comment = jo.getString("comment");
                            list.add(new PictureReviewVo(id, dateTime, comment));
                        }

                        // Run on UI thread: the list the adapter reads changes only there, and only
                        // once the whole reply was read.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before adding makes the reply the whole list rather
                                // than an append. A reply of [] empties it, so the next loadData
                                // fetches again.
                                mData.clear();
                                mData.addAll(list);
                                mAdapter.setData(mData);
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

    /**
     * Swaps the layout manager while keeping the first fully visible item in view.
     * GridLayoutManager extends LinearLayoutManager, so the cast holds for either type.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns: zero-based item 5 lands in the third row, right column.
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

        // A new manager starts at the top, so the saved position is applied only after it is set.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Writes the type under "layoutManager", the same key onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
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
    public ArrayList<ManageData> getSearchData(String text) {
        return mSearchResult;
    }

    @Override
    public CharSequence getTitle(int position) {
        return "Comment";
    }

    @Override
    public void loadData(Context context, int position) {
        // Fetches only while nothing is shown, so returning to this page does not refetch a filled
        // list. After a post, requestAddComment refreshes the list itself.
        if(mData.size() == 0) {
            requestCommentList();
        }
    }
}
