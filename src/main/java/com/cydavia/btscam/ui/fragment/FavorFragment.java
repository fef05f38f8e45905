/*
 * Lists favourite videos read from a local SQLite database in a RecyclerView. loadData calls
 * favorLoad, which clears the list, rebuilds it from the query rows, and refreshes the adapter on
 * the UI thread. The play button gathers the rows whose add-list flag is "Y" and opens
 * VideoViewActivity at the first of them; the select button sets that flag on every row. The
 * layout manager type is kept across recreation through the saved instance state.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.VideoViewActivity;
import com.cydavia.btscam.ui.adapter.FavorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavorFragment extends BaseFragment {

    /**
     * Linear is used at creation unless the saved state restores another type.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView mRecyclerView;
    protected FavorAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * The list handed to FavorAdapter; changes reach the screen when updateUI calls
     * notifyDataSetChanged.
     */
    private ArrayList<ManageData> mData = new ArrayList<ManageData>();

    /**
     * Reused on each press of the play button; it holds only the selected rows and is passed to
     * VideoViewActivity as "list".
     */
    private ArrayList<ManageData> filter = new ArrayList<>();

    /**
     * Which value the select button writes next; favorLoad resets it to false.
     */
    private boolean allSelect = false;

    public FavorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CLog.d("#############MainFragment onCreate call#################");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CLog.d("#############MainFragment onCreateView call#################");

        View rootView = inflater.inflate(R.layout.favor_fragment, container, false);

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mLayoutManager = new LinearLayoutManager(getActivity());


        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable("layoutManager");
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter = new FavorAdapter(getActivity(), mData, 1);
        mRecyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // filter data create
                filter.clear();

                for( ManageData temp : mData) {
                    // Keeps the list order, so position 0 starts playback with the first selected
                    // row.
                    if( temp.getAddList().equals("Y")) {
                        filter.add(temp);
                    }
                }

                // after start video view
                if( filter.size() > 0) {
                    Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("list", filter);
                    getActivity().startActivity(intent);
                } else {
                    // Shown when no row has the flag "Y".
                    Toast.makeText(getActivity(), "선택된 항목이 없습니다.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rootView.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This alternates between marking every item "Y" and every item "N", starting with
                // "Y" after each load. It does not read the items' current flags.
                allSelect = !allSelect;

                String value = "N";

                if( allSelect) {
                    value = "Y";
                }

                for( ManageData temp : mData ) {
                    temp.setAddList(value);
                }

                updateUI();
            }
        });

        return rootView;
    }


    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // The first fully visible item is kept, so swapping the layout manager does not lose the
        // scroll position.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // This cast works for both types because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns.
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
        // onCreateView reads this key back to restore the same layout type.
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
    public CharSequence getTitle(int position) {

        // Common.APPTYPE picks the channel-name array, and position indexes into it; any other
        // type returns a fixed label.
        switch (Common.APPTYPE) {
            case 0:
                return Common.CHANNEL_NAME1[position];
            case 1:
                return Common.CHANNEL_NAME2[position];
            case 2:
                return Common.CHANNEL_NAME3[position];
            case 3:
                return Common.CHANNEL_NAME4[position];
            default:
                return "키즈&토이";
        }
    }

    @Override
    public void loadData(Context context, int initType) {

        CLog.d("####################loadData " + initType + "####################");
        favorLoad();
    }

    private void favorLoad() {

        // The list is cleared first so that a reload does not add the rows twice. The rows come
        // back unselected, so the select button starts again with "Y".
        mData.clear();
        allSelect = false;

        // Queries the named database file and takes each row as a map keyed by column name.
        SqliteQuery sqliteQuery = new SqliteQuery(getActivity(), "ganseok5st.db");
        ArrayList<HashMap> results = sqliteQuery.favorSelect("");

        for (int j = 0; j < results.size(); j++) {

            HashMap map = results.get(j);

            // Each value is cast to String in the order the ManageData constructor takes it,
            // followed by two fixed flags.
            mData.add(new ManageData(
                    (String) map.get("thumbUrl"),
                    (String) map.get("videoId"),
                    (String) map.get("title"),
                    (String) map.get("date"),
                    (String) map.get("hits"),
                    (String) map.get("playTime"),
                    (String) map.get("author"),
                    "Y",
                    "E"
            ));
        }

        updateUI();
    }

    /**
     * 화면 처리는 UIThread 만 처리하도록 한다.
     */
    private void updateUI() {
        // Posts the refresh to the UI thread, so favorLoad and the select button can call it from
        // any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ArrayList<ManageData> getSearchData(String searchText) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
