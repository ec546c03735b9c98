/*
 * Builds the account screen, which shows the VIP status, a grid of tool shortcuts and buttons that
 * either open ToolsActivity with an OPEN_TYPE extra or send network requests. Requests go out
 * through sendRequest or sendRequestWithProgress, and the replies come back through
 * onRequestSuccess or onNonSuccessResponse, where the response class picks the branch. An
 * activation reply stores the license, the silent version check updates button texts, and the
 * manual update check may open a VersionDialog. refreshVipState redraws the VIP state on start,
 * after activation and whenever a PAY_SUCCESS message arrives on the event bus. The bus is live
 * only between registration in onCreate and unregistration in onDestroy.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model.message.PayMessage;
import app.net.api.ActivateRequest;
import app.net.api.ActivateResponse;
import app.net.api.UpdateCheckResponse;
import app.net.api.VersionRequest;
import app.net.api.VersionResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DateUtils;
import app.util.LicenseChecker;
import app.util.LauncherIconUtils;
import app.util.StorageHelper;
import app.util.ViewTextUtils;
import app.util.FileUtils;
import app.device.OaidUtils;
import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.FeedbackActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.LauncherTarget;
import com.android.mxt.beans.SysVersion;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.beans.Tools;
import com.android.mxt.config.BrowserEngineType;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.dialog.ActivateCodeDialog;
import com.android.mxt.dialog.ActivationCodeDialog;
import com.android.mxt.dialog.VersionDialog;
import com.android.mxt.dot.LicenseData;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoPayEnum;
import com.android.mxt.so.SystemNative;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.FunctionButton;
import com.android.mxt.views.RcvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views that methods outside initViews touch are kept as fields; revokeButton and feedbackButton
 * are null-checked at those later uses.
 */
public class MeFragment extends TransitionFragment {
    /**
     * Shown only when the user has no VIP, hidden otherwise by refreshVipState.
     */
    public View vipBanner;
    public ToolsAdapter2 toolsAdapter;
    public FunctionButton activateButton;
    public FunctionButton forgetVipButton;
    public FunctionButton revokeButton;
    public FunctionButton feedbackButton;
    public FunctionButton versionButton;

    /**
     * Filled from the fragment arguments in onCreate; nothing else in this class reads them.
     */
    public String param1;
    public String param2;

