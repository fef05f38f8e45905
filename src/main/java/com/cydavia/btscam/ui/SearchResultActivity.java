/*
 * Shows a list of ManageData rows passed in the launching intent under "list", drawn by
 * FavorAdapter in a vertical RecyclerView with dividers. Both the back arrow and the back key
 * close it with no animation.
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
import com.cydavia.btscam.ui.adapter.FavorAdapter;

import java.util.ArrayList;

public class SearchResultActivity extends Activity{
    private ArrayList<ManageData> mData;
    protected RecyclerView mRecyclerView;
    protected FavorAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before the layout is set; if the intent has no "list" extra this is null, and it
        // goes to the adapter as it is.
        mData = getIntent().getParcelableArrayListExtra("list");

        setContentView(R.layout.search_result_activity);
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
        mAdapter = new FavorAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }
}
