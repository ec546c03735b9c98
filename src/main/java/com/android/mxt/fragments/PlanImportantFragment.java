/*
 * Lists the important reminds that are not yet done and lets the user finish or delete them.
 * loadImportantReminds queries rows with Important=1 and State=0 on an IO thread and passes them
 * to RemindAdapter on the main thread. Tapping the tick or the row marks that remind done. A long
 * press offers delete, or complete for every stored remind that shares its guid. Each action
 * writes through RemindDao, removes the linked calendar event and posts UPDATE_REMIND_FRAGMENT,
 * which this fragment answers by reloading its list and PlanFragment answers by reloading its
 * badges.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import ui.dialog.ListDialogBuilder;
import database.DbManager;
import app.model.message.OttoEnumMessage;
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
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.tick.TickView;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class PlanImportantFragment extends TransitionFragment {

    /**
     * All three accessors return the same context. The inner listeners call them with
     * PlanImportantFragment.this.
     */
    public static Context getContext(PlanImportantFragment planImportantFragment) {
        return planImportantFragment.context;
    }

    public static Context getItemClickContext(PlanImportantFragment planImportantFragment) {
        return planImportantFragment.context;
    }

    public static Context getLongClickContext(PlanImportantFragment planImportantFragment) {
        return planImportantFragment.context;
    }





    /**
     * The event posted by this fragment's own actions lands here too, so every change is followed
     * by a full reload from the database.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage msg){
        OttoEnum ottoEnum = msg.getType();
        if(ottoEnum != null && ottoEnum == OttoEnum.UPDATE_REMIND_FRAGMENT) {
            initData2();
        }
    }


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Created in initViews; loadImportantReminds relies on it existing by the time results arrive.
     */
    private RemindAdapter remindAdapter;

    public PlanImportantFragment() {
        // Required empty public constructor
    }

    
    public static PlanImportantFragment newInstance(String param1, String param2) {
        PlanImportantFragment fragment = new PlanImportantFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        // Paired with unregister in onDestroy; while registered, reload events keep refreshing the
        // list.
        App.getBus().register(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        App.getBus().unregister(this);
    }
    @Override public int getLayoutResId() {
        return R.layout.fragment_plan_important;
    }

    @Override public void initViews() {

        RecyclerViewSupport r_remind = findView(R.id.recycler);
        r_remind.setLayoutManager(new LinearLayoutManager(context));
        // This placeholder is the one whose title is set to nothing_right_now just below.
        r_remind.setEmptyView(findView(R.id.empty));
        TextView emptyTitle = findView(R.id.empty_title);
        emptyTitle .setText(getResources().getString(R.string.nothing_right_now));
        remindAdapter = new RemindAdapter(context, R.layout.item_remind);

        remindAdapter.setRecyclerView(r_remind);
        r_remind.setAdapter(remindAdapter);

    }

    /**
     * Also called from showOttoBus, so setup and every reload go through the same query.
     */
    @Override public void initData2() {
        loadImportantReminds();
    }

    /**
     * The query sets no ordering, so rows come back in the database's default order. Finished rows
     * (State 1) drop out on the next reload.
     */
    public final void loadImportantReminds(){
        Observable.just((Object) null).map(new Func1<Object, List>() {
            @Override
            public List call(Object o) {
                DaoSession daoSession = DbManager.getInstance().getDaoSession();
                RemindDao remindDao = daoSession.getRemindDao();
                QueryBuilder<Remind> builder = remindDao.queryBuilder();
                builder.where(RemindDao.Properties.Important.eq(1),RemindDao.Properties.State.eq(0));


                List<Remind> reminds = builder.list();

                return reminds;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List>() {
            @Override
            public void call(List result) {
                // Runs on the main thread, so the adapter can touch the list views; the whole
                // result list is handed over on each load.
                remindAdapter.setData(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                // A failure is shown to the user as the throwable's message and leaves the list
                // unchanged.
                showMessage(throwable.getMessage());
            }
        });
    }


    /**
     * Binds each Remind to item_remind and attaches the tick, click and long-press actions.
     */
    public class RemindAdapter extends BaseRecyclerViewAdapter<Remind>{


        public RemindAdapter(Context activity, int layoutResId) {
            super(activity, layoutResId);
        }

        @Override public void bindItem(final BaseRecyclerHolder holder, int position) {

            TextView tvContent = holder.getView(R.id.tvContent);
            TextView tvTime = holder.getView(R.id.tvTime);
            TickView vTick = holder.getView(R.id.vTick);

            Remind remind = getItems().get(position);
            // Stores the adapter position on the entity so the listeners below can later refresh
            // or remove the right row; it is set again on each bind.
            remind.setIndex(position);
            // State 0 means open and 1 means done; the tick is set from it so a recycled holder
            // does not keep an old state.
            if(remind.getState() == 0) {
                vTick.setChecked(false);
            }else if (remind.getState() == 1) {
                vTick.setChecked(true);
            }

            tvContent.setText(remind.getContent());
            tvTime.setText(TimeUtil.formatTime(remind.getPlanTime()));
            // The listeners read the Remind from the view's tag at click time, so a recycled view
            // acts on the remind it was last bound to.
            vTick.setTag(remind);
            vTick.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Remind remind =(Remind) v.getTag();

                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        RemindDao remindDao = daoSession.getRemindDao();
                        // Marks only this one row done, unlike the long-press complete, which
                        // covers every row that shares the guid.
                        remind.setState(1);
                        remindDao.update(remind);
                        App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));

                        // Removes the calendar entry linked through eventId now that the remind is
                        // done.
                        CalendarUtil.deleteCalendarEvent(PlanImportantFragment.getContext(PlanImportantFragment.this), remind.getEventId());
                        // Redraws the row at the stored index so the tick shows checked; the
                        // reload started by the post above then leaves the row out.
                        notifyItemChanged(remind.getIndex());

                }
            });
            holder.itemView.setTag(remind);
            // Tapping anywhere on the row does the same as tapping the tick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Remind remind =(Remind) v.getTag();

                    DaoSession daoSession = DbManager.getInstance().getDaoSession();
                    RemindDao remindDao = daoSession.getRemindDao();
                    remind.setState(1);
                    remindDao.update(remind);
                    App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));

                    CalendarUtil.deleteCalendarEvent(PlanImportantFragment.getItemClickContext(PlanImportantFragment.this), remind.getEventId());
                    notifyItemChanged(remind.getIndex());

                }
            });


            holder.itemView.setTag(remind);
            // The click and long-click listeners on itemView both read this same tag.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    Remind remindObj =(Remind) v.getTag();
                    // The dialog's tag is passed back as obj to each item listener below.
                    ListDialogBuilder dialogBuilder = new  ListDialogBuilder(PlanImportantFragment.getLongClickContext(PlanImportantFragment.this));
                    dialogBuilder.build();
                    dialogBuilder.setTag(remindObj);
                    dialogBuilder.setTitle(remindObj.getContent());
                    dialogBuilder.setTitleColor(R.color.black);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setCanceledOnTouchOutside(true);
                    dialogBuilder.setItemColor(new ListDialogBuilder.TextStyle("#FD4A2E", 18));
                    dialogBuilder.addItem(AppUtils2.getString(R.string.delete), new ListDialogBuilder.OnItemClickListener() {
                        @Override
                        public void onItemClick(int source, Object obj) {

                                // Deletes the database row first, then its calendar event, then
                                // the row from the adapter by the index stored at bind time.
                                Remind remind =(Remind) obj;

                            DaoSession daoSession = DbManager.getInstance().getDaoSession();
                            RemindDao remindDao = daoSession.getRemindDao();
                            remindDao.delete(remind);
                            CalendarUtil.deleteCalendarEvent(PlanImportantFragment.getLongClickContext(PlanImportantFragment.this), remind.getEventId());

                            removeItem(remind.getIndex());

                            App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));
                        }
                    });
                    dialogBuilder.addItem(AppUtils2.getString(R.string.complete), new ListDialogBuilder.OnItemClickListener() {
                        @Override
                        public void onItemClick(int source, Object obj) {
                            Remind remind =(Remind) obj;
                            DaoSession daoSession = DbManager.getInstance().getDaoSession();
                            QueryBuilder<Remind> remindQueryBuilder = daoSession.getRemindDao().queryBuilder();
                            // Collects every stored remind with the same guid, so one complete
                            // closes all of them together.
                            List<Remind> sameGuid = remindQueryBuilder.where(RemindDao.Properties.Guid.eq(remind.getGuid())).list();
                            for (Remind item : sameGuid) {
                                item.setState(1);
                                CalendarUtil.deleteCalendarEvent(PlanImportantFragment.getLongClickContext(PlanImportantFragment.this), item.getEventId());
                            }
                            // updateInTx writes all the changed rows in a single transaction.
                            daoSession.getRemindDao().updateInTx(sameGuid);


                            // Only the pressed row is removed from the adapter here; the reload
                            // from the post below brings the list back in step with the database.
                            removeItem(remind.getIndex());

                            App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT,""));
                        }
                    });
                    dialogBuilder.show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also mark the remind done.
                    return true;
                }
            });
        }
    }

}
