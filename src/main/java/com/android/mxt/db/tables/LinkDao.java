/*
 * Maps Link bookmarks to and from the quoted "Link" table, which has six columns: a nullable Long
 * _id key with AUTOINCREMENT, three nullable text columns and two NOT NULL integers. bindValues
 * writes an entity into a statement by 1-based index, and readEntity reads it back by cursor
 * offset in the same column order. After an insert, updateKeyAfterInsert puts the generated id
 * back on the entity.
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
 * 用于访问数据库中{@link Link}对象的DAO
 */
public class LinkDao extends AbstractDao<Link, Long> {

    public static final String TABLENAME = "Link";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * Ordinal N is read at cursor offset + N and bound at index N + 1; for example, Check has
         * ordinal 4 and is bound at index 5. Check and Position are primitive ints, which matches
         * their NOT NULL columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Link = new Property(2, String.class, "link", false, "LINK");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Check = new Property(4, int.class, "check", false, "CHECK");
        public final static Property Position = new Property(5, int.class, "position", false, "POSITION");
    }

    public LinkDao(DaoConfig config) {
        super(config);
    }

    public LinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // true produces CREATE TABLE IF NOT EXISTS, so repeated calls leave an existing table and
        // its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is quoted, and SQLite needs this for the CHECK column because CHECK is
        // a reserved word in SQL.
        db.execSQL("CREATE TABLE " + constraint + "\"Link\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"LINK\" TEXT," + // 2: link
                "\"ICON\" TEXT," + // 3: icon
                "\"CHECK\" INTEGER NOT NULL ," + // 4: check
                "\"POSITION\" INTEGER NOT NULL );"); // 5: position
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Link\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Link entity) {
        // Clearing first means each null field skipped below is bound as NULL instead of a value
        // left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
        // Check and Position are bound without a null test because their getters return int.
        stmt.bindLong(5, entity.getCheck());
        stmt.bindLong(6, entity.getPosition());
    }

    /**
     * Same mapping as the overload above, for an Android SQLiteStatement; keep the two overloads
     * in step.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Link entity) {
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
        stmt.bindLong(5, entity.getCheck());
        stmt.bindLong(6, entity.getPosition());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Link entity, int offset) {
        // offset is where this entity's columns start in the row: with offset 0, name is column 1
        // and position is column 5.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Check and Position are NOT NULL columns, so they are read straight into the primitive
        // setters.
        entity.setCheck(cursor.getInt(offset + 4));
        entity.setPosition(cursor.getInt(offset + 5));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Link readEntity(Cursor cursor, int offset) {
        // The arguments are positional, so Link's constructor must keep the same order as the
        // columns.
        Link entity = new Link( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.getInt(offset + 4), // check
            cursor.getInt(offset + 5) // position
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(Link entity, long rowId) {
        // rowId is the key SQLite assigned on insert; storing it lets later calls on this entity
        // find its row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Link entity) {
        // A null entity yields null instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Link entity) {
        // Expects a non-null entity; a null _id means the entity has no key.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
