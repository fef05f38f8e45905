/*
 * Lists the names of the files in the btscam folder on external storage. onCreate sets up the
 * permission checker. When storage read access is granted, loadData empties myList, refills it
 * with one RecordData per file and posts notifyDataSetChanged to the UI thread. Without access it
 * asks for the permission and leaves the list unchanged. onDestroy releases the adapter when one
 * was created.
 */
package com.cydavia.btscam.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.entity.RecordData;
import com.cydavia.btscam.support.AppPermissionCheck;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.ui.adapter.RecordAdapter;

import java.io.File;
import java.util.ArrayList;

public class RecordListFragment  extends BaseFragment {

    /**
     * The adapter is built on this list; loadData clears and refills it in place before notifying.
     */
    private ArrayList<RecordData> myList = new ArrayList<RecordData>();
    protected RecyclerView mRecyclerView;
    private RecordAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Built in onCreate from the host activity; it is used by hasPermission and by the request in
     * loadData.
     */
    private AppPermissionCheck mAppPermissionCheck;
    /**
     * The single permission checked before the storage folder is read.
     */
    private String PERMISSION_LIST_APP_MANDATORY[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    protected RecordListFragment.LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("#############MainFragment onCreate call#################");
        mAppPermissionCheck =  new AppPermissionCheck(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############MainFragment onCreateView call#################");

        View rootView = inflater.inflate(R.layout.record_list_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(getActivity());

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter = new RecordAdapter(getActivity(), myList);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Keeps the first fully visible position across the manager swap; on the first call no manager
     * is set, so it is 0.
     */
    public void setRecyclerViewLayoutManager(RecordListFragment.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mCurrentLayoutManagerType = RecordListFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = RecordListFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = RecordListFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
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

    /**
     * Below API level 23 (M) permissions are granted at install, so no runtime check is made.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return mAppPermissionCheck.hasPermission(PERMISSION_LIST_APP_MANDATORY);
        } else {
            return  true;
        }
    }

    @Override
    public void loadData(final Context context, final int position) {
        CLog.d("####################loadData "+position+"####################");

        if (hasPermission()) {
            // Clearing first means repeated calls replace the list instead of adding duplicates.
            // If the folder is missing, the list ends up empty.
            myList.clear();

            // The path is the external storage root followed by "/btscam/".
            File directory = new File(Environment.getExternalStorageDirectory() + "/btscam/");

            if(directory.exists()){

                Log.d("path", directory.toString());
                File[] files = directory.listFiles();

                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    for (int i = 0; i< files.length; i++){
                        // Only the file name is kept, in the order listFiles returns.
                        myList.add(new RecordData(files[i].getName(), false));
                    }
                }
            }

            // Runs even when the folder does not exist, so the cleared list is shown.
            updateUI();
        } else {
            // 9997 is the request code passed with the permission request; no files are read on
            // this call.
            mAppPermissionCheck.requestUsePermission(9997);
        }

    }

    private void updateUI() {
        // getActivity() is used directly, so this needs the fragment to be attached to an
        // activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is only set in onCreateView, so it can still be null here.
        if(mAdapter != null) {
            mAdapter.release();
        }
    }

    @Override
    public ArrayList<ManageData> getSearchData(String query) {
        // This fragment gives no search results: callers get null.
        return null;
    }

    private static enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    @Override
    public CharSequence getTitle(int position) {
        return "Record List";
    }
}
