/*
 * Hosts a ContactsFragment under a title bar and wires the add button to it. The two string
 * arguments go from newInstance through the fragment arguments into onCreate, and on to
 * ContactsFragment in initViews. initListeners then relies on the child made there.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.view.View;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseResponse;

/**
 * The contact list inside ToolsActivity (VIP_EMAIL): the same ContactsFragment and add button
 * that EmailActivity shows, under a title bar.
 */
public class VipEmailFragment extends TransitionFragment {
    public String param1;
    public String param2;
    public ContactsFragment contactsFragment;

    /**
     * param1 is the OPEN_DATA extra and param2 the place id; both go on to ContactsFragment.
     */
    public static VipEmailFragment newInstance(String param1, String param2) {
        VipEmailFragment fragment = new VipEmailFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both params stay null and are passed on as null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_vip_email;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_EMAIL.getDetail());
        // replace puts the child into fragment_container, swapping out any earlier one.
        // commitAllowingStateLoss lets the commit run even after state is saved, though then the
        // change may not be restored.
        contactsFragment = ContactsFragment.newInstance(param1, param2);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, contactsFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void initListeners() {
        findView(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contactsFragment is only set in initViews, so initViews must have run before
                // this button is tapped.
                contactsFragment.openAddUser();
            }
        });
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }
}
