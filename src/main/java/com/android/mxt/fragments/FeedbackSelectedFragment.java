/*
 * Shows one level of a tree of SysDic entries as a list and hands each tap to the hosting
 * FeedbackActivity. An entry with children opens another level holding those children, and a leaf
 * opens the input screen with its dic code. The names picked so far travel along as one
 * backslash-joined path: each level is built with its parent's path, and buildPath appends the
 * tapped name before passing it on. The list, path and expanded flag arrive through the
 * constructor, while onCreate reads firstParam and secondParam from the argument bundle.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mxt.R;
import com.android.mxt.act.FeedbackActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.SysDic;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.RecyclerViewSupport;

import java.util.List;

public class FeedbackSelectedFragment extends TransitionFragment {
    /**
     * Names chosen on earlier levels. It stays null when the constructor gets "root", so the top
     * level starts a fresh path.
     */
    public String parentPath;
    public boolean expanded = false;

    public FeedbackSelectedFragment() {
    }

    /**
     * Entries for this level. The click handler indexes this same list by adapter position, so it
     * must stay the list given to the adapter.
     */
    public List<SysDic> dics;

    public FeedbackSelectedFragment(List<SysDic> dics, String parentPath, boolean expanded) {
        this.dics = dics;
        this.expanded = expanded;
        // "root" marks the top level, which has no parent name to prefix.
        if (!"root".equals(parentPath)) {
            this.parentPath = parentPath;
        }
    }

    public String firstParam;
    public String secondParam;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_selected;
    }

    @Override
    public void initData2() {

    }

    @Override
    public void initViews() {
        this.setupTitleBar();
        this.setTitle("");
        RecyclerViewSupport recyclerView = (RecyclerViewSupport) this.findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEmptyView(this.findView(R.id.empty_view));
        BaseRecyclerViewAdapter adapter = new SysDicAdapter(context, R.layout.item_feedback_select);
        adapter.setItems(dics);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps do nothing unless the host is a FeedbackActivity, because all navigation is
                // delegated to it.
                if (getAttachedActivity() instanceof FeedbackActivity) {
                    FeedbackActivity feedbackActivity = (FeedbackActivity) getAttachedActivity();
                    SysDic clickedDic = dics.get(position);
                    // Entries with more levels open a new selection list of their children. Leaves
                    // go to the input form with their dic code and null for the last two
                    // arguments.
                    if (clickedDic.hasMore()) {
                        feedbackActivity.showSelectedFragment(buildPath(clickedDic.getDicName()), clickedDic.getChildren());
                    } else {
                        feedbackActivity.showInputFragment(buildPath(clickedDic.getDicName()), clickedDic.getDicCode(), null, null);
                    }
                }
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T resp) {
    }

    public class SysDicAdapter extends BaseRecyclerViewAdapter<SysDic> {

        public SysDicAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder viewHolder, int position) {
            SysDic dic = (SysDic) getItems().get(position);
            TextView dicNameView = (TextView) viewHolder.getView(R.id.dic_name);
            View separatorLine = viewHolder.getView(R.id.separator_line);
            dicNameView.setText(dic.getDicName());
            // Only the last row hides its separator. With 3 items, positions 0 and 1 show it and
            // position 2 hides it.
            separatorLine.setVisibility(position == this.getItems().size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * "\\" is a single backslash. A parentPath of "A" with appendedDic "B" gives "A\B", and a null
     * or empty parentPath returns "B" as is.
     */
    public final String buildPath(String appendedDic) {
        if (!TextUtils.isEmpty(this.parentPath)) {
            return this.parentPath + "\\" + appendedDic;
        } else {
            return appendedDic;
        }
    }
}
