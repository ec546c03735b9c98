/*
 * Maps App objects to rows of the App table for greenDAO. bindValues writes an entity's five
 * fields into statement slots 1 to 5, and the two readEntity methods copy cursor columns back,
 * either into a new App or into an existing one. The column order _id, NAME, PACKAGE_NAME, CHECK,
 * POSITION is repeated in Properties, in the CREATE TABLE text, in the bind indexes and in the
 * cursor offsets, so all four must change together.
 */
package com.android.mxt.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 用于访问数据库中{@link App}对象的DAO
 */
public class AppDao extends AbstractDao<App, Long> {

    public static final String TABLENAME = "App";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The first argument is the column position used by the bind and cursor indexes below;
         * only _id is the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Check = new Property(3, int.class, "check", false, "CHECK");
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
    }

    public AppDao(DaoConfig config) {
        super(config);
    }

    public AppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted, which lets CHECK, an SQL keyword, be used as a column
        // name.
        db.execSQL("CREATE TABLE " + constraint + "\"App\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"CHECK\" INTEGER NOT NULL ," + // 3: check
                "\"POSITION\" INTEGER NOT NULL );"); // 4: position
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"App\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, App entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's values into
        // fields that are now null.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        // A null id is left unbound, so insert writes NULL and AUTOINCREMENT assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        // check and position are primitive ints and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(4, entity.getCheck());
        stmt.bindLong(5, entity.getPosition());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, App entity) {
        // Must bind the same slots as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        stmt.bindLong(4, entity.getCheck());
        stmt.bindLong(5, entity.getPosition());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, App entity, int offset) {
        // Fills an existing App in place rather than creating one; with offset 0, packageName
        // comes from column 2 and position from column 4.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheck(cursor.getInt(offset + 3));
        entity.setPosition(cursor.getInt(offset + 4));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public App readEntity(Cursor cursor, int offset) {
        // Relies on the App constructor taking its arguments in column order.
        App entity = new App( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.getInt(offset + 3), // check
            cursor.getInt(offset + 4) // position
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(App entity, long rowId) {
        // Writes the generated row id back, so the entity now counts as saved for hasKey and
        // getKey.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(App entity) {
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(App entity) {
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
