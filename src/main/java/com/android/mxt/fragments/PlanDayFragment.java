/*
 * Shows one day of reminders: a six-column grid of 24 hour cells, each with a done-out-of-total
 * ring, above a list of the reminders in the selected hour. loadDayReminds queries the day's hour
 * rows and their reminds on an io thread. If the day has no hour rows yet, it seeds 24 of them and
 * copies the type-0 template reminds into today with new calendar events, then hands both lists to
 * the adapters on the main thread. Completing or deleting a remind in RemindAdapter writes to the
 * database and then calls refreshHours, which posts UPDATE_REMIND_FRAGMENT on the app bus and
 * recounts only the hour grid. selectedRemindMain and editingRemindMain carry the chosen hour into
 * the background queries and back to the grid selection.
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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class PlanDayFragment extends TransitionFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlanDayFragment.
     */
    public static PlanDayFragment newInstance(String param1, String param2) {
        // Both strings go into the argument bundle under the keys param1 and param2, so the system
        // restores them with the fragment when it recreates it.
        PlanDayFragment fragment = new PlanDayFragment();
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

        // Registration here pairs with the unregister in onDestroy, so showOttoBus receives bus
        // messages between those two callbacks.
        App.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_day;
    }

    @Override
    public void initViews() {
        //顶部小时
        RecyclerView rcvTop = (RecyclerView) findView(R.id.rcv_top);
        // Six columns lay the 24 hour cells out as four rows of six.
        rcvTop.setLayoutManager(new GridLayoutManager(context, 6));

        hourAdapter = new HourAdapter(context, R.layout.item_recycler_hour);
        hourAdapter.setRecyclerView(rcvTop);
        // A tap first moves the highlight, then reloads the day keyed by the tapped row, so the
        // list fills with the reminds whose position equals that row's position.
        hourAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hourAdapter.selectPosition(position);
                RemindMain remindMain = hourAdapter.getItems().get(position);
                loadDayReminds(remindMain);
            }
        });
        rcvTop.setAdapter(hourAdapter);

        //中部提醒列表
        RecyclerViewSupport rcvRemind = (RecyclerViewSupport) findView(R.id.rcv_remind);
        rcvRemind.setLayoutManager(new LinearLayoutManager(context));
        rcvRemind.setEmptyView(findView(R.id.empty_view));
        TextView tvEmptyTip = (TextView) findView(R.id.empty_view);
        tvEmptyTip.setText(getResources().getString(R.string.empty_tip2));

        remindAdapter = new RemindAdapter(context, R.layout.item_recycler_remind);
        remindAdapter.setRecyclerView(rcvRemind);
        rcvRemind.setAdapter(remindAdapter);
    }

    @Override
    public void initData2() {
        //加载天数据
        RemindMain sRemindMain = new RemindMain();
        // Later code reads only these fields of the key object: the date picks the day's hour
        // rows, the position picks which hour's reminds fill the list, and the hour text picks the
        // highlighted cell.
        sRemindMain.setYear(TimeUtil.getYear());
        sRemindMain.setMonth(TimeUtil.getMonth());
        sRemindMain.setDay(TimeUtil.getDay());
        sRemindMain.setHour(TimeUtil.getHour());
        // The list shows the reminds of whichever hour row has the position returned here; the
        // reload always uses the current clock, not the hour the user last chose.
        int position = CalendarUtil.getDayPosition(TimeUtil.getHour());
        sRemindMain.setPosition(position);
        loadDayReminds(sRemindMain);
    }

    @Subscribe public void showOttoBus(OttoEnumMessage message) {
        OttoEnum ottoEnum = message.getType();

        // postingOwnUpdate is true only while refreshHours is inside its own post call, so this
        // fragment skips the full reload when the bus delivers that post to it during the call; a
        // message from any other poster reloads today.
        if (ottoEnum != null && ottoEnum == OttoEnum.UPDATE_REMIND_FRAGMENT && !postingOwnUpdate) {
            initData2();
        }
    }

    public class HourAdapter extends BaseRecyclerViewAdapter<RemindMain> {

        /**
         * -1 means no cell is highlighted yet; the first selectPosition call passes it on as the
         * previous position.
         */
        public int selectedPosition = -1;

        public HourAdapter(Context context, int mLayoutId) {
            super(context, mLayoutId);
        }

        /**
         * Both the old and the new cell are rebound, because bindItem compares each position with
         * selectedPosition to choose background and text colours.
         */
        public void selectPosition(int position) {
            int lastPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            TextView tvCount = (TextView) holder.getView(R.id.tv_count);
            TextView tvHour = (TextView) holder.getView(R.id.tv_hour);
            RemindMain remindMain = getItems().get(position);
            tvCount.setText("" + remindMain.getTotal());
            tvHour.setText(remindMain.getHour());
            CircleProgressView circleProgressView = (CircleProgressView) holder.getView(R.id.progress_view);

            int pro = 0;
            if (remindMain.getTotal() > 0) {
                AnimUtils.animateShow(holder.itemView, 300);
                // Integer percentage of done over total: 3 done of 4 gives 300 / 4 = 75 and uses
                // the primary colour, 4 of 4 gives 100 and turns grey, and 0 of 4 gives 0, which
                // falls to the else branch with the none background.
                pro = remindMain.getProgress() * 100 / remindMain.getTotal();
                circleProgressView.setProgress(pro);

                if (pro > 0 && pro < 100) {
                    circleProgressView.setProgColor(R.color.colorPrimary);
                    circleProgressView.setBackColor(R.color.pro_back_color);
                }else if (pro == 100) {
                    circleProgressView.setProgColor(R.color.gray);
                    circleProgressView.setBackColor(R.color.pro_back_color);
                } else {
                    circleProgressView.setBackColor(R.color.pro_none_color);
                }
            } else {
                // An hour with no reminds gets a ring at 0 on the normal background and is not
                // animated into view.
                circleProgressView.setProgress(pro);
                circleProgressView.setBackColor(R.color.pro_back_color);
            }

            // Each bind sets both the selected and the unselected look, so a recycled view never
            // keeps another cell's highlight.
            if (selectedPosition == position) {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.item_time_selected_bg));
                tvCount.setTextColor(getResources().getColor(R.color.white));
                tvHour.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                tvCount.setTextColor(getResources().getColor(R.color.black));
                tvHour.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Binds the reminds of the selected hour; each row carries its Remind as a view tag so the
     * click handlers act on the entity that was bound to that view.
     */
    public class RemindAdapter extends BaseRecyclerViewAdapter<Remind> {

        public RemindAdapter(Context context, int mLayoutId) {
            super(context, mLayoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            TextView tvContent = (TextView) holder.getView(R.id.tv_content);
            TextView tvTime = (TextView) holder.getView(R.id.tv_time);
            TickView tickView = (TickView) holder.getView(R.id.tick_view);

            Remind remind = getItems().get(position);
            // The bound position is stored on the Remind so that notifyItemChanged and removeItem
            // in the handlers below can address its row.
            remind.setIndex(position);
            // State 0 shows unchecked and state 1 checked; any other value leaves the tick as the
            // recycled view last had it.
            if (remind.getState() == 0) {
                tickView.setChecked(false);
            } else if (remind.getState() == 1) {
                tickView.setChecked(true);
            }

            tvContent.setText(remind.getContent());
            tvTime.setText(TimeUtil.formatTime(remind.getPlanTime()));

            tickView.setTag(remind);
            tickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Remind is read from the tag, which bindItem resets on every bind, so the
                    // handler acts on the row this view currently shows.
                    Remind remind = (Remind) v.getTag();

                    //更改提醒类型为已完成
                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();
                    // Completing only changes state: the row stays in the list and in the hour's
                    // total, and it moves into the done count once refreshHours recounts.
                    remind.setState(1);
                    remindDao.update(remind);

                    //删除日历记录
                    CalendarUtil.deleteCalendarEvent(PlanDayFragment.this.context, remind.getEventId());

                    //通知列表更新
                    RemindAdapter.this.notifyItemChanged(remind.getIndex());

                    //更新小时列表数据
                    RemindMain mRemindMain = hourAdapter.getItems().get(hourAdapter.selectedPosition);
                    // The row taken from the grid is the one at selectedPosition; refreshHours
                    // uses its date to recount every hour of that day.
                    refreshHours(mRemindMain);
                }
            });
            holder.itemView.setTag(remind);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row performs the same completion as the tick, except that the
                    // list is notified before the calendar event is removed.
                    final Remind remind = (Remind) v.getTag();
                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();
                    remind.setState(1);
                    remindDao.update(remind);

                    RemindAdapter.this.notifyItemChanged(remind.getIndex());

                    //删除日历记录
                    CalendarUtil.deleteCalendarEvent(PlanDayFragment.this.context, remind.getEventId());

                    //更新小时列表数据
                    RemindMain mRemindMain = hourAdapter.getItems().get(hourAdapter.selectedPosition);
                    refreshHours(mRemindMain);
                }
            });
            holder.itemView.setTag(remind);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog receives the Remind as its tag, and each item callback gets it
                    // back as its second argument.
                    Remind remindObj = (Remind) v.getTag();

                    ListDialogBuilder builder = new ListDialogBuilder(PlanDayFragment.this.context);
                    builder.build();
                    builder.setTag(remindObj);
                    builder.setTitle(remindObj.getContent());
                    builder.setTitleColor(R.color.black);
                    builder.setCancelable(true);
                    builder.setCanceledOnTouchOutside(true);
                    // The item text uses this colour and size for both destructive choices below.
                    builder.setItemColor(new ListDialogBuilder.TextStyle("#FD4A2E", 18));
                    builder.addItem(AppUtils2.getString(R.string.ic_drop_out), (which, o) -> {
                        final Remind remind = (Remind) o;

                        //删除
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindDao remindDao = daoSession.getRemindDao();
                        // This deletes only this remind and its calendar event, and removes its
                        // row.
                        remindDao.delete(remind);
                        CalendarUtil.deleteCalendarEvent(PlanDayFragment.this.context, remind.getEventId());

                        // removeItem uses the index stored during binding, so the row disappears
                        // without reloading from the database.
                        RemindAdapter.this.removeItem(remind.getIndex());

                        //更新小时列表数据
                        RemindMain mRemindMain = hourAdapter.getItems().get(hourAdapter.selectedPosition);
                        refreshHours(mRemindMain);
                    });
                    builder.addItem(AppUtils2.getString(R.string.ic_publish), (which, o) -> {
                        // Removes every remind that shares this one's Guid, not just the pressed
                        // row.
                        final Remind remind = (Remind) o;

                        //删除同一组的所有提醒
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindDao remindDao = daoSession.getRemindDao();
                        QueryBuilder<Remind> queryBuilder = remindDao.queryBuilder();
                        queryBuilder.where(RemindDao.Properties.Guid.eq(remind.getGuid()));
                        // The calendar events are removed for every remind in the group before the
                        // delete, while their rows and event ids can still be read.
                        for (Remind groupRemind : queryBuilder.list()) {
                            CalendarUtil.deleteCalendarEvent(PlanDayFragment.this.context, groupRemind.getEventId());
                        }
                        // greenDAO's bulk delete with the same Guid condition; any entities
                        // already loaded for those rows stay attached to the session.
                        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

                        // Only the long-pressed row is removed from this adapter.
                        RemindAdapter.this.removeItem(remind.getIndex());

                        //更新小时列表数据
                        RemindMain mRemindMain = hourAdapter.getItems().get(hourAdapter.selectedPosition);
                        refreshHours(mRemindMain);
                    });
                    builder.show();
                    // Returning true consumes the long press, so the row's ordinary click handler
                    // does not also fire and mark the remind done.
                    return true;
                }
            });
        }
    }

    public final void loadDayReminds(final RemindMain paramsRemindMain) {
        // This is set before the query is scheduled, because the background map compares each hour
        // row's position with it to choose dayList.
        selectedRemindMain = paramsRemindMain;

        Observable.just(paramsRemindMain)
                .map(new Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>() {
                    @Override public Pair<List<RemindMain>, List<Remind>> call(RemindMain params) {
                        Pair<List<RemindMain>, List<Remind>> pair = null;

                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindMainDao remindMainDao = daoSession.getRemindMainDao();

                        QueryBuilder<RemindMain> mainBuilder = remindMainDao.queryBuilder();
                        // Hour rows for the key's date; once a day is seeded it holds one row per
                        // position from 0 to 23.
                        mainBuilder.where(RemindMainDao.Properties.Type.eq(0),
                                RemindMainDao.Properties.Year.eq(params.getYear()),
                                RemindMainDao.Properties.Month.eq(params.getMonth()),
                                RemindMainDao.Properties.Day.eq(params.getDay()));
                        List<RemindMain> mainList = mainBuilder.list();

                        RemindDao remindDao = daoSession.getRemindDao();

                        if (mainList != null && mainList.size() > 0) {
                            List<Remind> dayList = null;

                            for (int i=0; i<mainList.size(); i++) {
                                RemindMain remindMain = mainList.get(i);

                                //获取所有当前日期 当前小时的数据
                                QueryBuilder<Remind> allQb = remindDao.queryBuilder();
                                // All non-template type-0 reminds for this date and hour position;
                                // their count becomes the row's total.
                                allQb.where(RemindDao.Properties.Year.eq(remindMain.getYear()),
                                        RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                        RemindDao.Properties.Day.eq(remindMain.getDay()),
                                        RemindDao.Properties.Type.eq(0),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Position.eq(remindMain.getPosition()));
                                List<Remind> allList = allQb.list();

                                //获取已完成当前日期 当前小时的数据
                                QueryBuilder<Remind> doneQb = remindDao.queryBuilder();
                                // Same filter plus State 1, giving the done count that becomes
                                // progress.
                                doneQb.where(RemindDao.Properties.Year.eq(remindMain.getYear()),
                                        RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                        RemindDao.Properties.Day.eq(remindMain.getDay()),
                                        RemindDao.Properties.Type.eq(0),
                                        RemindDao.Properties.State.eq(1),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Position.eq(remindMain.getPosition()));
                                List<Remind> doneList = doneQb.list();

                                // Counts are set on the loaded entities only and are not written
                                // back: 5 reminds with 2 done give total 5 and progress 2, which
                                // the grid draws as 40.
                                remindMain.setTotal(allList.size());
                                remindMain.setProgress(doneList.size());

                                // dayList stays null when no row's position matches the selected
                                // one, and the list is then given null.
                                if (remindMain.getPosition() == selectedRemindMain.getPosition()) {
                                    dayList = allList;
                                }
                            }

                            pair = new Pair<>(mainList, dayList);
                        } else {
                            // The hour rows and their template copies are stored together or not
                            // at all, so a failed seeding is tried again on the next load.
                            daoSession.getDatabase().beginTransaction();
                            try {
                                List<RemindMain> list = new ArrayList<>();

                                //如果从数据库中取出列表不为空，返回数据库中数据，否则重新初始化列表
                                if (mainList != null && mainList.size() > 0) {
                                    list = mainList;
                                } else {
                                    for (int i=0; i<24; i++) {
                                        // Hour text is zero-padded, so i = 7 gives 07:00 at
                                        // position 7.
                                        String hour = String.format("%02d:00", i);

                                        RemindMain remindMain = new RemindMain();
                                        remindMain.setType(0);
                                        remindMain.setHour(hour);
                                        remindMain.setPosition(i);
                                        // Seeded rows take today's date from TimeUtil, not the
                                        // date in paramsRemindMain.
                                        remindMain.setYear(TimeUtil.getYear());
                                        remindMain.setMonth(TimeUtil.getMonth());
                                        remindMain.setDay(TimeUtil.getDay());
                                        list.add(remindMain);
                                    }

                                    // insertInTx runs inside the outer transaction begun above, so
                                    // it commits only with that transaction.
                                    remindMainDao.insertInTx(list);
                                }

                                List<Remind> dayList = null;

                                for (int j=0; j<list.size(); j++) {
                                    RemindMain remindMain = list.get(j);

                                    //获取当前小时的模板数据
                                    QueryBuilder<Remind> allQb = remindDao.queryBuilder();
                                    // Templates are matched by hour position only, with no date,
                                    // so each one is copied into today's hour with the same
                                    // position.
                                    allQb.where(RemindDao.Properties.IsMould.eq(1),
                                            RemindDao.Properties.Type.eq(0),
                                            RemindDao.Properties.Position.eq(remindMain.getPosition()));
                                    List<Remind> allList = allQb.list();

                                    if (allList != null && allList.size() > 0) {
                                        for (int k=0; k<allList.size(); k++) {
                                            Remind tmpRemind = allList.get(k);
                                            // With the id cleared, insertInTx stores the copy as a
                                            // new row and leaves the template in place; the copy
                                            // starts not done and not a template.
                                            tmpRemind.set_id(null);
                                            tmpRemind.setState(0);
                                            tmpRemind.setIsMould(0);
                                            tmpRemind.setYear(TimeUtil.getYear());
                                            tmpRemind.setMonth(TimeUtil.getMonth());
                                            tmpRemind.setDay(TimeUtil.getDay());

                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
                                            // Only the template's clock time is kept: a template
                                            // planned at 08:30:00 becomes today's date followed by
                                            // 08:30:00, parsed back to milliseconds and used as
                                            // both plan and update time.
                                            String cur = sdf.format(System.currentTimeMillis());
                                            String plan = sdf1.format(tmpRemind.getPlanTime());
                                            long pt = TimeUtil.parseTime(cur + " " + plan);
                                            tmpRemind.setPlanTime(pt);
                                            tmpRemind.setUpdate(pt);

                                            //设置提醒内容
                                            String title = "";
                                            // The template query returns only type 0, so on this
                                            // path the title is always the take string.
                                            if (tmpRemind.getType() == 0) {
                                                title = AppUtils2.getString(R.string.take);
                                            } else if (tmpRemind.getType() == 1) {
                                                title = AppUtils2.getString(R.string.care);
                                            } else if (tmpRemind.getType() == 2) {
                                                title = AppUtils2.getString(R.string.run);
                                            }
                                            // The returned event id is stored on the copy, so
                                            // completing or deleting it later can remove the
                                            // event.
                                            long event = CalendarUtil.addCalendarEvent(context, new Date(pt), title, tmpRemind.getContent());
                                            tmpRemind.setEventId(event);
                                        }

                                        // Inserting the rewritten entities means allList now holds
                                        // today's new copies, and those become dayList for the
                                        // selected hour.
                                        remindDao.insertInTx(allList);
                                    }

                                    // Progress is left unset here; every copy was just given state
                                    // 0.
                                    remindMain.setTotal(allList.size());

                                    if (remindMain.getPosition() == selectedRemindMain.getPosition()) {
                                        dayList = allList;
                                    }
                                }

                                pair = new Pair<>(list, dayList);
                                // This line is reached only after every insert; any exception
                                // skips the commit and is rethrown wrapped, so the error handler
                                // below shows its message.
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
                .subscribe(new Action1<Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public void call(Pair<List<RemindMain>, List<Remind>> listListPair) {
                        List<RemindMain> mainList = listListPair.first;
                        List<Remind> dayList = listListPair.second;
                        // Both adapters are replaced before the highlight is set, so
                        // selectPosition rebinds cells of the new data.
                        hourAdapter.setData(mainList);
                        remindAdapter.setData(dayList);

                        if (selectedRemindMain != null) {
                            String hour = selectedRemindMain.getHour();
                            for (int i=0; i<mainList.size(); i++) {
                                RemindMain remindMain = mainList.get(i);
                                String tmp = remindMain.getHour();
                                // The highlight is matched by hour text, not position, so a cell
                                // is selected only if the key's hour equals one of the stored
                                // strings.
                                if (tmp.equals(hour)) {
                                    hourAdapter.selectPosition(i);
                                    break;
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String msg = throwable.getMessage();
                        // Errors from the query or the seeding reach the user only as this
                        // message; the adapters keep their previous data.
                        showMessage(msg);
                    }
                });
    }

    public final void refreshHours(final RemindMain paramsRemindMain) {
        // Held so the subscriber can restore the highlight after the grid data is replaced.
        editingRemindMain = paramsRemindMain;

        //通知刷新提醒页面
        postingOwnUpdate = true;
        // The flag is cleared right after this call returns, so it suppresses only a delivery that
        // happens inside the call.
        App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT, ""));
        postingOwnUpdate = false;

        Observable.just(paramsRemindMain)
                .map(new Func1<RemindMain, Pair<List<RemindMain>, List<Remind>>>() {
                    @Override public Pair<List<RemindMain>, List<Remind>> call(RemindMain params) {
                        Pair<List<RemindMain>, List<Remind>> pair = null;

                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindMainDao mainDao = daoSession.getRemindMainDao();

                        QueryBuilder<RemindMain> mainBuilder = mainDao.queryBuilder();
                        mainBuilder.where(RemindMainDao.Properties.Type.eq(0),
                                RemindMainDao.Properties.Year.eq(params.getYear()),
                                RemindMainDao.Properties.Month.eq(params.getMonth()),
                                RemindMainDao.Properties.Day.eq(params.getDay()));
                        List<RemindMain> mainList = mainBuilder.list();

                        RemindDao remindDao = daoSession.getRemindDao();

                        // If the date has no hour rows, pair stays null; unlike loadDayReminds,
                        // this method never seeds.
                        if (mainList != null && mainList.size() > 0) {
                            List<Remind> dayList = null;

                            for (int i=0; i<mainList.size(); i++) {
                                RemindMain remindMain = mainList.get(i);

                                QueryBuilder<Remind> allQb = remindDao.queryBuilder();
                                allQb.where(RemindDao.Properties.Year.eq(remindMain.getYear()),
                                        RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                        RemindDao.Properties.Day.eq(remindMain.getDay()),
                                        RemindDao.Properties.Type.eq(0),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Position.eq(remindMain.getPosition()));
                                List<Remind> allList = allQb.list();

                                QueryBuilder<Remind> doneQb = remindDao.queryBuilder();
                                doneQb.where(RemindDao.Properties.Year.eq(remindMain.getYear()),
                                        RemindDao.Properties.Month.eq(remindMain.getMonth()),
                                        RemindDao.Properties.Day.eq(remindMain.getDay()),
                                        RemindDao.Properties.Type.eq(0),
                                        RemindDao.Properties.State.eq(1),
                                        RemindDao.Properties.IsMould.eq(0),
                                        RemindDao.Properties.Position.eq(remindMain.getPosition()));
                                List<Remind> doneList = doneQb.list();

                                remindMain.setTotal(allList.size());
                                remindMain.setProgress(doneList.size());

                                if (remindMain.getPosition() == selectedRemindMain.getPosition()) {
                                    dayList = allList;
                                }
                            }

                            // dayList is computed as in loadDayReminds, but the subscriber below
                            // uses only the hour list.
                            pair = new Pair<>(mainList, dayList);
                        }
                        return pair;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<List<RemindMain>, List<Remind>>>() {
                    @Override
                    public void call(Pair<List<RemindMain>, List<Remind>> listListPair) {
                        List<RemindMain> mainList = listListPair.first;
                        // Only the grid is replaced; the remind list keeps its rows, which the
                        // click handlers have already updated in place.
                        hourAdapter.setData(mainList);

                        // The cell whose hour text matches the edited row is selected again,
                        // because setData replaced the entities the old selection pointed at.
                        if (editingRemindMain != null) {
                            String hour = editingRemindMain.getHour();
                            for (int i=0; i<mainList.size(); i++) {
                                RemindMain remindMain = mainList.get(i);
                                String tmp = remindMain.getHour();
                                if (tmp.equals(hour)) {
                                    hourAdapter.selectPosition(i);
                                    break;
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String msg = throwable.getMessage();
                        showMessage(msg);
                    }
                });
    }

    /**
     * Created in initViews; the click handlers read it to find the selected hour row.
     */
    public HourAdapter hourAdapter;
    /**
     * Created in initViews; loadDayReminds replaces its data with the reminds of the selected
     * hour.
     */
    public RemindAdapter remindAdapter;
    /**
     * The key passed to the latest loadDayReminds; its position chooses dayList and its hour text
     * chooses the highlighted cell.
     */
    public RemindMain selectedRemindMain = null;
    /**
     * The hour row passed to the latest refreshHours, used only to restore the highlight.
     */
    public RemindMain editingRemindMain = null;
    /**
     * True only while refreshHours is posting, so that showOttoBus can skip a reload caused by
     * this fragment's own message.
     */
    private boolean postingOwnUpdate = false;
}
