/*
 * Shows a screen of eight tappable images, each opening ParsingSearchActivity with its own
 * "position" extra. onCreateView registers the fragment itself as the click listener on every
 * image, and onClick maps the tapped view's id to an index. The title depends on Common.APPTYPE
 * and Common.CHANNEL_NAME1. getSearchData returns a list that nothing here fills, and loadData
 * does nothing.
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
import com.cydavia.btscam.ui.ParsingSearchActivity;

import java.util.ArrayList;

public class ImageListFragment extends BaseFragment implements View.OnClickListener{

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
        View rootView = inflater.inflate(R.layout.image_list_fragment, container, false);

        // All eight images share one listener, so onClick must tell them apart by view id.
        rootView.findViewById(R.id.ivType1).setOnClickListener(this);
        rootView.findViewById(R.id.ivType2).setOnClickListener(this);
        rootView.findViewById(R.id.ivType3).setOnClickListener(this);
        rootView.findViewById(R.id.ivType4).setOnClickListener(this);
        rootView.findViewById(R.id.ivType5).setOnClickListener(this);
        rootView.findViewById(R.id.ivType6).setOnClickListener(this);
        rootView.findViewById(R.id.ivType7).setOnClickListener(this);
        rootView.findViewById(R.id.ivType8).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One intent serves every case; only the extra differs.
        Intent intent = new Intent(getActivity(), ParsingSearchActivity.class);
        // ivTypeN sends position N-1, so ivType1 gives 0 and ivType8 gives 7. A view with any
        // other id matches no case, and no activity starts.
        switch(v.getId()) {
            case R.id.ivType1 : intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.ivType2 : intent.putExtra("position", 1);
                startActivity(intent);
                break;
            case R.id.ivType3 : intent.putExtra("position", 2);
                startActivity(intent);
                break;
            case R.id.ivType4 : intent.putExtra("position", 3);
                startActivity(intent);
                break;
            case R.id.ivType5 : intent.putExtra("position", 4);
                startActivity(intent);
                break;
            case R.id.ivType6 : intent.putExtra("position", 5);
                startActivity(intent);
                break;
            case R.id.ivType7 : intent.putExtra("position", 6);
                startActivity(intent);
                break;
            case R.id.ivType8 : intent.putExtra("position", 7);
                startActivity(intent);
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
        // A nonzero Common.APPTYPE gives one fixed title for every position; otherwise position
        // must be a valid index into Common.CHANNEL_NAME1.
        return Common.APPTYPE != 0? "\uc5ec\ud589\ud29c\ubc84" : Common.CHANNEL_NAME1[position];
    }

    @Override
    public ArrayList<ManageData> getSearchData(String text) {
        // Same empty list on every call, whatever the text.
        return mSearchResult;
    }

    /**
     * Does nothing, so being selected in a pager triggers no work for this page.
     */
    @Override
    public void loadData(Context context, int position) {
    }
}
