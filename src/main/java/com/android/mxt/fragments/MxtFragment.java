/*
 * Lists the stored encrypted-file entries grouped by day and offers per-entry actions. loadData
 * queries every Mxt row on an io thread, newest day first, and buckets them into GroupMxtData.
 * showGroups hands the groups to GroupAdapter on the main thread, and each group row builds its
 * own nested MxtAdapter. The list reloads on resume, on pull-to-refresh and after a successful
 * delete. The fragment is registered on the app event bus between onCreate and onDestroy.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.CryptoUtils2;
import app.util.DateUtils;
import app.util.FileSizeFormatter;
import app.util.FileUtils;
import app.util.PinyinUtils;
import app.util.ShareUtils;
import app.util.ViewTextUtils;
import app.model.message.OttoEnumMessage;
import database.DbManager;
import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.act.DecodeActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.GroupMxtData;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.db.tables.Password;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.so.SystemNative;
import com.android.mxt.views.RcvRecyclerView;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.mxt.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

public class MxtFragment extends TransitionFragment {

    /**
     * Filled from the "param1" and "param2" arguments in onCreate and not read anywhere else in
     * this class.
     */
    public String argument1;
    public String argument2;

    /**
     * Assigned in initViews before initRefreshLayout runs, which calls methods on it. showGroups
     * null-checks it because a load can finish before or after the views exist.
     */
    public SmartRefreshLayout refreshLayout;
    public GroupAdapter groupAdapter;
    /**
     * Reassigned on every GroupAdapter.bindItem, so it holds the adapter of whichever group row
     * was bound most recently. onDeleteResult removes the deleted entry from this adapter and then
     * reloads the list.
     */
    public MxtAdapter mxtAdapter;

    public MxtFragment() {
        // Required empty public constructor
    }

    /**
     * The keys "param1" and "param2" must match the ones onCreate reads back.
     */
    public static MxtFragment newInstance(String param1, String param2) {
        MxtFragment fragment = new MxtFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_mxt;
    }

    @Override
    public void initViews() {

        // initRefreshLayout dereferences this field, so the assignment has to come first.
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        initRefreshLayout();

        RecyclerViewSupport itemList = (RecyclerViewSupport) findView(R.id.rvList);
        itemList.setLayoutManager(new LinearLayoutManager(context));
        // RecyclerViewSupport uses this view for its empty state. The click listener below is
        // attached to that empty view.
        itemList.setEmptyView(findView(R.id.empty_view));

        TextView txv_hit_four=(TextView)findView(R.id.txv_hit_four);
        txv_hit_four.setText(getResources().getString(R.string.view_hit_mxt));
        // Tapping the empty state opens ToolsActivity on the MXT_ENCRYPT tool. It also copies that
        // tool's detail text to the clipboard.
        itemList.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
            @Override
            public void onClick(View emptyView) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.MXT_ENCRYPT.getType());
                startActivity(intent);
                ClipboardUtils.copyText(ToolsEnum.MXT_ENCRYPT.getDetail());
            }
        });
        // Starts with no items. Data arrives asynchronously through loadData, which onResume
        // triggers.
        groupAdapter = new GroupAdapter(context, R.layout.item_group_mxt);
        itemList.setAdapter(groupAdapter);
    }

    @Override
    public void initData2() {
    }

    @Override
    public void initListeners() {
        // Sets the hint text again through ViewTextUtils with an empty third value. initViews has
        // already set the same string directly.
        List<TextViewBean> list = new ArrayList<>();
        list.add(new TextViewBean(R.id.txv_hit_four, AppUtils2.getString(R.string.view_hit_mxt), ""));
        ViewTextUtils.setTexts(this, list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
        // Registering lets showOttoBus receive OttoEnumMessage posts. The unregister in onDestroy
        // keeps the bus from holding this fragment after it is gone.
        App.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means changes made in DecodeActivity or ToolsActivity show up
        // when the user comes back.
        loadData();
    }

    /**
     * Acts only on UPDATE_MXT_FRAGMENT messages. A message with a null type is ignored.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage message) {
        OttoEnum orderType = message.getType();
        if (orderType != null) {
            if (orderType == OttoEnum.UPDATE_MXT_FRAGMENT) {
                initData2();
            }
        }
    }

    /**
     * Pull-to-refresh is enabled and load-more is disabled. Because of that, the load-more
     * listener only runs if load-more is switched on elsewhere.
     */
    public final void initRefreshLayout() {
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeColors(getResources().getColor(R.color.textColor));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The indicator is finished right away instead of waiting for loadData. showGroups
                // calls finishRefresh again when the data arrives.
                refreshLayout.finishRefresh();
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    // Loads all entries off the main thread and groups them by day
    public final void loadData() {

        // The observable starts from a single null value only to run the map block on the io
        // scheduler. The query sorts by Day descending. The LinkedHashMap keeps first-seen order,
        // so groups stay newest first. Example: rows with days B, B, A (B later) give groups [B: 2
        // entries, A: 1 entry].
        rx.Observable.just(null).map(unused -> {
                    MxtDao mxtDao = DbManager.getInstance().getDaoSession().getMxtDao();
                    List<Mxt> mxtList = mxtDao.queryBuilder().orderDesc(MxtDao.Properties.Day).list();
                    Map<String, List<Mxt>> articleMap = new LinkedHashMap<>();
                    for (Mxt mxt : mxtList) {
                        String day = mxt.getDay();
                        // A list is created only the first time a day is seen. Later rows for that
                        // day are appended in query order.
                        if (!articleMap.containsKey(day)) {
                            articleMap.put(day, new ArrayList<Mxt>());
                        }
                        articleMap.get(day).add(mxt);
                    }
                    List<GroupMxtData> groupMxtDataList = new ArrayList<>();
                    Set<Map.Entry<String, List<Mxt>>> entrySet = articleMap.entrySet();
                    for (Map.Entry<String, List<Mxt>> entry : entrySet) {
                        GroupMxtData groupMxtData = new GroupMxtData(entry.getKey(), entry.getValue());
                        groupMxtDataList.add(groupMxtData);
                    }
                    // Clears the DAO's cached entities after the lists are built, so the next
                    // query builds fresh objects from the database.
                    mxtDao.detachAll();
                    return groupMxtDataList;
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mxtList -> showGroups(mxtList), throwable -> {
                });
    }

    /**
     * Runs on the main thread. An empty or null result clears the adapter with null, which lets
     * the list show its empty view.
     */
    private void showGroups(List<GroupMxtData> mxtList) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (mxtList != null && mxtList.size() > 0) {
            groupAdapter.setItems(mxtList);
        } else {
            groupAdapter.setItems(null);
        }
    }

    public class GroupAdapter extends BaseRecyclerViewAdapter<GroupMxtData> {
        public GroupAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            GroupMxtData groupMxtData = getItems().get(position);
            TextView tvDay = (TextView) holder.getView(R.id.tv_day);
            tvDay.setText(groupMxtData.getDay());
            View cutLine = holder.getView(R.id.cutLine);
            // The divider under the last group is made INVISIBLE rather than GONE, so the row
            // keeps its height.
            if (position == getItemCount() - 1) {
                cutLine.setVisibility(View.INVISIBLE);
            } else {
                cutLine.setVisibility(View.VISIBLE);
            }
            RcvRecyclerView itemList = (RcvRecyclerView) holder.getView(R.id.rv_mxt_list);
            itemList.setLayoutManager(new LinearLayoutManager(context));
            // Each bind creates a new nested adapter for the group's entries and also replaces the
            // fragment's mxtAdapter field.
            mxtAdapter = new MxtAdapter(MxtFragment.this.context, R.layout.item_mxt);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MxtFragment.this.context, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(MxtFragment.this.context, R.drawable.divider_simple));
            // Holders are reused across binds, so the decoration is added only when none exists.
            // Without this check, the dividers would stack up each time a holder is rebound.
            if (itemList.getItemDecorationCount() == 0) {
                itemList.addItemDecoration(dividerItemDecoration);
            }
            itemList.setAdapter(mxtAdapter);
            mxtAdapter.setItems(groupMxtData.getMxtList());
        }
    }

    public class MxtAdapter extends BaseRecyclerViewAdapter<Mxt> {
        public MxtAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            // Marking the holder non-recyclable keeps it from being reused for another entry. Each
            // bind attaches new listeners and tags.
            holder.setIsRecyclable(false);
            Mxt item = getItems().get(position);
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            TextView tvSize = (TextView) holder.getView(R.id.tv_size);
            TextView tvTime = (TextView) holder.getView(R.id.tv_time);

            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);

            View iconMenu = holder.getView(R.id.icon_menu);
            tvTitle.setText(item.getName());

            String sizeString = FileSizeFormatter.formatSize(item.getSize());
            tvSize.setText(sizeString);

            String timeString = DateUtils.formatDateTime(item.getTime());
            tvTime.setText(timeString);

            // The entry is stored as the view's tag, and each listener reads it back from the
            // clicked view rather than capturing the loop value.
            iconMenu.setTag(item);
            iconMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mxt item = (Mxt) v.getTag();
                    showItemMenu(item);
                }
            });
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mxt item = (Mxt) v.getTag();
                    Intent intent = new Intent(MxtFragment.this.context, DecodeActivity.class);
                    intent.setAction(DecodeActivity.class.getName());
                    // The whole entry is serialized with Gson into the OPEN_DATA extra for
                    // DecodeActivity. openDecode builds the same intent from the menu.
                    intent.putExtra("OPEN_DATA", new com.google.gson.Gson().toJson(item));
                    MxtFragment.this.startActivity(intent);
                }
            });
        }

        /**
         * Matches on get_id, removes only the first match, refreshes the adapter and returns. If
         * the list is empty, it just refreshes. If no id matches, nothing changes and no refresh
         * happens.
         */
        public void removeMxt(Mxt mxt) {
            if (AppUtils2.isNotEmpty(getItems())) {
                for (int i = 0; i < getItems().size(); i++) {
                    if (getItems().get(i).get_id() == mxt.get_id()) {
                        removeItem(i);
                        notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The entry is set as the dialog tag, and each menu callback receives it back as the tag
     * argument and casts it to Mxt. The index argument is not used by any of the handlers.
     */
    public final void showItemMenu(final Mxt item) {

        new ListDialogBuilder(context).build()
                .setTitle(item.getName())
                .setTitleSize(20.0F)
                .setTitleColor(R.color.black)
                .setTitleBold(true)
                .setTag(item)
                .addItem(AppUtils2.getString(R.string.menu_open), new ListDialogBuilder.TextStyle("#000000"), (index, tag) -> openDecode(index, tag))
                .addItem(AppUtils2.getString(R.string.menu_share), new ListDialogBuilder.TextStyle("#000000"), (index, tag) -> shareFile(index, tag))
                .addItem(AppUtils2.getString(R.string.menu_share2), new ListDialogBuilder.TextStyle("#000000"), (index, tag) -> sharePassword(index, tag))
                .addItem(AppUtils2.getString(R.string.menu_share3), new ListDialogBuilder.TextStyle("#000000"), (index, tag) -> copyPassword(index, tag))
                .addItem(AppUtils2.getString(R.string.menu_delete), new ListDialogBuilder.TextStyle("#ff0000"), (index, tag) -> deleteItem(index, tag))
                .addItem(AppUtils2.getString(R.string.menu_more), new ListDialogBuilder.TextStyle("#000000"), (index, tag) -> showMxtInfo(index, tag))
                .show();
    }

    private void showMxtInfo(int index, Object tag) {
        Mxt item = (Mxt) tag;
        // tip_mxt_info is a format string filled with the entry's path and its formatted size.
        String message = String.format(AppUtils2.getString(R.string.tip_mxt_info), item.getPath(), FileSizeFormatter.formatSize(item.getSize()));

        new AlertDialogBuilder(context).build().setTitle(item.getName()).setMessage(message)
                .setNegativeButton(AppUtils2.getString(R.string.button_cancel_one), null)
                .show();
    }

    private void deleteItem(int index, Object tag) {
        Mxt item = (Mxt) tag;
        deleteMxt(item);
    }

    private void openDecode(int index, Object tag) {
        Mxt item = (Mxt) tag;
        Intent intent = new Intent(context, DecodeActivity.class);
        intent.setAction(DecodeActivity.class.getName());
        intent.putExtra("OPEN_DATA", new com.google.gson.Gson().toJson(item));
        startActivity(intent);
    }

    private void shareFile(int index, Object tag) {
        Mxt item = (Mxt) tag;
        // Shares whatever file is at the stored path. The path is not checked for existence here.
        File file = new File(item.getPath());
        ShareUtils.shareFile(getHostActivity(), file);
    }

    /**
     * Builds a Password record from the entry's name, with pinyin, sort letter and initials
     * derived from that name. It serializes the record to JSON and encrypts it with the key from
     * SystemNative.getShareKey. The ciphertext is put into the tip_share text and handed to
     * ShareUtils.shareText.
     */
    private void sharePassword(int index, Object tag) {
        Mxt item = (Mxt) tag;
        try {
            Password password = new Password();
            String name = item.getName();
            password.setName(name);
            password.setPinyin(PinyinUtils.getPinyin(name));
            password.setWord(PinyinUtils.getSortLetter(name));
            password.setJianpin(PinyinUtils.getInitials(name));
            password.setAlias(AppUtils2.getString(R.string.view_clipboard_mxt));
            password.setPassword(item.getPassword());
            String text = new com.google.gson.Gson().toJson(password);
            String encryptKey = SystemNative.getShareKey(AppUtils2.getContext());
            String encryptValue = CryptoUtils2.encrypt(text, encryptKey);
            String passwordString = String.format(AppUtils2.getString(R.string.tip_share), encryptValue);
            ShareUtils.shareText(context, passwordString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyPassword(int index, Object tag) {
        try {
            Mxt item = (Mxt) tag;
            // Puts the name and the stored password into the tip_copy format. The result goes
            // through ShareUtils.shareText, not through ClipboardUtils.
            String passwordString = String.format(AppUtils2.getString(R.string.tip_copy), item.getName(), item.getPassword());
            ShareUtils.shareText(context, passwordString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the database row and the file in the background; emits null when the file could not be deleted
    public final void deleteMxt(final Mxt mxt) {
        showLoading();
        // The database row is deleted before the file. The row delete is not undone when
        // FileUtils.deleteFile returns false, and in that case the map emits null.
        rx.Observable.just(mxt).map(target -> {
            DbManager.getInstance().getDaoSession().getMxtDao().delete(target);

            if (FileUtils.deleteFile(new File(target.getPath()))) {
                return target;
            }
            return null;
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aMxt -> onDeleteResult(aMxt), throwable -> {
            onDeleteResult(null);
        });
    }

    /**
     * On success the entry is removed from mxtAdapter and the list is reloaded. On failure the list stays as it is
     * until the next load.
     */
    private void onDeleteResult(Mxt aMxt) {
        // Always hides the loading indicator that deleteMxt showed, whether the delete succeeded
        // or failed.
        hideLoading();
        if (aMxt != null) {
            showToast(AppUtils2.getString(R.string.tip_delete_succeeded));
            mxtAdapter.removeMxt(aMxt);
            loadData();
        } else {
            showToast(AppUtils2.getString(R.string.tip_delete_failed));
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {

    }
}
