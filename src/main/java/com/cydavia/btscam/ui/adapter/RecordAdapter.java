/*
 * Lists recordings by title from the btscam folder on external storage. Tapping a row plays its
 * file through one shared MediaPlayer and marks the row selected; a selected row gets a light grey
 * background and an animated equalizer. At most one row stays selected, because each tap clears
 * the flag on every other row and then rebinds all rows. The delete icon removes the file first
 * and only then the list item; the share icon sends the file with ACTION_SEND. The owner calls
 * release() to free the player.
 */
package com.cydavia.btscam.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.RecordData;
import com.cydavia.btscam.support.EqualizerViewSmall;

import java.io.File;
import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds the list passed to the constructor, so removals made here also change the caller's
     * list.
     */
    private ArrayList<RecordData> mDataSet;

    /**
     * A single player shared by all rows; it is null before the first play and after release.
     */
    private MediaPlayer mp;

    public RecordAdapter(Context context, ArrayList dataSet){
        mContext = context;
        mDataSet = dataSet;
    }

    public void release(){
        if(mp != null){
            mp.release();
            mp = null;
        }
    }

    /**
     * Releasing the old player first keeps at most one player alive. The path is the external
     * storage root + "/btscam/" + fileName; for example, "a.mp4" becomes ".../btscam/a.mp4".
     * prepare() blocks until the file is ready. Any exception returns false, so the caller leaves
     * the row unselected.
     */
    private boolean play(String fileName){
        try {
            if(mp != null) mp.release();
            mp = new MediaPlayer();
            mp.setDataSource(Environment.getExternalStorageDirectory().getPath()+"/btscam/"+fileName);
            mp.prepare();
            mp.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The authority is package name + ".fileprovider" and must match the provider declared for the
     * app. The read grant lets the receiving app open the content URI. setPackage limits the
     * intent to one app; if no activity matches, the exception is caught and printed.
     */
    private void share(String fileName){
        try {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                    new File(Environment.getExternalStorageDirectory().getPath()+"/btscam/"+fileName));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.kakao.talk");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns File.delete's result, and the caller removes the list item only when it is true.
     */
    private boolean delete(String fileName){
        try {
            File file = new File(Environment.getExternalStorageDirectory()+"/btscam/"+fileName);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final LinearLayout llList;
        private final EqualizerViewSmall equalizerViewSmall;
        private final ImageView ivDelete;
        private final ImageView ivShare;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: if row 2 is selected, tapping it releases the player and clears it.
                    // Tapping row 3 instead plays that file and selects it only if play succeeds;
                    // the loop then clears row 2 either way.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if(mDataSet.get(getAdapterPosition()).getSelected()){
                        release();
                        mDataSet.get(getAdapterPosition()).setSelected(false);
                    }else if(play(mDataSet.get(getAdapterPosition()).getTitle())){
                        mDataSet.get(getAdapterPosition()).setSelected(true);
                    }
                    for(int i=0; i<mDataSet.size(); i++){
                        if(getAdapterPosition() != i)
                            mDataSet.get(i).setSelected(false);
                    }
                    // Rebinds every row so the backgrounds and equalizers match the new flags.
                    notifyDataSetChanged();
                }
            });
            tvTitle = itemView.findViewById(R.id.tvTitle);
            llList = itemView.findViewById(R.id.llList);
            equalizerViewSmall = itemView.findViewById(R.id.equalizer_view);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // If the file cannot be deleted, the list and the player are left unchanged.
                    if(!delete(mDataSet.get(getAdapterPosition()).getTitle())) return;
                    // Stops playback when the deleted row is the one playing.
                    if(mDataSet.get(getAdapterPosition()).getSelected()) release();
                    mDataSet.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
            ivShare = itemView.findViewById(R.id.ivShare);
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    share(mDataSet.get(getAdapterPosition()).getTitle());
                }
            });
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public LinearLayout getllList() {
            return llList;
        }

        public EqualizerViewSmall getEqualizerViewSmall() {
            return equalizerViewSmall;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordData data = mDataSet.get(position);
        holder.getTvTitle().setText(data.getTitle());
        // Both branches set the background and the equalizer, because recycled holders keep the
        // state of their previous row.
        if(data.getSelected()){
            holder.getllList().setBackgroundColor(Color.LTGRAY);
            holder.getEqualizerViewSmall().animateBars();
        }else{
            holder.getllList().setBackgroundColor(Color.BLACK);
            holder.getEqualizerViewSmall().stopBars();
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
