/*
 * Maps Remind objects to rows of the Remind SQLite table through greenDAO. Properties names each
 * column with its position, and createTable and dropTable manage the table. bindValues copies an
 * entity's fields into the parameters of an insert or update statement, and the readEntity methods
 * copy a cursor row back into an object. The key methods tie the auto-increment _id column to the
 * entity's _id field. Column position is shared by all of these: a column's Property ordinal, its
 * place in CREATE TABLE, its bind index minus one and its cursor offset must stay equal.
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
 * 用于访问数据库中{@link Remind}对象的DAO
 */
public class RemindDao extends AbstractDao<Remind, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable; these are separate strings,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "Remind";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position: readEntity reads the column at
         * offset plus that number, and bindValues binds it at that number plus one. Only _id is
         * marked as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Important = new Property(2, int.class, "important", false, "IMPORTANT");
        public final static Property Guid = new Property(3, String.class, "guid", false, "GUID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Position = new Property(5, int.class, "position", false, "POSITION");
        /**
         * INDEX, like UPDATE below, is an SQL keyword; the double quotes around every name in
         * createTable let it serve as a column name.
         */
        public final static Property Index = new Property(6, int.class, "index", false, "INDEX");
        public final static Property State = new Property(7, int.class, "state", false, "STATE");
        public final static Property IsMould = new Property(8, int.class, "isMould", false, "IS_MOULD");
        public final static Property Year = new Property(9, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(10, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(11, int.class, "day", false, "DAY");
        /**
         * The four long columns are read with getLong and the int ones with getInt, so each Java
         * type here has to match its getter and setter in Remind.
         */
        public final static Property PlanTime = new Property(12, long.class, "planTime", false, "PLAN_TIME");
        public final static Property Update = new Property(13, long.class, "update", false, "UPDATE");
        public final static Property Time = new Property(14, long.class, "time", false, "TIME");
        public final static Property EventId = new Property(15, long.class, "eventId", false, "EVENT_ID");
    }

    public RemindDao(DaoConfig config) {
        super(config);
    }

    public RemindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // Without IF NOT EXISTS, SQLite raises an error when the table already exists, so a caller
        // that may run twice passes true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only GUID and CONTENT may hold NULL. Every other column is NOT NULL and is filled from a
        // primitive field, so it always gets a value. When the inserted _id is NULL, AUTOINCREMENT
        // makes SQLite pick a new key and never reuse a deleted one.
        db.execSQL("CREATE TABLE " + constraint + "\"Remind\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"IMPORTANT\" INTEGER NOT NULL ," + // 2: important
                "\"GUID\" TEXT," + // 3: guid
                "\"CONTENT\" TEXT," + // 4: content
                "\"POSITION\" INTEGER NOT NULL ," + // 5: position
                "\"INDEX\" INTEGER NOT NULL ," + // 6: index
                "\"STATE\" INTEGER NOT NULL ," + // 7: state
                "\"IS_MOULD\" INTEGER NOT NULL ," + // 8: isMould
                "\"YEAR\" INTEGER NOT NULL ," + // 9: year
                "\"MONTH\" INTEGER NOT NULL ," + // 10: month
                "\"DAY\" INTEGER NOT NULL ," + // 11: day
                "\"PLAN_TIME\" INTEGER NOT NULL ," + // 12: planTime
                "\"UPDATE\" INTEGER NOT NULL ," + // 13: update
                "\"TIME\" INTEGER NOT NULL ," + // 14: time
                "\"EVENT_ID\" INTEGER NOT NULL );"); // 15: eventId
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing true makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Remind\"";
        db.execSQL(sql);
    }

    /**
     * Fills statement parameters 1 to 16, one per column in column order.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Remind entity) {
        // Statements can be reused, so old values are cleared first. A parameter left unbound
        // after the clear is NULL, which lets a null id, guid or content reach the row instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the key, for example 8
        // when the highest key used so far is 7.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getImportant());
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(4, guid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getIndex());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getIsMould());
        stmt.bindLong(10, entity.getYear());
        stmt.bindLong(11, entity.getMonth());
        stmt.bindLong(12, entity.getDay());
        stmt.bindLong(13, entity.getPlanTime());
        stmt.bindLong(14, entity.getUpdate());
        stmt.bindLong(15, entity.getTime());
        stmt.bindLong(16, entity.getEventId());
    }

    /**
     * Same bindings for the platform SQLiteStatement; a change to one overload has to be made in
     * the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Remind entity) {
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getImportant());
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(4, guid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getIndex());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getIsMould());
        stmt.bindLong(10, entity.getYear());
        stmt.bindLong(11, entity.getMonth());
        stmt.bindLong(12, entity.getDay());
        stmt.bindLong(13, entity.getPlanTime());
        stmt.bindLong(14, entity.getUpdate());
        stmt.bindLong(15, entity.getTime());
        stmt.bindLong(16, entity.getEventId());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Remind entity, int offset) {
        // Refills an existing object. offset is the index of this entity's first column in the
        // cursor row, which is not zero when other columns come first. Only the nullable columns
        // get an isNull check.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setImportant(cursor.getInt(offset + 2));
        entity.setGuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.getInt(offset + 5));
        entity.setIndex(cursor.getInt(offset + 6));
        entity.setState(cursor.getInt(offset + 7));
        entity.setIsMould(cursor.getInt(offset + 8));
        entity.setYear(cursor.getInt(offset + 9));
        entity.setMonth(cursor.getInt(offset + 10));
        entity.setDay(cursor.getInt(offset + 11));
        entity.setPlanTime(cursor.getLong(offset + 12));
        entity.setUpdate(cursor.getLong(offset + 13));
        entity.setTime(cursor.getLong(offset + 14));
        entity.setEventId(cursor.getLong(offset + 15));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Remind readEntity(Cursor cursor, int offset) {
        // The constructor arguments run in column order, so adding a column means changing
        // Remind's constructor and this call together.
        Remind entity = new Remind( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // important
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // guid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // position
            cursor.getInt(offset + 6), // index
            cursor.getInt(offset + 7), // state
            cursor.getInt(offset + 8), // isMould
            cursor.getInt(offset + 9), // year
            cursor.getInt(offset + 10), // month
            cursor.getInt(offset + 11), // day
            cursor.getLong(offset + 12), // planTime
            cursor.getLong(offset + 13), // update
            cursor.getLong(offset + 14), // time
            cursor.getLong(offset + 15) // eventId
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0, the key, without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(Remind entity, long rowId) {
        // Writes the row id SQLite returned into the entity. A Remind inserted with a null id then
        // holds that id, for example 8, and hasKey turns true.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Remind entity) {
        // getKey returns null for a null entity, while hasKey below calls get_id directly and
        // needs a non-null argument.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Remind entity) {
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // In greenDAO, true makes insert call updateKeyAfterInsert, so the generated key is
        // written back into the object.
        return true;
    }

}
