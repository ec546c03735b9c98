/*
 * Shows a four-column grid of bookmark links stored in the local database, followed by a trailing
 * "add" cell, together with a title-bar dropdown for choosing the browser engine. initData2 builds
 * the engine choices from the license state, restores the icon of the stored engine and requests a
 * menu list from the server; onRequestSuccess keeps that list in data, and it is passed as JSON
 * whenever the browser screen opens. onResume reloads the links on an IO thread and hands them to
 * LinkAdapter on the main thread. Each link carries a check flag: 1 puts the grid in edit mode,
 * where delete badges show and tapping an icon opens the rename dialog. Back, a tap on empty grid
 * space and onPause clear the flags, and adding or renaming a link always ends with another
 * loadLinks.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.BrowserEntity;
import com.android.mxt.beans.FunctionBean;
import com.android.mxt.config.BrowserEngineType;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Link;
import com.android.mxt.dialog.MainMenuDialog;
import com.android.mxt.dot.LicenseData;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.so.SystemNative;
import com.android.mxt.views.BaseBottomDialog;
import com.anythink.interstitial.api.ATInterstitial;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import ads.AdConfig;
import app.net.api.BrowserMenuRequest;
import app.net.api.BrowserMenuResponse;
import database.DbManager;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FaviconUtils;
import app.util.LicenseChecker;
import app.util.StorageHelper;
import app.util.UrlUtils;
import app.device.OaidUtils;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The layout comes from getLayoutId2. Engine choices, link cells and dialogs are all rebuilt from
 * fields shared by the methods below.
 */
public class VipBrowserFragment extends TransitionFragment {
    /**
     * Copied from the "param1" and "param2" arguments in onCreate.
     */
    public String paramOne;
    public String paramTwo;
    /**
     * Title-bar view whose left drawable shows the icon of the selected engine. Clicking it opens
     * the browser screen with only the server menu data.
     */
    public TextView browserButton;
    public RecyclerView recyclerView;
    public LinkAdapter adapter;
    /**
     * Engine choices, rebuilt by initData2 and passed as-is to the dropdown in showEngine.
     */
    public List<FunctionBean> list = new ArrayList();

    public EditText et_rename = null;// 底部重命名弹窗输入框
    public BaseBottomDialog dia_rename = null;// 底部重命名弹窗
    public EditText et_add_title = null;// 底部添加链接弹窗输入框
    public EditText et_add_url = null;// 底部添加链接弹窗输入框
    public BaseBottomDialog dia_addLink = null;// 底部添加链接弹窗

    /**
     * Created only for non-VIP users in initViews. onResume touches it only under the same VIP
     * check.
     */
    public ATInterstitial interstitialAd;
    /**
     * Server menu list set in onRequestSuccess. It stays null until that response arrives, and
     * either way it is serialized with Gson into "OPEN_DATA_2".
     */
    public List<BrowserEntity> data;

    /**
     * Kept in a field so handleBackPress can disable it before passing the back press on.
     */
    public OnBackPressedCallback onBackPressedCallback;

