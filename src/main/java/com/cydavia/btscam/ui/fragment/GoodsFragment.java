/*
 * Shows a list backed by GoodsAdapter in a RecyclerView with vertical dividers, as one column or a
 * two-column grid. onCreateView picks the linear layout unless saved state holds a type under
 * "layoutManager", which onSaveInstanceState writes. It then hands that choice to
 * setRecyclerViewLayoutManager. The adapter is built from the activity alone: nothing in this
 * class passes it data, and loadData does nothing.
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

import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.ui.adapter.GoodsAdapter;

import java.util.ArrayList;

public class GoodsFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    /**
     * getSearchData returns this same list whatever the text; nothing here adds to it.
     */
    private ArrayList<ManageData> mSearchResult = new ArrayList<>();

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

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
        // Not attached to the view, so the first setRecyclerViewLayoutManager call finds no
        // manager and uses scroll position 0.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mRecyclerView.setAdapter(new GoodsAdapter(getActivity()));

        return rootView;
    }

    /**
     * Swaps the layout manager while keeping the first fully visible item in view. The cast also
     * works for the grid, since GridLayoutManager extends LinearLayoutManager.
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
                // Two columns: zero-based item 3 sits in the second row, right column.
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

        // Scrolling must follow setLayoutManager, since a new manager starts at the top.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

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
    public CharSequence getTitle(int position) {
        // When Common.APPTYPE is nonzero, every position gets the same fixed title. Otherwise
        // position indexes Common.CHANNEL_NAME1 and must be within its bounds; for example,
        // position 2 needs at least three names.
        return Common.APPTYPE != 0? "\uc5ec\ud589\ud29c\ubc84" : Common.CHANNEL_NAME1[position];
    }

    @Override
    public ArrayList<ManageData> getSearchData(String text) {
        return mSearchResult;
    }

    /**
     * Does nothing, so being selected in a pager triggers no work for this page.
     */
    @Override
    public void loadData(Context context, int position) {
    }
}
