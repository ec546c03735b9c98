/*
 * Sets up process-wide services once the application starts: Hawk storage, networking, the
 * database with ten DAO classes, and a media helper. Analytics start only if a stored policy flag
 * is set. The class also owns one lazily created Otto event bus that activities post to and
 * subscribe on.
 */
package com.android.mxt;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Bus;
import ads.RewardVideoManager;
import database.DbManager;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MediaZipHelper;
import app.util.StorageHelper;

import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.AdRuleDao;
import com.android.mxt.db.tables.AppDao;
import com.android.mxt.db.tables.EmailDao;
import com.android.mxt.db.tables.LinkDao;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.db.tables.NoteDao;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.db.tables.RemindMainDao;
import com.android.mxt.net.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    public static volatile Bus eventBus;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * Bus, and the second check inside the lock stops two threads that both saw null from creating
     * two buses.
     */
    public static Bus getEventBus() {
        if (eventBus == null) {
            synchronized (App.class) {
                if (eventBus == null) {
                    eventBus = new Bus();
                }
            }
        }
        return  eventBus;
    }

    /**
     * The same bus as getEventBus.
     */
    public static Bus getBus() {
        return getEventBus();
    }

    public final void initDatabase() {
        DbManager.getInstance().init(this,
                NoteDao.class,
                PrivateMediaDao.class,
                AdRuleDao.class,
                LinkDao.class,
                EmailDao.class,
                AppDao.class,
                MxtDao.class,
                PasswordDao.class,
                RemindDao.class,
                RemindMainDao.class);
    }

    public void initAnalytics() {
        UMConfigure.init(getApplicationContext(),
                "YOUR_UMENG_APP_KEY",
                "app_xiaomi",
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        // SDK logging follows whether the build is debuggable.
        UMConfigure.setLogEnabled(AppUtils.isDebuggable());

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        RewardVideoManager.initSdk(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils2.initialize(this);
        NetUtil.init(this);
        Hawk.init(this).build();

        initDatabase();

        MediaZipHelper.init(this);

        // The default of false means that, if the flag was never stored, analytics and the
        // reward-video SDK stay off for this launch.
        boolean agreePolicy = (boolean) StorageHelper.get(HawkEnum.POLICY.getDetail(), false);

        if (agreePolicy) {
            initAnalytics();
        }
    }
}
