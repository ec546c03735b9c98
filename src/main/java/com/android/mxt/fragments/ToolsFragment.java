/*
 * Shows the tools screen: a list with a basic tools section and a VIP tools section, plus a banner
 * filled from the server. On every onResume, both sections are rebuilt, handed to the adapter, and
 * a banner request is sent. The response callbacks fill the banner and fall back to one
 * placeholder entry when the request fails, the server reports non-success, or the returned list
 * is empty. Tapping a banner page opens its value in HtmlActivity when that value is a non-empty
 * string.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.net.api.BannerRequest;
import app.net.api.BannerResponse;
import app.util.AppUtils2;

import app.device.OaidUtils;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.adapter.ToolsAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.BannerDefaultEntry;
import com.android.mxt.beans.Tools;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.CustomDividerItemDecoration;
import com.android.mxt.views.RecyclerViewSupport;
import com.kelin.banner.BannerEntry;
import com.kelin.banner.view.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ToolsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ToolsFragment extends TransitionFragment {

    /**
     * Stores the two strings in the arguments bundle; onCreate reads them back into param1 and
     * param2.
     */
    public static ToolsFragment newInstance(String param1, String param2) {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String param1;
    public String param2;
    /**
     * Both are assigned in initViews and used by loadTools and the banner callbacks, so they are
     * null until initViews has run.
     */
    public ToolsAdapter adapter;
    public BannerView bannerView;

    @Override
    public void initViews() {
        // Lays the list out vertically and registers layout_empty, with a tool-specific tip, as
        // its empty view. The empty-view click listener does nothing.
        RecyclerViewSupport recyclerView = (RecyclerViewSupport) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEmptyView(findView(R.id.layout_empty));
        TextView tvEmpty = (TextView) findView(R.id.tv_empty_tip);
        tvEmpty.setText(getResources().getString(R.string.str_empty_tips_tool));
        recyclerView.addItemDecoration(new CustomDividerItemDecoration(0, 30, 30));
        recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        adapter = new ToolsAdapter(context);
        recyclerView.setAdapter(adapter);
        bannerView = (BannerView) findView(R.id.banner_view);
        bannerView.setOnPageClickListener(new BannerView.OnPageClickListener() {
            @Override
            public void onPageClick(BannerEntry entry, int position) {
                // The entry value is cast to String, and a null or empty URL is ignored. A failure
                // while launching HtmlActivity is logged instead of propagating.
                String url = (String)entry.getValue();
                if (!TextUtils.isEmpty(url)){
                    try {
                        HtmlActivity.launch(getContext(), url);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A failed banner request still fills the banner with one placeholder entry built from empty
     * strings, so the banner is not left without entries.
     */
    @Override
    public void onRequestFailed(BaseRequest request, Exception e) {
        super.onRequestFailed(request, e);
        if (request instanceof BannerRequest){
            List<BannerEntry> bannerEntries = new ArrayList<>();
            bannerEntries.add(new BannerDefaultEntry("",""));
            bannerView.setEntries(bannerEntries);
        }
    }

    /**
     * Gives the same placeholder fallback when the server answers but reports non-success for a
     * banner response.
     */
    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest request, T response) {
        super.onNonSuccessResponse(request, response);
        if (response instanceof BannerResponse){
            List<BannerEntry> bannerEntries = new ArrayList<>();
            bannerEntries.add(new BannerDefaultEntry("",""));
            bannerView.setEntries(bannerEntries);
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        // Copies the server list into a new list, so a placeholder can be appended without
        // changing the response's own data.
        if (response instanceof BannerResponse){
            BannerResponse bannerResponse = (BannerResponse)response;
            List<BannerEntry> bannerEntries = new ArrayList<>();
            bannerEntries.addAll(bannerResponse.getData());
            // The placeholder is added only when the server list is empty, so the banner is
            // never left without entries.
            if (AppUtils2.isListEmpty(bannerEntries)){
                bannerEntries.add(new BannerDefaultEntry("",""));
            }
            bannerView.setEntries(bannerEntries);
        }
    }

    /**
     * Rebuilds both sections from scratch each time it runs. The first section has four items and
     * the VIP section seven, each built from a ToolsEnum type, its detail text and an icon. The
     * list goes to the adapter before the banner request is sent.
     */
    public void loadTools(){
        List<Tools> toolsList = new ArrayList<>();
        Tools tools = new Tools(); //工具箱
        tools.setId(ToolsEnum.BASE_TITLE.getType());
        tools.setTitle(ToolsEnum.BASE_TITLE.getDetail());
        tools.setShow("");
        List<Tools.ItemBean> list = new ArrayList<>();
        list.add(new Tools.ItemBean(ToolsEnum.MANAGER_PSW.getType(), ToolsEnum.MANAGER_PSW.getDetail(), R.mipmap.icon_manager_psw));
        list.add(new Tools.ItemBean(ToolsEnum.MXT_ENCRYPT.getType(), ToolsEnum.MXT_ENCRYPT.getDetail(), R.mipmap.icon_file_encrypt));
        list.add(new Tools.ItemBean(ToolsEnum.APK_BACKUP.getType(), ToolsEnum.APK_BACKUP.getDetail(), R.mipmap.icon_apk_backup));
        list.add(new Tools.ItemBean(ToolsEnum.ICON_CHANGE.getType(), ToolsEnum.ICON_CHANGE.getDetail(), R.mipmap.icon_icon_change));
        tools.setList(list);
        toolsList.add(tools);

        Tools vipTools= new Tools(); //工具箱
        vipTools.setId(ToolsEnum.VIP_TITLE.getType());
        vipTools.setTitle(ToolsEnum.VIP_TITLE.getDetail());
        vipTools.setShow("");
        List<Tools.ItemBean> list1 = new ArrayList<>();
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_IMG.getType(), ToolsEnum.VIP_IMG.getDetail(), R.mipmap.icon_vip_img));
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_VIDEO.getType(), ToolsEnum.VIP_VIDEO.getDetail(), R.mipmap.icon_vip_video));
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_NOTE.getType(), ToolsEnum.VIP_NOTE.getDetail(), R.mipmap.icon_vip_note));
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_APP.getType(), ToolsEnum.VIP_APP.getDetail(), R.mipmap.icon_vip_app));
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_EMAIL.getType(), ToolsEnum.VIP_EMAIL.getDetail(), R.mipmap.icon_vip_email));
        list1.add(new Tools.ItemBean(ToolsEnum.CHAT_ENCRYPT.getType(), ToolsEnum.CHAT_ENCRYPT.getDetail(), R.mipmap.icon_chat_encrypt));
        list1.add(new Tools.ItemBean(ToolsEnum.VIP_BROWSER.getType(), ToolsEnum.VIP_BROWSER.getDetail(), R.mipmap.icon_vip_browser));

        vipTools.setList(list1);
        toolsList.add(vipTools);

        adapter.setTools(toolsList);

        // The banner request carries the device's OAID hash and type "3".
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("oaidHash", OaidUtils.getOaidHash(context));
        requestParams.put("type", "3");
        sendRequestWithProgress(new BannerRequest(requestParams), BannerResponse.class, false);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2() {

    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_tool_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Reloads on every resume rather than once, so coming back to this screen refreshes both the
     * tool list and the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTools();
    }
}
