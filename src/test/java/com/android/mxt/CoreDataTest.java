/*
 * Robolectric tests of the storage and messaging the app rests on: the tables created at start,
 * delivery on the Otto bus, Hawk settings that outlive a rebuild, the greenDAO queries screens use
 * to match passwords, packages and reminders, and MigrationHelper keeping rows across a rebuild.
 * Each test takes the DAO session from DbManager and writes its own rows, since Robolectric starts
 * a fresh app for each test.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.android.mxt.config.BrowserEngineType;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.DaoMaster;
import com.android.mxt.db.tables.DaoSession;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.db.tables.Remind;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.otto.OttoEnum;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.message.OttoEnumMessage;
import app.util.StorageHelper;
import database.DbManager;
import database.MigrationHelper;

/**
 * The data core the jobs rest on: database, stored settings and the event bus. The manifest names
 * App, so each test starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    private DaoSession session;

    @Before
    public void setUp() {
        // The app's startup has already opened the database, so the session is only fetched here.
        session = DbManager.getInstance().getDaoSession();
    }

    /** Starting the app opens the database with every table. */
    @Test
    public void appStartOpensEveryTable() {
        Set<String> tables = new HashSet<>();
        Cursor cursor = DbManager.getInstance().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?",
                new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // containsAll ignores extra names such as SQLite's or Android's own tables, so only a
        // missing app table fails the test.
        assertTrue(tables.containsAll(Arrays.asList("Note", "Media", "PassWord", "Mxt", "Email", "Link", "App",
                "AdRule", "Remind", "RemindMain")));
    }

    /** A message posted on the app's bus reaches a subscriber, as UPDATE_MXT_FRAGMENT reaches MxtFragment. */
    @Test
    public void busDeliversToSubscriber() {
        final List<OttoEnum> received = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(OttoEnumMessage message) {
                received.add(message.getType());
            }
        };
        // Otto dispatches on post in the calling thread, so received is filled before the assert
        // without any waiting.
        App.getEventBus().register(subscriber);
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_MXT_FRAGMENT, ""));
        App.getEventBus().unregister(subscriber);
        // CLEAR_CACHE is posted after unregister and must not arrive; a list holding only
        // UPDATE_MXT_FRAGMENT proves both deliveries behaved.
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));

        assertEquals(Arrays.asList(OttoEnum.UPDATE_MXT_FRAGMENT), received);
    }

    /** A setting stored through StorageHelper is read back after a process restart rebuilds Hawk. */
    @Test
    public void storedSettingSurvivesRestart() {
        StorageHelper.put(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_104.getType());

        // Destroying and rebuilding Hawk drops the in-memory instance, so the value has to be read
        // back from storage.
        Hawk.destroy();
        Hawk.init(RuntimeEnvironment.getApplication()).build();

        // 104 is the type just stored; MENU_100 is the default that would come back if the value
        // were lost.
        assertEquals(104, StorageHelper.get(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_100.getType()));
        // POLICY was never stored, so the default false is returned.
        assertEquals(false, StorageHelper.get(HawkEnum.POLICY.getDetail(), false));
    }

    /** A key shared back through the clipboard is offered again unless name and password both match (TransitionActivity). */
    @Test
    public void passwordMatchesOnlyByNameAndPassword() {
        Password password = new Password();
        password.setName("bank");
        password.setPassword("p1");
        session.getPasswordDao().insert(password);

        PasswordDao dao = session.getPasswordDao();
        // Both conditions must hold together: the name alone matches, but a different password
        // gives a count of 0.
        assertEquals(1, dao.queryBuilder().where(PasswordDao.Properties.Name.eq("bank"),
                PasswordDao.Properties.Password.eq("p1")).count());
        assertEquals(0, dao.queryBuilder().where(PasswordDao.Properties.Name.eq("bank"),
                PasswordDao.Properties.Password.eq("p2")).count());
    }

    /** A package is imported once: DecodeActivity looks it up by name and password, MxtFragment lists newest day first. */
    @Test
    public void packagesAreFoundByNameAndPasswordAndListedByDay() {
        MxtDao dao = session.getMxtDao();
        dao.insert(mxt("a.zip", "x", "2026-01-01"));
        dao.insert(mxt("b.zip", "y", "2026-02-01"));

        assertEquals(1, dao.queryBuilder().where(MxtDao.Properties.Name.eq("a.zip"),
                MxtDao.Properties.Password.eq("x")).list().size());
        assertTrue(dao.queryBuilder().where(MxtDao.Properties.Name.eq("a.zip"),
                MxtDao.Properties.Password.eq("y")).list().isEmpty());
        // Day strings in year-month-day form sort correctly as text, so orderDesc puts the later
        // day, b.zip, first.
        assertEquals("b.zip", dao.queryBuilder().orderDesc(MxtDao.Properties.Day).list().get(0).getName());
    }

    /** The day badge of PlanFragment counts today's open day entries and leaves out templates and done ones. */
    @Test
    public void dayPlanCountSkipsTemplatesAndDoneEntries() {
        RemindDao dao = session.getRemindDao();
        // Only this entry passes every filter; each of the other three differs in exactly one of
        // isMould, state and type.
        dao.insert(remind(0, 0, 0));
        dao.insert(remind(0, 1, 0));
        dao.insert(remind(0, 0, 1));
        dao.insert(remind(1, 0, 0));

        long day = dao.queryBuilder().where(RemindDao.Properties.Year.eq(2026), RemindDao.Properties.Month.eq(12),
                RemindDao.Properties.Day.eq(16), RemindDao.Properties.Type.eq(0),
                RemindDao.Properties.IsMould.eq(0), RemindDao.Properties.State.eq(0)).count();
        assertEquals(1, day);
    }

    /** An upgrade rebuilds the tables but keeps their rows (DatabaseOpenHelper.onUpgrade). */
    @Test
    public void migrationKeepsRows() {
        session.getMxtDao().insert(mxt("kept.zip", "k", "2026-03-01"));
        // StandardDatabase wraps the app's SQLiteDatabase in the Database interface that
        // MigrationHelper takes.
        Database db = new StandardDatabase(DbManager.getInstance().getDatabase());

        // Only the Mxt and Password tables are backed up and restored here, while the callback
        // drops and recreates every table through DaoMaster.
        MigrationHelper.migrate(db, new MigrationHelper.TableCallback() {
            @Override
            public void createAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void dropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MxtDao.class, PasswordDao.class);

        // detachAll empties the DAO's identity scope, so loadAll reads the restored row from the
        // table instead of returning the cached object.
        session.getMxtDao().detachAll();
        assertEquals("kept.zip", session.getMxtDao().loadAll().get(0).getName());
        // In LIKE the underscore matches any single character, so this pattern catches every
        // leftover name ending in one character plus TEMP, including each X_TEMP backup.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name LIKE ?", new String[]{"%_TEMP"});
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    /**
     * Sets only name, password and day; the other Mxt fields stay unset.
     */
    private static Mxt mxt(String name, String password, String day) {
        Mxt mxt = new Mxt();
        mxt.setName(name);
        mxt.setPassword(password);
        mxt.setDay(day);
        return mxt;
    }

    /**
     * Every entry falls on the same day the test queries, so only type, isMould and state tell
     * them apart.
     */
    private static Remind remind(int type, int isMould, int state) {
        Remind remind = new Remind();
        remind.setType(type);
        remind.setIsMould(isMould);
        remind.setState(state);
        remind.setYear(2026);
        remind.setMonth(12);
        remind.setDay(16);
        return remind;
    }
}
