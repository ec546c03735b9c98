/*
 * Shows stored Mxt records, newest first by Time, in a paged list with pull-to-refresh and
 * load-more. initView builds the list and the refresh layout. initData, a refresh pull and an Otto
 * UPDATE_EMAIL_FRAGMENT event all restart paging at page 1. Load-more asks for the page held in
 * the page field. loadPage queries the greenDAO Mxt table on an IO thread, then updates the
 * adapter and advances page on the main thread. The bus subscription lasts from onCreate to
 * onDestroy.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.message.OttoEnumMessage;
import database.DbManager;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.EncodeActivity;
import com.android.mxt.adapter.EmailAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.constant.MainActType;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.RecyclerViewSupport;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.otto.Subscribe;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmailFragment extends TransitionFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Next page number to request. initData resets it to 1, and each non-empty result sets it one
     * past the page just loaded, so load-more continues from there.
     */
    public int page = 1;

    public EmailAdapter adapter;

    public SmartRefreshLayout refreshLayout;

    public EmailFragment() {
        // Required empty public constructor
    }

    /**
     * Otto calls this for every posted OttoEnumMessage while the fragment is registered; only
     * UPDATE_EMAIL_FRAGMENT reloads from page 1, and null or other types are ignored.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage msg) {
        OttoEnum type = msg.getType();
        if (type != null) {
            if (type == OttoEnum.UPDATE_EMAIL_FRAGMENT) {
                initData();
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmailFragment.
     */
    public static EmailFragment newInstance(String param1, String param2) {
        EmailFragment fragment = new EmailFragment();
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
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Pairs with unregister in onDestroy, so bus events reach this fragment only between the
        // two callbacks.
        App.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        App.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgmt_email;
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.refresh);
        // setupRefresh configures the refreshLayout field, so the field must be assigned before
        // this call.
        setupRefresh();
        RecyclerViewSupport rcv = findView(R.id.recyclerView);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        rcv.setEmptyView(findView(R.id.empty_view));
        TextView empty_text = findView(R.id.empty_text);
        empty_text.setText(getResources().getString(R.string.empty_tips_email));
        rcv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Clicks reported by RecyclerViewSupport open EncodeActivity with OPEN_TYPE set to the
        // MENU_100 type value.
        rcv.setOnclickListener(new RecyclerViewSupport.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putInt("OPEN_TYPE", MainActType.MENU_100.getType());
                startActivity(EncodeActivity.class, extras);
            }
        });
        adapter = new EmailAdapter(getActivity());
        rcv.setAdapter(adapter);
    }

    public final void setupRefresh() {
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeColors(getResources().getColor(R.color.vermillion));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // A pull closes the header at once and restarts from page 1; loadPage closes the header or
        // footer again when its result arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.closeHeaderOrFooter();
                EmailFragment.this.initData();
            }
        });
        // Uses the page field, which the last non-empty load already advanced, so each pull
        // fetches the following block of 30.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage(page);
            }
        });
    }

    @Override
    public void initData() {
        page = 1;
        loadPage(page);
    }

    /**
     * The parameter shadows the field, so the result handler writes the field through this.page.
     */
    public final void loadPage(int page) {
        Observable.just(page)
                .map(integer -> {
                    int limit = 30;
                    // Skips earlier pages: page 3 with limit 30 gives offset 60, so rows 61 to 90
                    // of the Time-descending order come back.
                    int offset = (page - 1) * limit;
                    // Runs on the IO scheduler set by subscribeOn; the adapter is touched only in
                    // subscribe, after observeOn switches to the main thread.
                    QueryBuilder<Mxt> mxtQueryBuilder = DbManager.getInstance().getDaoSession().getMxtDao().queryBuilder();
                    mxtQueryBuilder.orderDesc(MxtDao.Properties.Time);
                    mxtQueryBuilder.limit(limit);
                    mxtQueryBuilder.offset(offset);
                    return mxtQueryBuilder.list();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (refreshLayout != null) {
                        refreshLayout.closeHeaderOrFooter();
                    }
                    if (result != null && result.size() > 0) {
                        // Page 1 replaces the adapter contents, and later pages append to them.
                        if (page == 1) {
                            adapter.setItems(result);
                        } else {
                            adapter.addItems(result);
                        }
                        this.page = page + 1;
                    } else {
                        // An empty first page still replaces the list, so old rows are cleared and
                        // the empty view can show; an empty later page leaves the list as it is
                        // and only shows the toast.
                        if (page == 1 && result != null) {
                            adapter.setItems(result);
                        }
                        showToast("没有更多数据了!");
                    }
                }, throwable -> {
                    // On a query error the page field is not advanced, so the next load-more
                    // retries the same page.
                    dismissLoading();
                    showToast(throwable.getMessage());
                });
    }
}
