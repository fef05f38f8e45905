/*
 * Hosts two child pages in a ViewPager with a SmartTabLayout tab strip, and tells each page when
 * to load. The pages live in mFragments, which the pager adapter, the tab titles and the
 * page-change listener all index by position. Selecting a page calls its loadData, and a posted
 * runnable does the same for page 0 once setup is done.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydavia.btscam.R;
import com.cydavia.btscam.entity.ManageData;
import com.cydavia.btscam.support.CLog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainContainerFragment extends BaseFragment {

    private ViewPager mViewPager;

    /**
     * Read by getItem, getCount, getPageTitle and both loadData calls; a page's index here is its
     * pager position.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("#############MainFragment onCreate call#################");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############MainFragment onCreateView call#################");
        View rootView = inflater.inflate(R.layout.main_container_fragment, container, false);

        mViewPager = rootView.findViewById(R.id.viewpager);


        SmartTabLayout viewPagerTab = rootView.findViewById(R.id.viewpagertab);
        // Tabs split the strip's width equally instead of sizing to their titles.
        viewPagerTab.setDistributeEvenly(true);

        // List order is page order: index 0 is the first tab. Filled once: when the view is made
        // again, the child fragment manager still holds these same pages.
        if (mFragments.isEmpty()) {
            mFragments.add(new NoreaFragment());
            mFragments.add(new RecordListFragment());
        }

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Returns the same instance each time; FragmentPagerAdapter asks for it only when
                // it holds no page for that position yet.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each page supplies its own tab text for its position.
                return mFragments.get(position).getTitle(position);
            }
        };

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on each change of selection. For example, swiping to tab 1 calls loadData
                // with position 1 on the second page.
                mFragments.get(position).loadData(getActivity(), position);
            }
        });

        mViewPager.setAdapter(fragmentPagerAdapter);

        // setViewPager builds the tabs from the pager's adapter, so setAdapter must come first.
        viewPagerTab.setViewPager(mViewPager);

        // Load the first page once the pager has been laid out
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Page 0 gets its first loadData here and not from the listener above, which
                // reacts only to a change of selection.
                mFragments.get(0).loadData(getActivity(), 0);
            }
        });

        return rootView;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle(int position) {
        return "Karaoke";
    }

    @Override
    public ArrayList<ManageData> getSearchData(String text) {
        // Returns null rather than a list; callers must check for null before using the result.
        return null;
    }

    @Override
    public void loadData(Context context, int position) {

    }
}
