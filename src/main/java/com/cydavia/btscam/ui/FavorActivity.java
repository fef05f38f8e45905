/*
 * Shows the saved favorite videos in a vertical list. onCreate fills mData from the favor table of
 * the local SQLite database before it builds the list. onRestart refills the same list and tells
 * the adapter to redraw, so changes made on other screens appear when the user comes back. Back
 * closes the screen without a transition animation.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.SqliteQuery;
import com.cydavia.btscam.ui.adapter.FavorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavorActivity extends Activity {
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected FavorAdapter mAdapter;
    /**
     * Backing list handed to the adapter. favorLoad clears and refills this one object rather than
     * replacing it, which lets notifyDataSetChanged in onRestart show the new rows.
     */
    private ArrayList<ManageData> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter is built, so the first layout already has the rows.
        favorLoad();
        setContentView(R.layout.favor_activity);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new FavorAdapter(this, mData, 1);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        favorLoad();
        // Needed because favorLoad changes the list in place without telling the adapter.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Passing zero for both animations drops the closing transition.
        overridePendingTransition(0, 0);
    }

    private void favorLoad() {
        mData.clear();
        SqliteQuery sq = new SqliteQuery(this, "ganseok5st.db");
        ArrayList<HashMap> lst = sq.favorSelect("");
        for(int i = 0; i < lst.size(); i++) {
            HashMap hm = lst.get(i);
            // Each value in the row map is cast to String, so a row holding another type would
            // throw ClassCastException here.
            mData.add(new ManageData((String) hm.get("thumbUrl"),
                    (String) hm.get("videoId"),
                    (String) hm.get("title"),
                    (String) hm.get("date"),
                    (String) hm.get("hits"),
                    (String) hm.get("playTime"),
                    (String) hm.get("author"),
                    "Y", "E"));
        }
    }

}