    /**
     * Arguments go in a Bundle so they survive fragment re-creation; onCreate reads them back
     * under the same keys.
     */
    public static VipBrowserFragment newInstance(String paramOne, String paramTwo) {
        VipBrowserFragment fragment = new VipBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", paramOne);
        bundle.putString("param2", paramTwo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData2() {
        // Cleared first so calling initData2 again does not duplicate entries.
        list.clear();
        list.add(new FunctionBean(BrowserEngineType.MENU_100.getType(), BrowserEngineType.MENU_100.getName(), R.mipmap.ic_logo_baidu));
        list.add(new FunctionBean(BrowserEngineType.MENU_101.getType(), BrowserEngineType.MENU_101.getName(), R.mipmap.ic_logo_google));

        // Engines 100 and 101 are always listed. VIP status adds more. A license with no expire
        // time gives 100–105, six entries. An expiring license with source 0 gives 100, 101, 103
        // and 105. An expiring license with any other source gives all six. VIP with no license
        // data gives 100, 101, 103 and 105.
        if ((Boolean) LicenseChecker.checkVipStatus().first) {
            LicenseData data = LicenseChecker.getLicense();
            if (null != data) {
                if (TextUtils.isEmpty(data.getExpireTime())) {
                    list.add(new FunctionBean(BrowserEngineType.MENU_102.getType(), BrowserEngineType.MENU_102.getName(), R.mipmap.ic_logo_youtube));
                    list.add(new FunctionBean(BrowserEngineType.MENU_103.getType(), BrowserEngineType.MENU_103.getName(), R.mipmap.ic_logo_googles));
                    list.add(new FunctionBean(BrowserEngineType.MENU_104.getType(), BrowserEngineType.MENU_104.getName(), R.mipmap.ic_logo_duckduckgo));
                } else {
                    if (data.getSource() == 0) {
                        list.add(new FunctionBean(BrowserEngineType.MENU_103.getType(), BrowserEngineType.MENU_103.getName(), R.mipmap.ic_logo_googles));
                    } else {
                        list.add(new FunctionBean(BrowserEngineType.MENU_102.getType(), BrowserEngineType.MENU_102.getName(), R.mipmap.ic_logo_youtube));
                        list.add(new FunctionBean(BrowserEngineType.MENU_103.getType(), BrowserEngineType.MENU_103.getName(), R.mipmap.ic_logo_googles));
                        list.add(new FunctionBean(BrowserEngineType.MENU_104.getType(), BrowserEngineType.MENU_104.getName(), R.mipmap.ic_logo_duckduckgo));
                    }
                }
            } else {
                list.add(new FunctionBean(BrowserEngineType.MENU_103.getType(), BrowserEngineType.MENU_103.getName(), R.mipmap.ic_logo_googles));
            }
            list.add(new FunctionBean(BrowserEngineType.MENU_105.getType(), BrowserEngineType.MENU_105.getName(), R.mipmap.ic_logo_mazha));
        }
        // The stored engine type defaults to MENU_100's type when nothing has been saved yet.
        int type = (int) StorageHelper.get(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_100.getType());
        // If no listed engine matches the stored type, for example a VIP-only engine after VIP is
        // lost, f stays a blank FunctionBean and its default icon resource is used.
        if (AppUtils2.isNotEmpty(list)) {
            FunctionBean f = new FunctionBean();
            for (FunctionBean bean : list) {
                if (browserButton != null && bean.getId() == type) {
                    f = bean;
                    break;
                }
            }
            browserButton.setCompoundDrawablesWithIntrinsicBounds(f.getIconRes(), 0, R.mipmap.ic_black_arrow_down, 0);
        }
        // The server menu is requested with the device's OAID hash, and the reply is handled in
        // onRequestSuccess.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oaidHash", OaidUtils.getOaidHash(context));
        sendRequestWithProgress(new BrowserMenuRequest(params),
                BrowserMenuResponse.class, false);
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle("");
        applyWhiteTitleBar();

        // The interstitial is created and preloaded only for non-VIP users, so onResume can show
        // it once it is ready.
        if (!(Boolean) LicenseChecker.checkVipStatus().first) {
            interstitialAd = new ATInterstitial(getHostActivity(), AdConfig.getInstance().getInterstitialId());
            interstitialAd.load();
        }

        // The callback is tied to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is started, and it is removed when the fragment is destroyed.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        browserButton = (TextView) findView(R.id.tv_title_right_2);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.BROWSER.getType());
                intent.putExtra("OPEN_DATA_2", new Gson().toJson(data));
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findView(R.id.rv_table);
        // Four cells per row; the add cell takes the next slot after the last link.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new LinkAdapter();
        recyclerView.setAdapter(adapter);

        // The gesture detector sees every touch but the listener always returns false, so child
        // views still get their clicks. A single tap that lands on no child clears every check and
        // leaves edit mode.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetectorCompat gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView == null)
                        adapter.clearChecks();
                    return false;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });

        // Tapping the v_clear view also leaves edit mode.
        findView(R.id.v_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearChecks();
            }
        });

        // The second title-bar button opens the engine dropdown, while browserButton opens the
        // browser itself.
        findView(R.id.tv_title_right_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngine();
            }
        });
    }

    /**
     * Shared by the add dialog's two text watchers and its confirm handler.
     */
    public TextView confirmButton;

    /**
     * Confirm starts disabled. Both watchers recompute the same rule, so editing either field
     * enables confirm only when both trimmed fields are non-empty.
     */
    public final void showAddDialog() {
        dia_addLink = new BaseBottomDialog(context) {
            @Override
            public int getLayoutId() {
                return R.layout.dialog_add_link;
            }
            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }
            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public void initContentView(View view) {
                et_add_title = view.findViewById(R.id.et_add_title);
                et_add_url = view.findViewById(R.id.et_add_url);
                confirmButton = view.findViewById(R.id.tv_confirm);
                confirmButton.setEnabled(false);

                et_add_title.requestFocus();
                et_add_title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String title = et_add_title.getText().toString().trim();
                        String url = et_add_url.getText().toString().trim();

                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                            confirmButton.setEnabled(true);
                        } else {
                            confirmButton.setEnabled(false);
                        }
                    }
                });

                et_add_url.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String title = et_add_title.getText().toString().trim();
                        String url = et_add_url.getText().toString().trim();
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                            confirmButton.setEnabled(true);
                        } else {
                            confirmButton.setEnabled(false);
                        }
                    }
                });
                view.findViewById(R.id.tv_cancel_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = et_add_title.getText().toString().trim();
                        String url = et_add_url.getText().toString().trim();
                        // This check is repeated at click time as a guard; on success the link is
                        // saved in the background and the dialog closes.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                            showToast(AppUtils2.getString(R.string.add_link_alert));
                        } else {
                            // Only name and URL are set here; saveLink adds a favicon URL when the
                            // address is valid.
                            Link link = new Link();
                            link.setName(title);
                            link.setLink(url);
                            addLink(link);
                            AppUtils.hideKeyboard(et_add_title);
                            dismiss();
                        }
                    }
                });
            }
        };
        // The dialog is registered as an observer of the host activity's lifecycle right after it
        // is shown.
        dia_addLink.show();
        ((TransitionActivity) context).getLifecycle().addObserver(dia_addLink);
    }

    /**
     * The link is passed as dialog data and read back with getData, so the confirm handler edits
     * the same object the cell was bound to.
     */
    public final void showRenameDialog(Link link) {
        dia_rename = new BaseBottomDialog(context, link) {
            @Override
            public int getLayoutId() {
                return R.layout.dialog_link_rename;
            }
            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }
            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public void initContentView(View view) {
                // The field starts with the current name so the user edits it instead of retyping
                // it.
                Link link = (Link) getData();
                et_rename = view.findViewById(R.id.et_rename);
                et_rename.requestFocus();
                et_rename.setHint("书签新名称");
                et_rename.setText(link.getName());

                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbstractDao linkDao = DbManager.getInstance().getDaoSession().getLinkDao();
                        String link_t = et_rename.getText().toString().trim();
                        // An empty trimmed name is refused with a toast, and the dialog stays
                        // open.
                        if (TextUtils.isEmpty(link_t)) {
                            showToast(AppUtils2.getString(R.string.add_link_rename_hint));
                            return;
                        }
                        Link link = (Link) getData();
                        link.setName(link_t);
                        // The row is updated in place. The following loadLinks re-reads the table
                        // and resets every check to 0, which also ends edit mode.
                        linkDao.update(link);
                        showToast(AppUtils2.getString(R.string.add_link_rename_toast));
                        AppUtils.hideKeyboard(et_rename);
                        loadLinks();
                        dismiss();
                    }
                });
            }
        };
        dia_rename.show();
        ((TransitionActivity) context).getLifecycle().addObserver(dia_rename);
    }

    /**
     * The first back press in edit mode only clears checks. Otherwise the callback is disabled
     * before the activity's back handling runs, so the dispatcher passes the press on instead of
     * sending it back here again.
     */
    public final void handleBackPress() {
        List<Link> links = adapter.getLinks();
        if (AppUtils2.isNotEmpty(links)) {
            boolean hasChecked = false;
            for (Link link : links) {
                if (link.getCheck() == 1) {
                    hasChecked = true;
                    break;
                }
            }
            if (hasChecked) {
                adapter.clearChecks();
                return;
            }
        }
        onBackPressedCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        // Only the browser menu reply is kept; other response types are ignored here.
        if (response instanceof BrowserMenuResponse) {
            data = (List) ((BrowserMenuResponse) response).getData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_vip_browser;
    }

    @Override
    public void onDestroy() {
        // setLinks(null) swaps in an empty list rather than leaving the adapter with null.
        super.onDestroy();
        adapter.setLinks(null);
    }
    @Override
    public void onPause() {
        // Checks are cleared on pause so the grid is not still in edit mode when the user comes
        // back.
        super.onPause();
        if (adapter != null)
            adapter.clearChecks();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Non-VIP users who count as old users see the interstitial if it is loaded. Otherwise a
        // load starts so it may be ready on a later resume.
        if (!(Boolean) LicenseChecker.checkVipStatus().first) {
            if (SystemNative.isOldUser(context)) {
                if (interstitialAd.isAdReady())
                    interstitialAd.show(getHostActivity());
                else
                    interstitialAd.load();
            }
        }
        // Links are reloaded on every resume, so changes made while away, such as links added
        // elsewhere, show up here.
        loadLinks();
    }

    /**
     * The query runs on an IO thread and the result is applied on the main thread. Errors are
     * swallowed, so on failure the adapter keeps its previous list.
     */
    public final void loadLinks() {
        Observable.just(null)
                .map(p -> {
                    AbstractDao linkDao = DbManager.getInstance().getDaoSession().getLinkDao();
                    List<Link> links = linkDao.queryBuilder().list();
                    // Every loaded link starts unchecked, which is why any reload leaves edit
                    // mode.
                    if (AppUtils2.isNotEmpty(links)) {
                        for (Link link : links) {
                            link.setCheck(0);
                        }
                    } else {
                        // Default bookmark when the table is empty
                        Link link = new Link();
                        // When the table is empty, one default bookmark is inserted and returned,
                        // so the grid always has at least one link after a successful load.
                        link.setName(AppUtils2.getString(R.string.add_link_name));
                        link.setLink("https://www.baidu.com/");
                        link.setIcon("https://www.baidu.com/favicon.ico");
                        link.setCheck(0);
                        linkDao.insert(link);
                        links.add(link);
                    }
                    // detachAll clears greenDAO's identity scope, so later queries build new
                    // entity objects instead of returning cached ones.
                    linkDao.detachAll();
                    return links;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyLinks, throwable -> { });
    }

    private void applyLinks(List<Link> links) {
        adapter.setLinks(links);
    }

    /**
     * Runs on the IO thread from addLink. A favicon URL is derived only when the address is a
     * valid URL; otherwise the link is stored without an icon. The return value is not used.
     */
    public static Object saveLink(Link p) {
        AbstractDao linkDao = DbManager.getInstance().getDaoSession().getLinkDao();
        if (UrlUtils.isValidUrl(p.getLink())) {
            p.setIcon(FaviconUtils.getFaviconUrl(p.getLink()));
        }
        linkDao.insert(p);
        linkDao.detachAll();
        return null;
    }

    public final void addLink(Link p) {
        // The progress view shown here is replaced by content in onLinkAdded once the insert
        // finishes.
        showProgressWithMessage(AppUtils2.getString(R.string.load_link));
        Observable.just(p)
                .map(VipBrowserFragment::saveLink)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLinkAdded(result));
    }

    /**
     * Called on the main thread after the insert. It restores the content view, shows a
     * confirmation toast and reloads the grid so the new link appears before the add cell.
     */
    private void onLinkAdded(Object result) {
        showContent();
        showToast(AppUtils2.getString(2131690314));
        loadLinks();
    }

    /**
     * The dropdown is anchored under tv_title_right_1 and aligned to its end. A pick is saved
     * under the BROWSER_ENGINE key, which initData2 reads back, and the title icon updates at
     * once.
     */
    public final void showEngine() {
        MainMenuDialog menu = new MainMenuDialog(context, 0, 0);
        View v = findView(R.id.tv_title_right_1);

        menu.setData(list);
        menu.setListener(new MainMenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(FunctionBean bean) {
                int id = bean.getId();
                StorageHelper.put(HawkEnum.BROWSER_ENGINE.getDetail(), id);
                if (browserButton != null)
                    browserButton.setCompoundDrawablesWithIntrinsicBounds(bean.getIconRes(), 0, R.mipmap.ic_black_arrow_down, 0);
            }
        });

        PopupWindowCompat.showAsDropDown(menu, v, 0, 0, Gravity.END);
        getLifecycle().addObserver(menu);
    }

    /**
     * Shows one cell per link plus a final add cell. The check flag on each Link drives the edit
     * mode shared with the fragment's handlers.
     */
    public class LinkAdapter extends RecyclerView.Adapter {

        public List<Link> links;

        /**
         * Reads the same list through the fragment's adapter field. It resets and rebinds only
         * when at least one link is checked, so repeated taps on empty space do not rebind the
         * grid.
         */
        public void clearChecks() {
            List<Link> links = VipBrowserFragment.this.adapter.getLinks();
            if (AppUtils2.isNotEmpty(links)) {
                boolean hasChecked = false;
                for (Link link : links) {
                    if (link.getCheck() == 1) {
                        hasChecked = true;
                        break;
                    }
                }
                if (hasChecked) {
                    for (Link link : this.links) {
                        link.setCheck(0);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Entered by a long press on any icon. Every link is checked, so every delete badge
         * appears.
         */
        public void selectAll() {
            if (!AppUtils2.isNotEmpty(links)) {
                return;
            }
            for (Link link : links) {
                link.setCheck(1);
            }
            notifyDataSetChanged();
        }
        public List<Link> getLinks() {
            return links;
        }

        /**
         * A null list is replaced with an empty one, so the count and binding code never see null.
         */
        public void setLinks(List<Link> links) {
            if (links == null) {
                this.links = new ArrayList<>();
            } else {
                this.links = links;
            }
            notifyDataSetChanged();
        }

        /**
         * The range notify rebinds the cells after the removed one, so their stored positions
         * shift down. Example: with 5 links, removing position 1 leaves 4, and positions 1–3 are
         * rebound (4 − 1 = 3 items). Without it, later deletes would use stale indexes.
         */
        public void removeLink(int position) {
            links.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, links.size() - position);
        }

        @Override
        public int getItemCount() {
            // One extra cell for the "add" button
            int size = links == null ? 0 : links.size();
            // Example: 3 links give 4 cells. Positions 0–2 are links and position 3 is the add
            // cell.
            return size + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the add cell and gets view type 1; every other position
            // is a link.
            return position == getItemCount() - 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AddViewHolder) {
                holder.itemView.setOnClickListener(VipBrowserFragment.this::onAddClicked);
            } else if (holder instanceof LinkViewHolder) {
                LinkViewHolder h = (LinkViewHolder) holder;
                Link p = links.get(position);
                // The bound position is stored on the link so the delete badge can find its
                // current index in the list.
                p.setPosition(position);
                h.titleView.setText(p.getName());
                // Glide skips both its disk and memory caches here, so every bind fetches the icon
                // again.
                Glide.with(context).load(p.getIcon()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(h.iconView);

                // INVISIBLE rather than GONE keeps the badge's space, so cells do not change size
                // when edit mode toggles.
                if (p.getCheck() == 0)
                    h.deleteView.setVisibility(View.INVISIBLE);
                else
                    h.deleteView.setVisibility(View.VISIBLE);
                h.iconView.setTag(p);
                // In edit mode a tap on the icon opens the rename dialog. Otherwise it opens the
                // browser screen with this link's URL and the server menu JSON.
                h.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Link p = (Link) v.getTag();
                        if (p.getCheck() == 1) {
                            showRenameDialog(p);
                            return;
                        }
                        Intent intent = new Intent(context, ToolsActivity.class);
                        intent.putExtra("OPEN_TYPE", ToolsEnum.BROWSER.getType());
                        intent.putExtra("OPEN_DATA", p.getLink());
                        intent.putExtra("OPEN_DATA_2", new Gson().toJson(data));
                        startActivity(intent);
                    }
                });
                h.titleView.setTag(p);
                // A tap on the title opens the rename dialog whether or not the grid is in edit
                // mode.
                h.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Link p = (Link) v.getTag();
                        showRenameDialog(p);
                    }
                });
                h.deleteView.setTag(p);
                // The row is deleted from the database first, then removed from the list at the
                // position stored during binding.
                h.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Link p = (Link) v.getTag();
                        DbManager.getInstance().getDaoSession().getLinkDao().delete(p);
                        LinkAdapter.this.removeLink(p.getPosition());
                    }
                });
                // The long press is consumed, so it does not also fire the icon's click.
                h.iconView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LinkAdapter.this.selectAll();
                        return true;
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 comes only from the last position in getItemViewType.
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.holder_add_link, parent, false);
                return new AddViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.holder_link, parent, false);
                return new LinkViewHolder(view);
            }
        }

        public class LinkViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iconView;
            public final ImageView deleteView;
            public final TextView titleView;

            public LinkViewHolder(View rootView) {
                super(rootView);
                iconView = rootView.findViewById(R.id.iv_site_img);
                deleteView = rootView.findViewById(R.id.iv_site_del);
                titleView = rootView.findViewById(R.id.tv_site_name);
            }
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {

            public AddViewHolder(View rootView) {
                super(rootView);
            }
        }
    }

    /**
     * Bound to the add cell in onBindViewHolder; each click builds a new add dialog.
     */
    private void onAddClicked(View addTable) {
        showAddDialog();
    }
}
