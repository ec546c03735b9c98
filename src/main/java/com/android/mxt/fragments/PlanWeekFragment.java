/*
 * Shows a month's plan as up to five week tiles, each with a done/total progress ring, and lists
 * the reminders of the selected week. initViews sets up both lists, and initData2 then loads the
 * current week through queryWeekData. On a background thread, queryWeekData reads the week rows
 * for the month and counts their reminders. If the month has no week rows yet, it first creates
 * five weeks and copies template reminders into them. Marking or deleting a reminder calls
 * queryWeekProgress, which tells other pages to reload and then recounts the tiles without
 * replacing the reminder list. The Otto bus registration lasts from onCreate to onDestroy.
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
import com.squareup.otto.Subscribe;

import database.DbManager;
import app.model.message.OttoEnumMessage;
import app.util.AnimUtils;
import app.util.AppUtils2;
import com.app.common.util.CalendarUtil;
import com.app.common.util.TimeUtil;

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

/**
 * 周
 */
public class PlanWeekFragment extends TransitionFragment {

    /**
     * Holds the week rows from the last query, and tracks the selected index that the reminder
     * click handlers read to find the week to recount.
     */
    public WeekAdapter weekAdapter;
    /**
     * Holds the reminders of the selected week; both query paths fill it with non-template rows.
     */
    public RemindAdapter remindAdapter;

    /**
     * Set by queryWeekData before its query runs, and read when the results arrive to reselect the
     * tile whose position matches.
     */
    public RemindMain pendingMain=null;
    /**
     * Set by queryWeekProgress; after the recount it picks the tile to keep selected, matched by
     * position.
     */
    public RemindMain currentMain=null;
    /**
     * True only while queryWeekProgress posts its own update message, so showOttoBus can tell that
     * post apart from others.
     */
    private boolean postingOwnUpdate = false;

    /**
     * Reloads the current week whenever an UPDATE_REMIND_FRAGMENT message from another page
     * arrives. Messages of any other type, or with a null type, are ignored.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage message) {
        OttoEnum type = message.getType();

        // Otto delivers a post to its subscribers on the posting thread before post returns, so
        // this flag is already set when this fragment receives its own message.
        if (type != null && type == OttoEnum.UPDATE_REMIND_FRAGMENT && !postingOwnUpdate) {
            initData2();
        }
    }

    /**
     * Binds one week tile: the total count, the week label, a progress ring coloured by percent
     * done, and a highlight for the selected tile.
     */
    public class WeekAdapter extends BaseRecyclerViewAdapter<RemindMain> {

        /**
         * -1 means no tile is selected yet; it changes through setSelectedPosition.
         */
        public int selectedPosition = -1;

