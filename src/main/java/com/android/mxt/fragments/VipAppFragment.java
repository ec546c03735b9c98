/*
 * Shows a four-column grid of locally stored apps, followed by one add tile, with a banner above
 * it that is filled from a network request. On each resume, the stored App rows are read on an IO
 * thread and passed to the adapter on the main thread. If the table is empty, the grid shows a
 * single unsaved entry for this app itself. Tapping the add tile checks a stored consent flag and
 * may ask for consent first; it then pairs the stored apps with the installed packages off the
 * main thread and opens a selection dialog, and closing that dialog reloads the grid.
 * Long-pressing an icon puts every tile in check mode, which shows a delete control on each; a tap
 * on empty space, the cancel button or Back clears that mode, and Back only leaves the screen once
 * nothing is checked.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.api.BannerRequest;
import app.net.api.BannerResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.StorageHelper;
import app.device.OaidUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kelin.banner.BannerEntry;
import database.DbManager;
import org.greenrobot.greendao.AbstractDao;
import rx.Observable;
import rx.schedulers.Schedulers;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.BannerDefaultAppEntry;
import com.android.mxt.beans.InstallPackage;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.App;
import com.android.mxt.dialog.VipAppListDialog;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.kelin.banner.view.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class VipAppFragment extends TransitionFragment 
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Registered in onCreate and turned off in checkAndExit just before the back press is
     * forwarded.
     */
    public OnBackPressedCallback backCallback;
    public BannerView bannerView;
    /**
     * Filled from the arguments bundle in onCreate, under the key that newInstance used.
     */
    public String firstParam;
    public AppAdapter adapter;
    public RecyclerView recyclerView;
    public String secondParam;


    /**
     * Runs on an IO thread from loadAppsInBackground, and the argument is ignored. It marks each
     * installed package whose name matches a stored row, using a nested scan over both lists. For
     * example, stored [a.b] and installed [a.b, c.d] leaves only a.b checked. The Pair holds the
     * stored apps first and the installed packages second. If either list is empty, nothing is
     * marked and both lists are returned as they are.
     */
    private Pair buildAppPairs(Object param1) {
        int size;
        App localApp;
        InstallPackage installPackage;
        List<InstallPackage> installedApps = AppUtils.getInstalledApps(this.context);
        List<App> localApps = DbManager.getInstance().getDaoSession().getAppDao().queryBuilder().list();
        if (AppUtils2.isNotEmpty(installedApps) && AppUtils2.isNotEmpty(localApps)) {
            // Mark installed packages that are already stored locally
            for (int i = 0; i < localApps.size(); i++) {
                localApp = localApps.get(i);
                String localAppPackageName = localApp.getPackageName();
                size = installedApps.size();
                for (int j = 0; j < size; j++) {
                    installPackage = installedApps.get(j);
                    if (installPackage.getPackageName().equals(localAppPackageName))  {
                        installPackage.setCheck(true);
                    }
                }
            }
        }
        return new Pair(localApps, installedApps);
    }

    /**
     * Called on the main thread as the subscriber of loadAppsInBackground, so it first hides the
     * progress that method showed.
     */
    private void showAppListDialog(Pair pair) {
        VipAppListDialog dialogFragment;
        hideLoading();
        VipAppListDialog newInstance = VipAppListDialog.newInstance(pair);
        if (newInstance.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(newInstance).commitNow();
        }
        dialogFragment = (VipAppListDialog) newInstance;
        // Reloads the grid from the database once the dialog closes, so any apps added there
        // appear.
        dialogFragment.setDismissListener(new VipAppListDialog.DismissListener() {
            @Override
            public void onDismiss() {
                refreshAppList();
            }
            
        });
        dialogFragment.show(getChildFragmentManager(), "VipAppListDialog");
    }

    /**
     * Runs on an IO thread from refreshAppList, and the argument is ignored.
     */
    private List loadAppsFromDb(Object param1) {
        AbstractDao appDao = DbManager.getInstance().getDaoSession().getAppDao();
        List<App> localApps = appDao.queryBuilder().list();
        // Clears the DAO's identity scope, so later queries build new entity objects instead of
        // handing back cached ones.
        appDao.detachAll();
        if (!AppUtils2.isNotEmpty(localApps)) {
            // Fall back to this app itself when nothing is stored yet
            localApps = new ArrayList<>();
            // This fallback entry has only a name and a package name, and it is never written to
            // the database.
            App app = new App();
            app.setName(AppUtils.getAppLabel(this.context));
            app.setPackageName(this.context.getPackageName());
            localApps.add(app);
        }
        return localApps;
    }

    /**
     * Runs on the main thread. A null list becomes an empty one inside setApps.
     */
    private void submitApps(List list) {
        this.adapter.setApps(list);
    }

    public static VipAppFragment newInstance(String param1, String param2) {
        VipAppFragment fragment = new VipAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the banner request with the device OAID and a fixed type value. The reply arrives in
     * onRequestSuccess, onNonSuccessResponse or onRequestFailed.
     */
    @Override
    public void initData2() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("oaidHash", OaidUtils.getOaid(this.context));
        hashMap.put("type", "4");
        this.sendRequestWithProgress(new BannerRequest(hashMap), BannerResponse.class, false);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_APP.getDetail());
        applyWhiteTitleBar();
        this.recyclerView = (RecyclerView) findView(R.id.vip_app_recycler_vw);
        // Four columns, so the add tile takes the cell right after the last app.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));
        this.adapter = new AppAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() 
        {
            // Only watches taps. Returning false from onInterceptTouchEvent leaves every touch to
            // the tiles and their click listeners.
            public GestureDetectorCompat gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    // A tap on empty space clears the selection
                    if (recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()) == null) {
                        adapter.uncheckAll();
                        return false;
                    }
                    return false;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        });
        findView(R.id.vip_app_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipAppFragment.this.adapter.uncheckAll();
            }
        });
        bannerView = (BannerView) findView(R.id.banner_view);
        bannerView.setOnPageClickListener(new BannerView.OnPageClickListener() {
            @Override
            public void onPageClick(BannerEntry bannerEntry, int i) {
                // The entry's value is used as a URL. Placeholder entries carry an empty value, so
                // tapping them does nothing.
                String str = (String) bannerEntry.getValue();
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                // startActivity throws when no app can handle the URI; that error is caught here
                // and only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(str));
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        });
    }

    @Override
    public void onRequestFailed(BaseRequest baseRequest, Exception e) {
        super.onRequestFailed(baseRequest, e);
        // On failure, the banner gets one placeholder entry so it is never empty.
        if (baseRequest instanceof BannerRequest) {
            List arrayList = new ArrayList();
            arrayList.add(new BannerDefaultAppEntry("", ""));
            this.bannerView.setEntries(arrayList);
        }
    }

    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest baseRequest, T t) {
        super.onNonSuccessResponse(baseRequest, t);
        // A response that is not a success also falls back to the single placeholder entry.
        if (t instanceof BannerResponse) {
            List arrayList = new ArrayList();
            arrayList.add(new BannerDefaultAppEntry("",""));
            this.bannerView.setEntries(arrayList);
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T t){
        if (t instanceof BannerResponse) {
            BannerResponse bannerResponse = (BannerResponse) t;
            List arrayList = new ArrayList();
            // The response data is cast to a list. If it is empty, the placeholder is added so the
            // banner still has one entry.
            arrayList.addAll((List) bannerResponse.getData());
            if (!AppUtils2.isNotEmpty(arrayList)) {
                arrayList.add(new BannerDefaultAppEntry("", ""));
            }
            bannerView.setEntries(arrayList);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_vip_app;
    }

    /**
     * Reads the factory arguments and then registers the back handler with this fragment as its
     * lifecycle owner.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.firstParam = getArguments().getString(ARG_PARAM1);
            this.secondParam = getArguments().getString(ARG_PARAM2);
        }
        this.backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                checkAndExit();
            }

        };
        // Tied to this fragment's lifecycle, so the dispatcher only routes Back to it while the
        // fragment is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backCallback);
    }

    /**
     * Positions 0 to size-1 are apps, and position size is the add tile. An app's check flag of 1
     * shows its delete control, and 0 hides it.
     */
    public class AppAdapter extends RecyclerView.Adapter {
        public List<App> apps;

        public class AddViewHolder extends RecyclerView.ViewHolder {
            public AddViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final ImageView checkView;
            public final TextView nameView;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.adapter_app_item_icon_iv);
                this.checkView = (ImageView) itemView.findViewById(R.id.adapter_app_item_trash_cv);
                this.nameView = (TextView) itemView.findViewById(R.id.adapter_app_item_appname_tv);
            }
        }

        public AppAdapter() {
        }

        private void onFooterClicked(View view) {
            requestLoadPolicy();
        }

        /**
         * Reads the list through the fragment's adapter field, which must already be set by
         * initViews. It rebinds only when at least one item was checked, so clearing an unchecked
         * grid causes no refresh.
         */
        public void uncheckAll() {
            List<App> apps = VipAppFragment.this.adapter.getApps();
            if (AppUtils2.isNotEmpty(apps)) {
                boolean z = false;

                Iterator it = apps .iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (((App) it.next()).getCheck() == 1) {
                        z = true;
                        break;
                    }
                }
                if (z) {
                    for (App app : this.apps) {
                        app.setCheck(0);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Sets every item to checked and rebinds, which shows the delete control on all tiles.
         */
        public void checkAll() {
            if (AppUtils2.isNotEmpty(this.apps)) {
                for (App app : this.apps) {
                    app.setCheck(1);
                }
                notifyDataSetChanged();
            }
        }

        public List<App> getApps() {
            return apps;
        }

        /**
         * Replaces the list by reference and redraws everything.
         */
        public void setApps( List<App> list ) {
            if (list == null) {
                list = new ArrayList<>();
            }
            this.apps = list;
            notifyDataSetChanged();
        }

        /**
         * Rebinding the range after the removed index refreshes the positions stored by
         * onBindViewHolder. For example, removing index 1 of 4 rebinds indexes 1 to 2. Without
         * this, a later delete control would remove an item by its old, stale index.
         */
        public void removeAt( int i ) {
            this.apps.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, this.apps.size() - i);
        }

        @Override
        public int getItemCount() {
            List<App> list = this.apps;
            // A null list counts as zero apps, so the add tile still shows.
            int size = list == null ? 0 : list.size();
            // One extra item for the trailing add tile
            return size + 1;
        }

        @Override
        public int getItemViewType( int i ) {
            // The last position is the add tile. For example, with 3 apps the count is 4, so
            // position 3 is type 1 and positions 0 to 2 are type 0.
            return i != getItemCount() + -1 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof AddViewHolder) {
                viewHolder.itemView.setOnClickListener(this::onFooterClicked);
            } else if (viewHolder instanceof AppViewHolder) {
                AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
                App app = this.apps.get(i);
                // Stores the current index on the entity, because the delete handler removes the
                // item by this index.
                app.setPosition(i);
                appViewHolder.nameView.setText(app.getName());
                Drawable packageIcon = AppUtils.getAppIcon(VipAppFragment.this.context, app.getPackageName());
                // The icon is taken from the installed package and loaded with both Glide caches
                // skipped.
                Glide.with(VipAppFragment.this.context).load(packageIcon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(appViewHolder.iconView);
                // Only 0 hides the control; any other value shows it.
                if (app.getCheck() == 0) {
                    appViewHolder.checkView.setVisibility(View.INVISIBLE);
                } else {
                    appViewHolder.checkView.setVisibility(View.VISIBLE);
                }
                // The entity is carried in the view's tag, so the handler uses whichever app is
                // bound at the time of the tap.
                appViewHolder.iconView.setTag(app);
                appViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App app = (App) v.getTag();
                        AppUtils.getInstance().launchApp(VipAppFragment.this.context, app.getPackageName());
                    }
                });
                appViewHolder.checkView.setTag(app);
                appViewHolder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App app = (App) v.getTag();
                        // Deletes the database row first, then drops the item from the list by its
                        // stored index.
                        DbManager.getInstance().getDaoSession().getAppDao().delete(app);
                        removeAt(app.getPosition());
                    }
                });
                appViewHolder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        checkAll();
                        return true;
                    }
                });
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is the add tile from getItemViewType; every other type inflates an app tile.
            if (viewType == 1) {
                View inflate = LayoutInflater.from(VipAppFragment.this.context).inflate(R.layout.item_add_tile, parent, false);
                return new AddViewHolder(inflate);
            }
            View inflate2 = LayoutInflater.from(VipAppFragment.this.context).inflate(R.layout.item_grid_vip, parent, false);
            return new AppViewHolder(inflate2);

        }
    }

    // Back clears an active selection first, otherwise leaves the screen
    public final void checkAndExit() {
        // Needs the adapter that initViews creates.
        List<App> apps = this.adapter.getApps();
        if (AppUtils2.isNotEmpty(apps)) {
            boolean z = false;
            
            Iterator it = apps.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (((App) it.next()).getCheck() == 1) {
                    z = true;
                    break;
                }
            }
            if (z) {
                this.adapter.uncheckAll();
                return;
            } else {
                // Turning the callback off before forwarding Back lets the dispatcher reach the
                // next handler instead of coming back here. It stays off afterwards.
                this.backCallback.setEnabled(false);
                requireActivity().onBackPressed();
                return;
            }
        }
        this.backCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    /**
     * Consent is kept in storage under the LOAD_APPS_POLICY key and treated as false when missing.
     * Once it is granted, loading starts right away without a prompt.
     */
    public final void requestLoadPolicy() {
        if ((boolean) StorageHelper.get(HawkEnum.LOAD_APPS_POLICY.getDetail(), false)) {
            startLoading();
            return;
        }
        // The agree action is wired to the negative button and saves consent so the prompt is not
        // shown again. The disagree button has no action attached.
        new AlertDialogBuilder(this.context).build().setTitle(AppUtils2.getString(R.string.privacy_policy_title)).setMessage(AppUtils2.getString(R.string.privacy_policy_message))
                .setNegativeButton(AppUtils2.getString(R.string.agree_load_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageHelper.put(HawkEnum.LOAD_APPS_POLICY.getDetail(), true);
                startLoading();
            }
        }).setPositiveButton(AppUtils2.getString(R.string.disagree_load_btn), null).show();
    }

    public final void startLoading() {
        loadAppsInBackground();
    }

    public final void loadAppsInBackground() {
        // The progress shown here is hidden in showAppListDialog. Observable.just(null) only
        // starts the chain: buildAppPairs runs on an IO thread, and the dialog opens on the main
        // thread.
        showProgressWithMessage("loading...");
        Observable.just((Object) null).map(this::buildAppPairs).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showAppListDialog);
    }

    /**
     * Loads the rows on an IO thread and hands them to the adapter on the main thread. Errors are
     * swallowed by the empty handler, so the grid keeps its previous list.
     */
    public final void refreshAppList() {
        Observable.just((Object) null).map(this::loadAppsFromDb).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::submitApps, throwable -> {
        });
    }

    public void onResume() {
        super.onResume();
        // Reloads the grid each time the fragment resumes, including after returning from an app
        // that was launched from a tile.
        refreshAppList();
    }
}
