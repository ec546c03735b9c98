/*
 * Holds the app's single greenDAO session over the database file mxt.db. init must run before
 * getDaoSession or getDatabase, which otherwise return null. Opening the writable database there
 * runs any pending upgrade migration for the given DAO classes before the session is created.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.mxt.db.tables.DaoMaster;
import com.android.mxt.db.tables.DaoSession;

import org.greenrobot.greendao.AbstractDao;

public class DbManager {

    public SQLiteDatabase database;

    public DaoSession daoSession;

    public static final class SingletonHolder {
        /**
         * Created when the holder class is first initialised, which the JVM does once even under
         * concurrent access.
         */
        public static final DbManager INSTANCE = new DbManager();

        public static DbManager get() {
            return INSTANCE;
        }
    }

    public static DbManager getInstance() {
        return SingletonHolder.get();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DbManager init(Context context, Class<? extends AbstractDao<?, ?>>... entityClasses) {
        initDatabase(context, entityClasses);
        return this;
    }

    public final void initDatabase(Context context, Class<? extends AbstractDao<?, ?>>... entityClasses) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, "mxt.db", entityClasses);
        database = helper.getWritableDatabase();

        DaoMaster master = new DaoMaster(database);
        daoSession = master.newSession();
    }

}
