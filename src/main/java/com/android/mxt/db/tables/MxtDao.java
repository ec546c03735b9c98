/*
 * Maps Mxt entities to and from the quoted "Mxt" table, which has eight columns: a nullable Long
 * _id key with AUTOINCREMENT, five nullable text columns and two NOT NULL integers for size and
 * time. bindValues writes an entity into a statement by 1-based index, and readEntity fills or
 * builds an entity from a cursor at an offset. Both follow the Properties ordinal order. After an
 * insert, updateKeyAfterInsert writes the new id back onto the entity.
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
 * 用于访问数据库中{@link Mxt}对象的DAO
 */
public class MxtDao extends AbstractDao<Mxt, Long> {

    public static final String TABLENAME = "Mxt";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset in readEntity and one less than the bind index. For
         * example, Password has ordinal 4, is read at offset + 4 and is bound at index 5.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        /**
         * Size and Time are primitive longs; their columns are INTEGER NOT NULL, and they are
         * bound and read without null checks.
         */
        public final static Property Size = new Property(5, long.class, "size", false, "SIZE");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property Day = new Property(7, String.class, "day", false, "DAY");
    }

    public MxtDao(DaoConfig config) {
        super(config);
    }

    public MxtDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // true produces CREATE TABLE IF NOT EXISTS, so calling it on a database that already has
        // the table changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The AUTOINCREMENT key means a row inserted with _id left NULL gets a new key that this
        // table does not reuse.
        db.execSQL("CREATE TABLE " + constraint + "\"Mxt\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"TYPE\" TEXT," + // 3: type
                "\"PASSWORD\" TEXT," + // 4: password
                "\"SIZE\" INTEGER NOT NULL ," + // 5: size
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"DAY\" TEXT);"); // 7: day
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Mxt\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Mxt entity) {
        // Resetting every parameter to NULL first means a null name, path, type, password or day
        // is written as NULL instead of a value left from a previous entity.
        stmt.clearBindings();
 
        // A null _id leaves index 1 NULL so that the database picks the key on insert.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
        // Size and time go to indexes 6 and 7 unconditionally because their getters return long.
        stmt.bindLong(6, entity.getSize());
        stmt.bindLong(7, entity.getTime());
 
        // day is the last column, at index 8, after the two numeric columns; the order follows the
        // table, not the field types.
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(8, day);
        }
    }

    /**
     * Same index mapping as the DatabaseStatement overload above, for an Android SQLiteStatement;
     * the two overloads must change together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Mxt entity) {
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
        stmt.bindLong(6, entity.getSize());
        stmt.bindLong(7, entity.getTime());
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(8, day);
        }
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Mxt entity, int offset) {
        // Overwrites every field of an existing entity from the row. With offset 0, _id is column
        // 0 and day is column 7; with offset 8, they are columns 8 and 15.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull test here, because the SIZE and TIME columns are NOT NULL.
        entity.setSize(cursor.getLong(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setDay(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Mxt readEntity(Cursor cursor, int offset) {
        // Values are passed by position into Mxt's constructor, so the order of size and time, and
        // of the five Strings, must stay matched with both the constructor and the table.
        Mxt entity = new Mxt( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.getLong(offset + 5), // size
            cursor.getLong(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // day
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, mapping NULL to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(Mxt entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the insert's rowId is the key: rowId 7 sets _id to 7
        // and returns 7.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Mxt entity) {
        // A null entity yields null instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Mxt entity) {
        // Dereferences entity directly, so a non-null entity is required; a null _id reports no
        // key.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Declares to the AbstractDao base class that stored Mxt entities may be updated, not only
        // inserted.
        return true;
    }

}
