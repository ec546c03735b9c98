/*
 * Form for adding a new contact or editing an existing one in the greenDAO Email table. When
 * onCreate finds arguments, it reads param1, a JSON Email, and initData2 parses it. A parsed
 * contact pre-fills the fields and switches the title and button to edit mode. Submit checks that
 * the name and email are present and that the email is well formed. It then updates or inserts the
 * row, recomputing pinyin, word and jianpin from the name so sorting, search and the side bar in
 * the contact list stay consistent, and finishes the host activity. Only the edit path sets a
 * RESULT_OK result carrying the updated JSON.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.mxt.base.TransitionFragment;
import database.DbManager;
import com.android.mxt.db.tables.Email;
import com.android.mxt.net.BaseResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.KeyboardLayoutFixer;
import app.util.PinyinUtils;
import app.util.UrlUtils;
import com.android.mxt.views.EmailDataView;
import com.google.gson.Gson;

import org.greenrobot.greendao.AbstractDao;

public class EmailAddUserFragment extends TransitionFragment {
    public TextView submitButton;
    public EmailDataView nameView;
    public EmailDataView emailView;
    public EmailDataView descView;
    public EmailDataView companyView;
    public EmailDataView departmentView;
    public EmailDataView positionView;
    public EmailDataView phoneView;
    public EmailDataView addressView;
    /**
     * Non-null only when param1 parsed to a contact. It selects the update path on submit.
     */
    public Email email;
    public String param1;
    public String param2;

    public EmailAddUserFragment() {
    }

    public static EmailAddUserFragment newInstance(String param1, String param2) {
        EmailAddUserFragment emailAddUserFragment = new EmailAddUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        emailAddUserFragment.setArguments(bundle);
        return emailAddUserFragment;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
        this.setupTitleBar();
        // Result 0 is Activity.RESULT_CANCELED. It stays in place if the user leaves without
        // saving, and also after an insert, since only the edit path replaces it.
        this.getHostActivity().setResult(0);
        KeyboardLayoutFixer.getInstance().attachTo(this.getHostActivity());
        this.nameView = (EmailDataView)this.findView(2131231834);
        this.emailView = (EmailDataView)this.findView(2131231817);
        this.descView = (EmailDataView)this.findView(2131231814);
        this.companyView = (EmailDataView)this.findView(2131231809);
        this.departmentView = (EmailDataView)this.findView(2131231813);
        this.positionView = (EmailDataView)this.findView(2131231849);
        this.phoneView = (EmailDataView)this.findView(2131231848);
        this.addressView = (EmailDataView)this.findView(2131231795);
        this.submitButton = (TextView)this.findView(2131231200);
        this.submitButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Checks run in order, and the first one that fails shows its toast and stops:
                // empty name, then empty email, then an email that UrlUtils.isEmail rejects.
                if (TextUtils.isEmpty(EmailAddUserFragment.this.nameView.getContent())) {
                    EmailAddUserFragment.this.showToast(AppUtils2.getString(2131689972));
                    return;
                }
                if (TextUtils.isEmpty(EmailAddUserFragment.this.emailView.getContent())) {
                    EmailAddUserFragment.this.showToast(AppUtils2.getString(2131689973));
                    return;
                }
                if (!UrlUtils.isEmail(EmailAddUserFragment.this.emailView.getContent())) {
                    EmailAddUserFragment.this.showToast(AppUtils2.getString(2131689974));
                    return;
                }
                AbstractDao abstractDao = DbManager.getInstance().getDaoSession().getEmailDao();
                // Edit the existing contact, or insert a new one when none was passed in
                if (EmailAddUserFragment.this.email != null) {
                    String name = EmailAddUserFragment.this.nameView.getContent();
                    EmailAddUserFragment.this.email.setF_name(name);
                    EmailAddUserFragment.this.email.setF_email(EmailAddUserFragment.this.emailView.getContent());
                    EmailAddUserFragment.this.email.setF_desc(EmailAddUserFragment.this.descView.getContent());
                    EmailAddUserFragment.this.email.setF_company(EmailAddUserFragment.this.companyView.getContent());
                    EmailAddUserFragment.this.email.setF_dep(EmailAddUserFragment.this.departmentView.getContent());
                    EmailAddUserFragment.this.email.setF_pos(EmailAddUserFragment.this.positionView.getContent());
                    EmailAddUserFragment.this.email.setF_phone(EmailAddUserFragment.this.phoneView.getContent());
                    EmailAddUserFragment.this.email.setF_address(EmailAddUserFragment.this.addressView.getContent());
                    // The derived fields are rebuilt from the new name. Without this, a renamed
                    // contact would keep its old letter group and old search keys.
                    EmailAddUserFragment.this.email.setPinyin(PinyinUtils.getPinyin(name));
                    EmailAddUserFragment.this.email.setWord(PinyinUtils.getSortLetter(name));
                    EmailAddUserFragment.this.email.setJianpin(PinyinUtils.getInitials(name));
                    // greenDAO's update finds the row by the key carried in the entity parsed from
                    // JSON.
                    abstractDao.update(EmailAddUserFragment.this.email);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("OPEN_DATA", new Gson().toJson(EmailAddUserFragment.this.email));
                    intent.putExtras(bundle);
                    // -1 is Activity.RESULT_OK. The caller receives the edited contact as JSON
                    // under OPEN_DATA.
                    EmailAddUserFragment.this.getHostActivity().setResult(-1, intent);
                    EmailAddUserFragment.this.showToast(EmailAddUserFragment.this.nameView.getContent() + AppUtils2.getString(2131689975));
                } else {
                    Email newEmail = new Email();
                    String name = EmailAddUserFragment.this.nameView.getContent();
                    newEmail.setF_name(name);
                    newEmail.setF_email(EmailAddUserFragment.this.emailView.getContent());
                    newEmail.setF_desc(EmailAddUserFragment.this.descView.getContent());
                    newEmail.setF_company(EmailAddUserFragment.this.companyView.getContent());
                    newEmail.setF_dep(EmailAddUserFragment.this.departmentView.getContent());
                    newEmail.setF_pos(EmailAddUserFragment.this.positionView.getContent());
                    newEmail.setF_phone(EmailAddUserFragment.this.phoneView.getContent());
                    newEmail.setF_address(EmailAddUserFragment.this.addressView.getContent());
                    newEmail.setPinyin(PinyinUtils.getPinyin(name));
                    newEmail.setWord(PinyinUtils.getSortLetter(name));
                    newEmail.setJianpin(PinyinUtils.getInitials(name));
                    abstractDao.insert(newEmail);
                    EmailAddUserFragment.this.showToast(EmailAddUserFragment.this.nameView.getContent() + AppUtils2.getString(2131689976));
                }
                // The keyboard is hidden before the activity finishes, on both paths.
                AppUtils.hideKeyboard(EmailAddUserFragment.this.nameView);
                EmailAddUserFragment.this.getHostActivity().finish();
            }

        });

    }

    @Override
    public int getLayoutId2() {
        return 2131427542;
    }

    @Override
    public void initData2() {
        // Gson returns null for a null or empty param1, which leads to add mode. initData2 writes
        // into the views found in initViews, so those must already exist.
        this.email = new Gson().fromJson(this.param1, Email.class);
        if (this.email != null) {
            this.nameView.setContent(this.email.getF_name());
            this.emailView.setContent(this.email.getF_email());
            this.descView.setContent(this.email.getF_desc());
            this.companyView.setContent(this.email.getF_company());
            this.departmentView.setContent(this.email.getF_dep());
            this.positionView.setContent(this.email.getF_pos());
            this.phoneView.setContent(this.email.getF_phone());
            this.addressView.setContent(this.email.getF_address());
            // Edit mode uses different title and button strings from add mode.
            this.setTitle(AppUtils2.getString(2131690299));
            this.submitButton.setText(AppUtils2.getString(2131689971));
        } else {
            this.setTitle(AppUtils2.getString(2131690298));
            this.submitButton.setText(AppUtils2.getString(2131689970));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            // param1 holds the JSON of the contact to edit, or nothing when adding a new one.
            this.param1 = this.getArguments().getString("param1");
            this.param2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
    }
}
