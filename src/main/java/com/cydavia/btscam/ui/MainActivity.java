/*
 * Hosts the main screen: a tab strip over a ViewPager whose page fragments depend on
 * Common.APPTYPE, a left drawer of push and floating settings stored as shared preferences, and
 * one bottom banner ad. onCreate reads optional push extras, forces the US locale, builds the
 * fragment list and pager, starts the banner, and opens VideoViewActivity when a video link came
 * with the launch intent. Page selection records the current position in mCurFragmentId, and
 * search() sends its keyword to that fragment. Drawer toggles write "Y"/"N" preference keys, and
 * updateUiPush re-reads them to redraw the push section. The banner tries Facebook first and falls
 * back to a single Cauly banner; both are appended by addBannerView.
 */
package com.cydavia.btscam.ui;

import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.cydavia.btscam.Common;
import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.cydavia.btscam.support.PrefUtil;
import com.cydavia.btscam.ui.fragment.BaseFragment;
import com.cydavia.btscam.ui.fragment.FavorFragment;
import com.cydavia.btscam.ui.fragment.FightingFragment;
import com.cydavia.btscam.ui.fragment.GoodsFragment;
import com.cydavia.btscam.ui.fragment.ImageListFragment;
import com.cydavia.btscam.ui.fragment.ImageListFragment2;
import com.cydavia.btscam.ui.fragment.MainContainerFragment;
import com.cydavia.btscam.ui.fragment.PictureFragment;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Page count taken from the channel-name array for the app type, not from mFragments; it is
     * used only to size the offscreen page limit.
     */
    private int VIEWPAGER_SIZE;
    /**
     * Pager pages in display order; the index equals the pager position, so getItem, getPageTitle,
     * onPageSelected and search all index this list directly.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Position of the last selected page; starts at 0 and changes only in onPageSelected, so
     * search goes to the first page until the user swipes.
     */
    private int mCurFragmentId = 0;
    /**
     * Push payload; filled only when the launch intent has a "videoLink" extra, and a non-empty
     * mVideoId makes onCreate open the player.
     */
    private String mVideoId, mPushCtt, mImgLink;

    private InputMethodManager imm;
    private DrawerLayout drawerLayout;
    private LinearLayout llHiddenPush, llHiddenPushTime;
    private ViewPager mViewPager;
    private ImageView ivMenu, ivSearch, ivUndo;
    private ToggleButton tbPushSet, tbPushTimeSet, tbFloatingSet, tbHomeFloatingSet;
    private EditText etSearch;
    private TextView tvAppName, tvStartTime, tvEndTime;

    /**
     * Banner views stay null until created, so the lifecycle callbacks check each one before
     * calling pause, resume or destroy.
     */
    private AdView fbBannerView;
    private com.kakao.adfit.ads.ba.BannerAdView adFitBannerView;
    private CaulyAdView caulyBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Only the presence of "videoLink" is checked; "pushCtt" and "imgLink" can still come back
        // null if the sender left them out.
        if(getIntent().hasExtra("videoLink")){
            mPushCtt = getIntent().getStringExtra("pushCtt");
            mVideoId = getIntent().getStringExtra("videoLink");
            mImgLink = getIntent().getStringExtra("imgLink");
        }
        // Forces Locale.US as the JVM default and on the resource configuration, including layout
        // direction, so resources resolved after this point use US settings whatever the device
        // language.
        Locale locale = Locale.US;
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        mViewPager = findViewById(R.id.viewpager);

        final SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // Types 0 to 2 spread tabs evenly; any other type falls back to the first channel array
        // and keeps the tab layout's default spacing.
        switch (Common.APPTYPE){
            case 0:
                VIEWPAGER_SIZE = Common.CHANNEL_NAME1.length;
                viewPagerTab.setDistributeEvenly(true);
                break;
            case 1:
                VIEWPAGER_SIZE = Common.CHANNEL_NAME2.length;
                viewPagerTab.setDistributeEvenly(true);
                break;
            case 2:
                VIEWPAGER_SIZE = Common.CHANNEL_NAME3.length;
                viewPagerTab.setDistributeEvenly(true);
                break;
            default:
                VIEWPAGER_SIZE = Common.CHANNEL_NAME1.length;
                break;
        }

        tvAppName = findViewById(R.id.tvAppName);
        // APP_TITLE is indexed by APPTYPE directly, so every app type used must have an entry
        // there, even one that hits the default branch above.
        tvAppName.setText(Common.APP_TITLE[Common.APPTYPE]);

        etSearch = findViewById(R.id.etSearch);
        // Only the keyboard's search action runs a search and consumes the event; any other action
        // returns false so the default editor handling still applies.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CLog.d("IME_ACTION_SEARCH click");
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        ivSearch = findViewById(R.id.ivSearch);
        ivUndo = findViewById(R.id.ivUndo);
        ivSearch.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        llHiddenPush = findViewById(R.id.llHiddenPush);
        llHiddenPushTime = findViewById(R.id.llHiddenPushTime);
        findViewById(R.id.llStartTimeSet).setOnClickListener(this);
        findViewById(R.id.llEndTimeSet).setOnClickListener(this);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tbPushSet = findViewById(R.id.tbPushSet);
        tbPushTimeSet = findViewById(R.id.tbPushTimeSet);
        tbPushSet.setOnClickListener(this);
        tbPushTimeSet.setOnClickListener(this);
        tbFloatingSet = findViewById(R.id.tbFloatingSet);
        tbFloatingSet.setOnClickListener(this);
        tbHomeFloatingSet = findViewById(R.id.tbHomeFloatingSet);
        tbHomeFloatingSet.setOnClickListener(this);
        // Must run after the toggle buttons and hidden layouts are bound, because updateUiPush
        // inside setMenu reads and changes them.
        setMenu();
        // There is no default branch, so an app type outside 0 to 2 leaves mFragments empty and
        // the pager shows no pages.
        switch (Common.APPTYPE){
            case 0:
                mFragments.add(new ImageListFragment());
                mFragments.add(new ImageListFragment2());
                mFragments.add(new GoodsFragment());
                mFragments.add(new FavorFragment());
                break;
            case 1:
                mFragments.add(new PictureFragment());
                mFragments.add(new FightingFragment());
                break;
            case 2:
                mFragments.add(new MainContainerFragment());
                break;
        }
        // The adapter reads mFragments live and returns the same fragment instances each time, so
        // page state lives in those objects.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each fragment builds its own tab title from the position it is given.
                return mFragments.get(position).getTitle(position);
            }

        };

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentId = position;
                mFragments.get(position).loadData(MainActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(adapter);
        // Keeps all pages but the visible one alive off screen, e.g. 4 channels give a limit of 3,
        // so swiping back does not rebuild a fragment.
        mViewPager.setOffscreenPageLimit(VIEWPAGER_SIZE - 1);
        viewPagerTab.setViewPager(mViewPager);
        // Types 1 and 2 load page 0 themselves because onPageSelected does not fire for the
        // initial page; post delays the call until the pager has attached its fragments. Type 0
        // gets no such call here.
        if(Common.APPTYPE == 1 || Common.APPTYPE == 2){
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mFragments.get(0).loadData(MainActivity.this, 0);
                }
            });
        }
        // A Facebook ID takes priority; Cauly starts here only when that ID is empty, otherwise
        // only through the Facebook listener's fallback.
        if(!TextUtils.isEmpty(Common.FB_BANNER_AD_ID)){
            setFacebookBanner();
        }else if(!TextUtils.isEmpty(Common.CAULY_AD_ID)){
            setCaulyBanner();
        }
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // A push with a video link opens the player at once on a one-element list at position 0;
        // the cast picks the ArrayList overload of putExtra, and the remaining ManageData fields
        // are filled with fixed "" and "N" values.
        if(!TextUtils.isEmpty(mVideoId)){
            List<ManageData> mDatas = new ArrayList<>();
            mDatas.add(new ManageData(mImgLink, mVideoId, mPushCtt, "", "", "", "", "N", "N"));
            Intent intent = new Intent(MainActivity.this, VideoViewActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("list", (ArrayList<ManageData>)mDatas);
            startActivity(intent);
        }
    }

    private void setMenu(){
        ivMenu = findViewById(R.id.ivMenu);
        drawerLayout = findViewById(R.id.drawer_layout);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the left drawer only when it is closed, so repeated taps do nothing.
                if(!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        findViewById(R.id.llMenu2).setOnClickListener(this);
        updateUiPush();
        // Only "Y" counts as enabled; an unset or any other value shows the home floating toggle
        // unchecked.
        if("Y".equals(PrefUtil.getStringSharedPreference(getApplicationContext(), "sethomefloating"))){
            tbHomeFloatingSet.setChecked(true);
        }else {
            tbHomeFloatingSet.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating toggle is re-read from preferences on every resume, so a value written
        // while the activity was in the background shows up here.
        if (adFitBannerView != null) {
            adFitBannerView.resume();
        }
        if(caulyBannerView != null)
            caulyBannerView.resume();
        if("Y".equals(PrefUtil.getStringSharedPreference(getApplicationContext(), "floatingon"))){
            tbFloatingSet.setChecked(true);
        }else {
            tbFloatingSet.setChecked(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CLog.d("#############onRestart call#################");
    }

    /**
     * Back first closes an open drawer; otherwise it finishes the activity directly instead of
     * calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        // 메뉴가 오픈되어 있는 경우 - 메뉴를 종료 한다.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // The shared Intent is used only by the search case.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.ivSearch:
                // Closes the drawer before leaving, and overridePendingTransition(0, 0) removes
                // the switch animation to SearchActivity.
                drawerLayout.closeDrawer(Gravity.LEFT);
                intent.setClass(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            // Undo leaves search mode: the title comes back, the field is hidden and emptied, and
            // the keyboard closes.
            case R.id.ivUndo:
                tvAppName.setVisibility(View.VISIBLE);
                ivUndo.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                etSearch.getText().clear();
                hideKeyPad();
                break;
            // Turning push off also writes "N" for the time window, so re-enabling push starts
            // with the schedule off; updateUiPush then redraws both sections.
            case R.id.tbPushSet:
                if(tbPushSet.isChecked()){
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "pushon", "Y");
                } else {
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "pushon", "N");
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "pushtimeon", "N");
                }
                updateUiPush();
                break;
            case R.id.tbPushTimeSet:
                if(tbPushTimeSet.isChecked()){
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "pushtimeon", "Y");
                } else {
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "pushtimeon", "N");
                }
                updateUiPush();
                break;
            case R.id.llStartTimeSet:
                showTimePicker(true);
                break;
            case R.id.llEndTimeSet:
                showTimePicker(false);
                break;
            // Turning floating on goes through the overlay permission check in setFloatingFunc;
            // turning it off writes "N" at once.
            case R.id.tbFloatingSet:
                if(tbFloatingSet.isChecked()){
                    setFloatingFunc();
                } else {
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "floatingon", "N");
                }
                break;
            // Home floating can only be turned on while floating is on; otherwise the toggle is
            // switched back and no preference is written.
            case R.id.tbHomeFloatingSet:
                if(tbHomeFloatingSet.isChecked()){
                    if(tbFloatingSet.isChecked()){
                        PrefUtil.setStringSharedPreference(this.getApplicationContext(), "sethomefloating", "Y");
                    }else {
                        tbHomeFloatingSet.setChecked(false);
                    }
                } else {
                    PrefUtil.setStringSharedPreference(this.getApplicationContext(), "sethomefloating", "N");
                }
                break;
            // Opens a store search through a market URI; on a device with no handler for it the
            // exception is caught and nothing happens.
            case R.id.llMenu2:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:icENT")));
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }

    /**
     * From API 23 the overlay permission is checked at run time: granted writes "Y", otherwise the
     * settings screen opens and onActivityResult stores the outcome. Below API 23 "Y" is written
     * directly.
     */
    private void setFloatingFunc(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //해당 버전(마시멜로 이상)에서 수행할 기능
            if (Settings.canDrawOverlays(this)) {
                PrefUtil.setStringSharedPreference(this.getApplicationContext(), "floatingon", "Y");
            } else {
                onObtainingPermissionOverlayWindow();
            }
        }else{
            //해당 버전(마시멜로 미만)에서 수행할 기능
            PrefUtil.setStringSharedPreference(this.getApplicationContext(), "floatingon", "Y");
        }
    }

    /**
     * The keyboard is hidden even for an empty keyword; empty input shows a toast and stores
     * nothing. Otherwise the keyword is saved under "keyword" and passed to the current page.
     */
    private void search(String keyword){
        hideKeyPad();
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(MainActivity.this, "Input keyword..", Toast.LENGTH_SHORT).show();
            return;
        }
        PrefUtil.setStringSharedPreference(this.getApplicationContext(), "keyword", keyword);
        mFragments.get(mCurFragmentId).getSearchData(keyword);
    }

    private void hideKeyPad(){
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    /**
     * The picker starts at the current clock time in 12-hour mode, but the result is saved in
     * 24-hour form: picking 9:05 PM writes hour 21, minute 5 and shows "21:05". isStart chooses
     * between the start and end key pairs.
     */
    private void showTimePicker(boolean isStart){
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String timeSt = String.format("%02d:%02d", hourOfDay, minute);
                if(isStart){
                    tvStartTime.setText(timeSt);
                    PrefUtil.setIntSharedPreference(MainActivity.this.getApplicationContext(), "pushtimestarth", hourOfDay);
                    PrefUtil.setIntSharedPreference(MainActivity.this.getApplicationContext(), "pushtimestartm", minute);
                } else {
                    tvEndTime.setText(timeSt);
                    PrefUtil.setIntSharedPreference(MainActivity.this.getApplicationContext(), "pushtimeendh", hourOfDay);
                    PrefUtil.setIntSharedPreference(MainActivity.this.getApplicationContext(), "pushtimeendm", minute);
                }
                CLog.d("hour : "+hourOfDay+" , minute : "+minute);
            }
        }, hour, min, false);
        // The dialog is its own button listener, so TimePickerDialog's built-in handling still
        // applies: OK delivers the time to onTimeSet and Cancel closes without saving; only the
        // labels change.
        dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, "Ok", dialog);
        dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "Cancel", dialog);
        // Clears the window background so only the Holo dialog's own frame shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * An unset "pushon" counts as on, and an unset "pushtimeon" counts as off. Times are shown
     * only when all four stored ints are above -1, e.g. 22, 0, 7, 30 show "22:00" and "07:30";
     * otherwise the labels keep their current text.
     */
    private void updateUiPush(){
        String pushOn = PrefUtil.getStringSharedPreference(this.getApplicationContext(), "pushon");
        if(TextUtils.isEmpty(pushOn) || "Y".equals(pushOn)){
            tbPushSet.setChecked(true);
            llHiddenPush.setVisibility(View.VISIBLE);
            String pushTimeOn = PrefUtil.getStringSharedPreference(this.getApplicationContext(), "pushtimeon");
            if(TextUtils.isEmpty(pushTimeOn) || "N".equals(pushTimeOn)){
                llHiddenPushTime.setVisibility(View.GONE);
            } else {
                tbPushTimeSet.setChecked(true);
                llHiddenPushTime.setVisibility(View.VISIBLE);
                int sH, sM, eH, eM;
                sH = PrefUtil.getIntSharedPreference(this.getApplicationContext(), "pushtimestarth");
                sM = PrefUtil.getIntSharedPreference(this.getApplicationContext(), "pushtimestartm");
                eH = PrefUtil.getIntSharedPreference(this.getApplicationContext(), "pushtimeendh");
                eM = PrefUtil.getIntSharedPreference(this.getApplicationContext(), "pushtimeendm");
                if(sH > -1 && sM > -1 && eH > -1 && eM > -1){
                    String startTime = String.format("%02d:%02d", sH, sM);
                    String endTime = String.format("%02d:%02d", eH, eM);
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                }
            }
        } else {
            // With push off the time toggle is unchecked as well, matching the "N" written for
            // pushtimeon in onClick.
            llHiddenPush.setVisibility(View.GONE);
            tbPushTimeSet.setChecked(false);
        }
    }

    /**
     * Opens this app's page of the overlay permission settings; request code 7931 is the one
     * onActivityResult matches.
     */
    public void onObtainingPermissionOverlayWindow(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 7931);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7931) {
            CLog.d("resultCode : "+resultCode);
            if(Settings.canDrawOverlays(this)) {
                tbFloatingSet.setChecked(true);
                PrefUtil.setStringSharedPreference(this.getApplicationContext(), "floatingon", "Y");
            }else {
                tbFloatingSet.setChecked(false);
                PrefUtil.setStringSharedPreference(this.getApplicationContext(), "floatingon", "N");
            }
        }
    }

    /**
     * Pauses any ad views that exist, mirroring the resume calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adFitBannerView != null) {
            adFitBannerView.pause();
        }
        if(caulyBannerView != null)
            caulyBannerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(fbBannerView != null)
            fbBannerView.destroy();
        if(adFitBannerView != null)
            adFitBannerView.destroy();
        if(caulyBannerView != null)
            caulyBannerView.destroy();
    }

    /**
     * Builds a 50dp-high banner; it is added to the layout only after a load that is still valid,
     * while an error or an invalidated ad falls back to setCaulyBanner.
     */
    private void setFacebookBanner(){
        fbBannerView = new AdView(this, Common.FB_BANNER_AD_ID, AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // An error can arrive after the Cauly fallback already exists; the null check in
                // setCaulyBanner keeps that from adding a second banner.
                CLog.d("JEH", "FB onError : " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                setCaulyBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                CLog.d("JEH", "FB onAdLoaded");
                // Ad loaded callback
                if (fbBannerView.isAdInvalidated()){
                    setCaulyBanner();
                }
                else{
                    addBannerView(fbBannerView);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                CLog.d("JEH", "FB onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                CLog.d("JEH", "FB onLoggingImpression");
            }
        };
        // The listener has to be attached through the load config before loadAd, otherwise success
        // and failure callbacks would not reach this code.
        AdView.AdViewLoadConfig loadAdConfig = fbBannerView.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        fbBannerView.loadAd(loadAdConfig);
    }

    private void setCaulyBanner(){
        CLog.d("JEH", "setCaulyBanner call!!");
        // One Cauly banner at most, however often the Facebook banner fails again.
        if(caulyBannerView != null) {
            return;
        }
        // Requests a fixed-height Cauly banner; the view is added to the layout right away rather
        // than after a load callback.
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(Common.CAULY_AD_ID).bannerHeight("Fixed").build();
        caulyBannerView = new CaulyAdView(this);
        caulyBannerView.setAdInfo(adInfo);

        addBannerView(caulyBannerView);
    }

    /**
     * Appends the banner as the last child of the rlMain LinearLayout at wrap-content size; any
     * exception while adding leaves the screen without a banner instead of ending the activity.
     */
    private void addBannerView(View bannerView) {
        try {
            LinearLayout parent = findViewById(R.id.rlMain);
            bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(bannerView);
        } catch (Exception e){}
    }
}
