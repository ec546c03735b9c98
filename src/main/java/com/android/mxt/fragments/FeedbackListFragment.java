/*
 * Lists the complaints sent from this device or license, with each one's handling status and
 * reply. initData2 builds the query from the OAID hash and, for VIP users, the order id.
 * onRequestSuccess loads the returned list into ComplaintAdapter and posts a PAY_HANDLER_MSG event
 * on the app event bus. Pull to refresh calls initData2 again, and the empty layout is registered
 * with RecyclerViewSupport.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.message.PayMessage;
import app.net.api.ComplaintListRequest;
import app.net.api.ComplaintListResponse;
import app.util.AppUtils2;
import app.util.LicenseChecker;
import app.device.OaidUtils;

import com.android.mxt.App;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.UserComplaint;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoPayEnum;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.mxt.R;

import java.util.HashMap;
import java.util.List;

public class FeedbackListFragment extends TransitionFragment {


    public String firstParam;
    public String secondParam;
    public ComplaintAdapter complaintAdapter;
    public SwipeRefreshLayout refreshLayout;

    public static FeedbackListFragment newInstance(String firstParam, String secondParam) {
        FeedbackListFragment fragment = new FeedbackListFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.FEEDBACK_LIST.getDetail());
        RecyclerViewSupport recyclerView = (RecyclerViewSupport) findView(R.id.list_recycler_view);
        recyclerView.setEmptyView(findView(R.id.empty_rl));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        complaintAdapter = new ComplaintAdapter(context, R.layout.app_item_feedback_list);

        recyclerView.setAdapter(complaintAdapter);

        initRefreshLayout();

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        if (response instanceof ComplaintListResponse) {
            // The response data reaches the adapter as UserComplaint items through a raw List
            // cast.
            List<UserComplaint> complaints = (List) ((ComplaintListResponse) response).getData();

            complaintAdapter.setItems(complaints);
            // Posted after every successful load, including refreshes.
            App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_HANDLER_MSG, ""));
        }
    }

    public final void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is stopped at once, not when the response arrives; the list changes
                // later, when onRequestSuccess runs.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                initData2();


            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.app_fragment_feedback_list;
    }

    @Override
    public void initData2() {
        HashMap<String, Object> params = new HashMap<>();
        // The OAID hash is always sent; orderId is added only when the first item of
        // checkVipStatus is true.
        params.put("oaidHash", OaidUtils.getOaid(context));
        if ((Boolean) LicenseChecker.checkVipStatus().first) {
            params.put("orderId", LicenseChecker.getLicense().getOrderId());

        }
        ComplaintListRequest request = new ComplaintListRequest(params);
        sendRequest(request, ComplaintListResponse.class);
    }

    @Override
    public void initListeners() {

    }

    /**
     * An inner, non-static class so it can reach the fragment's context for colors.
     */
    public class ComplaintAdapter extends BaseRecyclerViewAdapter<UserComplaint> {


        public ComplaintAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            TextView descTv = (TextView) holder.getView(R.id.desc_tv);
            TextView statusTv = (TextView) holder.getView(R.id.status_tv);
            TextView timeTv = (TextView) holder.getView(R.id.time_tv);
            TextView replyTv = (TextView) holder.getView(R.id.reply_tv);
            // Reply visibility depends only on whether handlerDesc is empty, separately from the
            // status branches below.
            UserComplaint complaint = getItems().get(position);

            descTv.setText(complaint.getComplaintDesc());
            if (TextUtils.isEmpty(complaint.getHandlerDesc())) {
                replyTv.setVisibility(View.GONE);
            } else {
                replyTv.setVisibility(View.VISIBLE);
            }

            int status = complaint.getHandlerStatus();

            // Status 1 shows status text 1 in green with the creation time and clears the reply.
            // Statuses 2 and 3 share status text 3 in red, with the handler time and reply. Status
            // 0 shows status text 2 in orange with the handler time and reply. For example, status
            // 2 with a reply shows the red status, the handler time and the reply in red. Any
            // other value leaves these views as an earlier bind left them.
            if (status == 1) {
                statusTv.setText(AppUtils2.getString(R.string.app_feedback_status1));
                statusTv.setTextColor(FeedbackListFragment.this.context.getColor(R.color.green));
                timeTv.setText(complaint.getCreateTime());
                replyTv.setText(null);
            } else if (status == 2 || status == 3) {
                statusTv.setText(AppUtils2.getString(R.string.app_feedback_status3));
                statusTv.setTextColor(FeedbackListFragment.this.context.getColor(R.color.red));
                replyTv.setTextColor(FeedbackListFragment.this.context.getColor(R.color.red));
                timeTv.setText(complaint.getHandlerTime());
                replyTv.setText(complaint.getHandlerDesc());
            } else if (status == 0) {
                statusTv.setText(AppUtils2.getString(R.string.app_feedback_status2));
                statusTv.setTextColor(FeedbackListFragment.this.context.getColor(R.color.orange));
                replyTv.setTextColor(FeedbackListFragment.this.context.getColor(R.color.orange));
                timeTv.setText(complaint.getHandlerTime());
                replyTv.setText(complaint.getHandlerDesc());
            }

        }
    }

}
