/*
 * Shows one saved email contact, parsed from the JSON passed as the first argument, and lets the
 * user star, delete, edit or mail it, or open the email list. initData2 parses the contact, and
 * bindEmailDetails fills in the header and adds one row for each non-empty text field. The edit
 * screen returns new JSON through editLauncher to onEditResult, which binds the screen again. The
 * star toggle and the delete both load the stored row by _id, so the email field and the database
 * row must refer to the same record. bindEmailDetails uses importantMark, which initViews assigns,
 * so initViews must run before it.
 */
package com.android.mxt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BeanUtils;
import app.util.IntentUtils;
import com.google.gson.Gson;

import database.DbManager;

import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.EmailDetailBean;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Email;
import com.android.mxt.db.tables.EmailDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.EmailDetailView;
import com.android.mxt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmailDetailFragment extends TransitionFragment {

    /**
     * Holds the contact as JSON; initData2 parses it into email.
     */
    public String firstParam;
    public String secondParam;
    /**
     * The contact on screen. onEditResult and onImportantToggled replace it, and every click
     * handler reads it.
     */
    public Email email;
    public View importantMark;
    /**
     * Starts the edit screen; its result is routed to onEditResult.
     */
    public ActivityResultLauncher<Intent> editLauncher;

    public static EmailDetailFragment newInstance(String firstParam, String secondParam) {
        EmailDetailFragment fragment = new EmailDetailFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_EMAIL_USER_DETAIL.getDetail());
        importantMark = findView(R.id.important_list_iv);
        
        // 初始化编辑回调
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult);
        
        // The menu needs a loaded contact, since it reads the contact's name and star flag.
        findView(R.id.more_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email != null) {
                    showEmailMenu(email);
                } else {
                    showToast("");
                }

            }
        });

        findView(R.id.add_user_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email != null) {
                    // Opens ToolsActivity in add-user mode with the current contact as JSON.
                    // Launching through editLauncher makes the edited contact come back to
                    // onEditResult.
                    Intent intent = new Intent(context, ToolsActivity.class);
                    intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_EMAIL_ADD_USER.getType());
                    intent.putExtra("OPEN_DATA", new Gson().toJson(email));
                    editLauncher.launch(intent);
                } else {
                    showToast("");
                }
            }
        });

        findView(R.id.prev_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the email list screen in ToolsActivity; no result is read back, so a plain
                // startActivity is used.
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_EMAIL.getType());
                intent.putExtra("OPEN_DATA", new Gson().toJson(email));
                context.startActivity(intent);

            }
        });

        findView(R.id.send_mail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or starting the mail intent, including no app that
                // can handle it, ends in the no-email-client toast.
                try {
                    String to = email.getF_email();
                    String subject = AppUtils2.getString(R.string.app_toast_tip_email_subject) + AppUtils.getAppLabel(context);
                    String message = AppUtils2.getString(R.string.app_toast_tip_email_message);
                    // This local shadows the email field; from here on the name refers to the
                    // intent.
                    Intent email = IntentUtils.createEmailIntent(to, subject, message);

                    context.startActivity(email);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.app_tip_no_email_client));
                }

            }
        });

    }
    //邮箱编辑结果并更新UI
    private void onEditResult(ActivityResult result) {
        // Only a successful result with data is used; a cancelled edit leaves the current contact
        // and screen as they are. The returned OPEN_DATA JSON replaces the whole contact before
        // the screen is bound again.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String json = result.getData().getStringExtra("OPEN_DATA");
            email = new Gson().fromJson(json, Email.class);
            bindEmailDetails();
        }
    }
    //收藏或取消收藏
    private void onImportantToggled(int id, Object tag) {
        EmailDao emailDao = DbManager.getInstance().getDaoSession().getEmailDao();
        // Loads the stored row instead of flipping the in-memory copy, so the toggle starts from
        // the database value.
        Email dbEmail = emailDao.queryBuilder().where(EmailDao.Properties._id.eq(email.get_id())).unique();
        // Any non-zero flag becomes 0 and 0 becomes 1. For example, a stored 0 is saved as 1, the
        // mark turns visible and the success toast shows.
        dbEmail.setF_important(dbEmail.getF_important() == 0 ? 1 : 0);
        emailDao.update(dbEmail);
        // Keeps the field on the updated row so the next menu shows the right star label; only the
        // mark is refreshed, not the detail rows.
        email = dbEmail;
        importantMark.setVisibility(dbEmail.getF_important() == 0 ? View.INVISIBLE : View.VISIBLE);
        String cancel = AppUtils2.getString(R.string.app_toast_tip_email_cancel_important);
        String success = AppUtils2.getString(R.string.app_toast_tip_email_important);
        showToast(email.getF_important() != 0 ? success : cancel);
    }

    private void onDeleteClicked(int id, Object tag) {
        showDeleteDialog();
    }

    //删除
    public final void showDeleteDialog() {
        // The dialog shows the contact name as its message; only the positive button deletes.
        new AlertDialogBuilder(context).build()
                .setTitle(AppUtils2.getString(R.string.app_tip_title))
                .setMessage(email.getF_name())
                .setPositiveButton(AppUtils2.getString(R.string.app_affirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmailDao emailDao = DbManager.getInstance().getDaoSession().getEmailDao();
                        // Deletes the stored row matched by _id, then finishes the host activity
                        // because the shown contact no longer exists.
                        Email dbEmail = emailDao.queryBuilder().where(EmailDao.Properties._id.eq(email.get_id())).unique();
                        emailDao.delete(dbEmail);
                        showToast(AppUtils2.getString(R.string.app_toast_tip_delete_success));
                        getHostActivity().finish();
                    }
                })
                .setNegativeButton(AppUtils2.getString(R.string.app_cancel), null)
                .show();
    }
    //邮箱菜单,包括收藏和删除两个选项
    public final void showEmailMenu(Email email) {
        String color = "#000000";

        String importantString = AppUtils2.getString(R.string.app_tag_important);
        String cancelImportantString = AppUtils2.getString(R.string.app_cancel_important);

        String deleteString = AppUtils2.getString(R.string.app_mail_delete);

        // The tag is the passed email, but the star label is chosen from the field; both item
        // handlers ignore id and tag and act on the field.
        new ListDialogBuilder(context)
                .build()
                .setTag(email)
                .setTitle(email.getF_name())
                .setTitleSize(20)
                .setTitleColor(R.color.black)
                .setTitleBold(true)
                .addItem(this.email.getF_important() != 0 ? cancelImportantString : importantString, new ListDialogBuilder.TextStyle("#ff0000"), (id, tag) -> {
                    onImportantToggled(id, tag);
                })
                .addItem(deleteString, new ListDialogBuilder.TextStyle(color), (id, tag) -> {
                    onDeleteClicked(id, tag);
                })
                .show();
    }
   //绑定邮箱详情信息并且渲染
    public final void bindEmailDetails() {
        // 使用LinkedHashMap保持字段顺序字段描述名称
        Map<String, String> fieldNames = new LinkedHashMap<>();
        // Each key is looked up in the map built from BeanUtils.toMap below, so a key with no
        // matching entry produces no row.
        fieldNames.put("f_email", AppUtils2.getString(R.string.app_order_email));
        fieldNames.put("f_desc", AppUtils2.getString(R.string.app_list_remark_label));
        fieldNames.put("f_company", AppUtils2.getString(R.string.app_input_company_hint));
        fieldNames.put("f_dep", AppUtils2.getString(R.string.app_input_department_hint));
        fieldNames.put("f_pos", AppUtils2.getString(R.string.app_input_position_hint));
        fieldNames.put("f_phone", AppUtils2.getString(R.string.app_input_mobile_hint));
        fieldNames.put("f_address", AppUtils2.getString(R.string.app_input_corp_address_hint));

        TextView nameTv = (TextView) findView(R.id.email_name_tv);
        TextView logoTv = (TextView) findView(R.id.email_logo_tv);
        nameTv.setText(email.getF_name());
        String s = email.getF_name();
        // The logo is the first character of the name, or ? when the name is null or empty; for
        // example, "Lee" shows "L".
        logoTv.setText(!TextUtils.isEmpty(s) ? s.substring(0, 1) : "?");
        importantMark.setVisibility(email.getF_important() == 0 ? View.INVISIBLE : View.VISIBLE);
        
        Map<String, Object> emailMap = BeanUtils.toMap(email);


        List<EmailDetailBean> details = new ArrayList<>();
        for (String key : fieldNames.keySet()) {
            String label = fieldNames.get(key);
            Object objValue = emailMap.get(key);
            // Only non-empty String values make rows; nulls, empty strings and non-String values
            // are skipped. For example, with only f_phone and f_email set, two rows appear, email
            // first, following the map's order.
            if (objValue instanceof String) {
                String value = (String) objValue;
                if (!TextUtils.isEmpty(value)) {
                    details.add(new EmailDetailBean(key, label, value));
                }
            }
        }

        //渲染邮箱详情
        LinearLayout container = (LinearLayout) findView(R.id.container);
        // Cleared first so that binding again after an edit replaces the rows instead of adding to
        // them.
        container.removeAllViews();
        for (EmailDetailBean detail : details) {
            EmailDetailView detailView = new EmailDetailView(context);
            detailView.setData(detail);
            container.addView(detailView);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // param1 holds the Email JSON that initData2 parses.
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.app_fragment_email_detail;
    }

    @Override
    public void initData2() {
        // Parses the contact passed as param1 and renders it.
        email = new Gson().fromJson(firstParam, Email.class);

        bindEmailDetails();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {

    }


}
