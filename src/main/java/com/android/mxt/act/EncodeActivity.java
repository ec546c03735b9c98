/*
 * Hosts an encode screen whose toolbar and content depend on the integer extra "OPEN_TYPE", mapped
 * to an EncodeActType. onCreate only sets the layout. initViews inflates a toolbar into the base
 * content view, sets up the title bar and records a preview event. For MENU_100 it also places a
 * NewMxtFragment and wires the toolbar's password-config icon to that fragment.
 */
package com.android.mxt.act;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.constant.EncodeActType;
import com.android.mxt.fragments.NewMxtFragment;

public class EncodeActivity extends TransitionActivity {

    /**
     * Raw value of the OPEN_TYPE extra, or -1 when the intent does not carry it.
     */
    public int openType;

    /**
     * Assigned only in the MENU_100 branch; the password-config click handler calls into it.
     */
    public TransitionFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        openType = getIntent().getIntExtra("OPEN_TYPE", -1);
        EncodeActType actType = EncodeActType.parseSizeEnum(openType);

        RelativeLayout root = findViewById(R.id.base_content_view);
        View toolView;
        // MENU_100 gets the mini toolbar; every other type gets the main one.
        if (actType == EncodeActType.MENU_100) {
            toolView = getLayoutInflater().inflate(R.layout.toolbar_mini_item, null, false);
        } else {
            toolView = getLayoutInflater().inflate(R.layout.toolbar_main_item, null, false);
        }

        // The toolbar layout is attached to the root before setupTitleBar() runs.
        root.addView(toolView);
        setupTitleBar();

        AppUtils2.trackPreview(actType.getDetail());

        // Only MENU_100 has a case, so other types keep the main toolbar with no fragment placed.
        switch (actType) {
            case MENU_100: {
                setTitle("");
                setBackVisibility(0);
                fragment = NewMxtFragment.newInstance("", "");
                replaceFragment(R.id.cos_mxt_content_view, fragment);
                // Looked up in the inflated mini toolbar, so this view must exist in
                // toolbar_mini_item.
                View pwdConfigView = toolView.findViewById(R.id.img_mxt_main_password_config);
                pwdConfigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.onActionClick();
                    }
                });
                break;
            }
        }
    }
}
