/*
 * Shows one tool screen chosen by the integer OPEN_TYPE extra of the launching intent. initData
 * maps that number to a ToolsEnum constant and replaces the content of fl_fragment_container with
 * the matching fragment, which it records in currentFragment. Screens that need input get it from
 * the OPEN_DATA, OPEN_DATA_2 and OPEN_DATA_3 extras, and the rest get two empty strings. onCreate
 * only inflates act_tools, which holds the container and the iv_options button that the PDF case
 * reveals. The other callbacks required by TransitionActivity are left empty.
 */
package com.android.mxt.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.AppUtils;
import app.util.ImmersiveHelper;
import app.util.StorageHelper;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.fragments.AboutUsFragment;
import com.android.mxt.fragments.ApkFragment;
import com.android.mxt.fragments.BrowserFragment;
import com.android.mxt.fragments.ChangeIconFragment;
import com.android.mxt.fragments.ChatEncryptFragment;
import com.android.mxt.fragments.EmailAddUserFragment;
import com.android.mxt.fragments.EmailDetailFragment;
import com.android.mxt.fragments.FaqFragment;
import com.android.mxt.fragments.FeedbackListFragment;
import com.android.mxt.fragments.ForgetVipFragment;
import com.android.mxt.fragments.KeyCreateFragment;
import com.android.mxt.fragments.KeyManagerFragment;
import com.android.mxt.fragments.MxtEncryptFragment;
import com.android.mxt.fragments.PayDetailFragment;
import com.android.mxt.fragments.PayFragment;
import com.android.mxt.fragments.PdfPreviewFragment;
import com.android.mxt.fragments.PreviewImageFragment;
import com.android.mxt.fragments.PreviewImagePublicFragment;
import com.android.mxt.fragments.PreviewNoteFragment;
import com.android.mxt.fragments.PreviewVideoFragment;
import com.android.mxt.fragments.PreviewVideoPublicFragment;
import com.android.mxt.fragments.RegisterFragment;
import com.android.mxt.fragments.ResetLoginFragment;
import com.android.mxt.fragments.ShareFragment;
import com.android.mxt.fragments.VipAppFragment;
import com.android.mxt.fragments.VipBrowserFragment;
import com.android.mxt.fragments.VipEmailFragment;
import com.android.mxt.fragments.VipImgDetailFragment;
import com.android.mxt.fragments.VipImgFragment;
import com.android.mxt.fragments.VipNoteFragment;
import com.android.mxt.fragments.VipVideoDetailFragment;
import com.android.mxt.fragments.VipVideoFragment;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;

/**
 * app 工具類 使用fragment
 */
public class ToolsActivity extends TransitionActivity {
    /**
     * Raw value of the OPEN_TYPE extra, or -1 when the intent carries none; it stays available as
     * a public field after initData returns.
     */
    public int openType;

    /**
     * The fragment that initData put in the container. It is null when no case matched or when the
     * RESET case skipped the login screen, and the PDF options button casts it back to
     * PdfPreviewFragment.
     */
    public TransitionFragment currentFragment;

    /**
     * Empty; the only view this activity touches outside its fragments, iv_options, is looked up
     * inside initData.
     */
    @Override
    public void initViews() {

    }

    /**
     * Empty; the only listener this activity sets is the PDF options click handler installed from
     * initData.
     */
    @Override
    public void initListeners() {

    }



