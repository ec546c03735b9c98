/*
 * Shows the four plan tabs and keeps each tab's count badge in step with the remind table.
 * initData2 connects a ViewPager to PlanPagerAdapter, gives every tab a custom view holding a
 * title and a count, and opens the tab chosen by the launch argument. loadPlanCounts counts
 * matching Remind rows on an IO thread and passes the four totals to updateTabBadge on the main
 * thread. It runs once at setup, and again whenever the event bus delivers UPDATE_REMIND_FRAGMENT
 * while the fragment is registered, between onCreate and onDestroy.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import database.DbManager;
import app.model.message.OttoEnumMessage;
import com.app.common.util.TimeUtil;
import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.PlanInfo;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.DaoSession;
import com.android.mxt.db.tables.Remind;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.otto.OttoEnum;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Hosts four plan tabs (important, day, week, month) with a count badge on each. The tab order set
 * by titles and fragments is relied on by initData2, openNewPlan and loadPlanCounts.
 */
public class PlanFragment extends TransitionFragment {


    /**
     * Tab titles, index-aligned with fragments and with the badge indexes 0 to 3 used in
     * loadPlanCounts.
     */
    private String[] titles = {ToolsEnum.PLAN_IMPORTANT.getDetail(),
        ToolsEnum.PLAN_DAY.getDetail(),
        ToolsEnum.PLAN_WEEK.getDetail(),
        ToolsEnum.PLAN_MONTH.getDetail()
    };

    private int planIndex;

    /**
     * Built once per PlanFragment instance and handed out by getItem, so the pager shows these
     * same four objects.
     */
    private Fragment[] fragments = new Fragment[]{
        PlanImportantFragment.newInstance("",""),
        PlanDayFragment.newInstance("",""),
        PlanWeekFragment.newInstance("",""),
        PlanMonthFragment.newInstance("","")
    };

    private PlanPagerAdapter pagerAdapter;

