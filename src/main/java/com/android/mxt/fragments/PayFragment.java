/*
 * Shows a grid of plans loaded from the server, lets the user pick one plan and a payment channel,
 * and carries the order through to a stored license. A plan request fills PlanAdapter. The pay
 * button needs the policy checkbox ticked, or a confirm in AskDialog, before PayDialog passes the
 * chosen channel to submitOrder. onRequestSuccess dispatches on the response type: a WX order is
 * signed with buildSign and sent through the WeChat OpenSDK, whose outcome comes back on the event
 * bus to showOttoBus, while an Ali order string goes to OrderHelper, whose success triggers a
 * server check. Either check returns a License that is persisted and announced with PAY_SUCCESS,
 * and orderParams or wxParams are kept so a failed check can be retried from a dialog.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.HashUtils;
import app.core.main.util.OrderHelper;
import app.util.StorageHelper;
import app.util.ViewTextUtils;
import app.net.api.AliOrderResponse;
import app.net.api.AliPayCheckRequest;
import app.net.api.CreateAliOrderRequest;
import app.net.api.CreateWxOrderRequest;
import app.net.api.LicenseResponse;
import app.net.api.WxOrderResponse;
import app.net.api.VipLicenseResponse;
import app.net.api.VipPlanRequest;
import app.net.api.VipPlanResponse;
import app.net.api.WxPayCheckRequest;
import app.model.message.PayMessage;
import adapter.TextWheelAdapter;
import app.device.OaidUtils;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.License;
import com.android.mxt.beans.PayItemBean;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.dialog.AskDialog;
import com.android.mxt.dialog.PayDialog;
import com.android.mxt.dot.UnifiedOrderResponse;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoPayEnum;
import com.android.mxt.so.SystemNative;
import com.android.mxt.views.RcvRecyclerView;
import com.tag.cloud.TagCloudView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import me.grantland.widget.AutofitTextView;

public class PayFragment extends TransitionFragment {
    /**
     * Copied from the "param1" and "param2" arguments in onCreate; both stay null when the
     * fragment was created without an arguments bundle.
     */
    public String firstParam;
    public String secondParam;

    public NestedScrollView scrollView;
    public CheckBox policyCheckBox;
    public TextView planTipView;
    public PlanAdapter planAdapter;
    /**
     * Body of the last Ali payment check, built in OrderHelper's onSuccess and resent by the retry
     * button after a failed LicenseResponse; while it is still null, that retry button sends
     * nothing.
     */
    public HashMap<String, Object> orderParams;
    /**
     * Body of the last WX payment check, built when PAY_WX_SUCCESS arrives on the bus and resent
     * by the retry button after a failed VipLicenseResponse.
     */
    public HashMap<String, Object> wxParams;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provideParameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PayFragment.
     */
    public static PayFragment newInstance(String param1, String param2) {
        // Values travel in the arguments Bundle, which survives fragment recreation; onCreate
        // reads them back under the same "param1" and "param2" keys.
        PayFragment fragment = new PayFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();

        scrollView = findView(R.id.sc_view);

        TagCloudView tagCloudView = findView(R.id.tag_cloud_view);

        // Fifteen feature strings, in resource order, feed the tag cloud through TextWheelAdapter.
        List<String> fList = new ArrayList<>();
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_1));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_2));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_3));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_4));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_5));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_6));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_7));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_8));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_9));

        fList.add(AppUtils2.getString(R.string.pay_plan_feature_10));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_11));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_12));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_13));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_14));
        fList.add(AppUtils2.getString(R.string.pay_plan_feature_15));

        TextWheelAdapter adapter2 = new TextWheelAdapter(fList);
        tagCloudView.setAdapter(adapter2);

        policyCheckBox = findView(R.id.cb_read_policy);
        // The checkbox starts from the stored consent flag and defaults to unchecked; startPayment
        // stores true once the user picks a payment channel.
        Boolean state = (Boolean) StorageHelper.get(HawkEnum.POLICY_STATE.getDetail(), false);
        policyCheckBox.setChecked(state);

        RcvRecyclerView recyclerView = findView(R.id.rcv_recycler);
        // Three plans per row. Item animations are off because a selection change notifies every
        // row, so the rows redraw in place instead of animating.
        GridLayoutManager layoutManager3 = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager3);
        recyclerView.setItemAnimator(null);
        planAdapter = new PlanAdapter(context, R.layout.vip_plan_item2);
        recyclerView.setAdapter(planAdapter);

        planTipView = findView(R.id.tv_tips);

        findView(R.id.tv_pay_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.launch(context, AppUtils2.getString(R.string.term_vip_plan_pay));
            }
        });

        findView(R.id.btn_plan_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment starts only with consent. An unchecked box opens AskDialog: confirm
                // ticks the box and proceeds, cancel leaves it unticked and nothing is sent.
                if (policyCheckBox.isChecked()) {
                    startPayment();
                } else {
                    AskDialog askDialog = AskDialog.create(context);
                    askDialog.setupLinks();
                    askDialog.setListener(new AskDialog.AskCallback() {
                        @Override
                        public void onConfirm() {
                            policyCheckBox.setChecked(true);
                            startPayment();
                        }

                        @Override
                        public void onCancel() {
                            policyCheckBox.setChecked(false);
                        }
                    });
                    askDialog.show();
                }
            }
        });
    }

    @Override
    public void initData2() {
        // Plans come from the server; the VipPlanResponse is handled in onRequestSuccess, which
        // fills planAdapter.
        sendRequest(new VipPlanRequest(), VipPlanResponse.class);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

        // Paired with the unregister in onDestroy; while registered, PayMessage posts reach
        // showOttoBus, which is how the WX payment outcome gets back into this fragment.
        App.getEventBus().register(this);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fr_opt_pay;
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {

        if (result instanceof VipPlanResponse) {

            List<PayItemBean> data = ((VipPlanResponse) result).getData();
            // The server marks the preselected plan through each bean's isSelect flag, and that
            // plan's tip is shown in planTipView.
            planAdapter.setItems(data);

            PayItemBean selectedItem = planAdapter.findSelectedItem();
            planTipView.setText(selectedItem.getPlanTip());

            // Posting defers the scroll until the grid has laid out its new items, so fullScroll
            // reaches the new bottom of the content.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

        } else if (result instanceof WxOrderResponse) {

            UnifiedOrderResponse unifiedOrderResponse = ((WxOrderResponse) result).getData();

            // The API object is created and registered with the app id from SystemNative before
            // sending, while the PayReq itself carries the app id returned by the server.
            IWXAPI api = WXAPIFactory.createWXAPI(context, SystemNative.getWxAppId(context), true);
            api.registerApp(SystemNative.getWxAppId(context));
            PayReq req = new PayReq();

            req.appId = unifiedOrderResponse.getAppid();
            req.partnerId = unifiedOrderResponse.getMch_id();
            req.prepayId = unifiedOrderResponse.getPrepay_id();
            // A fixed package value, which is also one of the signed fields below.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = unifiedOrderResponse.getNonce_str();
            // The timestamp is in whole seconds. For example, 1700000000123 ms becomes
            // "1700000000".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

            // extData carries the out-trade number through the SDK round trip and comes back in
            // its pay response.
            req.extData = unifiedOrderResponse.getOutTradeNo();

            // A TreeMap keeps its keys in ascending order, so buildSign joins the fields as appid,
            // noncestr, package, partnerid, prepayid, timestamp.
            SortedMap<String, String> params = new TreeMap<>();
            params.put("appid", req.appId);
            params.put("partnerid", req.partnerId);
            params.put("prepayid", req.prepayId);
            params.put("package", req.packageValue);
            params.put("noncestr", req.nonceStr);
            params.put("timestamp", req.timeStamp);

            String sign = buildSign(params);

            // The sign is added only after hashing; buildSign skips any "sign" key anyway.
            params.put("sign", sign);
            req.sign = sign;

            api.sendReq(req);

        } else if (result instanceof AliOrderResponse) {

            String orderData = ((AliOrderResponse) result).getData();

            // An empty order string leaves nothing to pay, so only a toast is shown and no payment
            // starts.
            if (!TextUtils.isEmpty(orderData)) {

                // OrderHelper runs the payment on the host activity, and its start and onComplete
                // callbacks bracket the run with the loading indicator.
                OrderHelper.getInstance().request(getHostActivity(), orderData, new OrderHelper.OrderCallback() {
                    @Override
                    public void start() {
                        showLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String outTradeNo, String orderId, String orderString) {
                        // Kept in the field rather than a local so the retry button in
                        // onNonSuccessResponse can resend the same check.
                        orderParams = new HashMap<>();
                        orderParams.put("orderId", orderId);
                        orderParams.put("outTradeNo", outTradeNo);
                        orderParams.put("fingerprint", AppUtils.getDeviceInfo());

                        // Server-side confirmation of the Ali payment; the LicenseResponse branch
                        // below handles the reply.
                        sendRequest(new AliPayCheckRequest(orderParams), LicenseResponse.class);
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        new AlertDialogBuilder(context)
                                .build()
                                .setTitle(AppUtils2.getString(R.string.payment_failed))
                                .setMessage(errorInfo)
                                .setNegativeButton(AppUtils2.getString(R.string.i_konw), null)
                                .show();
                    }
                });
            } else {
                showToast(AppUtils2.getString(R.string.order_info_not_null));
            }

        } else if (result instanceof LicenseResponse) {
            // Ali path: the check confirmed the payment, so the license, activation code and
            // activation time are stored, PAY_SUCCESS is broadcast, and closing the dialog
            // finishes the host activity.
            License licenseBean = ((LicenseResponse) result).getData();
            StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), licenseBean.getLicense());
            StorageHelper.put(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), licenseBean.getActivationCode());
            StorageHelper.put(HawkEnum.VIP_AC_TIME.getDetail(), licenseBean.getAcTime());

            // This fragment also receives this post, but showOttoBus acts only on the three WX
            // types, so it ignores it.
            App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_SUCCESS, ""));

            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils2.getString(R.string.payment_succeeded))
                    .setMessage(AppUtils2.getString(R.string.wx_success))
                    .setNegativeButton(AppUtils2.getString(R.string.complete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHostActivity().finish();
                        }
                    })
                    .show();

        } else if (result instanceof VipLicenseResponse) {
            // WX path: handled exactly like LicenseResponse, reached from the WxPayCheckRequest
            // that showOttoBus sends.
            License licenseBean = ((VipLicenseResponse) result).getData();
            StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), licenseBean.getLicense());
            StorageHelper.put(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), licenseBean.getActivationCode());
            StorageHelper.put(HawkEnum.VIP_AC_TIME.getDetail(), licenseBean.getAcTime());

            App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_SUCCESS, ""));

            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils2.getString(R.string.payment_succeeded))
                    .setMessage(AppUtils2.getString(R.string.wx_success))
                    .setNegativeButton(AppUtils2.getString(R.string.complete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHostActivity().finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest request, T baseResponse) {
        super.onNonSuccessResponse(request, baseResponse);
        // Generic server-error text, appended to the payment-status prompt in both dialogs below.
        String msg2 = AppUtils2.getString(R.string.server_error);

        // Only the two payment checks get a retry dialog, and its button resends the stored
        // parameters; other failed responses get only the base-class handling.
        if (baseResponse instanceof LicenseResponse) {
            new AlertDialogBuilder(context).build()
                    .setTitle(AppUtils2.getString(R.string.warm_prompt))
                    .setMessage(AppUtils2.getString(R.string.pay_status_err2) + msg2)
                    .setNegativeButton(AppUtils2.getString(R.string.ali_pay_result), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (orderParams != null) {
                                sendRequest(new AliPayCheckRequest(orderParams), LicenseResponse.class);
                            }
                        }

                    })
                    .setPositiveButton(AppUtils2.getString(R.string.cancel), null).show();

        } else if (baseResponse instanceof VipLicenseResponse) {
            new AlertDialogBuilder(context).build()
                    .setTitle(AppUtils2.getString(R.string.warm_prompt))
                    .setMessage(AppUtils2.getString(R.string.pay_status_err3) + msg2)
                    .setNegativeButton(AppUtils2.getString(R.string.ali_pay_result), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (wxParams != null) {
                                sendRequest(new WxPayCheckRequest(wxParams), VipLicenseResponse.class);
                            }
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(R.string.cancel), null).show();
        }
    }

    /**
     * The channel code comes from PayDialog: 0 creates an Ali order, 1 a WX order, and any other
     * value sends nothing. Both requests carry the OAID, the plan id and the device fingerprint.
     */
    public final void submitOrder(int aliPay, PayItemBean item) {
        HashMap<String, Object> params = new HashMap<>();

        String oaid = OaidUtils.getOaid(context);
        params.put("oaidHash", oaid);
        params.put("vipPlanId", item.getId());
        params.put("fingerprint", AppUtils.getDeviceInfo());

        if (aliPay == 0) {
            //ali pay
            sendRequest(new CreateAliOrderRequest(params), AliOrderResponse.class);
        } else if (aliPay == 1) {
            //wx pay

            sendRequest(new CreateWxOrderRequest(params), WxOrderResponse.class);
        }
    }

    @Subscribe
    public void showOttoBus(PayMessage t) {
        OttoPayEnum type = t.getType();
        // Messages without a type are dropped, as are types other than the three WX outcomes
        // handled below.
        if (type == null) {
            return;
        }

        if (type == OttoPayEnum.PAY_WX_SUCCESS) {
            // The message text is the out-trade number, which is sent to the server under the key
            // orderId.
            String outTradeNo = t.getText();
            wxParams = new HashMap<>();
            wxParams.put("orderId", outTradeNo);
            wxParams.put("fingerprint", AppUtils.getDeviceInfo());

            sendRequest(new WxPayCheckRequest(wxParams), VipLicenseResponse.class);

        } else if (type == OttoPayEnum.PAY_WX_CANCEL) {
            showToast(AppUtils2.getString(R.string.app_wx_pay_cancel));
        } else if (type == OttoPayEnum.PAY_WX_FAIL) {
            showToast(AppUtils2.getString(R.string.app_wx_pay_fail));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus delivery to this destroyed fragment, and the stored check
        // parameters are cleared with it.
        App.getEventBus().unregister(this);
        if (orderParams != null) {
            orderParams.clear();
        }
        if (wxParams != null) {
            wxParams.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plans are reloaded on each resume, but only when isRequestDone reports true, so a resume
        // during a pending request does not send another.
        if (isRequestDone()) {
            sendRequest(new VipPlanRequest(), VipPlanResponse.class);
        }
    }

    public final void startPayment() {
        // With no selected plan, for example when the plan list is still empty, the plans are
        // requested again instead of opening the dialog.
        PayItemBean selectedItem = planAdapter.findSelectedItem();

        if (selectedItem != null) {
            PayDialog payDialog = PayDialog.create(context);
            payDialog.setListener(new PayDialog.PayListener() {
                @Override
                public void onPaySelected(int i, PayItemBean item) {
                    // Choosing a channel records consent, so the policy checkbox starts ticked the
                    // next time this screen opens.
                    StorageHelper.put(HawkEnum.POLICY_STATE.getDetail(), true);
                    submitOrder(i, item);
                }

                @Override
                public void onCancel() {

                }
            });
            payDialog.bindItem(selectedItem);
            payDialog.show();
        } else {
            sendRequest(new VipPlanRequest(), VipPlanResponse.class);
        }
    }

    /**
     * Grid adapter with single selection held in each bean's isSelect flag (1 selected, 0 not).
     * bindItem stamps each bean with its adapter position so a click can refresh the right rows.
     */
    public class PlanAdapter extends BaseRecyclerViewAdapter<PayItemBean> {

        public PlanAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, final int position) {
            // Bound holders are kept out of the recycle pool, so each row keeps the views it was
            // bound with.
            holder.setIsRecyclable(false);
            final PayItemBean item = getItems().get(position);
            // Stored on the bean so the click handler can call notifyItemChanged for it by
            // position.
            item.setPosition(position);

            TextView price_detail = holder.getView(R.id.tv_title);
            price_detail.setText(ViewTextUtils.toSpanned(item.getVipTitle()));

            TextView vip_time = holder.getView(R.id.tv_time);
            vip_time.setText(ViewTextUtils.toSpanned(item.getVipDesc()));

            AutofitTextView price = holder.getView(R.id.tv_price);
            price.setText(ViewTextUtils.toSpanned(item.getPriceDesc()));

            TextView t_hot_tip = holder.getView(R.id.tv_hot_tip);
            String hotTag = item.getHotTag();
            if (TextUtils.isEmpty(hotTag)) {
                // INVISIBLE rather than GONE keeps the tag's space in the layout when a plan has
                // no hot tag.
                t_hot_tip.setVisibility(View.INVISIBLE);
            } else {
                t_hot_tip.setVisibility(View.VISIBLE);
                t_hot_tip.setText(ViewTextUtils.toSpanned(hotTag));
            }

            TextView t_hot_tip2 = holder.getView(R.id.t_noted);

            int isForever = item.getIsForever();
            // The note is shown only when isForever is 1; any other value removes it from the
            // layout.
            if (isForever == 1) {
                t_hot_tip2.setVisibility(View.VISIBLE);
            } else {
                t_hot_tip2.setVisibility(View.GONE);
            }

            View container = holder.getView(R.id.container);
            container.setSelected(item.getIsSelect() == 1);
            // The bean travels in the view tag and is read back at click time, so the handler uses
            // whatever item is bound to the container when it is clicked.
            container.setTag(item);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayItemBean item2 = (PayItemBean) v.getTag();

                    // Every flag is cleared first and then the clicked one is set, leaving exactly
                    // one plan selected. For example, clicking the second of three plans notifies
                    // positions 0, 1 and 2, then 1 again.
                    for (PayItemBean allItem : getItems()) {
                        allItem.setIsSelect(0);
                        notifyItemChanged(allItem.getPosition());
                    }
                    item2.setIsSelect(1);
                    notifyItemChanged(item2.getPosition());

                    planTipView.setText(item2.getPlanTip());
                }
            });
        }

        /**
         * Returns the first bean whose isSelect is 1, or null when none is selected or the list is
         * empty.
         */
        public final PayItemBean findSelectedItem() {
            for (PayItemBean item : getItems()) {
                if (item.getIsSelect() == 1) {
                    return item;
                }
            }
            return null;
        }
    }


    /**
     * 微信支付签名算法sign
     */
    public String buildSign(SortedMap<String, String> params) {
        // Joins key=value& pairs in the map's key order, skipping null or empty values and any
        // "sign" key, then appends "key=" with the value from SystemNative.getPk. The whole string
        // is digested with HashUtils and upper-cased. For example, {appid=A, noncestr=N} becomes
        // "appid=A&noncestr=N&key=" followed by that value.
        StringBuilder buf = new StringBuilder();
        Set<Map.Entry<String, String>> set = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        for (; iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (null != value && !"".equals(value) && !"sign".equals(key)) {
                buf.append(key + "=" + value).append("&");
            }
        }

        buf.append("key=" + SystemNative.getPk(context));
        HashUtils.init();
        String sign = HashUtils.digest(buf.toString()).toUpperCase();
        return sign;
    }
}
