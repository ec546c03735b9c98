/*
 * Carries rows across a schema rebuild. migrate has to run backupTables before the callback drops
 * the tables, or the rows are lost, and restoreTables after the tables are created again. A table
 * whose DAO is not passed gets no backup, so if the callback drops it, it comes back empty.
 * tableExists and getColumns read only the schema, through sqlite_master and a query that returns
 * no rows.
 */
package database;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrades tables while keeping their rows: each table is copied to a temporary table, all tables
 * are dropped and created again, and the columns both versions share are copied back.
 */
public class MigrationHelper {

    public static void migrate(Database db, TableCallback callback, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        backupTables(db, daoClasses);
        // Dropping with ifExists true tolerates tables the old schema lacked. Creation then passes
        // false, since the drop has just removed the tables.
        callback.dropAllTables(db, true);
        callback.createAllTables(db, false);
        restoreTables(db, daoClasses);
    }

    public static void backupTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            // A table that the old version did not have has nothing to keep.
            if (!tableExists(db, table)) {
                continue;
            }
            String tempTable = table + "_TEMP";
            // A temp table left over from an earlier run that did not finish would make CREATE
            // TABLE AS fail, so it is dropped first.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            db.execSQL("CREATE TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + table + "\"");
        }
    }

    public static void restoreTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String tempTable = table + "_TEMP";
            // No temp table means backupTables skipped this table, so there is nothing to restore.
            if (!tableExists(db, tempTable)) {
                continue;
            }
            // Only the columns both versions have are copied; columns the new version dropped stay behind.
            List<String> oldColumns = getColumns(db, tempTable);
            // Example: old columns _id, NAME, OLD and new columns _id, NAME, DAY give
            // "_id","NAME". DAY then takes its column default in the copied rows.
            List<String> columns = new ArrayList<>();
            for (String column : getColumns(db, table)) {
                if (oldColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            // With no shared column the INSERT would have an empty column list, so it is skipped.
            // The temp table is still dropped below.
            if (!columns.isEmpty()) {
                String columnList = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columnList + ") SELECT " + columnList
                        + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    public static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            // COUNT(*) always yields one row, and the count is above zero only when a table of
            // that name exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names in order.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            for (String column : cursor.getColumnNames()) {
                columns.add(column);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    public interface TableCallback {
        void createAllTables(Database db, boolean ifNotExists);

        void dropAllTables(Database db, boolean ifExists);
    }
}
