/*
 * Loads feedback categories on start and then walks the user through stacked fragments: category
 * selection, text input, and a success page. Each fragment is added on top of a shared container
 * and recorded on the back stack under a tag. Back pops one level while at least two entries are
 * stacked and finishes otherwise. Once the success fragment exists, back finishes at once. The
 * isSubmitted flag is handed to each fragment when it is created, and a toolbar link opens
 * ToolsActivity on the feedback-list tool.
 */
package com.android.mxt.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.net.api.DicListResponse;
import app.net.api.FeedbackListRequest;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.beans.SysDic;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.fragments.FeedbackInputFragment;
import com.android.mxt.fragments.FeedbackSelectedFragment;
import com.android.mxt.fragments.FeedbackSuccessFragment;
import com.android.mxt.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends TransitionActivity {

    /**
     * Copied by value into each fragment's constructor, so changing it later does not reach
     * fragments already on the stack.
     */
    public boolean isSubmitted = false;
    public FragmentManager fragmentManager;
    /**
     * Non-null once success has been shown. It blocks a second success fragment and makes back
     * finish instead of popping.
     */
    public FeedbackSuccessFragment successFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427360);
    }

    @Override
    public void initViews() {
        setRightText(AppUtils2.getString(2131689534)).setBackVisibility(View.VISIBLE);
        View view = findViewById(R.id.toolbar_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        findViewById(R.id.tv_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackActivity.this, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.FEEDBACK_LIST.getType());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // The result arrives in onRequestSuccess, which builds the first, "root" selection level
        // from the returned list.
        sendRequest(new FeedbackListRequest(), DicListResponse.class);
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T t) {
        if (t instanceof DicListResponse) {
            DicListResponse response = (DicListResponse) t;
            showSelectedFragment("root", response.getData());
        }
    }

    public final void addFragment(String tag, Fragment fragment) {
        // Uses add rather than replace, so earlier levels stay in the container beneath the new
        // one. commitAllowingStateLoss lets the commit go through even if state was already saved,
        // for example when the network reply lands while the activity is in the background.
        obtainFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void showSelectedFragment(String title, List<SysDic> sysDics) {
        List<SysDic> list = new ArrayList<>();
        // The fragment gets its own copy of the list. A null sysDics would throw
        // NullPointerException in addAll.
        list.addAll(sysDics);
        // The title doubles as the back-stack entry name.
        addFragment(title, new FeedbackSelectedFragment(list, title, isSubmitted));
    }

    public void showInputFragment(String title, String id, String content, String categoryDesc) {
        addFragment("compile", new FeedbackInputFragment(title, id, content, categoryDesc, isSubmitted));
    }

    public void showSuccessFragment(String id) {
        // Only the first call creates and adds the page; later calls with another id do nothing.
        if (successFragment == null) {
            successFragment = new FeedbackSuccessFragment(id, isSubmitted);
            addFragment("success", successFragment);
        }
    }

    public final FragmentManager obtainFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    @Override
    public void onBackPressed() {
        if (successFragment != null) {
            finish();
            return;
        }

        int count = obtainFragmentManager().getBackStackEntryCount();
        // Example: with root and input stacked the count is 2, so back pops to root. With only
        // root the count is 1, so the activity finishes rather than leaving an empty container.
        if (count >= 2) {
            obtainFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
