/*
 * Builds the about screen: it sets the title, turns the privacy text into tappable links that open
 * in HtmlActivity, and wires the contact button to compose a feedback email. newInstance packs two
 * strings into the arguments bundle, and onCreate copies them into param1 and param2 when
 * arguments exist. The data and listener hooks are left empty.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.IntentUtils;
import app.util.LinkTextHelper;

import com.android.mxt.act.HtmlActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.FunctionButton;
import com.android.mxt.R;

public class AboutUsFragment extends TransitionFragment {
	public String param1;
	public String param2;


	public static AboutUsFragment newInstance(String param1, String param2) {
		AboutUsFragment fragment = new AboutUsFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, param1 and param2 stay null.
		if (getArguments()!=null){
			param1 = getArguments().getString("param1");
			param2 = getArguments().getString("param2");
		}
	}

	@Override
	public int getLayoutId2() {
		return R.layout.fragment_about_us;
	}

	@Override
	public void initData2() {

	}

	public FunctionButton contactButton;


	@Override
	public void initViews() {
		setupTitleBar();
		//设置标题
		setTitle(ToolsEnum.ABOUT_US.getDetail());
		//设置隐私协议
		setupLinks();

		contactButton = (FunctionButton) findView(R.id.contact_button);

		//反馈按钮点击事件处理
		findView(R.id.contact_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送反馈邮件
				try {
					// The subject is the subject string followed by the app label. startActivity
					// throws when no app can handle the intent, so the catch turns that, or any
					// other failure, into a toast.
					Intent intent = IntentUtils.buildEmailIntent(
							AppUtils2.getString(R.string.feedback_email),
							AppUtils2.getString(R.string.feedback_message_subject)+ AppUtils.getAppLabel(context),
							AppUtils2.getString(R.string.feedback_message_content));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(AppUtils2.getString(R.string.no_app_for_contact));
				}

				// Tracked whether or not the email intent launched.
				AppUtils2.trackEvent("about - contact email");
			}
		});

	}

	@Override
	public void initListeners() {

	}

	public final void setupLinks() {
		TextView textView = (TextView) findView(R.id.privacy_dialog_content);
		// LinkMovementMethod lets clickable spans in the text receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// A color of 0 is fully transparent, which removes the tint drawn behind a tapped link.
		textView.setHighlightColor(0);

		LinkTextHelper.create().linkify(context, textView).setListener(new LinkTextHelper.LinkListener() {
			@Override
			public void onLinkClick(String url) {
				HtmlActivity.launch(context, url);
			}
		});
	}

	@Override
	public <T extends BaseResponse> void onRequestSuccess(T response) {

	}
}
