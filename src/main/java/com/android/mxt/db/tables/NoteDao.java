/*
 * Maps Note objects to rows of the SQLite table "Note" through greenDAO's AbstractDao, which calls
 * the overrides here to insert, load and track keys. createTable and dropTable manage the schema,
 * bindValues copies an entity into statement parameters, and the readEntity methods copy a cursor
 * row back. All of them share one column order (_id, HINT_TITLE, CONTENT, STATE, DAY, TIME), which
 * also fixes the Property ordinals, so adding or moving a column means changing each of them
 * together.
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
 * 用于访问数据库中{@link Note}对象的DAO
 */
public class NoteDao extends AbstractDao<Note, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "Note";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The first argument is the column's position, 0 to 5, as used by readEntity; the last is
         * the real column name that queries refer to.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property HintTitle = new Property(1, String.class, "hintTitle", false, "HINT_TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Day = new Property(4, String.class, "day", false, "DAY");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
    }
    
    public NoteDao(DaoConfig config) {
        super(config);
    }
    
    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATE and TIME are NOT NULL to match the primitive values that readEntity reads without
        // a null check; _id is AUTOINCREMENT, so a row inserted without an id gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"Note\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HINT_TITLE\" TEXT," + // 1: hintTitle
                "\"CONTENT\" TEXT," + // 2: content
                "\"STATE\" INTEGER NOT NULL ," + // 3: state
                "\"DAY\" TEXT," + // 4: day
                "\"TIME\" INTEGER NOT NULL );"); // 5: time
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Note\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Note entity) {
        // Clearing first leaves each skipped parameter unbound, and SQLite treats unbound
        // parameters as NULL, so a null field is stored as NULL instead of a value left from an
        // earlier use.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one more than the Property ordinal: _id is 1 and TIME is
        // 6. A null id is stored as NULL, so the AUTOINCREMENT column assigns one.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String hintTitle = entity.getHintTitle();
        if (hintTitle != null) {
            stmt.bindString(2, hintTitle);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getState());
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(5, day);
        }
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Note entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; both
        // must bind the same fields at the same indexes.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String hintTitle = entity.getHintTitle();
        if (hintTitle != null) {
            stmt.bindString(2, hintTitle);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getState());
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(5, day);
        }
        stmt.bindLong(6, entity.getTime());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // offset is the cursor column that holds _id, so with offset 3 the fields come from
        // columns 3 to 8.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHintTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
    }
    
    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Arguments follow the Note constructor's parameter order, which must match the column
        // order read here.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hintTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // day
            cursor.getLong(offset + 5) // time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Note entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it makes hasKey return true afterwards.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Note entity) {
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Note entity) {
        // Needs a non-null entity; false means the Note has no id yet.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
