/*
 * Shows a year of monthly plans: a six-column grid of the twelve months, each with its reminder
 * count and a ring showing how many are done, and below it the reminders of the selected month.
 * loadReminds queries the database on an IO thread and, for a year with no month rows, first seeds
 * twelve month rows and copies each month's template reminders into live ones, adding a system
 * calendar event for each copy. Taps in the reminder list write to the database directly and call
 * refreshReminds, which recounts the months, keeps the same month selected and announces the
 * change on the Otto bus. The month and reminder adapters share the selection through
 * monthAdapter.selectedPosition.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.dialog.ListDialogBuilder;
import database.DbManager;
import app.model.message.OttoEnumMessage;
import app.util.AnimUtils;
import app.util.AppUtils2;
import com.app.common.util.CalendarUtil;
import com.app.common.util.TimeUtil;
import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.DaoSession;
import com.android.mxt.db.tables.Remind;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.db.tables.RemindMain;
import com.android.mxt.db.tables.RemindMainDao;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.CircleProgressView;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.tick.TickView;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class PlanMonthFragment extends TransitionFragment {
    /**
     * Key of the latest loadReminds request, read again on the main thread to find which grid cell
     * to highlight once the query finishes, so the newest request decides the selection.
     */
    public RemindMain mParamsRemindMain = null;
    /**
     * Key of the latest refreshReminds request, used the same way to keep the highlight on the
     * month that was being edited.
     */
    public RemindMain mUpdateRemindMain = null;
    public PlanMonthFragment.MonthAdapter monthAdapter;
    public PlanMonthFragment.RemindAdapter remindAdapter;
    /**
     * True only while refreshReminds is posting its own update message, so showOttoBus can tell
     * that message apart from one sent by other screens.
     */
    private boolean mPostingUpdate = false;
    /**
     * An UPDATE_REMIND_FRAGMENT message from elsewhere reloads the current month, which also
     * resets the selection to today's month. The one posted by refreshReminds is skipped.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage message){
        OttoEnum value = message.getType();
        if(!mPostingUpdate&&value!=null&&value==OttoEnum.UPDATE_REMIND_FRAGMENT) {
            initData2();
        }
    }

    /**
     * The two strings are stored under "param1" and "param2" in the argument bundle that onCreate
     * reads back.
     */
    public static PlanMonthFragment newInstance(String param1, String param2) {
        PlanMonthFragment fragment = new PlanMonthFragment();
        Bundle args = new Bundle();

        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // Registration here and removal in onDestroy tie the bus subscription to the fragment's
        // lifetime, so showOttoBus can run whenever the fragment exists, not only while it is on
        // screen.
        App.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_month;
    }

    @Override
    public void initViews() {
        RecyclerView rcvTop = (RecyclerView) findView(R.id.rcvTop);
        // Six columns lay the twelve month rows out as two rows of six.
        GridLayoutManager layoutManager2 = new GridLayoutManager(context, 6);
        rcvTop.setLayoutManager(layoutManager2);
        monthAdapter = new MonthAdapter(context, R.layout.item_plan_month);
        monthAdapter.setRecyclerView(rcvTop);
        // A tap highlights the month and reloads the reminder list for that month's position; the
        // tapped row also becomes mParamsRemindMain through loadReminds.
        monthAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                monthAdapter.setSelectedPosition(pos);
                RemindMain remindMainBean = monthAdapter.getItems().get(pos);
                loadReminds(remindMainBean);
            }
        });
        rcvTop.setAdapter(monthAdapter);
        RecyclerViewSupport rcvMonth = (RecyclerViewSupport) findView(R.id.rcvMonth);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        rcvMonth.setLayoutManager(layoutManager1);
        // The list shows the emptyRemind view in place of rows when it has no items, and that same
        // view gets the "no doughnut" text below.
        rcvMonth.setEmptyView(findView(R.id.emptyRemind));
        TextView emptyRemind = (TextView)findView(R.id.emptyRemind);
        emptyRemind.setText(getResources().getString(R.string.no_doughnut));
        remindAdapter = new RemindAdapter(context, R.layout.item_plan_remind);
        remindAdapter.setRecyclerView(rcvMonth);
        rcvMonth.setAdapter(remindAdapter);

    }

    @Override
    public void initData2() {
        // Builds only a lookup key, never saved: type 2 marks month plans, the year picks which
        // twelve month rows to load or seed, and the position picks the month whose reminders fill
        // the lower list.
        RemindMain remindMainBean = new RemindMain();
        remindMainBean.setType(2);
        remindMainBean.setYear(TimeUtil.getYear());
        remindMainBean.setMonth(TimeUtil.getMonth());
        remindMainBean.setPosition(CalendarUtil.getTodayMonthPosition());
        loadReminds(remindMainBean);
    }


    /**
     * Reads or creates the month rows for paramsRemindMain's year, counts each month's reminders,
     * and shows the grid plus the reminders of the requested position. All database work runs in
     * map on Schedulers.io, and the adapters are only touched in the subscriber on the main
     * thread.
     */
    public final void loadReminds(final RemindMain paramsRemindMain) {
        this.mParamsRemindMain = paramsRemindMain;

        Observable.just(paramsRemindMain)
                .map(new Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public Pair<List<RemindMain>, List<Remind>> call(RemindMain params) {
                        Pair<List<RemindMain>, List<Remind>> pair = null;
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindMainDao remindMainDao = daoSession.getRemindMainDao();
                        RemindDao remindDao = daoSession.getRemindDao();
                        QueryBuilder<RemindMain> mainBuilder = remindMainDao.queryBuilder();
                        // Month rows are matched by type 2 and the year of the request, so each
                        // year gets its own set of twelve rows.
                        mainBuilder.where(
                                RemindMainDao.Properties.Type.eq(2),
                                RemindMainDao.Properties.Year.eq(params.getYear()));
                        List<RemindMain> mainList = mainBuilder.list();
                        if (mainList != null && mainList.size() > 0) {
                            List<Remind> remindList = null;
                            //已经有数据了
                            for (int i = 0; i < mainList.size(); i++) {
                                RemindMain item = mainList.get(i);

                                // Counts live reminders only: IsMould 0 leaves out the templates
                                // that seeding copies from, and the year comes from the clock, not
                                // from the request.
                                QueryBuilder<Remind> remindBuilder = remindDao.queryBuilder();
                                remindBuilder.where(
                                        RemindDao.Properties.Type.eq(2),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                                        RemindDao.Properties.Position.eq(item.getPosition()));
                                List<Remind> totalList = remindBuilder.list();
                                QueryBuilder<Remind> finishBuilder = remindDao.queryBuilder();
                                // Same filter plus State 1, so finishList holds the completed
                                // reminders; progress divided by total gives the ring percentage
                                // in MonthAdapter.
                                finishBuilder.where(
                                        RemindDao.Properties.Type.eq(2),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.State.eq(1),
                                        RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                                        RemindDao.Properties.Position.eq(item.getPosition()));
                                List<Remind> finishList = finishBuilder.list();

                                // Total and progress are set on the loaded entities in memory only
                                // and are not written back; they exist just for the grid to
                                // display.
                                item.setTotal(totalList.size());
                                item.setProgress(finishList.size());

                                // The month whose position matches the request supplies the lower
                                // list; if no row matches, remindList stays null.
                                if (item.getPosition() == params.getPosition()) {
                                    remindList = totalList;
                                }

                            }
                            pair = new Pair<>(mainList, remindList);
                        } else {
                            // The months and their template copies are stored together or not at
                            // all, so a failed seeding is tried again on the next load.
                            daoSession.getDatabase().beginTransaction();
                            try {
                                List<RemindMain> mainResult = new ArrayList<>();
                                if (mainList != null && mainList.size()>0) {
                                    mainResult = mainList;
                                } else {
                                    //没有数据，新增
                                    for (int i = 0; i < 12; i++) {
                                        RemindMain newItem = new RemindMain();
                                        newItem.setType(2);
                                        newItem.setPosition(i);
                                        newItem.setYear(TimeUtil.getYear());
                                        mainResult.add(newItem);
                                    }
                                    // insertInTx writes all twelve rows in one call, and the rows
                                    // get their keys there so they can be used below.
                                    remindMainDao.insertInTx(mainResult);
                                }
                                List<Remind> remindList = null;
                                for (int i = 0; i < mainResult.size(); i++) {
                                    RemindMain item = mainResult.get(i);
                                    QueryBuilder<Remind> remindBuilder = remindDao.queryBuilder();
                                    // Templates are the IsMould 1 rows of type 2 for this month
                                    // position, and they carry no year filter, so the same
                                    // templates seed every new year.
                                    remindBuilder.where(
                                            RemindDao.Properties.IsMould.eq(1),
                                            RemindDao.Properties.Type.eq(2),
                                            RemindDao.Properties.Position.eq(item.getPosition()));
                                    List<Remind> mouldList = remindBuilder.list();
                                    if (mouldList != null && mouldList.size() > 0) {
                                        for (int j = 0; j < mouldList.size(); j++) {
                                            Remind remindBean = mouldList.get(j);
                                            // Clearing the key makes insertInTx below store each
                                            // template as a new row instead of writing over the
                                            // template, and state 0 starts every copy as not done.
                                            remindBean.set_id(null);
                                            remindBean.setState(0);
                                            remindBean.setIsMould(0);
                                            remindBean.setYear(TimeUtil.getYear());
                                            remindBean.setMonth(TimeUtil.getMonth());
                                            remindBean.setDay(TimeUtil.getDay());
                                            // The plan time keeps the template's month, day and
                                            // clock time and swaps only the year for the current
                                            // one, by joining a four-digit year string with the
                                            // template's "-MM-dd HH:mm:ss" text and parsing the
                                            // result. Update takes the same value.
                                            SimpleDateFormat sdfYear4 = new SimpleDateFormat("yyyy");
                                            SimpleDateFormat sdfMonthTime = new SimpleDateFormat("-MM-dd HH:mm:ss");
                                            String currentTime = sdfYear4.format(System.currentTimeMillis());
                                            String reTime = sdfMonthTime.format(remindBean.getPlanTime());
                                            String timeCombine = currentTime + reTime;
                                            long timeLong = TimeUtil.parseTime(timeCombine);
                                            remindBean.setPlanTime(timeLong);
                                            remindBean.setUpdate(timeLong);
                                            String title = "";
                                            // The query above only returns type 2 templates, so
                                            // the month title is the one used here; the day and
                                            // week branches cover other types.
                                            if (remindBean.getType() == 0) {
                                                title = AppUtils2.getString(R.string.day);
                                            } else if (remindBean.getType() == 1) {
                                                title = AppUtils2.getString(R.string.week);
                                            } else if (remindBean.getType() == 2) {
                                                title = AppUtils2.getString(R.string.month);
                                            }

                                            // Each copied reminder gets its own system calendar
                                            // event, and the returned id is kept on the row so
                                            // later taps can update that event through
                                            // CalendarUtil.updateEvent.
                                            long eventID = CalendarUtil.addCalendarEvent(
                                                    context,
                                                    new Date(timeLong),
                                                    title,
                                                    remindBean.getContent()
                                            );
                                            remindBean.setEventId(eventID);

                                        }
                                        remindDao.insertInTx(mouldList);

                                    }
                                    // Seeded copies all start with state 0, so only the total is
                                    // set and the ring shows no progress yet.
                                    item.setTotal(mouldList.size());

                                    if (item.getPosition() == params.getPosition()) {
                                        remindList = mouldList;
                                    }

                                }
                                pair = new Pair<>(mainResult, remindList);
                                daoSession.getDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            } finally {
                                daoSession.getDatabase().endTransaction();
                            }
                        }
                        return pair;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public void call(Pair<List<RemindMain>, List<Remind>> result) {
                        List<RemindMain> mainList = result.first;
                        List<Remind> remindList = result.second;
                        // Both adapters are replaced together so the grid counts and the list come
                        // from the same query.
                        monthAdapter.setData(mainList);
                        remindAdapter.setData(remindList);

                        if (mParamsRemindMain != null) {
                            // The highlight is found by matching position rather than by list
                            // index, because the grid follows the order the query returned.
                            for (int i = 0; i < mainList.size(); i++) {
                                RemindMain item = mainList.get(i);
                                if (item.getPosition() == mParamsRemindMain.getPosition()) {
                                    monthAdapter.setSelectedPosition(i);
                                    break;
                                }
                            }
                        }

                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Query and seeding failures arrive here on the main thread and are only
                        // shown as a message.
                        showMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Runs after a reminder is marked done or deleted: it tells other screens through the bus,
     * then recounts the months of paramsRemindMain's year and redraws only the grid. The reminder
     * list is not reloaded, because the caller has already changed that row itself.
     */
    public final void refreshReminds(final RemindMain paramsRemindMain) {
        this.mUpdateRemindMain = paramsRemindMain;
        // The flag is cleared in finally so that a subscriber throwing during post cannot leave
        // this fragment ignoring every later update message.
        mPostingUpdate = true;
        try {
            App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));
        } finally {
            mPostingUpdate = false;
        }
        // Same counting pass as in loadReminds, but without the seeding branch: this is only
        // called from rows that loadReminds already showed, so month rows for the year are
        // expected to exist.
        Observable.just(paramsRemindMain)
                .map(new Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public Pair<List<RemindMain>, List<Remind>> call(RemindMain params) {
                        Pair<List<RemindMain>, List<Remind>> pair = null;
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindMainDao remindMainDao = daoSession.getRemindMainDao();
                        RemindDao remindDao = daoSession.getRemindDao();
                        QueryBuilder<RemindMain> mainBuilder = remindMainDao.queryBuilder();
                        mainBuilder.where(
                                RemindMainDao.Properties.Type.eq(2),
                                RemindMainDao.Properties.Year.eq(params.getYear()));
                        List<RemindMain> mainList = mainBuilder.list();
                        if (mainList != null && mainList.size() > 0) {
                            List<Remind> remindList = null;
                            //已经有数据了
                            for (int i = 0; i < mainList.size(); i++) {
                                RemindMain item = mainList.get(i);

                                QueryBuilder<Remind> remindBuilder = remindDao.queryBuilder();
                                remindBuilder.where(
                                        RemindDao.Properties.Type.eq(2),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                                        RemindDao.Properties.Position.eq(item.getPosition()));
                                List<Remind> totalList = remindBuilder.list();
                                QueryBuilder<Remind> finishBuilder = remindDao.queryBuilder();
                                finishBuilder.where(
                                        RemindDao.Properties.Type.eq(2),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.State.eq(1),
                                        RemindDao.Properties.Year.eq(TimeUtil.getYear()),
                                        RemindDao.Properties.Position.eq(item.getPosition()));
                                List<Remind> finishList = finishBuilder.list();

                                item.setTotal(totalList.size());
                                item.setProgress(finishList.size());

                                if (item.getPosition() == params.getPosition()) {
                                    remindList = totalList;
                                }

                            }
                            pair = new Pair<>(mainList, remindList);
                        }
                        // pair stays null when no month rows exist for the year.
                        return pair;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public void call(Pair<List<RemindMain>, List<Remind>> result) {
                        List<RemindMain> mainList = result.first;
                        // Only the grid gets the new totals and progress; remindAdapter keeps its
                        // current items.
                        monthAdapter.setData(mainList);

                        if (mUpdateRemindMain != null) {
                            for (int i = 0; i < mainList.size(); i++) {
                                RemindMain item = mainList.get(i);
                                if (item.getPosition() == mUpdateRemindMain.getPosition()) {
                                    monthAdapter.setSelectedPosition(i);
                                    break;
                                }
                            }
                        }

                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showMessage(throwable.getMessage());
                    }
                });
    }

    public class MonthAdapter extends BaseRecyclerViewAdapter<RemindMain> {
        /**
         * -1 means no month is highlighted yet; loadReminds sets a real position once its first
         * result arrives.
         */
        public int selectedPosition = -1;
        public MonthAdapter(Context context, int layoutRid) {
            super(context, layoutRid);
        }

        /**
         * Both the old and the new cell are redrawn, so the old one loses its highlight and the
         * new one gains it.
         */
        public void setSelectedPosition(int position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            this.notifyItemChanged(oldPosition);
            this.notifyItemChanged(selectedPosition);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int pos) {
            TextView tvGoal = (TextView) holder.getView(R.id.tvGoal);
            TextView tvMonth = (TextView) holder.getView(R.id.tvMonth);
            RemindMain remindMainBean = getItems().get(pos);
            // The cell shows the total number of live reminders as its goal count.
            tvGoal.setText(remindMainBean.getTotal() + "");
            tvMonth.setText((remindMainBean.getPosition() + 1) + "月");
            CircleProgressView circleProgress = (CircleProgressView) holder.getView(R.id.circleProgress);
            // The total is checked first so the percentage never divides by zero.
            if (remindMainBean.getTotal() > 0) {
                AnimUtils.animateShow(holder.itemView, 300);
                // Integer percentage, rounded down: 3 done of 8 gives 300 / 8 = 37, which falls in
                // the partly-done case and draws red; 8 of 8 gives 100 and draws green; 0 of 8
                // gives 0 and only changes the background color.
                int percent = remindMainBean.getProgress() * 100 / remindMainBean.getTotal();
                circleProgress.setProgress(percent);
                if (percent > 0 && percent < 100) {
                    circleProgress.setProgColor(R.color.red_focus_color);
                    circleProgress.setBackColor(R.color.red_border_color);
                } else if (percent == 100) {
                    circleProgress.setProgColor(R.color.green_complete_color);
                    circleProgress.setBackColor(R.color.red_border_color);
                } else {
                    circleProgress.setBackColor(R.color.red_center_color);
                }
            } else {
                circleProgress.setProgress(0);
                circleProgress.setBackColor(R.color.red_border_color);
            }
            // The highlighted cell gets a drawn background and white text, and the others get a
            // transparent background and yellow text. Both branches always set these values,
            // because recycled cells may keep the look of another month.
            if (selectedPosition == pos) {
                holder.itemView.setBackground(PlanMonthFragment.this.getResources().getDrawable(R.drawable.shape_monthitem));
                tvGoal.setTextColor(PlanMonthFragment.this.getResources().getColor(R.color.white_text_color));
                tvMonth.setTextColor(PlanMonthFragment.this.getResources().getColor(R.color.white_text_color));
            } else {
                holder.itemView.setBackgroundColor(0);
                tvGoal.setTextColor(PlanMonthFragment.this.getResources().getColor(R.color.yellow_text_color));
                tvMonth.setTextColor(PlanMonthFragment.this.getResources().getColor(R.color.yellow_text_color));
            }
        }

    }

    /**
     * Lists one month's reminders, each with a tick box. A tap marks the reminder done, and a long
     * press opens a menu to delete it alone or every reminder sharing its Guid; each action then
     * calls refreshReminds with the highlighted month.
     */
    public class RemindAdapter extends BaseRecyclerViewAdapter<Remind> {
        public RemindAdapter(Context context, int layoutRid) {
            super(context, layoutRid);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int pos) {
            TextView tvContent = (TextView) holder.getView(R.id.tvContent);
            TextView tvTime = (TextView) holder.getView(R.id.tvTime);
            TickView tickView = (TickView)holder.getView(R.id.tickView);
            Remind remindBean = getItems().get(pos);
            // The row's adapter position is stored on the entity so the click handlers, which only
            // get the entity from the view tag, know which row to redraw or remove.
            remindBean.setIndex(pos);
            // State 0 is open and 1 is done; any other value leaves the tick as the recycled view
            // had it.
            if (remindBean.getState() == 0) {
                tickView.setChecked(false);
            } else if (remindBean.getState() == 1){
                tickView.setChecked(true);
            }
            tvContent.setText(remindBean.getContent());
            tvTime.setText(TimeUtil.formatTime(remindBean.getPlanTime()));

            // The entity travels in the view tag because holders are recycled, so each click reads
            // the entity bound last rather than one captured earlier.
            tickView.setTag(remindBean);
            tickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking only ever marks done; it never sets state back to 0, even when the
                    // reminder is already done.
                    Remind remindObj = (Remind) v.getTag();

                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();

                    remindObj.setState(1);
                    // The row is saved at once on the calling thread before the list and the grid
                    // are refreshed.
                    remindDao.update(remindObj);
                    //更新系统
                    CalendarUtil.updateEvent(PlanMonthFragment.this.context, remindObj.getEventId());
                    //更新列表
                    RemindAdapter.this.notifyItemChanged(remindObj.getIndex());
                    //更新主界面
                    RemindMain remindMainObj = monthAdapter.getItems()
                            .get(monthAdapter.selectedPosition);
                    refreshReminds(remindMainObj);

                }
            });

            holder.itemView.setTag(remindBean);
            // Tapping anywhere on the row does the same as ticking the box: mark done, save,
            // update the calendar event, redraw the row and recount the months.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Remind remindObj = (Remind) v.getTag();

                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();

                    remindObj.setState(1);
                    remindDao.update(remindObj);

                    CalendarUtil.updateEvent(PlanMonthFragment.this.context, remindObj.getEventId());

                    RemindAdapter.this.notifyItemChanged(remindObj.getIndex());

                    RemindMain remindMainObj = monthAdapter.getItems()
                            .get(monthAdapter.selectedPosition);
                    refreshReminds(remindMainObj);
                }
            });
            holder.itemView.setTag(remindBean);
            // The long-press menu works on the entity from the row's tag, which the dialog hands
            // back to each item's listener as its object.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Remind remindObj = (Remind) v.getTag();
                    ListDialogBuilder builder = new ListDialogBuilder(PlanMonthFragment.this.context);
                    builder.build();
                    builder.setTag(remindObj);
                    builder.setTitle(remindObj.getContent());
                    builder.setTitleColor(R.color.black);
                    builder.setCancelable(true);
                    builder.setCanceledOnTouchOutside(true);
                    builder.setItemColor(new ListDialogBuilder.TextStyle("#FD4A2E", 18));

                    builder.addItem(AppUtils2.getString(R.string.delete),
                            new ListDialogBuilder.OnItemClickListener() {
                                @Override
                                public void onItemClick(int which, Object object) {
                                    Remind objRemind = (Remind) object;

                                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                                    RemindDao remindDao = daoSession.getRemindDao();

                                    // Deletes only this reminder from the database; its calendar
                                    // event is left as it is.
                                    remindDao.delete(objRemind);

                                    // Removing by the stored index keeps the list in step with the
                                    // database without a new query.
                                    RemindAdapter.this.removeItem(objRemind.getIndex());

                                    RemindMain remindMainObj = monthAdapter.getItems()
                                            .get(monthAdapter.selectedPosition);
                                    refreshReminds(remindMainObj);
                                }
                            });

                    builder.addItem(AppUtils2.getString(R.string.delete_repetitive_doughnut),
                            new ListDialogBuilder.OnItemClickListener() {
                                @Override
                                public void onItemClick(int which, Object object) {
                                    Remind objRemind = (Remind) object;

                                    DaoSession daoSession = DbManager.getInstance().getDaoSession();

                                    // Removes every stored reminder with the same Guid, whatever
                                    // its year, month or template flag, in one delete statement.
                                    // Entities already loaded stay in memory, so only the tapped
                                    // row is taken out of this list.
                                    QueryBuilder<Remind> remindBuilder = daoSession.getRemindDao().queryBuilder();
                                    remindBuilder.where(
                                            RemindDao.Properties.Guid.eq(objRemind.getGuid()));
                                    remindBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

                                    RemindAdapter.this.removeItem(objRemind.getIndex());

                                    RemindMain remindMainObj = monthAdapter.getItems()
                                            .get(monthAdapter.selectedPosition);
                                    refreshReminds(remindMainObj);
                                }
                            });
                    builder.show();

                    // Returning true consumes the long press, so the row's tap listener does not
                    // also mark the reminder done.
                    return true;
                }
            });
        }
    }

}
