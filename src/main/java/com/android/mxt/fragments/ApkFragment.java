/*
 * Lists installed apps and lets the user check rows, export the checked APKs into a zip, or copy
 * and share one APK. initData2 loads the list only after a stored consent flag is set, and asks
 * through a dialog until it is. Loading and copying run on an io thread and deliver to the main
 * thread, where showApps or onShareFileReady hide the loading view. Check state lives on the
 * InstallPackage items, so checkAll, uncheckAll, the row toggle and getCheckedItems all share it.
 * showApps writes into appAdapter, so initViews must have created the adapter before a load
 * completes.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ScreenUtils;
import app.util.ShareUtils;
import app.util.StorageHelper;
import app.util.ZipManager;

import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.InstallPackage;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.RecyclerViewSupport;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.mxt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

public class ApkFragment extends TransitionFragment {
	public String param1;
	public String param2;
	/**
	 * Created in initViews; null until then.
	 */
	public AppAdapter appAdapter;//列表数据适配器

	//列表适配器
	public class AppAdapter extends BaseRecyclerViewAdapter<InstallPackage> {
		public AppAdapter(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		@Override
		public void bindItem(BaseRecyclerHolder holder, int position) {
			// The item remembers its current position so the check listener can refresh only its
			// own row.
			InstallPackage installPackage = getItems().get(position);
			installPackage.setPosition(position);

			ImageView appIcon = (ImageView) holder.getView(R.id.app_icon);
			TextView appName = (TextView) holder.getView(R.id.app_name);
			TextView packageName = (TextView) holder.getView(R.id.package_name);
			TextView versionInfo = (TextView) holder.getView(R.id.version_info);
			View infoAction = holder.getView(R.id.action_info);
			View shareAction = holder.getView(R.id.action_share);
			ImageView checkButton = (ImageView) holder.getView(R.id.check_button);

			// The memory cache is skipped while disk caching stays on, so each bind reloads the
			// icon from the disk cache rather than from memory.
			Glide.with(ApkFragment.this.context)
					.load(installPackage.getIcon())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.skipMemoryCache(true)
					.into(appIcon);


			if (installPackage.isCheck()) {
				checkButton.setImageResource(R.mipmap.check_card);
			} else {
				checkButton.setImageResource(R.mipmap.uncheck_card);
			}

			appName.setText(installPackage.getName());
			packageName.setText(installPackage.getPackageName());
			// For example, versionName 1.2.0 and versionCode 120 show "1.2.0(120)".
			versionInfo.setText(installPackage.getVersionName() + "(" + installPackage.getVersionCode() + ")");

			// Each listener reads its item from the view tag, so a recycled holder acts on the
			// item bound last, not on one captured earlier.
			infoAction.setTag(installPackage);
			infoAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InstallPackage targetApp = (InstallPackage) v.getTag();
					showActionMenu(targetApp);
				}
			});

			// Returning true consumes the long press so it does nothing.
			infoAction.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			shareAction.setTag(installPackage);
			shareAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InstallPackage installPackageCopy = (InstallPackage) v.getTag();
					shareApk(installPackageCopy);
				}
			});

			checkButton.setTag(installPackage);
			checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InstallPackage installPackageCopy = (InstallPackage) v.getTag();
					// Flips the flag stored on the item, then redraws just that row using the
					// position saved at bind time.
					installPackageCopy.setCheck(!installPackageCopy.isCheck());
					notifyItemChanged(installPackageCopy.getPosition());
				}
			});
		}

		/**
		 * Returns null when the adapter has no items, but an empty list when items exist and none
		 * is checked; exportSelected treats both as nothing selected through isNotEmpty.
		 */
		public List<InstallPackage> getCheckedItems() {
			List<InstallPackage> appList = getItems();
			if (AppUtils2.isNotEmpty(appList)) {
				List<InstallPackage> checkedItems = new ArrayList<>();
				for (InstallPackage installPackage : appList) {
					if (installPackage.isCheck()) {
						checkedItems.add(installPackage);
					}
				}
				return checkedItems;
			}
			return null;
		}
	}

	@Override
	public int getLayoutId2() {
		return R.layout.fragment_apk;
	}

	@Override
	public void initData2() {
		// Defaults to false, so the first visit shows the consent dialog.
		boolean policyAgreed = (boolean) StorageHelper.get(HawkEnum.LOAD_APPS_POLICY.getDetail(), false);
		if (policyAgreed) {
			loadApps();
		} else {
			// The agree label sits on the negative button, which stores the flag before loading.
			// The disagree listener does nothing, so the list stays empty and the flag stays
			// unset, and the next initData2 call asks again.
			new AlertDialogBuilder(context).build()
					.setTitle(AppUtils2.getString(R.string.load_apps_policy_dialog_title))
					.setMessage(AppUtils2.getString(R.string.load_apps_policy_dialog_content))
					.setNegativeButton(AppUtils2.getString(R.string.load_apps_policy_dialog_agree), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StorageHelper.put(HawkEnum.LOAD_APPS_POLICY.getDetail(), true);
							loadApps();
						}
					})
					.setPositiveButton(AppUtils2.getString(R.string.load_apps_policy_dialog_disagree), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					})
					.show();
		}

	}

	/**
	 * The argument is ignored; it only fits the map step in loadApps.
	 */
	private List queryInstalledApps(Object object) {
		return AppUtils.getInstalledApps(context);
	}

	private void showApps(List items) {
		hideLoading();
		appAdapter.setItems(items);
	}

	/**
	 * file is null when the copy in shareApk hit an IOException.
	 */
	private void onShareFileReady(File file) {
		hideLoading();
		if (file != null) {
			ShareUtils.shareFile(getHostActivity(), file);
		} else {
			showToast(getResources().getString(R.string.operate_failure));
		}
	}

	/**
	 * Each menu handler casts the object to InstallPackage, matching the setTag in showActionMenu.
	 */
	private void onOpenAppClick(int position, Object object) {
		InstallPackage installPackage = (InstallPackage) object;
		AppUtils.getInstance().launchApp(context, installPackage.getPackageName());
	}

	private void onShareClick(int position, Object object) {
		InstallPackage installPackage = (InstallPackage) object;
		shareApk(installPackage);
	}

	private void onDetailsClick(int position, Object object) {
		InstallPackage installPackage = (InstallPackage) object;
		openAppSettings(installPackage.getPackageName());
	}

	private void onMarketClick(int position, Object object) {
		InstallPackage installPackage = (InstallPackage) object;
		openMarket(installPackage.getPackageName());
	}


	public static ApkFragment newInstance(String param1, String param2) {
		ApkFragment fragment = new ApkFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1 = getArguments().getString("param1");
			param2 = getArguments().getString("param2");
		}
	}

	@Override
	public void initViews() {
		//标题，返回
		setupTitleBar();
		//设置标题
		setTitle(ToolsEnum.APK_BACKUP.getDetail());

		//初始化列表
		RecyclerViewSupport recyclerView = (RecyclerViewSupport) findView(R.id.apk_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		//初始化适配器
		appAdapter = new AppAdapter(context, R.layout.item_apk);
		recyclerView.setAdapter(appAdapter);
		//全选
		findView(R.id.check_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAll();
			}
		});
		//全不选
		findView(R.id.uncheck_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheckAll();
			}
		});
		//导出
		findView(R.id.button_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportSelected();
			}
		});
	}

	/**
	 * Zips the source APK files of all checked rows through ZipManager; with nothing checked it
	 * only shows a hint toast.
	 */
	public final void exportSelected() {
		List<InstallPackage> installPackages = appAdapter.getCheckedItems();
		if (AppUtils2.isNotEmpty(installPackages)) {
			List<File> files = new ArrayList<>();
			for (InstallPackage installPackage : installPackages) {
				File file = new File(installPackage.getSourceDir());
				files.add(file);
			}
			ZipManager.zipFiles(context, files, new ZipManager.ZipListener() {
				@Override
				public void start() {
					// Keeps the screen awake during zipping. complete() clears this and hides the
					// progress view, so both must stay paired.
					ScreenUtils.addKeepScreenOn(getHostActivity());
					showProgressWithMessage(AppUtils2.getString(R.string.zip_processing));
					cancelLoading();
				}

				@Override
				public void onProgress(int percent) {
					// The percent from ZipManager goes straight to the progress view.
					setLoadingProgress(percent);
				}

				@Override
				public void onSuccess() {
					showToast(AppUtils2.getString(R.string.save_success));
				}

				@Override
				public void onZipped(Mxt mxt) {

					new AlertDialogBuilder(context).build()
							.setTitle(AppUtils2.getString(R.string.save_success_remind_title))
							.setMessage(AppUtils2.getString(R.string.save_success_remind_message))
							.setNegativeButton(AppUtils2.getString(R.string.share), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The share button builds the path apks/apks.zip under the
									// app's external files directory instead of using the Mxt
									// passed to onZipped.
									File file = new File(context.getExternalFilesDir("apks"), "apks.zip");
									ShareUtils.shareFile(getHostActivity(), file);
								}

							})
							.setPositiveButton(AppUtils2.getString(R.string.known), null)
							.show();

				}

				@Override
				public void error(String message) {
					showToast(message);
				}

				@Override
				public void complete() {
					hideLoading();
					ScreenUtils.clearKeepScreenOn(getHostActivity());
				}

				@Override
				public void cancel() {
					showToast(AppUtils2.getString(R.string.export_cancel));
				}
			});
		} else {
			showToast(AppUtils2.getString(R.string.export_tips));
		}
	}

	//取消选中
	public final void uncheckAll() {
		// Clears every flag, then redraws the whole list since all rows may change; does nothing
		// on an empty or missing list.
		List<InstallPackage> installPackages = appAdapter.getItems();
		if (AppUtils2.isNotEmpty(installPackages)) {
			for (InstallPackage installPackage : installPackages) {
				installPackage.setCheck(false);
			}
			appAdapter.notifyDataSetChanged();
		}
	}

	//全选
	public final void checkAll() {
		// Same as uncheckAll but sets every flag.
		List<InstallPackage> installPackages = appAdapter.getItems();
		if (AppUtils2.isNotEmpty(installPackages)) {
			for (InstallPackage installPackage : installPackages) {
				installPackage.setCheck(true);
			}
			appAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initListeners() {

	}

	//加载应用
	public final void loadApps() {
		showLoading();
		// RxJava 1 accepts a null item here; it only triggers the query on the io scheduler, and
		// the result is delivered to showApps on the main thread.
		Observable.just(null)
				.map(object -> queryInstalledApps(object))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(list -> showApps(list));
	}

	public void openAppSettings(String packageName) {
		// Opens the system details page for the package; NEW_TASK lets the intent start a task of
		// its own.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void openMarket(String packageName) {
		try {
			// startActivity throws when no app handles the market scheme, which the catch reports
			// as a toast.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			showToast(AppUtils2.getString(R.string.no_app_store));
		}
	}

	public final void shareApk(InstallPackage installPackage) {
		showLoading();
		// Copies the APK into the external share directory as the app name plus .apk, overwriting
		// any earlier copy, then hands the file to onShareFileReady on the main thread.
		Observable.just(installPackage)
				.map(installPackage1 -> {
					try (InputStream in = new FileInputStream(installPackage1.getSourceDir())) {
						File shareDir = AppUtils2.getContext().getExternalFilesDir("share");
						File outFile = new File(shareDir, installPackage1.getName() + ".apk");
						try (OutputStream out = new FileOutputStream(outFile)) {

							// Copies in 1024-byte chunks; read returns -1 at end of stream, which
							// ends the loop.
							byte[] buffer = new byte[1024];
							int len;
							while ((len = in.read(buffer)) > 0) {
								out.write(buffer, 0, len);
							}
						}

						return outFile;
					} catch (IOException e) {
						e.printStackTrace();
						// Returning null rather than throwing routes the failure to the toast in
						// onShareFileReady.
						return null;
					}

				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread() /*UI thread*/)
				.subscribe(file->onShareFileReady(file), throwable -> {

				});
	}


	public final void showActionMenu(InstallPackage installPackage) {

		// The dialog's tag carries the app, and the four items map in order to the open, share,
		// details and market handlers.
		new ListDialogBuilder(context)
				.build()
				.setTitle(installPackage.getName())
				.setTitleSize(20.0F)
				.setTitleColor(R.color.black)
				.setTitleBold(true)
				.setTag(installPackage)
				.addItem(AppUtils2.getString(R.string.open_app), new ListDialogBuilder.TextStyle("#000000"), (position, object) -> onOpenAppClick(position, object))
				.addItem(AppUtils2.getString(R.string.share_app), new ListDialogBuilder.TextStyle("#000000"), (position, object) -> onShareClick(position, object))
				.addItem(AppUtils2.getString(R.string.open_details), new ListDialogBuilder.TextStyle("#000000"), (position, object) -> onDetailsClick(position, object))
				.addItem(AppUtils2.getString(R.string.open_market), new ListDialogBuilder.TextStyle("#000000"), (position, object) -> onMarketClick(position, object))
				.show();

	}

	@Override
	public <T extends BaseResponse> void onRequestSuccess(T response) {

	}
}