    /**
     * Events of any other type are ignored, and a matching one refreshes only the badge counts,
     * not the child lists.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage msg){
        OttoEnum ottoEnum = msg.getType();
        if(ottoEnum != null && ottoEnum == OttoEnum.UPDATE_REMIND_FRAGMENT) {
            loadPlanCounts();
        }
    }


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private TabLayout tabLayout;
    private ViewPager viewPager;

    public PlanFragment() {
        // Required empty public constructor
    }

    /**
     * param1 becomes planIndex and picks the opening tab; param2 is stored in the arguments under
     * its own key.
     */
    public static PlanFragment newInstance(int param1, String param2) {
        PlanFragment fragment = new PlanFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read as a ToolsEnum value in initData2 to pick the opening tab. Without arguments it
            // stays 0.
            planIndex = getArguments().getInt(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        // Registration here is undone in onDestroy, so a reload event can arrive before initData2
        // has built the adapter; updateTabBadge guards against that case.
        App.getBus().register(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
    }
    @Override public int getLayoutResId() {
        return R.layout.fragment_plan;
    }

    @Override public void initViews() {
        tabLayout = findView(R.id.tabs);
        viewPager = findView(R.id.viewPager);
    }

    @Override public void initData2() {
        // Turns the stored int into a plan type, which the switch below maps to a page position.
        ToolsEnum toolsType = ToolsEnum.parseSizeEnum(planIndex);
        pagerAdapter = new PlanPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the custom views
        // can only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){
                // Replacing each tab's view with item_v_tab is what gives updateBadge a vTotal
                // text view to write into.
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }
        // Maps the type to a page in tab order, so PLAN_WEEK opens page 2; any other type falls
        // back to the important tab.
        switch (toolsType){
            case PLAN_IMPORTANT:
                viewPager.setCurrentItem(0);
                break;
            case PLAN_DAY:
                viewPager.setCurrentItem(1);
                break;
            case PLAN_WEEK:
                viewPager.setCurrentItem(2);
                break;
            case PLAN_MONTH:
                viewPager.setCurrentItem(3);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        // Fills the badges once the custom tab views exist.
        loadPlanCounts();


    }

    /**
     * Starts ToolsActivity in new-plan mode and passes the visible tab's position, 0 to 3, in the
     * same order as titles, as OPEN_DATA.
     */
    public void openNewPlan(){
        Intent intent1 = new Intent(context, ToolsActivity.class);
        intent1.putExtra("OPEN_TYPE", ToolsEnum.PLAN_NEW.getType());
        intent1.putExtra("OPEN_DATA", viewPager.getCurrentItem());
        startActivity(intent1);
    }


    public  class PlanPagerAdapter extends FragmentPagerAdapter {



        public PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The cast requires every entry of fragments to be a TransitionFragment.
            TransitionFragment transitionFragment =(TransitionFragment) fragments[i];
            return transitionFragment;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];

        }

        public View createTabView(int position) {
            // Inflated with no parent; the view is attached to the tab once it is set as the tab's
            // custom view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_v_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.vTitle);
            textView.setText(titles[position]);
            return view;

        }

        /**
         * Writes total into the tab's vTotal view. A total of 3 shows "3", while 0 or a negative
         * total makes the view INVISIBLE, which keeps its space in the tab layout. A missing tab,
         * custom view or vTotal view makes the call do nothing.
         */
        public void updateBadge(int index, int total) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(index);
            if(tabAt != null){
                View totalView = tabAt.getCustomView();
                if(totalView != null){
                    TextView textView = totalView.findViewById(R.id.vTotal);
                    if (textView != null) {
                        if(total > 0) {
                            textView.setText(String.valueOf(total));
                            textView.setVisibility(View.VISIBLE);
                        }else {
                            textView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }


    /**
     * pagerAdapter is null until initData2 runs, so counts that arrive earlier are dropped.
     */
    public void updateTabBadge(int index, int total) {
        if(pagerAdapter != null){
            pagerAdapter.updateBadge(index, total);
        }
    }


    /**
     * Runs the four count queries off the main thread and applies them as badges 0 to 3;
     * Observable.just(null) only serves to start the chain.
     */
    public void loadPlanCounts(){
        Observable.just((Object) null).map(new Func1<Object, PlanInfo>() {
            @Override
            public PlanInfo call(Object o) {

                DaoSession daoSession = DbManager.getInstance().getDaoSession();
                RemindDao remindDao = daoSession.getRemindDao();
                QueryBuilder<Remind> importantBuilder = remindDao.queryBuilder();
                // Important tab: every remind flagged Important=1 that is still State=0, whatever
                // its date.
                importantBuilder.where(RemindDao.Properties.Important.eq(1),RemindDao.Properties.State.eq(0));
                int important = (int) importantBuilder.count();

                QueryBuilder<Remind> dayBuilder = remindDao.queryBuilder();
                // Day tab: Type 0 reminds dated today by year, month and day, leaving out rows
                // with IsMould set and finished rows.
                dayBuilder.where(RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                    RemindDao.Properties.Month.eq(TimeUtil.getMonth()),
                    RemindDao.Properties.Day.eq(TimeUtil.getDay()),
                    RemindDao.Properties.Type.eq(0),
                    RemindDao.Properties.IsMould.eq(0),
                    RemindDao.Properties.State.eq(0));
                int day = (int) dayBuilder.count();

                QueryBuilder<Remind> weekBuilder = remindDao.queryBuilder();
                // Week tab uses the same today match, so only Type 1 reminds whose stored date is
                // today are counted.
                weekBuilder.where(RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                    RemindDao.Properties.Month.eq(TimeUtil.getMonth()),
                    RemindDao.Properties.Day.eq(TimeUtil.getDay()),
                    RemindDao.Properties.Type.eq(1),
                    RemindDao.Properties.IsMould.eq(0),
                    RemindDao.Properties.State.eq(0));
                int week = (int) weekBuilder.count();

                QueryBuilder<Remind> monthBuilder = remindDao.queryBuilder();
                // Month tab checks only the year, so any unfinished Type 2 remind in the current
                // year counts.
                monthBuilder.where(RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                    RemindDao.Properties.Type.eq(2),
                    RemindDao.Properties.State.eq(0));
                // greenDAO's count returns a long; the cast to int assumes the total fits in an
                // int.
                int month = (int) monthBuilder.count();

                PlanInfo planInfo = new PlanInfo(important, day, week, month);
                return planInfo;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlanInfo>() {
            @Override
            public void call(PlanInfo planInfo) {
                // Delivered on the main thread by observeOn, as the tab views require; the indexes
                // follow the tab order.
                updateTabBadge(0,planInfo.getImportant());
                updateTabBadge(1,planInfo.getDay());
                updateTabBadge(2,planInfo.getWeek());
                updateTabBadge(3,planInfo.getMonth());
            }
        }, new Action1<Throwable>() {
            // An error skips the badge update, so the badges keep their previous values.
            @Override
            public void call(Throwable throwable) {

            }
        });

    }
}
