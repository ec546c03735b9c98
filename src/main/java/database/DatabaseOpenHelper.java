/*
 * Opens the greenDAO database and, when the stored schema version is older than the code's,
 * migrates the tables of the DAO classes given to the constructor. The migration runs inside
 * onUpgrade through an RxJava chain with no scheduler, so it completes on the thread that opened
 * the database before onUpgrade returns. A static flag marks the migration as running, and a
 * static listener, if set, learns whether it succeeded. A failed migration ends onUpgrade with an
 * exception.
 */
package database;

import android.content.Context;

import com.android.mxt.db.tables.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {
    public Class<? extends AbstractDao<?, ?>>[] entityClasses;
    /**
     * Volatile so that other threads reading it see the value set during onUpgrade. It stays true
     * from the start of migration until the result reaches the subscriber.
     */
    public static volatile boolean upgrading;
    /**
     * Static and read at the end of each upgrade, so it must be assigned before the database is
     * first opened in order to hear about that upgrade.
     */
    public static UpgradeListener upgradeListener;

    public static UpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public DatabaseOpenHelper(Context context, String name, Class<? extends AbstractDao<?, ?>>... entityClasses) {
        super(context, name);
        this.entityClasses = entityClasses;
    }


    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        if (oldVersion < newVersion) {
            Observable.just(db)
                    .map(new Func1<Database, String>() {
                        @Override
                        public String call(Database database) {
                            upgrading = true;
                            // Migrate the tables of the given DAO classes; "1" means success
                            String ok = "1";
                            try {
                                MigrationHelper.migrate(database, new MigrationHelper.TableCallback() {
                                    @Override
                                    public void createAllTables(Database db, boolean ifCreate) {
                                        DaoMaster.createAllTables(db, ifCreate);
                                    }

                                    @Override
                                    public void dropAllTables(Database db, boolean ifCreate) {
                                        DaoMaster.dropAllTables(db, ifCreate);
                                    }
                                }, entityClasses);
                            } catch (Exception e) {
                                // A null exception message also fails the "1" check below and is
                                // reported as a failure.
                                ok = e.getMessage();
                            }
                            return ok;
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String msg) {
                            // Cleared before the listener runs, so the listener sees the migration
                            // as finished whichever way it ended.
                            upgrading = false;
                            if ("1".equals(msg)) {
                                if (getUpgradeListener() != null) {
                                    getUpgradeListener().onUpgradeFinished(true);
                                }
                            } else {
                                if (getUpgradeListener() != null) {
                                    getUpgradeListener().onUpgradeFinished(false);
                                }
                                // Abort onUpgrade so the new version is not recorded
                                throw new IllegalStateException("Database migration failed: " + msg);
                            }
                        }
                    });
        }
    }

    public interface UpgradeListener {
        void onUpgradeFinished(boolean success);
    }
}
