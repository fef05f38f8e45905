/*
 * Shows a list of PictureVo items with the picture loaded from its link by Glide, its comment and
 * like counts, and a heart icon that reflects the item's favor flag. setData must supply the list
 * before the adapter is shown, because getItemCount and binding read dataList directly. Tapping a
 * row or its write label opens PictureDetailActivity with the item's hash and image link. Tapping
 * the heart flips the favor flag first, then sends an add or delete request. On HTTP 200 the reply
 * becomes the new like count and the row is redrawn; any other code sets the flag back.
 */
package com.cydavia.btscam.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.PictureVo;
import com.cydavia.btscam.net.NetworkListener;
import com.cydavia.btscam.net.WebParam;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.PictureDetailActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    /**
     * Used for Glide, starting activities, preferences and the package name; the network callbacks
     * cast it to Activity, so it must be an Activity.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy; clicks and network callbacks change its items in
     * place.
     */
    private ArrayList<PictureVo> dataList;

    public PictureAdapter(Context context){
        mContext = context;
    }

    /**
     * Does not notify the RecyclerView, so a new list is shown only after the caller triggers a
     * refresh.
     */
    public void setData(ArrayList<PictureVo> data){
        dataList = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView ivPic;
        private final TextView tvReview;
        private final TextView tvHeart;
        private final ImageView ivHeart;
        private final TextView tvWrite;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row tap and the write label tap start the same screen with the same "hash" and
            // "img" extras; if the position is NO_POSITION (-1), dataList.get throws and the catch
            // ends the click without action.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(mContext, PictureDetailActivity.class);
                        intent.putExtra("hash",dataList.get(getAdapterPosition()).getHash());
                        intent.putExtra("img",dataList.get(getAdapterPosition()).getLink());
                        mContext.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            ivPic = itemView.findViewById(R.id.ivPicture);
            tvReview = itemView.findViewById(R.id.tvReview);
            tvHeart = itemView.findViewById(R.id.tvHeart);
            ivHeart = itemView.findViewById(R.id.ivHeart);
            tvWrite = itemView.findViewById(R.id.tvWrite);
            tvWrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(mContext, PictureDetailActivity.class);
                        intent.putExtra("hash",dataList.get(getAdapterPosition()).getHash());
                        intent.putExtra("img",dataList.get(getAdapterPosition()).getLink());
                        mContext.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            ivHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or before layout,
                    // and indexing with it would throw.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only "N" counts as not favored; "Y", null or any other value leads to a
                    // delete request.
                    if("N".equals(dataList.get(getAdapterPosition()).getFavor())){
                        dataList.get(getAdapterPosition()).setFavor("Y");
                        requestAddHeart(dataList.get(getAdapterPosition()),getAdapterPosition());
                    }else{
                        dataList.get(getAdapterPosition()).setFavor("N");
                        requestDelHeart(dataList.get(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
        }
        public ImageView getIvPic() {
            return ivPic;
        }

        public TextView getTvReview() {
            return tvReview;
        }

        public TextView getTvHeart() {
            return tvHeart;
        }

        public ImageView getIvHeart() {
            return ivHeart;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picture_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // centerCrop fills the image view by cropping. Counts are joined to "" so that setText
        // gets a String, because setText(int) would treat the number as a resource id.
        PictureVo vo = dataList.get(position);
        DrawableRequestBuilder<String> builder = Glide.with(mContext).load(vo.getLink());
        builder.centerCrop();
        builder.into(holder.getIvPic());
        holder.getTvReview().setText(""+vo.getCommentCnt());
        holder.getTvHeart().setText(""+vo.getGoodCnt());
        // Uses the same test as the heart click handler: "N" shows ic_heart2, and any other value
        // shows ic_heart.
        if("N".equals(vo.getFavor())){
            holder.getIvHeart().setBackgroundResource(R.mipmap.ic_heart2);
        }else{
            holder.getIvHeart().setBackgroundResource(R.mipmap.ic_heart);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Sends the picture hash, the USERID stored in preferences and the package name. pos is the
     * position captured at click time, not looked up again when the reply arrives.
     */
    private void requestAddHeart(PictureVo vo, int pos){
        HashMap<String, Object> params = new HashMap<>();
        params.put("hash",vo.getHash());
        params.put("id", PrefUtil.getStringSharedPreference(mContext,"USERID"));
        params.put("packageName",mContext.getPackageName());
        new WebParam("http://picture-server.example/insertGood", params, new NetworkListener() {
            @Override
            public void onResult(int code, String data) {
                CLog.d("http://picture-server.example/insertGood" + "\n" + code + " , " + data);
                if (code == HttpURLConnection.HTTP_OK) {
                    // The reply body is the new total like count; for example, "13" sets goodCnt
                    // to 13.
                    int heartCnt = Integer.parseInt(data);
                    dataList.get(pos).setGoodCnt(heartCnt);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(pos);
                        }
                    });
                } else {
                    // Undoes the change to "Y" made in the click handler before the request was
                    // sent.
                    dataList.get(pos).setFavor("N");
                }
            }
        });
    }

    /**
     * Mirrors requestAddHeart against the delete endpoint, with the same parameters and the same
     * handling of the reply.
     */
    private void requestDelHeart(PictureVo vo, int pos){
        HashMap<String, Object> params = new HashMap<>();
        params.put("hash",vo.getHash());
        params.put("id", PrefUtil.getStringSharedPreference(mContext,"USERID"));
        params.put("packageName",mContext.getPackageName());
        new WebParam("http://picture-server.example/deleteGood", params, new NetworkListener() {
            @Override
            public void onResult(int code, String data) {
                CLog.d("http://picture-server.example/deleteGood" + "\n" + code + " , " + data);
                if (code == HttpURLConnection.HTTP_OK) {
                    int heartCnt = Integer.parseInt(data);
                    dataList.get(pos).setGoodCnt(heartCnt);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(pos);
                        }
                    });
                } else {
                    // Undoes the change to "N" made in the click handler before the request was
                    // sent.
                    dataList.get(pos).setFavor("Y");
                }
            }
        });
    }
}
