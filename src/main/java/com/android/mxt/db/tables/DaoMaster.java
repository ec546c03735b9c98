/*
 * Ties the ten DAO classes to one database. The constructor registers each DAO class under the
 * schema version, newSession builds a DaoSession from those registrations, and the static helpers
 * create or drop every table. A new table needs its DAO added to createAllTables, dropAllTables,
 * the constructor and DaoSession, or sessions will not know it.
 */
package com.android.mxt.db.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 数据库的入口：登记每个DAO，创建/删除全部表
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to OpenHelper, so raising it makes the helper see an
     * upgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** 在数据库中创建全部表 */
    public static void createAllTables(Database db, boolean ifNotExists) {
        NoteDao.createTable(db, ifNotExists);
        PrivateMediaDao.createTable(db, ifNotExists);
        PasswordDao.createTable(db, ifNotExists);
        MxtDao.createTable(db, ifNotExists);
        EmailDao.createTable(db, ifNotExists);
        LinkDao.createTable(db, ifNotExists);
        AppDao.createTable(db, ifNotExists);
        AdRuleDao.createTable(db, ifNotExists);
        RemindDao.createTable(db, ifNotExists);
        RemindMainDao.createTable(db, ifNotExists);
    }

    /** 从数据库中删除全部表 */
    public static void dropAllTables(Database db, boolean ifExists) {
        NoteDao.dropTable(db, ifExists);
        PrivateMediaDao.dropTable(db, ifExists);
        PasswordDao.dropTable(db, ifExists);
        MxtDao.dropTable(db, ifExists);
        EmailDao.dropTable(db, ifExists);
        LinkDao.dropTable(db, ifExists);
        AppDao.dropTable(db, ifExists);
        AdRuleDao.dropTable(db, ifExists);
        RemindDao.dropTable(db, ifExists);
        RemindMainDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw platform database in greenDAO's StandardDatabase and continues in the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NoteDao.class);
        registerDaoClass(PrivateMediaDao.class);
        registerDaoClass(PasswordDao.class);
        registerDaoClass(MxtDao.class);
        registerDaoClass(EmailDao.class);
        registerDaoClass(LinkDao.class);
        registerDaoClass(AppDao.class);
        registerDaoClass(AdRuleDao.class);
        registerDaoClass(RemindDao.class);
        registerDaoClass(RemindMainDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses Session scope, so within one session, loading the same key again returns the cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * 首次打开时创建全部表；版本升级交给子类
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only on a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
}
