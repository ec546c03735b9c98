/*
 * Collects a feedback description and contact details for one feedback category, given by dicCode,
 * and submits them as a complaint. Both text fields are edited through InputDialog, whose result
 * is written back into the view, and the description shows a running length counter. submit reads
 * the views, adds the device OAID hash and, for VIP users, the license order id, then sends an
 * AddComplaintRequest. onRequestSuccess then passes the contact to FeedbackActivity to show the
 * success screen, so the host activity must be a FeedbackActivity.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.net.api.AddComplaintRequest;
import app.net.api.ObjectResponse;
import app.util.AppUtils2;
import app.util.LicenseChecker;
import app.device.OaidUtils;

import com.android.mxt.act.FeedbackActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.dialog.InputDialog;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.R;

import java.util.HashMap;

public class FeedbackInputFragment extends TransitionFragment {


    public String firstParam;
    public String secondParam;
    public String title;
    public TextView countView;
    /**
     * The upper number shown in the counter; for example, 37 characters read "37/100".
     */
    public int maxLength = 100;
    public String dicCode;
    public TextView descView;
    public TextView contactView;
    public boolean editable = false;
    public String subtitle;
    public String hint;

    /**
     * Used when the system recreates the fragment; title and dicCode then come back from the
     * arguments, and the other fields stay unset.
     */
    public FeedbackInputFragment() {
    }

    /**
     * Stores all five values in fields and copies title and dicCode into the arguments that
     * onCreate reads back.
     */
    public FeedbackInputFragment(String title, String dicCode, String subtitle, String hint, boolean editable) {
        this.title = title;
        this.dicCode = dicCode;
        this.editable = editable;
        this.subtitle = subtitle;
        this.hint = hint;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("dicCode", dicCode);
        setArguments(args);
    }

    @Override
    public void initViews() {
        ((TextView) findView(R.id.tip_tv)).setText(title);
        descView = (TextView) findView(R.id.editTextTextMultiLine);
        descView.requestFocus();
        descView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher is added before countView is looked up, so this null check covers
                // any change fired in between.
                if (countView != null) {
                    if (s == null) {
                        countView.setText("0/" + maxLength);
                    } else {
                        int len = s.length();
                        countView.setText(len + "/" + maxLength);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countView = (TextView) findView(R.id.count_tv);
        countView.setText("0/" + maxLength);

        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = descView.getText().toString();
                // Opens the dialog prefilled with the current text. Setting the returned text
                // fires the watcher above, which updates the counter.
                new InputDialog(getHostActivity(), AppUtils2.getString(R.string.app_toast_tip_input_title), AppUtils2.getString(R.string.app_toast_tip_input), s, 5).show((text) -> {

                    descView.setText(text);

                });

            }
        });
        contactView = (TextView) findView(R.id.concat_tv);


        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = contactView.getText().toString();
                // The contact field uses the same prefilled dialog, with its own title and hint.
                new InputDialog(getHostActivity(), AppUtils2.getString(R.string.app_mail_add_title), AppUtils2.getString(R.string.app_mail_add_hint), s, 1).show((text) -> {

                    contactView.setText(text);

                });
            }
        });

        findView(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(dicCode);
            }
        });


    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        if (response instanceof ObjectResponse) {
            // Stops if the host activity is finishing, so no success screen is shown on a closing
            // activity.
            if (isActivityFinished()) return;
            // Reads the contact from the view again so the success screen can display it.
            String contact = ((TextView) findView(R.id.concat_tv)).getText().toString();
            ((FeedbackActivity) getAttachedActivity()).showSuccessFragment(contact);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
            title = getArguments().getString("title");
            dicCode = getArguments().getString("dicCode");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.app_fragment_feedback_input;
    }

    @Override
    public void initData2() {

    }

    @Override
    public void initListeners() {

    }

    public final void submit(String dicCode) {
        // Looks the views up again instead of using the fields; once initViews has run, these are
        // the same widgets.
        TextView descView = (TextView) findView(R.id.editTextTextMultiLine);
        TextView contactView = (TextView) findView(R.id.concat_tv);
        String desc = descView.getText().toString();
        String contact = contactView.getText().toString();

        descView.clearFocus();
        contactView.clearFocus();

        HashMap<String, Object> params = new HashMap<>();
        params.put("oaidHash", OaidUtils.getOaid(context));
        params.put("dicCode", dicCode);
        params.put("complaintDesc", desc);
        params.put("concatInfo", contact);
        // The first item of the checkVipStatus pair is the VIP flag. orderId is sent only for VIP
        // users, so other requests carry just the OAID hash as identity.
        if ((Boolean) LicenseChecker.checkVipStatus().first) {
            params.put("orderId", LicenseChecker.getLicense().getOrderId());
        }

        AddComplaintRequest request = new AddComplaintRequest(params);
        sendRequest(request, ObjectResponse.class);
    }
}
