/*
 * Hosts a ContactsFragment under a title taken from ToolsEnum.VIP_EMAIL, and the add button
 * forwards to the fragment's openAddUser. All wiring happens in initData, and the other hooks are
 * empty.
 */
package com.android.mxt.act;

import android.os.Bundle;
import android.view.View;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.fragments.ContactsFragment;
import com.android.mxt.net.BaseResponse;

public class EmailActivity extends TransitionActivity {
    private ContactsFragment contactsFragment;

    @Override
    public void initData() {
        setRightText(ToolsEnum.VIP_EMAIL.getDetail()).setBackVisibility(View.VISIBLE);


        contactsFragment = ContactsFragment.newInstance("", "");
        // The field keeps the same instance that is placed in the container, so the add button
        // acts on the fragment that is actually displayed.
        replaceFragment(R.id.fragment_container, contactsFragment);

        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactsFragment.openAddUser();
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email);
    }
}
