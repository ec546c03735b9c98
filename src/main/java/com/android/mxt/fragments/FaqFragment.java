/*
 * Shows help entries as an expandable list loaded from the server. initViews installs an empty
 * GroupListAdapter, initData2 sends a HelpListRequest, and onRequestSuccess replaces the adapter's
 * groups with the response data. An expand listener keeps at most one group open at a time.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.widget.ExpandableListView;

import adapter.GroupListAdapter;
import app.net.api.DicListResponse;
import app.net.api.HelpListRequest;
import app.util.AppUtils2;

import com.android.mxt.base.TransitionFragment;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.R;

import java.util.ArrayList;
import java.util.List;

public class FaqFragment extends TransitionFragment {


    public String firstParam;
    public String secondParam;

    public ExpandableListView listView;
    public GroupListAdapter faqAdapter;


    public static FaqFragment newInstance(String firstParam, String secondParam) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(AppUtils2.getString(R.string.app_sys_help));


        listView = (ExpandableListView) findView(R.id.expand_list_view);
        // Passing null hides the default group arrow.
        listView.setGroupIndicator(null);

        // Starts empty so the list can be shown before the request returns.
        faqAdapter = new GroupListAdapter(new ArrayList<>());
        listView.setAdapter(faqAdapter);

        // 展开一组时收起其余分组
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Collapses every other group; for example, expanding group 2 of 4 closes groups
                // 0, 1 and 3.
                for (int j = 0; j < faqAdapter.getGroupCount(); j++) {
                    if (i != j) {
                        listView.collapseGroup(j);
                    }
                }
            }
        });

    }

    @Override
    public <T extends BaseResponse> void  onRequestSuccess(T response) {
        // Other response types are ignored; the data list reaches the adapter through a raw List
        // cast.
        if (response instanceof DicListResponse){
            DicListResponse response1 = (DicListResponse)response;
            faqAdapter.setGroups((List) response1.getData());
        }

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
        return R.layout.app_fragment_faq;
    }

    @Override
    public void initData2() {
        // The reply arrives in onRequestSuccess as a DicListResponse.
        HelpListRequest request = new HelpListRequest();
        sendRequest(request,DicListResponse.class);
    }

    @Override
    public void initListeners() {

    }
}