        public WeekAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public void setSelectedPosition(int position) {
            // Both the old and the new index are refreshed, so the old tile loses its highlight
            // and the new one gains it.
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(this.selectedPosition);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {

            TextView tvProgress = holder.getView(R.id.tv_progress);
            TextView tvWeek = holder.getView(R.id.tv_week);

            RemindMain remindMain = getItems().get(position);
            // The total is turned into a string by concatenation, so setText gets text and not a
            // resource id.
            tvProgress.setText(remindMain.getTotal() + "");
            tvWeek.setText(remindMain.getWeek());

            CircleProgressView cpv_progress = holder.getView(R.id.cpv_progress);
            // The division below only runs when the total is above zero, so an empty week is never
            // divided by zero and just shows an empty ring.
            if (remindMain.getTotal() > 0) {
                AnimUtils.animateShow(holder.itemView, 300);
                // Integer percent done: for example, 3 done of 4 gives 300 / 4 = 75, which takes
                // the in-progress colours; 4 of 4 gives 100 and the finished colour; 0 of 4 gives
                // 0 and the last branch.
                int value = remindMain.getProgress() * 100 / remindMain.getTotal();
                cpv_progress.setProgress(value);
                if (value > 0 && value < 100) {
                    cpv_progress.setProgColor(R.color.color_FD4A2E);
                    cpv_progress.setBackColor(R.color.color_64b5f6);
                } else if (value == 100) {
                    cpv_progress.setProgColor(R.color.color_2BAB7B);
                    cpv_progress.setBackColor(R.color.color_64b5f6);
                } else {
                    cpv_progress.setBackColor(R.color.color_D7DCE0);
                }
            } else {
                cpv_progress.setProgress(0);
                cpv_progress.setBackColor(R.color.color_64b5f6);
            }

            // Every bind sets both the selected and the unselected look, so recycled views never
            // keep an old highlight.
            if (selectedPosition == position) {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.cooker_current_circle));
                tvProgress.setTextColor(getResources().getColor(R.color.color_white));
                tvWeek.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                tvProgress.setTextColor(getResources().getColor(R.color.color_43474B));
                tvWeek.setTextColor(getResources().getColor(R.color.color_43474B));
            }
        }
    }

    /**
     * Binds one reminder row with its text, its formatted plan time and a tick that shows the done
     * state. It also wires the tap, tick and long-press actions, which write to the database and
     * then recount the week.
     */
    public class RemindAdapter extends BaseRecyclerViewAdapter<Remind> {

        public RemindAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {

            TextView tv_content = holder.getView(R.id.tv_content);
            TextView tv_time = holder.getView(R.id.tv_time);
            TickView remindCheck = holder.getView(R.id.remind_check);
            Remind remind = getItems().get(position);
            // Stores the bound index on the entity, so the click handlers can refresh or remove
            // the same row later; the index is correct only until the list changes again.
            remind.setIndex(position);
            // State 0 is pending and state 1 is done; any other value leaves the tick as the
            // recycled view had it.
            if (remind.getState() == 0) {
                remindCheck.setChecked(false);
            } else if (remind.getState() == 1) {
                remindCheck.setChecked(true);
            }
            tv_content.setText(remind.getContent());
            tv_time.setText(TimeUtil.formatTime(remind.getPlanTime()));
            // The entity travels on the view tag, so the listener, which is created once per bind,
            // acts on the row that was bound last.
            remindCheck.setTag(remind);
            remindCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Remind remindObj = (Remind) view.getTag();
                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();
                    // Marks the reminder done, saves it, and removes its calendar event through
                    // the event id stored when the event was created.
                    remindObj.setState(1);
                    remindDao.update(remindObj);
                    CalendarUtil.deleteCalendarEvent(PlanWeekFragment.this.context, remindObj.getEventId());
                    notifyItemChanged(remindObj.getIndex());
                    // Reads weekAdapter's selected index, so a week must be selected before this
                    // runs; the recount then updates that week's tile.
                    RemindMain remindMain = weekAdapter.getItems().get(weekAdapter.selectedPosition);
                    queryWeekProgress(remindMain);
                }
            });

            // Tapping anywhere on the row does the same as tapping the tick: the reminder is
            // marked done and the week is recounted.
            holder.itemView.setTag(remind);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Remind remindObj = (Remind) view.getTag();
                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();
                    remindObj.setState(1);
                    remindDao.update(remindObj);
                    CalendarUtil.deleteCalendarEvent(PlanWeekFragment.this.context, remindObj.getEventId());
                    notifyItemChanged(remindObj.getIndex());
                    RemindMain remindMain = weekAdapter.getItems().get(weekAdapter.selectedPosition);
                    queryWeekProgress(remindMain);
                }
            });
            holder.itemView.setTag(remind);
            // A long press opens a dialog with two ways to delete, and the reminder is passed to
            // each action as the dialog tag.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Remind remindObj = (Remind) v.getTag();

                    ListDialogBuilder dialog = new ListDialogBuilder(PlanWeekFragment.this.context);
                    dialog.build();
                    dialog.setTag(remindObj);
                    dialog.setTitle(remindObj.getContent());
                    dialog.setTitleColor(R.color.black);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItemColor(new ListDialogBuilder.TextStyle("#FD4A2E", 18));
                    // Deletes only this reminder row, removes it from the list at its stored
                    // index, and recounts the week.
                    dialog.addItem(AppUtils2.getString(R.string.tv_remind_del), (which, tag) -> {

                        Remind obj = (Remind) tag;
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindDao remindDao = daoSession.getRemindDao();
                        remindDao.delete(obj);
                        removeItem(obj.getIndex());
                        RemindMain remindMain = weekAdapter.getItems().get(weekAdapter.selectedPosition);
                        queryWeekProgress(remindMain);
                    });

                    // Deletes every reminder row that shares this guid, whether template or copy.
                    // Only this one list row is removed, and the recount then refreshes the tile
                    // totals.
                    dialog.addItem(AppUtils2.getString(R.string.tv_remind_del_mould), (which, tag) -> {

                        Remind obj = (Remind) tag;
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        QueryBuilder<Remind> remindQueryBuilder = daoSession.getRemindDao().queryBuilder();
                        remindQueryBuilder.where(RemindDao.Properties.Guid.eq(obj.getGuid()));
                        // Deletes with a direct query, so entity objects already in memory stay
                        // attached to the session.
                        remindQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                        removeItem(obj.getIndex());
                        RemindMain remindMain = weekAdapter.getItems().get(weekAdapter.selectedPosition);
                        queryWeekProgress(remindMain);
                    });

                    dialog.show();

                    return true;
                }
            });
        }
    }

    public PlanWeekFragment() {
        // Required empty public constructor
    }

    public static PlanWeekFragment newInstance(String param1, String param2) {
        // The two arguments are stored under the keys "param1" and "param2".
        PlanWeekFragment fragment = new PlanWeekFragment();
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

        // Registering here and unregistering in onDestroy keeps showOttoBus active for the
        // fragment's whole life, even while its view is not shown.
        App.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_week;
    }

    @Override
    public void initViews() {

        RecyclerView rv_week = findView(R.id.rv_week);
        // Five columns fit the five weeks that seeding creates, so one month shows as a single row
        // of tiles.
        rv_week.setLayoutManager(new GridLayoutManager(context, 5));
        weekAdapter = new WeekAdapter(context, R.layout.item_plan_list_week);
        weekAdapter.setRecyclerView(rv_week);
        weekAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight moves at once, and the reminder list follows when the query for
                // that week finishes.
                weekAdapter.setSelectedPosition(position);
                RemindMain remindMain = weekAdapter.getItems().get(position);
                queryWeekData(remindMain);
            }
        });

        rv_week.setAdapter(weekAdapter);

        RecyclerViewSupport recycler_remind = findView(R.id.recycler_remind);
        recycler_remind.setLayoutManager(new LinearLayoutManager(context));
        // The empty view shows the empty-reminder text whenever the selected week has no
        // reminders.
        recycler_remind.setEmptyView(findView(R.id.empty_view));

        TextView empty_text = findView(R.id.empty_view);
        empty_text.setText(getResources().getString(R.string.app_remind_empty));

        remindAdapter = new RemindAdapter(context, R.layout.subitem_plan_list_remind);
        remindAdapter.setRecyclerView(recycler_remind);
        recycler_remind.setAdapter(remindAdapter);

    }

    @Override
    public void initData2() {

        // Builds only a query key for the current week: type 1, this year and month, and the
        // position from TimeUtil.getWeekOfMonth. It is never saved.
        RemindMain remindMain = new RemindMain();
        remindMain.setType(1);
        remindMain.setYear(TimeUtil.getYear());
        remindMain.setMonth(TimeUtil.getMonth());
        remindMain.setPosition(TimeUtil.getWeekOfMonth());

        queryWeekData(remindMain);
    }

    /**
     * Loads the week rows and the selected week's reminders for paramsRemindMain's year and month,
     * seeding the month first if it has no week rows.
     */
    public final void queryWeekData(RemindMain paramsRemindMain) {
        pendingMain = paramsRemindMain;
        // The map runs on an io thread and the adapters are updated on the main thread, so
        // database and calendar work stay off the UI thread.
        Observable.just(paramsRemindMain)
                .map((Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>) remindMain -> {

                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindMainDao remindMainDao = daoSession.getRemindMainDao();
                    RemindDao remindDao = daoSession.getRemindDao();
                    List<RemindMain> remindMainList = null;
                    List<Remind> remindsList = null;

                    QueryBuilder<RemindMain> queryBuilder = remindMainDao.queryBuilder();
                    // Week rows are matched by type, year and month only, so the key's position
                    // does not narrow this query.
                    queryBuilder.where(RemindMainDao.Properties.Type.eq(1),
                            RemindMainDao.Properties.Year.eq(remindMain.getYear()),
                            RemindMainDao.Properties.Month.eq(remindMain.getMonth()));
                    remindMainList = queryBuilder.list();

                    // Empty means this month has never been opened, so its weeks and reminder
                    // copies are created here.
                    if (remindMainList == null || remindMainList.size() <= 0) {
                        // 本月还没有周数据时，创建五周并从模板复制提醒
                        List<RemindMain> remindMainData = new ArrayList<>();
                        if (remindMainList != null && remindMainList.size() > 0) {
                            remindMainData = remindMainList;
                        } else {
                            String format = AppUtils2.getString(R.string.tv_timing_week);
                            // Creates positions 0 to 4 with labels built from the format and i +
                            // 1; for example, position 0 gets the label for week 1.
                            for (int i = 0; i < 5; i++) {
                                RemindMain remindMain1 = new RemindMain();
                                remindMain1.setType(1);
                                remindMain1.setPosition(i);
                                remindMain1.setYear(TimeUtil.getYear());
                                remindMain1.setMonth(TimeUtil.getMonth());
                                remindMain1.setDay(TimeUtil.getDay());
                                remindMain1.setHour(TimeUtil.getHour());
                                remindMain1.setWeek(String.format(format, (i + 1)));
                                remindMainData.add(remindMain1);
                            }
                        }
                        // The week rows and their template copies are stored together or not at
                        // all, so a failed seeding is tried again on the next load.
                        daoSession.getDatabase().beginTransaction();
                        try {
                            remindMainDao.insertInTx(remindMainData);
                            for (int r = 0; r < remindMainData.size(); r++) {
                                RemindMain remindMain1 = remindMainData.get(r);
                                QueryBuilder<Remind> pqueryBuilder = remindDao.queryBuilder();
                                // Templates are type 1 rows with IsMould 1 and the same position,
                                // so each week gets its own set of templates.
                                pqueryBuilder.where(RemindDao.Properties.Type.eq(1), RemindDao.Properties.IsMould.eq(1), RemindDao.Properties.Position.eq(remindMain1.getPosition()));
                                List<Remind> remindList = pqueryBuilder.list();

                                if (remindList != null && remindList.size() > 0) {
                                    for (int k = 0; k < remindList.size(); k++) {
                                        Remind remind = remindList.get(k);
                                        // Clearing the key makes insertInTx add new rows for these
                                        // entities instead of replacing the template rows, which
                                        // keep their stored values.
                                        remind.set_id(null);
                                        remind.setState(0);
                                        remind.setIsMould(0);
                                        remind.setYear(TimeUtil.getYear());
                                        remind.setMonth(TimeUtil.getMonth());
                                        remind.setDay(TimeUtil.getDay());
                                        // Keeps the template's day and clock time but moves them
                                        // to the current year and month; for example, a template
                                        // on day 12 at 08:30:00 becomes day 12 at 08:30:00 this
                                        // month.
                                        String yearMonth = new SimpleDateFormat("yyyy-MM-").format(System.currentTimeMillis());
                                        String dayFormat = new SimpleDateFormat("dd HH:mm:ss").format(remind.getPlanTime());
                                        String formatTime = yearMonth + dayFormat;
                                        long timeMillis = TimeUtil.parseTime(formatTime);
                                        remind.setPlanTime(timeMillis);
                                        remind.setUpdate(timeMillis);
                                        String title = "";
                                        // The query allows only type 1, so the timing title is the
                                        // one chosen here.
                                        int type = remind.getType();
                                        if (type == 0) {
                                            title = AppUtils2.getString(R.string.tv_remind_body);
                                        } else if (type == 1) {
                                            title = AppUtils2.getString(R.string.tv_remind_timing);
                                        } else if (type == 2) {
                                            title = AppUtils2.getString(R.string.tv_remind_life);
                                        }
                                        // A calendar event is created for each copy, and its id is
                                        // stored so that marking the reminder done can delete the
                                        // event.
                                        long eventId = CalendarUtil.addCalendarEvent(context, new Date(timeMillis), title, remind.getContent());
                                        remind.setEventId(eventId);
                                    }
                                    remindDao.insertInTx(remindList);
                                }
                                // The tile total is the number of copies made for the week;
                                // progress stays unset, since every new copy starts pending.
                                remindMain1.setTotal(remindList.size());
                                // Only the week whose position equals the requested one provides
                                // the reminder list that is shown.
                                if (remindMain1.getPosition() == paramsRemindMain.getPosition()) {
                                    remindsList = remindList;
                                }
                            }
                            daoSession.getDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrowing sends the error to the onError handler below, which shows
                            // its message, after the finally block has run.
                            throw new RuntimeException(e);
                        } finally {
                            // endTransaction without setTransactionSuccessful rolls back, so a
                            // failure leaves no week rows and the next load seeds again.
                            daoSession.getDatabase().endTransaction();
                        }
                        remindMainList = remindMainData;
                    } else {
                        // For existing weeks, each tile gets two counts: all non-template
                        // reminders for that year, month and position, and the done ones among
                        // them. For example, 4 rows with 3 done show as 3 of 4.
                        for (int i = 0; i < remindMainList.size(); i++) {
                            RemindMain remindMain1 = remindMainList.get(i);
                            QueryBuilder<Remind> pqueryBuilder = remindDao.queryBuilder();
                            pqueryBuilder.where(RemindDao.Properties.Type.eq(1), RemindDao.Properties.IsMould.eq(0),
                                    RemindDao.Properties.Year.eq(remindMain.getYear()),
                                    RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                    RemindDao.Properties.Position.eq(remindMain1.getPosition()));
                            List<Remind> remindList = pqueryBuilder.list();

                            QueryBuilder<Remind> querySingleBuilder = remindDao.queryBuilder();
                            querySingleBuilder.where(RemindDao.Properties.Type.eq(1), RemindDao.Properties.IsMould.eq(0),
                                    RemindDao.Properties.State.eq(1),
                                    RemindDao.Properties.Year.eq(remindMain.getYear()),
                                    RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                    RemindDao.Properties.Position.eq(remindMain1.getPosition()));
                            List<Remind> remindSingleList = querySingleBuilder.list();

                            remindMain1.setTotal(remindList.size());
                            remindMain1.setProgress(remindSingleList.size());
                            if (remindMain1.getPosition() == paramsRemindMain.getPosition()) {
                                remindsList = remindList;
                            }
                        }
                    }

                    // The second item is null when no week row matches the requested position.
                    return new Pair<>(remindMainList, remindsList);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    List<RemindMain> weekData = result.first;
                    List<Remind> remindData = result.second;
                    // Both adapters are fully replaced, so the week tiles and the reminder list
                    // always come from the same query.
                    weekAdapter.setData(weekData);
                    remindAdapter.setData(remindData);
                    // Selection is matched by position, not list index; if no tile matches, the
                    // selected index stays as it was.
                    if (pendingMain != null) {
                        for (int i = 0; i < weekData.size(); i++) {
                            RemindMain remindMain = weekData.get(i);
                            if (remindMain.getPosition() == pendingMain.getPosition()) {
                                weekAdapter.setSelectedPosition(i);
                                break;
                            }
                        }
                    }
                }, throwable -> {
                    showMessage(throwable.getMessage());
                });
    }

    /**
     * 查询周进度
     */
    public final void queryWeekProgress(RemindMain paramsRemindMain) {

        // Recounts the tiles of the month after a reminder is marked done or deleted, keeping the
        // current selection. The reminder list is left alone, since the click handlers have
        // already updated that row.
        currentMain = paramsRemindMain;

        // The other plan pages reload on this message. This fragment skips its own, so the week
        // and list the user chose stay as they are.
        postingOwnUpdate = true;
        // Otto runs the subscribers before post returns, so resetting the flag straight after
        // covers only this fragment's own delivery.
        App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));
        postingOwnUpdate = false;

        // Runs the same per-week count as the load path, but never seeds a month that has no rows.
        Observable.just(paramsRemindMain)
                .map((Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>) remindMain -> {


                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindMainDao remindMainDao = daoSession.getRemindMainDao();
                    RemindDao remindDao = daoSession.getRemindDao();
                    List<RemindMain> remindMainList = null;
                    List<Remind> remindsList = null;

                    QueryBuilder<RemindMain> queryBuilder = remindMainDao.queryBuilder();
                    queryBuilder.where(RemindMainDao.Properties.Type.eq(1),
                            RemindMainDao.Properties.Year.eq(remindMain.getYear()),
                            RemindMainDao.Properties.Month.eq(remindMain.getMonth()));
                    remindMainList = queryBuilder.list();
                    if (remindMainList != null && remindMainList.size() > 0) {
                        for (int i = 0; i < remindMainList.size(); i++) {
                            RemindMain remindMain1 = remindMainList.get(i);
                            QueryBuilder<Remind> pqueryBuilder = remindDao.queryBuilder();
                            pqueryBuilder.where(RemindDao.Properties.Type.eq(1), RemindDao.Properties.IsMould.eq(0),
                                    RemindDao.Properties.Year.eq(remindMain.getYear()),
                                    RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                    RemindDao.Properties.Position.eq(remindMain1.getPosition()));
                            List<Remind> remindList = pqueryBuilder.list();

                            QueryBuilder<Remind> querySingleBuilder = remindDao.queryBuilder();
                            querySingleBuilder.where(RemindDao.Properties.Type.eq(1), RemindDao.Properties.IsMould.eq(0),
                                    RemindDao.Properties.State.eq(1),
                                    RemindDao.Properties.Year.eq(remindMain.getYear()),
                                    RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                    RemindDao.Properties.Position.eq(remindMain1.getPosition()));
                            List<Remind> remindSingleList = querySingleBuilder.list();

                            remindMain1.setTotal(remindList.size());
                            remindMain1.setProgress(remindSingleList.size());
                            if (remindMain1.getPosition() == paramsRemindMain.getPosition()) {
                                remindsList = remindList;
                            }
                        }

                        // The reminder list is computed here but not used by the subscriber, which
                        // updates only the week tiles.
                        return new Pair<>(remindMainList, remindsList);
                    }
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    List<RemindMain> weekData = result.first;
                    // Replacing the tile data redraws every tile, so the recount shows at once on
                    // the selected week.
                    weekAdapter.setData(weekData);
                    // Reselects the tile matched by position, so the highlight stays on the same
                    // week after setData.
                    if(currentMain != null) {
                        for (int i = 0; i < weekData.size(); i++) {
                            RemindMain remindMain = weekData.get(i);
                            if (remindMain.getPosition() == currentMain.getPosition()) {
                                weekAdapter.setSelectedPosition(i);
                                break;
                            }
                        }
                    }
                }, throwable -> {
                    showMessage(throwable.getMessage());
                });

    }
}