    /**
     * Both strings go into an arguments Bundle under "param1" and "param2", the same keys onCreate
     * reads back, so they survive the platform recreating the fragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_me;
    }

    @Override
    public void initViews() {
        vipBanner = findView(R.id.vip_banner);
        RcvRecyclerView recyclerView = (RcvRecyclerView) findView(R.id.me_tool_recyclerview);
        // Lays the tool shortcuts out in four columns; the items themselves are supplied later by
        // initData2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        toolsAdapter = new ToolsAdapter2(context, R.layout.me_tool_item);
        recyclerView.setAdapter(toolsAdapter);

        activateButton = (FunctionButton) findView(R.id.activate_button);
        activateButton.setOnClickListener(new View.OnClickListener() {
            // Sends the device fingerprint, the OAID hash and the entered code; the
            // ActivateResponse branch of onRequestSuccess stores the returned license and redraws
            // the VIP state.
            private void activate(String code) {
                ToastUtils.INSTANCE.show(code);
                HashMap<String, Object> params = new HashMap<>();
                params.put("fingerprint", AppUtils.getDeviceInfo());
                params.put("oaidHash", OaidUtils.getOaidHash(context));
                params.put("activateCode", code);
                sendRequest(new ActivateRequest(params), ActivateResponse.class);
            }

            @Override
            public void onClick(View v) {
                // The dialog hands the code typed by the user to activate through its confirm
                // listener.
                ActivateCodeDialog dialog = new ActivateCodeDialog(getHostActivity());
                dialog.setOnConfirmListener(code -> activate(code));
            }
        });

        forgetVipButton = (FunctionButton) findView(R.id.forget_vip_button);
        forgetVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                // The OPEN_TYPE extra carries the type of a ToolsEnum entry, and the same pattern
                // is repeated by the share, FAQ, about, reset and buy buttons.
                intent.putExtra("OPEN_TYPE", ToolsEnum.PAY_FORGET_VIP.getType());
                startActivity(intent);
            }
        });

        FunctionButton shareButton = (FunctionButton) findView(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.SHARE_APP.getType());
                startActivity(intent);
                // The click is tracked after the activity is started, using the detail text of the
                // same enum entry.
                AppUtils2.trackClick(ToolsEnum.SHARE_APP.getDetail());
            }
        });

        FunctionButton faqButton = (FunctionButton) findView(R.id.faq_button);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.FAQ.getType());
                startActivity(intent);
                AppUtils2.trackClick(ToolsEnum.FAQ.getDetail());
            }
        });

        feedbackButton = (FunctionButton) findView(R.id.feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FeedbackActivity.class);
            }
        });
        FunctionButton aboutButton = (FunctionButton) findView(R.id.about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.ABOUT_US.getType());
                startActivity(intent);
                AppUtils2.trackClick(ToolsEnum.ABOUT_US.getDetail());
            }
        });

        versionButton = (FunctionButton) findView(R.id.version_name_button);
        // Starts with the installed version; both branches of the VersionResponse handling later
        // replace it with the server's version name.
        versionButton.setDesc("version: " + AppUtils.getAppVersion());
        versionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual update check; orderId is added only for a VIP user. Asking for
                // UpdateCheckResponse routes the reply to the branch that can open VersionDialog,
                // not to the silent branch used by onUserVisible.
                HashMap<String, Object> params = new HashMap<>();
                params.put("oaidHash", OaidUtils.getOaidHash(AppUtils2.getContext()));
                Pair result = LicenseChecker.checkVipStatus();
                if ((Boolean) result.first) {
                    params.put("orderId", LicenseChecker.getLicense().getOrderId());
                }
                sendRequest(new VersionRequest(params), UpdateCheckResponse.class);
            }
        });

        FunctionButton resetButton = (FunctionButton) findView(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.RESET.getType());
                startActivity(intent);
            }
        });
        revokeButton = (FunctionButton) findView(R.id.revoke_button);
        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this dialog the negative button performs the revoke and the positive button
                // only closes, because its listener is null.
                new AlertDialogBuilder(context)
                        .build()
                        .setTitle(AppUtils2.getString(R.string.revoke_vip_title))
                        .setMessage(AppUtils2.getString(R.string.revoke_vip_tips))
                        .setNegativeButton(AppUtils2.getString(R.string.confirm_revoke), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the stored license and sets the browser engine back to
                                // MENU_100. The PAY_SUCCESS post makes showOttoBus call
                                // refreshVipState, so the screen falls back to its non-VIP look.
                                StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), null);
                                StorageHelper.put(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_100.getType());
                                App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_SUCCESS, ""));
                            }
                        })
                        .setPositiveButton(AppUtils2.getString(R.string.cancel_revoke), null)
                        .show();

            }
        });

        findView(R.id.buy_network_proxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIP user is sent to the PAY_DETAIL page and anyone else to the PAY purchase
                // page.
                Pair result = LicenseChecker.checkVipStatus();
                Intent intent = new Intent(context, ToolsActivity.class);
                if ((Boolean) result.first) {
                    intent.putExtra("OPEN_TYPE", ToolsEnum.PAY_DETAIL.getType());
                } else {
                    intent.putExtra("OPEN_TYPE", ToolsEnum.PAY.getType());
                }
                startActivity(intent);
            }
        });

        // Runs after revokeButton is assigned, so the first draw also sets that button's
        // visibility.
        refreshVipState();
    }

    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest request, T response) {
        super.onNonSuccessResponse(request, response);
        // A version check answered without success skips onRequestSuccess, so the
        // activation-code check runs here too.
        if (response instanceof VersionResponse) {
            showActivationCodeIfNeeded();
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        // Each reply type is matched by its runtime class; a response of any other type is
        // ignored.
        if (response instanceof ActivateResponse) {
            ActivateResponse activateResponse = (ActivateResponse) response;
            // Saves the license returned by the server under the VIP_LICENSE key before redrawing,
            // so refreshVipState sees the new state.
            StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), activateResponse.getData());
            refreshVipState();
        } else if (response instanceof VersionResponse) {
            VersionResponse versionResponse = (VersionResponse) response;
            SysVersion sysVersion = versionResponse.data;
            // With no data, nothing is updated and the activation-code check is skipped for this
            // reply.
            if (sysVersion == null) {
                return;
            }
            // Keeps the splash URL from every successful check so that it is stored for later use.
            StorageHelper.put("SPLASH_URL", sysVersion.getSplash());
            String verCodeName = sysVersion.getVerCodeName();
            String currentVer = AppUtils.getAppVersion();
            // The version strings are compared as parsed codes. A newer server version turns the
            // text red; otherwise it gets the normal grey. In both cases the text shows the
            // server's version name.
            if (FileUtils.parseVersionCode(verCodeName) > FileUtils.parseVersionCode(currentVer)) {
                versionButton.setDescColor(Color.RED);
                versionButton.setDesc("version: " + verCodeName);

                // The extra toast appears only when SystemNative reports an old user; new users
                // see only the red version text.
                if (SystemNative.isOldUser(context)) {
                    showMessage(AppUtils2.getString(R.string.newer_version_available));
                }
            } else {
                versionButton.setDescColor(context.getColor(R.color.color_4A4A4A));
                versionButton.setDesc("version: " + verCodeName);
            }
            // A null or zero count clears the text. A count of 3, for example, shows "有 3 条消息" in
            // the highlight color.
            Integer msgCount = sysVersion.getMsgCount();
            if (msgCount != null && msgCount > 0) {
                feedbackButton.setDesc("有 " + msgCount + " 条消息");
                feedbackButton.setDescColor(context.getColor(R.color.colorF806FF));
            } else {
                feedbackButton.setDesc(null);
            }
            // Runs last, after the version and message texts are updated.
            showActivationCodeIfNeeded();
        } else if (response instanceof UpdateCheckResponse) {
            UpdateCheckResponse updateCheckResponse = (UpdateCheckResponse) response;
            SysVersion sysVersion = updateCheckResponse.data;
            // A reply with no data is treated as the app already being on the newest version.
            if (sysVersion == null) {
                showMessage(AppUtils2.getString(R.string.newest_version));
                return;
            }
            // Saves the share URL that comes with the update reply.
            StorageHelper.put("R_DESC_URL", sysVersion.getShareUrl());
            String verCodeName = sysVersion.getVerCodeName();
            String currentVer = AppUtils.getAppVersion();
            if (FileUtils.parseVersionCode(verCodeName) > FileUtils.parseVersionCode(currentVer)) {
                // Only a strictly newer version opens the dialog, and it is shown under the
                // "VersionDialog" tag in the child fragment manager.
                VersionDialog dialog = VersionDialog.newInstance(sysVersion);
                if (dialog.isAdded()) {
                    getChildFragmentManager().beginTransaction().remove(dialog).commitNow();
                }
                dialog.show(getChildFragmentManager(), "VersionDialog");
            } else {
                showMessage(AppUtils2.getString(R.string.newest_version));
            }
        }
    }

    /**
     * Reads VIP status from the Boolean in Pair.first. A VIP user sees the plan title followed by
     * the VIP suffix and a check_vip label; the banner is hidden and the revoke button shown. A
     * non-VIP user sees the opposite.
     */
    public final void refreshVipState() {
        TextView licenseText = (TextView) findView(R.id.tv_license_text);
        TextView buyLicenseText = (TextView) findView(R.id.buy_network_proxy);
        Pair result = LicenseChecker.checkVipStatus();
        if ((Boolean) result.first) {
            licenseText.setText(LicenseChecker.getLicense().getPlanTitle() + AppUtils2.getString(R.string.vip_title));
            buyLicenseText.setText(AppUtils2.getString(R.string.check_vip));
            vipBanner.setVisibility(View.GONE);
            if (revokeButton != null) {
                revokeButton.setVisibility(View.VISIBLE);
            }
        } else {
            licenseText.setText(AppUtils2.getString(R.string.not_supported));
            buyLicenseText.setText(AppUtils2.getString(R.string.get_support));
            vipBanner.setVisibility(View.VISIBLE);
            if (revokeButton != null) {
                revokeButton.setVisibility(View.GONE);
            }
        }
    }

