/*
 * Opens share choosers for text and for files. shareText and shareFile both query activities that
 * handle ACTION_SEND for the content type, build one explicit intent per match, and move those
 * whose app and activity labels match a fixed list to the front. The first intent of that list
 * becomes the chooser's base and the rest go into EXTRA_INITIAL_INTENTS. shareFile does the MIME
 * detection and package query on an RxJava io thread and shows the chooser on the main thread.
 * Files are exposed through FileProvider URIs from getFileUri.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.mxt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class ShareUtils {

    /**
     * 获取文件的Uri，并授予微信读取权限
     *
     * @param context 上下文
     * @param file    文件
     * @return 文件不存在时返回null
     */
    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        if (null != file && file.exists()) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for the ".provider" authority.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            // Read permission on the URI is granted explicitly to one fixed package name only.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        }
        return uri;
    }

    public static String getMimeType(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mimeType = "*/*";
        if (path != null) {
            try {
                mmr.setDataSource(path);
                // mime type
                mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException ex) {
                // 读取失败时保留默认类型
            }
        }
        // Release runs in its own try so it happens whether or not reading failed.
        try {
            mmr.release();
        } catch (Exception ex) {
            // 释放失败时忽略
        }
        return mimeType;
    }

    /**
     * 文本分享
     */
    public static void shareText(Context context, String text) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型

        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit intent could start.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);

        Log.d("tag", resolveInfoList.size() + "");
        // When no activity handles text sharing, the method returns without any message.
        if (resolveInfoList.size() > 0) {
            List<Intent> target_intents = new ArrayList<>();
            List<Intent> target_intents_other = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                ActivityInfo activityInfo = resolveInfo.activityInfo;

                Log.v("logcat", "packageName=" + activityInfo.packageName + "" + "Name=" + activityInfo.name);

                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_SUBJECT, "主题");
                intent.setPackage(activityInfo.packageName);
                // The package and class make each intent explicit, so the chooser entry launches
                // exactly that activity.
                intent.setClassName(activityInfo.packageName, resolveInfo.activityInfo.name);

                PackageManager pm = context.getApplicationContext().getPackageManager();
                // Labels come from loadLabel and follow the device language. When none match the
                // fixed strings, every target goes to the second list, which only changes their
                // order.
                if ((resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("微信")
                        && !resolveInfo.loadLabel(pm).toString().contains("添加到微信收藏"))
                        || (resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("QQ") && resolveInfo.loadLabel(pm)
                        .toString().contains("发送给好友"))
                        || (resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("微博") && resolveInfo.loadLabel(pm)
                        .toString().contains("微博"))
                        || (resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString().equals("QQ空间"))) {
                    target_intents.add(intent);
                } else {
                    target_intents_other.add(intent);
                }
            }

            // Preferred targets stay first, and the rest follow in the order PackageManager
            // returned them.
            target_intents.addAll(target_intents_other);

            if (target_intents.size() > 0) {
                // remove(0) takes the base intent out of the list, so the remaining entries added
                // as initial intents make each target appear once.
                Intent chooserIntent = Intent.createChooser(target_intents.remove(0), "选择分享");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, target_intents.toArray(new Parcelable[0]));

                try {
                    context.startActivity(chooserIntent);
                    // 目标应用导入失败
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, "找不到该分享应用组件", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "找不到可分享的应用组件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 选择分享文件
     *
     * @param mActivity 上下文
     * @param shareFile 分享的文件
     */
    public static void shareFile(final Activity mActivity, final File shareFile) {
        // The activity and file travel as a Pair through map. subscribeOn(io) runs this map off
        // the main thread, and observeOn(mainThread) delivers its result to the subscriber on the
        // UI thread.
        Observable.just(new Pair<Activity, File>(mActivity, shareFile)).map(new Func1<Pair, Pair>() {
            @Override
            public Pair call(Pair params) {
                Activity mActivity = (Activity) params.first;
                File shareFile = (File) params.second;
                if (shareFile != null && shareFile.exists()) {
                    List<Intent> target_intents = new ArrayList<Intent>();
                    List<Intent> target_intents_other = new ArrayList<Intent>();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(getMimeType(shareFile.getAbsolutePath()));

                    PackageManager packageManager = AppUtils2.getContext().getPackageManager();
                    List<ResolveInfo> resolveInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList.size() > 0) {
                        for (ResolveInfo resolveInfo : resolveInfoList) {
                            Intent targeted = new Intent();
                            targeted.setAction(Intent.ACTION_SEND);
                            // getFileUri runs once per target, so the fixed-package grant is
                            // repeated for each one.
                            targeted.putExtra(Intent.EXTRA_STREAM, getFileUri(mActivity, shareFile));
                            targeted.setType(getMimeType(shareFile.getAbsolutePath()));

                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            targeted.putExtra(Intent.EXTRA_SUBJECT, "分享文件");
                            //限制应用使用范围
                            targeted.setPackage(activityInfo.packageName);
                            targeted.setClassName(activityInfo.packageName, resolveInfo.activityInfo.name);
                            String appName = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                            String className = resolveInfo.loadLabel(packageManager).toString();
                            // Preferred entries are chosen by comparing the app label and the
                            // activity label against fixed names. Non-matching targets keep their
                            // relative order after them.
                            if ((appName.equals("微信") && className.contains("发送给朋友"))//微信
                                    || (appName.equals("QQ") && className.contains("发送给好友"))//QQ
                                    || (appName.equals("蓝牙") && className.contains("蓝牙"))//蓝牙
                                    || (appName.equals("钉钉") && className.contains("钉钉"))) {//钉钉
                                target_intents.add(targeted);
                            } else {
                                target_intents_other.add(targeted);
                            }
                        }
                    }
                    target_intents.addAll(target_intents_other);

                    if (target_intents.size() > 0) {
                        // A null list in the returned Pair stands for both a missing file and no
                        // handlers, and the subscriber shows the same toast for either.
                        return new Pair<Activity, List>(mActivity, target_intents);
                    } else {
                        return new Pair<Activity, List>(mActivity, null);
                    }
                } else {
                    return new Pair<Activity, List>(mActivity, null);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair>() {
            @Override
            public void call(Pair param) {
                Activity mActivity = (Activity) param.first;
                List<Intent> target_intents = (List<Intent>) param.second;
                if (target_intents != null) {
                    // The first intent is removed as the chooser base and the remaining ones
                    // become initial intents, mirroring shareText.
                    Intent chooserIntent = Intent.createChooser(target_intents.remove(0), AppUtils2.getString(R.string.share_title));
                    if (chooserIntent == null) {
                        Toast.makeText(AppUtils2.getContext(), AppUtils2.getString(R.string.share_notApp), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // setFlags replaces any existing flags with NEW_TASK, and addFlags then adds
                    // both URI grant flags, so setFlags has to come first.
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, target_intents.toArray(new Parcelable[0]));

                    try {
                        mActivity.startActivity(chooserIntent);
                        // 目标应用导入失败
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(AppUtils2.getContext(), AppUtils2.getString(R.string.share_notApp), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, AppUtils2.getString(R.string.share_notApp), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
