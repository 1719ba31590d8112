/*
 * Keeps a TabHost and a ViewPager in step and supplies the pager's pages as fragments. The
 * constructor registers itself as the tab listener, the pager's adapter and the page listener, so
 * it must exist before any tab is added. Each addTab call appends a TabInfo whose class and
 * arguments getItem later uses to create that page's fragment. A tab's index in the TabHost equals
 * its page position because both lists grow together, one entry per addTab.
 */
package com.alronix.token_pln;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Joins a TabHost and a ViewPager: selecting a tab shows its page, and swiping to a page selects
 * its tab. Each tab's content is an empty view; the pages hold the fragments.
 */
public class TabsAdapter extends FragmentPagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * Page order: position n in the pager is the n-th tab added.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Records how to build one page's fragment: its class and the argument bundle given to it.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Supplies the content a TabSpec needs before it can join the TabHost; what the user sees
     * comes from the pager.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // The pages the base adapter creates are held in this activity's support fragment manager.
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Content is set before the spec reaches the TabHost, which needs it when the tab is
        // added.
        tabSpec.setContent(new DummyTabFactory(mContext));
        // The TabInfo is appended before the TabHost gets the spec, so the tab and page lists stay
        // the same length.
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager its page count has grown so the new page can be created.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Creates a fresh fragment by class name with the stored arguments; FragmentPagerAdapter
        // calls this only when it holds no fragment for the position yet.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index doubles as the page position: selecting the third tab shows page 2.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to page n selects tab n, closing the loop with onTabChanged.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
