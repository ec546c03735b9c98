/*
 * Recovers a VIP license from an order ID. A dialog collects the ID into orderIdView, and submit
 * sends it with two device identifiers as a FindVipLicenseRequest, whose reply comes back through
 * the base class callbacks. On success the returned license is stored under VIP_LICENSE, a
 * PAY_SUCCESS message goes out on the app event bus, and a dialog confirms before finishing the
 * host activity. A non-success PayOrderResponse shows the server's message in a prompt dialog.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.device.OaidUtils;
import app.model.message.PayMessage;
import app.net.api.FindVipLicenseRequest;
import app.net.api.PayOrderResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.StorageHelper;
import app.util.ViewTextUtils;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.dialog.VipOrderIdDialog;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoPayEnum;
import com.android.mxt.utils.ToastUtils;

import java.util.HashMap;

import ui.dialog.AlertDialogBuilder;

/**
 * 如果有问题，找不回会员，请来这里
 */
public class ForgetVipFragment extends TransitionFragment {
    public String firstParam;
    public String secondParam;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_forget_vip;
    }

    @Override
    public void initData2() {

    }

    /**
     * The only store of the order ID. The input dialog callback writes it and the submit handler
     * reads it back.
     */
    public TextView orderIdView;

    @Override
    public void initViews() {
        this.setupTitleBar();
        this.setTitle(AppUtils2.getString(R.string.fr_0001));
        TextView buyInstructionView = (TextView) this.findView(R.id.textView);
        buyInstructionView.setText(ViewTextUtils.toSpanned(AppUtils2.getString(R.string.purchase_instruction)));

        orderIdView = (TextView) this.findView(R.id.editText_orderId);
        orderIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field opens an input dialog instead of editing inline, with a new
                // dialog built on each tap.
                VipOrderIdDialog orderEditDialog = new VipOrderIdDialog(getHostActivity());
                orderEditDialog.showInput(content -> onOrderIdInput(content));
            }

            private void onOrderIdInput(String orderId) {
                if (!TextUtils.isEmpty(orderId)) {
                    // Trimmed and upper-cased, so "  ab12 " is shown and later submitted as
                    // "AB12".
                    orderIdView.setText(orderId.trim().toUpperCase());
                } else {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.order_id_required));
                }
            }
        });

        this.findView(R.id.textView_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderId = orderIdView.getText().toString();
                // Covers a user who taps submit without ever entering an ID.
                if (TextUtils.isEmpty(orderId)) {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.order_id_required));
                    return;
                }
                // The request pairs the order ID with two device identifiers under "oaidHash" and
                // "fingerprint".
                HashMap<String, Object> queryParams = new HashMap<>();
                queryParams.put("orderId", orderId);
                queryParams.put("oaidHash", OaidUtils.getOaid(AppUtils2.getContext()));
                queryParams.put("fingerprint", AppUtils.getDeviceInfo());
                // PayOrderResponse.class tells sendRequest what type to parse the reply into, and
                // both callbacks below match on that type.
                sendRequest(new FindVipLicenseRequest(queryParams), PayOrderResponse.class);
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest req, T resp) {
        // The base handling runs first, then the server's message is shown only for replies to
        // this request type.
        super.onNonSuccessResponse(req, resp);
        if (resp instanceof PayOrderResponse) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            // The single button carries the cancel label and has no listener attached.
            alertDialogBuilder.build().setTitle(AppUtils2.getString(R.string.prompt)).setMessage(resp.getMsg()).setPositiveButton(AppUtils2.getString(R.string.cancel), null).show();
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T resp) {
        if (resp instanceof PayOrderResponse) {
            PayOrderResponse updatePayOrderResponse = (PayOrderResponse) resp;
            // The license is stored before PAY_SUCCESS is posted, so a subscriber that reads
            // VIP_LICENSE when the event arrives sees the new value.
            StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), updatePayOrderResponse.getData());
            App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_SUCCESS, ""));
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
            alertDialogBuilder.build().setTitle(AppUtils2.getString(R.string.vip_recoverd)).setMessage(AppUtils2.getString(R.string.you_are_vip_now)).setPositiveButton(AppUtils2.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is finished only after the user acknowledges the dialog.
                    getHostActivity().finish();
                }
            }).show();
        }
    }

    /**
     * Packs both parameters into the argument bundle so onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static ForgetVipFragment newInstance(String param1, String param2) {
        ForgetVipFragment fragment = new ForgetVipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }
}
