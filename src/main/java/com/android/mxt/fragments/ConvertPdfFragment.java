/*
 * Sets up a list screen with a divider between rows and an empty view, and fills one labelled view
 * with a string through ViewTextUtils. Tapping the empty view calls reloadPdfs.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.net.BaseResponse;
import app.util.AppUtils2;
import app.util.ViewTextUtils;
import com.android.mxt.views.RecyclerViewSupport;

import java.util.ArrayList;

public class ConvertPdfFragment extends TransitionFragment {
    public String param2;
    public RecyclerViewSupport recyclerView;
    /**
     * Read with getInt in onCreate, so it becomes 0 when the argument is missing.
     */
    public int param1;

    public ConvertPdfFragment() {
    }

    @Override
    public void initData() {
        ArrayList<TextViewBean> arrayList = new ArrayList<>();
        // Each TextViewBean pairs a view id with the text that ViewTextUtils.setTexts applies to
        // that view.
        arrayList.add(new TextViewBean(2131231304, AppUtils2.getString(2131690220), ""));
        ViewTextUtils.setTexts(this, arrayList);
    }

    @Override
    public void initViews() {
        ImageView imageView = (ImageView)this.findView(2131231414);
        this.recyclerView = (RecyclerViewSupport)this.findView(2131231621);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setEmptyView(this.findView(2131231612));
        // With no item animator, changes to the list show at once instead of with the default
        // animations.
        this.recyclerView.setItemAnimator(null);
        // Orientation 1 is DividerItemDecoration.VERTICAL, which draws a divider below each row.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, 1);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener(){

            @Override
            public void onClick(View view) {
                ConvertPdfFragment.this.reloadPdfs();
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return 2131427541;
    }

    @Override
    public void initData2() {
    }

    public final void reloadPdfs() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            this.param1 = this.getArguments().getInt("param1");
            this.param2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
    }
}
