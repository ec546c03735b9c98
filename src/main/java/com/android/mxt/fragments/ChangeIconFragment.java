/*
 * Lets the user pick one of eight launcher aliases from a three-column grid, preview its icon, and
 * apply it only after a reward activity returns successfully. initData2 builds the list and checks
 * the entry whose alias matches the one LauncherIconUtils reports as current. Tapping an item
 * moves that single check and calls refreshPreview, which disables the action button when the
 * checked and current aliases match. The action button's dialog starts RewardActivity through the
 * launcher registered in initViews. A successful result schedules the alias switch followed by
 * killApp, so initViews must have set adapter and previewIcon before initData2 or any click runs.
 */
package com.android.mxt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;

import ui.dialog.AlertDialogBuilder;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.LauncherIconUtils;
import app.util.ViewTextUtils;

import com.android.mxt.ad.RewardActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.LauncherTarget;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.mxt.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeIconFragment extends TransitionFragment {
    public String argument1;
    public String argument2;
    public IconAdapter adapter;
    /**
     * Registered from initViews because AndroidX refuses registerForActivityResult once a fragment
     * is past CREATED, so it cannot be registered lazily on click.
     */
    public ActivityResultLauncher<Intent> launcher;
    public TextView actionButton;

    public ImageView previewIcon;

    /**
     * Packs both strings under "param1" and "param2", the keys onCreate reads back; fragment
     * arguments survive recreation, unlike constructor fields.
     */
    public static ChangeIconFragment newInstance(String param1, String param2) {
        ChangeIconFragment fragment = new ChangeIconFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, leaving both fields
        // null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.ICON_CHANGE.getDetail());
        registerLauncher();
        previewIcon = findView(R.id.image_icon_preview);
        RecyclerViewSupport recyclerView = findView(R.id.recycler);
        // Three columns lay the eight targets out as rows of 3, 3 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // The adapter snapshots the current launcher target in its constructor, so the "current"
        // badge reflects the alias active when the view was built.
        recyclerView.setAdapter(adapter = new IconAdapter(context, 2131427577));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 切换选中状态
                for (LauncherTarget t : adapter.getItems()) {
                    // Clearing every flag first keeps at most one entry checked, which
                    // getCheckedTarget depends on to return the tapped item.
                    t.setCheck(false);
                }
                LauncherTarget checkedTarget = adapter.getItems().get(position);
                checkedTarget.setCheck(true);
                previewIcon.setImageResource(checkedTarget.getIcon());
                // A full rebind is needed because both the previously checked row and the new one
                // change their selected state.
                adapter.notifyDataSetChanged();
                // 刷新按钮状态
                LauncherTarget currentTarget = LauncherIconUtils.getCurrentLauncherTarget(getAttachedActivity());
                refreshPreview(currentTarget, checkedTarget);
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return 2131427538;
    }

    @Override
    public void initListeners() {
        List<TextViewBean> list = new ArrayList<>();
        // Sets the initial button label; refreshPreview overwrites text, background and
        // clickability right after the list loads.
        list.add(new TextViewBean(R.id.text_action, AppUtils2.getString(2131689937), ""));
        ViewTextUtils.setTexts(this, list);
    }

    @Override
    public void initData2() {
        // actionButton is assigned only here, so refreshPreview, including calls from item clicks,
        // needs initData2 to have run first.
        actionButton = findView(R.id.text_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the negative button has a listener, and it starts the reward flow; the
                // positive button has none.
                new AlertDialogBuilder(context).build()
                        .setTitle(AppUtils2.getString(2131689942))
                        .setMessage(AppUtils2.getString(2131689939))
                        .setNegativeButton(AppUtils2.getString(2131689941), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getAttachedActivity(), RewardActivity.class);
                                launcher.launch(intent);
                            }
                        })
                        .setPositiveButton(AppUtils2.getString(2131689940), null)
                        .show();
            }
        });
        List<LauncherTarget> list = new ArrayList<>();
        // Each target pairs an icon resource, an activity-alias suffix and a display name; only
        // the alias string is compared against the current target.
        list.add(new LauncherTarget(R.mipmap.ic_launcher, ".IconDefault", AppUtils2.getString(R.string.app_name)));
        list.add(new LauncherTarget(2131492952, ".IconAlias1", AppUtils2.getString(2131689765)));
        list.add(new LauncherTarget(2131492954, ".IconAlias2", AppUtils2.getString(2131689766)));
        list.add(new LauncherTarget(2131492956, ".IconAlias3", AppUtils2.getString(2131689767)));
        list.add(new LauncherTarget(2131492958, ".IconAlias4", AppUtils2.getString(2131689768)));
        list.add(new LauncherTarget(2131492959, ".IconAlias5", AppUtils2.getString(2131689769)));
        list.add(new LauncherTarget(2131492960, ".IconAlias6", AppUtils2.getString(2131689770)));
        list.add(new LauncherTarget(2131492962, ".IconAlias7", AppUtils2.getString(2131689771)));
        LauncherTarget currentTarget = LauncherIconUtils.getCurrentLauncherTarget(getAttachedActivity());
        // When the current alias is one of the eight, exactly one entry ends up checked.
        for (LauncherTarget t : list) {
            if (t.getAlias().equals(currentTarget.getAlias())) {
                t.setCheck(true);
            } else {
                t.setCheck(false);
            }
        }
        adapter.setItems(list);
        // On first load the checked entry is the current one, so the button starts in its disabled
        // state.
        refreshPreview(currentTarget, adapter.getCheckedTarget());
    }

    public class IconAdapter extends BaseRecyclerViewAdapter<LauncherTarget> {
        public final LauncherTarget currentTarget;

        public IconAdapter(Context context, int resLayoutId) {
            super(context, resLayoutId);
            currentTarget = LauncherIconUtils.getCurrentLauncherTarget(getAttachedActivity());
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            // Turning off recycling keeps each holder bound to its position, so the selected state
            // and badge set below are not carried over to another row.
            holder.setIsRecyclable(false);
            LauncherTarget item = getItems().get(position);
            ((TextView) holder.getView(R.id.text_name)).setText(item.getName());
            ((ImageView) holder.getView(R.id.image_icon)).setImageResource(item.getIcon());
            holder.getView(R.id.root_layout).setSelected(item.isCheck());
            TextView textCurrent = holder.getView(R.id.text_current);
            if (currentTarget.getAlias().equals(item.getAlias())) {
                textCurrent.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so cells stay the same size.
                textCurrent.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns the first checked entry, or null when none is checked.
         */
        public LauncherTarget getCheckedTarget() {
            for (LauncherTarget t : getItems()) {
                if (t.isCheck()) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Example: current alias ".IconDefault" with ".IconAlias3" checked takes the else branch,
     * making the button clickable and previewing the IconAlias3 icon; checking ".IconDefault"
     * again restores the non-clickable state.
     */
    public final void refreshPreview(LauncherTarget currentTarget, LauncherTarget checkedTarget) {
        if (currentTarget.getAlias().equals(checkedTarget.getAlias())) {
            actionButton.setText(AppUtils2.getString(2131689938));
            actionButton.setBackgroundResource(2131165629);
            actionButton.setClickable(false);
            previewIcon.setImageResource(currentTarget.getIcon());
        } else {
            actionButton.setText(AppUtils2.getString(2131689937));
            actionButton.setBackgroundResource(2131165610);
            actionButton.setClickable(true);
            previewIcon.setImageResource(checkedTarget.getIcon());
        }
    }

    public final void registerLauncher() {
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onIconResult(result);
                });
    }

    private void onIconResult(ActivityResult result) {
        // A cancelled reward and an OK result that carries no Intent both end in the failure
        // dialog.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            new AlertDialogBuilder(context).build()
                    .setTitle(AppUtils2.getString(2131689945))
                    .setMessage(AppUtils2.getString(2131689943))
                    .setNegativeButton(AppUtils2.getString(2131689944), null)
                    .show();
        } else {
            showToast(AppUtils2.getString(2131689946));
            // The no-argument Handler posts to the calling thread's looper, which here is the main
            // thread delivering the activity result.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The checked target is read when the delay ends, so a tap made during those
                    // three seconds changes which alias is applied.
                    LauncherTarget checkedTarget = adapter.getCheckedTarget();
                    LauncherIconUtils.switchLauncherIcon(getAttachedActivity(), checkedTarget.getAlias());
                    // The process ends right after the switch, so nothing after this line runs.
                    AppUtils.killApp();
                }
            }, 3000L);
        }
    }
}
