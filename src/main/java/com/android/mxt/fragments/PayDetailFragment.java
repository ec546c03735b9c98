/*
 * Shows membership details taken from LicenseChecker's license. With a non-empty order id,
 * initData2 shows the paid layout and requests the details from the server; onRequestSuccess then
 * fills the fields. When the activation state is not -1, it starts a one-second CountDownTimer
 * that rewrites the activation-expiry field through formatDuration. Without an order id, it shows
 * the unpaid layout with the plan, the expiry, a native ad and an upgrade button. Screenshots are
 * blocked with FLAG_SECURE in onPause and allowed again in onResume.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.net.api.VipDetailRequest;
import app.net.api.VipDetailResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.LicenseChecker;
import app.util.ScreenUtils;
import app.util.ShareUtils;
import ads.AdConfig;
import app.device.OaidUtils;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.ad.AdvertFlow;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.VipDetail;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.dot.LicenseData;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.InfoView;
import com.android.mxt.R;

import java.util.HashMap;
import java.util.Locale;

public class PayDetailFragment extends TransitionFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String argument1;
    public String argument2;

    public InfoView orderIdView;
    public InfoView createTimeView;
    public InfoView planView;
    public InfoView expireView;
    public InfoView expireTimeView;
    public InfoView payTypeView;
    public InfoView vipTitleView;
    public InfoView payMoneyView;
    public InfoView payStateView;
    /**
     * Its content is read back after setContent to build the share text, so the code must be set
     * before the share text is built.
     */
    public InfoView activationCodeView;
    public InfoView activationExpireView;

    public View paidLayout;
    public View unpaidLayout;

    /**
     * Absolute expiry time in epoch milliseconds. startCountdown reads it, and onTick recomputes
     * it on every tick.
     */
    public long activationExpireMillis;
    /**
     * Kept so onDestroy can cancel it. Otherwise ticks would keep writing to views after the
     * fragment is destroyed.
     */
    public CountDownTimer countDownTimer;

    public PayDetailFragment() {
        // Required empty public constructor
    }

    public static PayDetailFragment newInstance(String param1, String param2) {
        PayDetailFragment fragment = new PayDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_pay_detail;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(AppUtils2.getString(R.string.view_vip_info));
        paidLayout = findView(R.id.paid_layout);
        unpaidLayout = findView(R.id.unpaid_layout);

        orderIdView = (InfoView) findView(R.id.info_order_id);
        // The order id row shows a copy icon. onRequestSuccess attaches the click that copies the
        // id.
        orderIdView.setRightViewState(true);
        orderIdView.setRightViewImage(R.mipmap.ic_copy);
        createTimeView = (InfoView) findView(R.id.info_create_time);
        planView = (InfoView) findView(R.id.info_plan);
        expireView = (InfoView) findView(R.id.info_expire);
        expireTimeView = (InfoView) findView(R.id.info_expire_time);
        payTypeView = (InfoView) findView(R.id.info_pay_type);
        vipTitleView = (InfoView) findView(R.id.info_vip_title);
        payMoneyView = (InfoView) findView(R.id.info_pay_money);
        payStateView = (InfoView) findView(R.id.info_pay_state);
        activationCodeView = (InfoView) findView(R.id.info_activation_code);
        activationExpireView = (InfoView) findView(R.id.info_activation_expire);

        View createArticleButton = findView(R.id.button_create_activation_code);
        createArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button opens the intent that IntentUtils.createIntent builds from these
                    // resource strings plus the app label. If building or starting it throws, a
                    // compatibility toast is shown instead.
                    Intent intent = IntentUtils.createIntent(AppUtils2.getString(R.string.epos_call_number),
                            AppUtils2.getString(R.string.tip_create_code_subject) + AppUtils.getAppLabel(context), AppUtils2.getString(R.string.tip_create_code_text));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(AppUtils2.getString(R.string.tip_phone_compatibility));
                }

            }
        });

    }

    @Override
    public void initData2() {
        LicenseData license = LicenseChecker.getLicense();
        View upgradeButton = findView(R.id.button_upgrade);
        // A null license changes no visibility, so both layouts stay as the XML declares them.
        if (license != null) {
            String orderId = license.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                paidLayout.setVisibility(View.VISIBLE);
                unpaidLayout.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);

                String expiredTime = license.getExpireTime();
                // An empty expiry string hides the row instead of showing blank content.
                if (TextUtils.isEmpty(expiredTime)) {
                    expireTimeView.setVisibility(View.GONE);
                } else {
                    expireTimeView.setContent(expiredTime);
                    expireTimeView.setVisibility(View.VISIBLE);
                }
                // The request carries the OAID hash from OaidUtils and the order id. The response
                // comes back through onRequestSuccess.
                HashMap<String, Object> map = new HashMap<>();
                String oaidHash = OaidUtils.getOaidHash(context);
                map.put("oaidHash", oaidHash);
                map.put("orderId", orderId);
                VipDetailRequest request = new VipDetailRequest(map);
                sendRequest(request, VipDetailResponse.class);
            } else {
                paidLayout.setVisibility(View.GONE);
                unpaidLayout.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.VISIBLE);
                // The plan and expiry come straight from the local license here; no request is
                // sent.
                planView.setContent(license.getPlanTitle());
                expireView.setContent(license.getExpireTime());

                AdvertFlow nativeAdvertFlow = (AdvertFlow) findView(R.id.layout_native_advert);
                // The ad is loaded at the screen's short side in pixels.
                int nativeWidth = ScreenUtils.getScreenShortSide() - ScreenUtils.dpToPx(0.0F);
                nativeAdvertFlow.loadNativeAd(nativeWidth, AdConfig.getInstance().getNativeAdId());

                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ToolsActivity.class);
                        intent.putExtra("OPEN_TYPE", ToolsEnum.PAY.getType());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // FLAG_SECURE is set whenever the fragment pauses, so the window stays secure while the
        // fragment is not in the foreground.
        blockScreenshot();// 禁止截屏
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears FLAG_SECURE each time the fragment resumes.
        allowScreenshot();// 允许屏幕截屏
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {
        // Responses of any other type are ignored. getData is used without a null check.
        if (result instanceof VipDetailResponse) {
            VipDetail detail = ((VipDetailResponse) result).getData();

            orderIdView.setContent(detail.getOrderId());
            createTimeView.setContent(detail.getCreateTime());
            payTypeView.setContent(detail.getPayType());
            vipTitleView.setContent(detail.getVipTitle());
            payMoneyView.setContent(detail.getPayMoney());
            payStateView.setContent(detail.getPayState());

            activationCodeView.setContent(detail.getActivationCode());
            orderIdView.setTag(detail.getOrderId());
            orderIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String clipboard = (String) view.getTag();
                    ClipboardUtils.copyText(clipboard);
                    showToast(AppUtils2.getString(R.string.tip_order_id_toast));
                }
            });

            int state = detail.getActivationState();
            // A state of -1 hides the expiry row and the share affordance. Any other value starts
            // the countdown and makes the code shareable.
            if (state == -1) {
                activationExpireView.setVisibility(View.GONE);
                activationCodeView.setRightViewState(false);
            } else {
                activationExpireView.setVisibility(View.VISIBLE);
                activationExpireView.setContentColor(R.color.colorCountdown);
                String activationExpire = detail.getActivationExpire();
                // DateUtils.parseDateTime turns the expiry string into the millisecond value that
                // startCountdown subtracts from the current time.
                activationExpireMillis = DateUtils.parseDateTime(activationExpire);
                startCountdown();// 启动倒计时
                activationCodeView.setRightViewState(true);
                String activationCode = activationCodeView.getContent();
                String arg1 = AppUtils2.getString(R.string.mark_activation_code);
                String arg2 = AppUtils2.getString(R.string.tip_activation_expired);
                // Built once here: app label, activation-code marker, newline, code, newline,
                // expiry tip, raw expiry string. The text is stored on the view's tag for the
                // click.
                String shareText = AppUtils.getAppLabel(context) + arg1 + "\n" + activationCode + "\n" + arg2 + detail.getActivationExpire();
                activationCodeView.setTag(shareText);

                activationCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String shareText = (String) view.getTag();
                        ShareUtils.shareText(context, shareText);
                    }
                });
            }
        }
    }

    /**
     * 允许屏幕截屏
     */
    public final void allowScreenshot() {
        // The activity and window are null-checked because lifecycle callbacks can run while the
        // fragment has no host.
        if (getHostActivity() != null && getHostActivity().getWindow() != null) {
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 禁止屏幕截屏
     */
    public final void blockScreenshot() {
        if (getHostActivity() != null && getHostActivity().getWindow() != null) {
            getHostActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 格式化时间差
     *
     * @param date 时间
     * @return 格式后的时间
     */
    public final String formatDuration(long date) {
        // A positive diff counts down to the target; example: 90061000 ms gives 1 day, 1 hour, 1
        // minute, 1 second, which uses format8. A zero or negative diff is treated as elapsed
        // time; example: -125000 ms gives 0 hours, 2 minutes, 5 seconds, which uses format6.
        long diff = date - System.currentTimeMillis();
        if (diff > 0) {
            long day = diff / (24 * 60 * 60 * 1000);
            // Hours are taken modulo one day, so they stay 0 to 23 when days are shown.
            long hour = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long minute = diff % (60 * 60 * 1000) / (60 * 1000);
            long second = diff % (60 * 1000) / 1000;
            if (day > 0) {
                return String.format(Locale.CHINA, AppUtils2.getString(R.string.activation_expired_format8), day, hour, minute, second);
            } else {
                return String.format(Locale.CHINA, AppUtils2.getString(R.string.activation_expired_format9), hour, minute, second);
            }
        } else {
            diff = -diff;
            // In the elapsed branch there is no day unit, so hours are total hours and can exceed
            // 23.
            long hour = diff / (60 * 60 * 1000);
            long minute = diff % (60 * 60 * 1000) / (60 * 1000);
            long second = diff % (60 * 1000) / 1000;
            if (hour > 0) {
                return String.format(Locale.CHINA, AppUtils2.getString(R.string.activation_expired_format5), hour, minute, second);
            } else if (minute > 0) {
                return String.format(Locale.CHINA, AppUtils2.getString(R.string.activation_expired_format6), minute, second);
            } else {
                return String.format(Locale.CHINA, AppUtils2.getString(R.string.activation_expired_format7), second);
            }
        }
    }

    // 启动倒计时
    public final void startCountdown() {
        // The duration is the time left until activationExpireMillis. A zero or negative duration
        // makes CountDownTimer call onFinish at start, so the timeout text shows at once.
        countDownTimer = new CountDownTimer(activationExpireMillis - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Re-anchors the absolute expiry from the timer's remaining time, so
                // formatDuration measures against the timer's own remaining time.
                activationExpireMillis = millisUntilFinished + System.currentTimeMillis();
                activationExpireView.setContent(formatDuration(activationExpireMillis));
            }

            @Override
            public void onFinish() {
                // After the last tick, the field switches from the countdown to the fixed timeout
                // string.
                activationExpireView.setContent(AppUtils2.getString(R.string.shortTimeOut));
            }
        };
        countDownTimer.start();// 开始计时
    }
}
