/*
 * Shows four tappable images, each opening one of three activities with a "position" extra from 8
 * to 11. onCreateView registers the fragment as the click listener for all four. onClick chooses
 * the target by view id: a playlist screen, a search screen, or a channel screen for the last two.
 * The title logic matches the other image page, and loadData does nothing.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.ui.ParsingChannelActivity;
import com.cydavia.btscam.ui.ParsingPlaylistActivity;
import com.cydavia.btscam.ui.ParsingSearchActivity;

import java.util.ArrayList;

public class ImageListFragment2 extends BaseFragment implements View.OnClickListener{

    protected LayoutManagerType mCurrentLayoutManagerType;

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
        View rootView = inflater.inflate(R.layout.image_list_fragment2, container, false);

        // One listener serves all four images; onClick separates them by view id.
        rootView.findViewById(R.id.ivType1).setOnClickListener(this);
        rootView.findViewById(R.id.ivType2).setOnClickListener(this);
        rootView.findViewById(R.id.ivType3).setOnClickListener(this);
        rootView.findViewById(R.id.ivType4).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // All three intents are built on every click, but at most one is started and the rest are
        // dropped.
        Intent searchIntent = new Intent(getActivity(), ParsingSearchActivity.class);
        Intent channelIntent = new Intent(getActivity(), ParsingChannelActivity.class);
        Intent playlistIntent = new Intent(getActivity(), ParsingPlaylistActivity.class);
        // Positions continue after the 0 to 7 that ImageListFragment sends, so
        // ParsingSearchActivity receives 9 here, an index the other page never uses. ivType3 and
        // ivType4 open the same channel screen and differ only by 10 versus 11; any other id
        // starts nothing.
        switch(v.getId()) {
            case R.id.ivType1 : playlistIntent.putExtra("position", 8);
                startActivity(playlistIntent);
                break;
            case R.id.ivType2 : searchIntent.putExtra("position", 9);
                startActivity(searchIntent);
                break;
            case R.id.ivType3 : channelIntent.putExtra("position", 10);
                startActivity(channelIntent);
                break;
            case R.id.ivType4 : channelIntent.putExtra("position", 11);
                startActivity(channelIntent);
                break;
        }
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
        // A nonzero Common.APPTYPE gives one fixed title; otherwise position must index
        // Common.CHANNEL_NAME1 within bounds.
        return Common.APPTYPE != 0? "\uc5ec\ud589\ud29c\ubc84" : Common.CHANNEL_NAME1[position];
    }

    @Override
    public ArrayList<ManageData> getSearchData(String text) {
        return mSearchResult;
    }

    /**
     * Does nothing, so page selection in a pager triggers no work here.
     */
    @Override
    public void loadData(Context context, int position) {
    }
}
