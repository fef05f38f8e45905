/*
 * Shows one picture, passed by URL in the intent, together with its comment list, and lets the
 * user post a new comment. The intent's "hash" keys both network requests: requestCommentList
 * loads the comments at start and again after each successful post made by requestAddComment.
 * Replies arrive in NetworkListener callbacks, and view changes are posted to the UI thread with
 * runOnUiThread, whichever thread calls back.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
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

public class PictureDetailActivity extends Activity implements View.OnClickListener {
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected ReviewAdapter mAdapter;
    /**
     * The same list instance is given to the adapter and refilled in place on each reload.
     */
    private ArrayList<PictureReviewVo> mData = new ArrayList<PictureReviewVo>();
    /**
     * Key of the picture; a comment can be sent only when it is set.
     */
    private String mHash = "";
    private String mImg = "";
    private EditText etMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            mHash = getIntent().getStringExtra("hash");
            mImg = getIntent().getStringExtra("img");
        }
        setContentView(R.layout.picture_detail_activity);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSend).setOnClickListener(this);

        ImageView ivImg = findViewById(R.id.ivPicture);
        // With no image URL, the ImageView keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(mImg)) {
            DrawableRequestBuilder<String> thumbnailRequest = Glide
                    .with(this)
                    .load(mImg);
            // Center-crop fills the view and cuts off edges that don't match its aspect ratio.
            thumbnailRequest.centerCrop();
            thumbnailRequest.into(ivImg);
        }

        TextView tvId = findViewById(R.id.tvUserId);
        String userId = PrefUtil.getStringSharedPreference(this, "USERID");
        if(!TextUtils.isEmpty(userId)) {
            // Shown only when a user id has been saved, e.g. id "123" displays as "FAN-123".
            tvId.setText("FAN-" + userId);
        }

        etMsg = findViewById(R.id.etMsg);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ReviewAdapter(this);
        mAdapter.setData(mData);
        mRecyclerView.setAdapter(mAdapter);

        requestCommentList(mHash);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Send is refused with a toast when the picture key is missing or the message box is
        // empty; TextUtils.isEmpty treats a null key as empty too.
        if(id == R.id.ivBack) {
            finish();
        }else if(id == R.id.ivSend) {
            String msg = etMsg.getText().toString();
            if(TextUtils.isEmpty(mHash)) {
                Toast.makeText(PictureDetailActivity.this, "try again.", Toast.LENGTH_SHORT).show();
            }else{
                if(!TextUtils.isEmpty(msg)) {
                    requestAddComment(mHash, msg);
                }else{
                    Toast.makeText(PictureDetailActivity.this, "Input Message.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void hideKeyPad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the message field's window token, so it closes the keyboard that was opened for
        // that field.
        inputMethodManager.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
    }

    /**
     * Posts the comment together with the saved user id and this app's package name. On HTTP 200
     * it clears the input, closes the keyboard and reloads the list; any other code leaves the
     * screen unchanged and shows no message.
     */
    private void requestAddComment(final String hash, String comment) {
        String url = "https://server.example/insertImgComment";

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("hash", hash);
        map.put("id", PrefUtil.getStringSharedPreference(this, "USERID"));
        map.put("packageName", getPackageName());
        map.put("comment", comment);

        new WebParam(url, map, new NetworkListener() {
            @Override
            public void onResult(int netCode, String value) {
                CLog.d(url + "\n" + netCode + " , " + value);
                if(netCode == HttpURLConnection.HTTP_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etMsg.setText("");
                            hideKeyPad();
                        }
                    });
                    // Reloading fetches the full list again, so the new comment appears alongside
                    // those from others.
                    requestCommentList(hash);
                }
            }
        });
    }

    /**
     * Requests the comments for key, passing the package name and key as query parameters. A 200
     * reply is parsed as a JSON array of objects with "id", "date_time" and "comment" fields; a
     * missing field throws, and the exception is caught.
     */
    private void requestCommentList(String key) {
        String url = "http://server.example/callImageCommentListUs" + "?packageName=" + getPackageName() + "&hash=" + key;
        CLog.d(url);
        new WebParam(url, null, new NetworkListener() {
            @Override
            public void onResult(int netCode, String value) {
                CLog.d("netCode :" + netCode + " , " + value);
                if(netCode == HttpURLConnection.HTTP_OK) {
                    // Filled here, shown on the UI thread; a bad reply leaves the list as it was.
                    final ArrayList<PictureReviewVo> data = new ArrayList<PictureReviewVo>();
                    try {
                        JSONArray list = new JSONArray(value);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);

                            String id = obj.getString("id");
                            String date = obj.getString("date_time");
                            String comment = obj.getString("comment");
                            data.add(new PictureReviewVo(id, date, comment));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first replaces the list rather than adding to it, so a
                                // reload after posting does not duplicate entries.
                                mData.clear();
                                mData.addAll(data);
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
}
