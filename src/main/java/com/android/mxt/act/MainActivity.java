/*
 * Home screen. It puts three tab pages into a ViewPager tied to a TabLayout and sets the lock flag
 * whenever the app leaves the foreground. The listeners are created in initListeners and released
 * in onDestroy, so the two must stay paired. onScreenOn and onUserPresent do nothing, so unlocking
 * is left to the lock screen.
 */
package com.android.mxt.act;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils2;
import app.util.HomeKeyListener;
import app.util.ScreenStateMonitor;
import app.util.StorageHelper;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.fragments.MeFragment;
import com.android.mxt.fragments.MxtFragment;
import com.android.mxt.fragments.ToolsFragment;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.google.android.material.tabs.TabLayout;

/**
 * 主页: MxtFragment, ToolsFragment, MeFragment 三个页面
 */
public class MainActivity extends TransitionActivity {

    public ViewPager viewPager;
    public HomeKeyListener homeKeyListener;
    public ScreenStateMonitor screenStateMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
    }

    @Override
    public void initViews() {
        // The pages are made once and kept in this array. getItem hands back these same instances,
        // so their order must match titles below.
        final Fragment[] pages = {
                MxtFragment.newInstance("", ""),
                ToolsFragment.newInstance("", ""),
                MeFragment.newInstance("", "")};
        // Titles line up with pages by index. getPageTitle relies on this, and setupWithViewPager
        // uses them as tab labels.
        final String[] titles = {
                AppUtils2.getString(R.string.main_tab_mxt),
                AppUtils2.getString(R.string.main_tab_tools),
                AppUtils2.getString(R.string.main_tab_me)};
        viewPager = findViewById(R.id.main_pager);
        // 旧构造方法: 翻页时调用 setUserVisibleHint, MeFragment 靠它触发 onUserVisible
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // 三个页面都保留, 切换时页面已经 attach
        viewPager.setOffscreenPageLimit(pages.length - 1);
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        // The tabs are built from the adapter's page titles, so the adapter must be set before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initListeners() {
        // 离开前台 (Home键, 最近任务, 灭屏) 时设置锁定标志, 回来时 TransitionActivity.onResume 打开 LockActivity
        homeKeyListener = new HomeKeyListener(this);
        homeKeyListener.setListener(new HomeKeyListener.HomeKeyCallback() {
            @Override
            public void onHomeKey() {
                lockApp();
            }

            @Override
            public void onRecentApps() {
                lockApp();
            }
        });
        homeKeyListener.register();
        screenStateMonitor = new ScreenStateMonitor(this);
        screenStateMonitor.setListener(new ScreenStateMonitor.ScreenListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                lockApp();
            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    /**
     * Writes true under the LOCK_ACTIVITY key. LockActivity.unlock writes false under the same key
     * after a right PIN.
     */
    public final void lockApp() {
        StorageHelper.put(OttoEnum.LOCK_ACTIVITY.getDetail(), true);
    }

    @Override
    public void initData() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks let onDestroy run even if initListeners never did.
        if (homeKeyListener != null) {
            homeKeyListener.unregister();
        }
        if (screenStateMonitor != null) {
            screenStateMonitor.unregisterReceiver();
        }
    }
}
