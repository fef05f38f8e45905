/*
 * Shows one product ad as a full-screen card with image, title and price, picked at random from
 * the shared AliAdManager lists. Tapping the card or the buy button opens the product link with
 * ACTION_VIEW. Closing or going back ends the screen. When the screen was started with the INTRO
 * extra, it first opens SelectActivity, so the launch flow continues to the selection screen.
 */
package com.cydavia.btscam.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.AliAdManager;
import com.cydavia.btscam.entity.AliAdModel;

import java.util.Random;

public class FullBannerActivity extends Activity implements View.OnClickListener {
    private AliAdModel mData = null;
    /**
     * Set only from whether the INTRO extra is present; its value is never read.
     */
    private boolean isIntro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_banner_activity);

        if(getIntent().hasExtra("INTRO")) {
            isIntro = true;
        }

        AliAdManager adInst = AliAdManager.INSTANCE;
        // When full is empty, goods is copied into it, so later visits pick from full without
        // refilling. nextInt below needs size above zero, so at least one of the two lists must
        // hold an entry.
        if (adInst.full.isEmpty()) adInst.full.addAll(adInst.goods);
        int size = adInst.full.size();
        Random random = new Random();
        // Gives an index from 0 to size minus one; with three entries it returns 0, 1 or 2.
        int number = random.nextInt(size);
        mData = adInst.full.get(number);

        final ImageView ivImg = findViewById(R.id.image_container);
        // Make the image square once its width is known, then load it
        ivImg.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = ivImg.getLayoutParams();
                // Uses the measured width as the height, and the width is only known after layout.
                lp.height = ivImg.getWidth();
                ivImg.requestLayout();
                Glide.with(FullBannerActivity.this)
                        .load(mData.imgurl)
                        .into(ivImg);
            }
        });

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final TextView tvPrice = findViewById(R.id.tvPrice);

        findViewById(R.id.llContent).setOnClickListener(this);
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        tvTitle.setText(mData.title);
        // A salePrice of "12.50" shows as "USD 12.50".
        tvPrice.setText("USD "+mData.salePrice);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llContent:
            case R.id.btnBuy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mData.link)));
                break;
            case R.id.btnClose:
                if(isIntro) {
                    startActivity(new Intent(this, SelectActivity.class));
                }
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Back goes on to the selection screen like the close button does.
        if(isIntro) {
            startActivity(new Intent(this, SelectActivity.class));
        }
        this.finish();
        overridePendingTransition(0, 0);
    }
}
