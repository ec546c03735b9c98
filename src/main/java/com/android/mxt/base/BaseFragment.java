/*
 * Wraps each subclass layout in a frame with a loading view and, by default, keeps that root view
 * across view recreations instead of inflating again. onAttach stores the context used by the
 * startActivity helpers; onViewCreated finds the loading view, registers it with the fragment
 * lifecycle, then calls initData before initView. Loading helpers switch visibility between
 * contentView and loadingView, and setUserVisibleHint records visibility in userVisible and calls
 * onUserVisible or onUserInvisible.
 */
package com.android.mxt.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.mxt.views.BaseLoadingView;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public View rootView;
    public View contentView;
    /**
     * Mirrors the last setUserVisibleHint value.
     */
    public boolean userVisible;
    public BaseLoadingView loadingView;
    public final String className = this.getClass().getSimpleName();
    public Handler handler = new Handler();

    public abstract void initData();

    public abstract void initView();

    public abstract int getLayoutId();
    public void onUserInvisible() {
    }

    public <T extends View> T findView(int id) {
        return findTypedView(id);
    }

    public <T extends View> T findTypedView(int id){
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    /**
     * @return 是否复用已创建的View
     */
    public boolean shouldReuseView() {
        // When true, onCreateView returns the same rootView after the first inflation, so subclass
        // views keep their state, while initData and initView still run each time onViewCreated
        // fires.
        return true;
    }

    public void onLazyLoad() {
    }
    /**
     * The activity this fragment is attached to, or null before attach and after detach.
     */
    public Activity getAttachedActivity() {
        return getActivity();
    }

    /**
     * A detached fragment, having no activity, also counts as finished, so callers skip work both
     * while the activity finishes and after detach.
     */
    public boolean isActivityFinished() {
        Activity activity = this.getActivity();
        if (activity != null){
            return activity.isFinishing() ;
        }else{
            return true ;
        }

    }

    /**
     * Fragment对用户可见时调用
     */
    public void onUserVisible() {

    }
    /**
     * hideLoadingView calls this, so both reset the loading view, hide it with GONE and show the
     * content.
     */
    public void showContent() {
        if (loadingView != null) {
            loadingView.reset();
            loadingView.setVisibility(View.GONE);

        }
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        showContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach((android.content.Context)context);
        this.context = context;


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!shouldReuseView() || rootView == null) {
            rootView = inflater.inflate(2131427536, null);
            // Inflated with a null parent, which drops its own root layout parameters, so explicit
            // MATCH_PARENT parameters make it fill the wrapper.
            contentView = inflater.inflate(getLayoutId(),null,false) ;
            if(contentView !=null){
                FrameLayout contentWrapper = rootView.findViewById(2131231247);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                contentWrapper.addView(contentView, params);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.reset();
            loadingView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is set only after onCreateView returns, so this lookup works here and not
        // earlier; loadingView is null before the first onViewCreated.
        loadingView = (BaseLoadingView) findView(2131231131);
        getLifecycle().addObserver(loadingView);
        initData();
        initView();

    }
    public void showLoadingMessage(String msg) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoadingMessage(msg);
        }
    }
    public void setLoadingVisible(boolean showShadow) {
        // True makes the content INVISIBLE, hiding it while keeping its space; false leaves it
        // showing behind the loading view.
        if (showShadow) {
            if (contentView != null)
                contentView.setVisibility(View.INVISIBLE);

        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

    }

    public void cancelLoading() {
        loadingView.showProgressBar();
    }

    public void setLoadingProgress(int value) {
        // Needs loadingView, which exists only after onViewCreated.
        loadingView.setProgressValue(value);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hooks fire on every call, including repeated calls with the same value.
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }
    public void startActivity(Class<?> cls) {
        // Uses the context stored in onAttach, so the fragment must be attached before these
        // calls.
        this.context.startActivity(new Intent(this.context, cls));
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this.context, cls);
        if (extras != null)
            intent.putExtras(extras);
        this.context.startActivity(intent);
    }
}