    // Shows the activation code dialog while the stored activation time still lies in the future
    public final void showActivationCodeIfNeeded() {
        // Each guard returns without any message. The dialog needs a license whose source is 1, a
        // non-empty stored code, a non-empty stored time and that time still ahead of now.
        LicenseData data = LicenseChecker.getLicense();
        if (data == null) {
            return;
        }
        if (data.getSource() != 1) {
            return;
        }
        String ac = (String) StorageHelper.get(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), null);
        if (TextUtils.isEmpty(ac)) {
            return;
        }
        String acTime = (String) StorageHelper.get(HawkEnum.VIP_AC_TIME.getDetail(), null);
        if (TextUtils.isEmpty(acTime)) {
            return;
        }
        // For example, if the parsed time is one hour ahead, the difference is 3,600,000 ms, which
        // is above zero, so the check continues. A time at or before now stops it here.
        long time = DateUtils.parseDateTime(acTime);
        if (time - System.currentTimeMillis() <= 0) {
            return;
        }

        // Final gate: even when all stored data qualifies, LicenseChecker decides whether the tip
        // is shown this time.
        if (LicenseChecker.shouldShowVipTip()) {
            ActivationCodeDialog dialog = new ActivationCodeDialog(context, DateUtils.parseDateTime(acTime));
            dialog.show();
            // Registering the dialog as a lifecycle observer lets it receive this fragment's
            // lifecycle events.
            getLifecycle().addObserver(dialog);
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Each time the page becomes visible it sends the same silent version request as the
        // version button, and the reply is handled in the VersionResponse branch.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oaidHash", OaidUtils.getOaidHash(this.context));
        Pair result = LicenseChecker.checkVipStatus();
        if ((Boolean) result.first) {
            params.put("orderId", LicenseChecker.getLicense().getOrderId());
        }
        sendRequestWithProgress(new VersionRequest(params), VersionResponse.class, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

        // Must pair with the unregister in onDestroy; between the two calls showOttoBus receives
        // PayMessage posts.
        App.getEventBus().register(this);
    }


    @Override
    public void initListeners() {
        // Pairs each view id with the text to put on it, and ViewTextUtils applies the whole list
        // in one call.
        List<TextViewBean> data = new ArrayList<>();
        data.add(new TextViewBean(R.id.launcher_name_text, AppUtils2.getString(R.string.launcher_name), ""));
        data.add(new TextViewBean(R.id.tv_launcher_title, AppUtils2.getString(R.string.launcher_title), ""));
        data.add(new TextViewBean(R.id.activate_button, AppUtils2.getString(R.string.activate), ""));
        data.add(new TextViewBean(R.id.share_button, AppUtils2.getString(R.string.share), ""));
        data.add(new TextViewBean(R.id.feedback_button, AppUtils2.getString(R.string.feedback), ""));
        data.add(new TextViewBean(R.id.about_button, AppUtils2.getString(R.string.about), ""));
        data.add(new TextViewBean(R.id.version_name_button, AppUtils2.getString(R.string.check_version), ""));
        data.add(new TextViewBean(R.id.reset_button, AppUtils2.getString(R.string.reset), ""));
        ViewTextUtils.setTexts(this, data);

        // Shows the name and icon of the launcher target that is currently in use.
        LauncherTarget target = LauncherIconUtils.getCurrentLauncherTarget(getAttachedActivity());
        ((TextView) findView(R.id.launcher_name_text)).setText(target.getName());
        ((ImageView) findView(R.id.launcher_icon)).setImageResource(target.getIcon());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().unregister(this);
    }

    @Subscribe
    public void showOttoBus(PayMessage message) {
        // A message with a null type is ignored. PAY_SUCCESS redraws the VIP state, and
        // PAY_HANDLER_MSG clears the unread-message text on the feedback button.
        OttoPayEnum ottoEnum = message.getType();
        if (ottoEnum != null) {
            if (ottoEnum == OttoPayEnum.PAY_SUCCESS) {
                refreshVipState();
            } else if (ottoEnum == OttoPayEnum.PAY_HANDLER_MSG) {
                if (feedbackButton != null) {
                    feedbackButton.setDesc(null);
                }
            }
        }
    }

    @Override
    public void initData2() {
        // Eight tool entries in a fixed order, each with a label string and a mipmap icon; the
        // adapter binds them into the four-column grid.
        List<Tools.ItemBean> items = new ArrayList<>();
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.history), R.mipmap.history));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.x5_tbs), R.mipmap.x5));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.ua), R.mipmap.ua));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.adb), R.mipmap.adb));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.enhance_power), R.mipmap.battery));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.split_screen), R.mipmap.split));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.eye_mode), R.mipmap.eye));
        items.add(new Tools.ItemBean(AppUtils2.getString(R.string.ext), R.mipmap.ext));
        toolsAdapter.setItems(items);
    }

    /**
     * Binds each tool entry by setting its label and loading its icon resource through Glide,
     * using the fragment's context.
     */
    public class ToolsAdapter2 extends BaseRecyclerViewAdapter<Tools.ItemBean> {

        public ToolsAdapter2(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            Tools.ItemBean item = getItems().get(position);
            ImageView icon = (ImageView) holder.getView(R.id.tool_item_icon);
            TextView name = (TextView) holder.getView(R.id.tool_item_nick);
            name.setText(item.getName());

            Glide.with(MeFragment.this.context).load(item.getIcon()).into(icon);
        }
    }

}