    /**
     * Every case targets the same container id, so one call places at most one fragment, and each
     * inline assignment stores the new fragment in currentFragment as it is handed to
     * replaceFragment.
     */
    @Override
    public void initData() {
        final Intent intent = getIntent();
        // -1 is the fallback when the extra is absent; which constant, if any, that maps to is
        // decided by ToolsEnum.parseSizeEnum.
        openType = intent.getIntExtra("OPEN_TYPE", -1);
        ToolsEnum toolsEnum = ToolsEnum.parseSizeEnum(openType);
        // Only the secret-app and secret-browser screens call setLightStatusBar with false; every
        // other screen skips this call.
        if(toolsEnum == ToolsEnum.VIP_APP || toolsEnum == ToolsEnum.VIP_BROWSER){
            ImmersiveHelper.getInstance().setLightStatusBar(this,false);
        }
        // Logs the enum's description; if parseSizeEnum returned null, this call throws
        // NullPointerException before the switch is reached.
        AppUtils.log(toolsEnum.getDetail());
        // id and placeId are never reassigned, so fragments built from them receive empty strings,
        // while screens needing real input read intent extras instead.
        String id = "";
        String placeId = "";
        // A constant with no case below places no fragment, leaving the container empty and
        // currentFragment null.
        switch (toolsEnum){
            case REGISTER:
                //注册
                replaceFragment(R.id.fl_fragment_container,currentFragment = RegisterFragment.newInstance(id,placeId));
                break;
            case RESET:
                //登录页面
                Object objectLogin = StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(),false);
                // The stored LOCK_ACTIVITY flag defaults to false, so the reset-login fragment
                // appears unless that flag was saved as true, in which case nothing is shown. The
                // cast needs the stored value to be a Boolean, or a ClassCastException is thrown.
                if(!(Boolean) objectLogin) {
                    replaceFragment(R.id.fl_fragment_container, currentFragment = ResetLoginFragment.newInstance(id, placeId));
                }
                break;
            case CREATE_KEY:
                //创建密匙
                replaceFragment(R.id.fl_fragment_container,currentFragment = KeyCreateFragment.newInstance(id,placeId));
                break;
            case MANAGER_PSW:
                //管理密码
                replaceFragment(R.id.fl_fragment_container,currentFragment = KeyManagerFragment.newInstance(id,placeId));
                break;
            case MXT_ENCRYPT:
                //MXT 加密
                replaceFragment(R.id.fl_fragment_container,currentFragment = MxtEncryptFragment.newInstance(id,placeId));
                break;
            case CHAT_ENCRYPT:
                //聊天加密
                replaceFragment(R.id.fl_fragment_container,currentFragment = ChatEncryptFragment.newInstance(id,placeId));
                break;
            case APK_BACKUP:
                //apk 备份
                replaceFragment(R.id.fl_fragment_container,currentFragment = ApkFragment.newInstance(id,placeId));
                break;
            case ICON_CHANGE:
                //icon 更改
                replaceFragment(R.id.fl_fragment_container,currentFragment = ChangeIconFragment.newInstance(id,placeId));
                break;
            case SHARE_APP:
                //app 分享
                replaceFragment(R.id.fl_fragment_container,currentFragment = ShareFragment.newInstance(id,placeId));
                break;
            case FAQ:
                //Faq
                replaceFragment(R.id.fl_fragment_container,currentFragment = FaqFragment.newInstance(id,placeId));
                break;
            case ABOUT_US:
                //关于我们
                replaceFragment(R.id.fl_fragment_container,currentFragment = AboutUsFragment.newInstance(id,placeId));
                break;
            case VIP_IMG:
                //保密图片
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipImgFragment.newInstance(id,placeId));
                break;
            case VIP_IMG_DETAIL:
                //保密图片详情
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipImgDetailFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case VIP_VIDEO:
                //保密视频
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipVideoFragment.newInstance(id,placeId));
                break;
            case VIP_VIDEO_DETAIL:
                //保密视频详情
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipVideoDetailFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case VIP_NOTE:
                //保密笔记
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipNoteFragment.newInstance(id,placeId));
                break;
            case PREVIEW_NOTE:
                //笔记预览
                replaceFragment(R.id.fl_fragment_container,currentFragment = PreviewNoteFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case PDF_PREVIEW:
                //pdf 预览
                replaceFragment(R.id.fl_fragment_container,currentFragment = PdfPreviewFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                // This is the only place the activity makes iv_options visible or gives it a
                // listener, so the options button is tied to the PDF preview case.
                View optionsView = this.findViewById(R.id.iv_options);
                optionsView.setVisibility(View.VISIBLE);
                // The anonymous listener keeps a reference to this activity for as long as the
                // view holds the listener.
                optionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reads the field at click time, not the PDF fragment from this case.
                        ((PdfPreviewFragment) currentFragment).showPdfOptions();
                    }
                });
                break;
            case VIP_APP:
                //保密应用
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipAppFragment.newInstance(id,placeId));
                break;
            case VIP_EMAIL:
                //保密邮箱
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipEmailFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case VIP_BROWSER:
                //保密浏览器
                replaceFragment(R.id.fl_fragment_container,currentFragment = VipBrowserFragment.newInstance(id,placeId));
                break;
            case BROWSER:
                //浏览器
                replaceFragment(R.id.fl_fragment_container,currentFragment = BrowserFragment.newInstance(intent.getStringExtra("OPEN_DATA"),intent.getStringExtra("OPEN_DATA_2")));
                break;
            case VIP_EMAIL_ADD_USER:
                //保密邮箱 添加账户
                replaceFragment(R.id.fl_fragment_container,currentFragment = EmailAddUserFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case VIP_EMAIL_USER_DETAIL:
                //保密邮箱 账户详情
                replaceFragment(R.id.fl_fragment_container,currentFragment = EmailDetailFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case PREVIEW_IMAGE:
                //大图预览
                replaceFragment(R.id.fl_fragment_container,currentFragment = PreviewImageFragment.newInstance(intent.getStringExtra("OPEN_DATA"),intent.getIntExtra("OPEN_DATA_2",0)));
                break;
            case PREVIEW_VIDEO:
                //视频预览
                replaceFragment(R.id.fl_fragment_container,currentFragment = PreviewVideoFragment.newInstance(intent.getStringExtra("OPEN_DATA"),intent.getIntExtra("OPEN_DATA_2",0)));
                break;
            case PREVIEW_IMAGE_PUBLIC:
                //大图预览 公开的
                replaceFragment(R.id.fl_fragment_container,currentFragment = PreviewImagePublicFragment.newInstance(intent.getStringExtra("OPEN_DATA"),placeId));
                break;
            case PREVIEW_VIDEO_PUBLIC:
                //视频预览 公开的
                replaceFragment(R.id.fl_fragment_container,currentFragment = PreviewVideoPublicFragment.newInstance(intent.getStringExtra("OPEN_DATA"),intent.getStringExtra("OPEN_DATA_2"),intent.getStringExtra("OPEN_DATA_3")));
                break;
            case PAY:
                //支付
                replaceFragment(R.id.fl_fragment_container,currentFragment = PayFragment.newInstance(id,placeId));
                break;
            case PAY_DETAIL:
                //支付详情
                replaceFragment(R.id.fl_fragment_container,currentFragment = PayDetailFragment.newInstance(id,placeId));
                break;
            case PAY_FORGET_VIP:
                //找回会员
                replaceFragment(R.id.fl_fragment_container,currentFragment = ForgetVipFragment.newInstance(id,placeId));
                break;
            case FEEDBACK_LIST:
                //反馈列表
                replaceFragment(R.id.fl_fragment_container,currentFragment = FeedbackListFragment.newInstance(id,placeId));
                break;
        }
    }

    /**
     * Empty, so a successful response delivered to this activity has no effect here.
     */
    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {

    }

    /**
     * Inflates act_tools, the layout that supplies fl_fragment_container and iv_options for
     * initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, as Android requires of every Activity subclass.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tools);
    }
}
