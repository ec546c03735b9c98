/*
 * Maps RemindMain objects to the RemindMain SQLite table through greenDAO. Properties lists the
 * ten columns with their positions, and createTable and dropTable manage the table. bindValues
 * fills statement parameters 1 to 10 from an entity, and the readEntity methods rebuild or refill
 * an entity from a cursor row. All of them share the column position: Property ordinal, CREATE
 * TABLE order, bind index minus one and cursor offset must agree.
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
 * 用于访问数据库中{@link RemindMain}对象的DAO
 */
public class RemindMainDao extends AbstractDao<RemindMain, Long> {

    /**
     * Must match the quoted table name in both SQL strings below.
     */
    public static final String TABLENAME = "RemindMain";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The first argument is the column position. It is used as the cursor offset, and plus one
         * as the bind index; _id is the only primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Year = new Property(2, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(3, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(4, int.class, "day", false, "DAY");
        /**
         * HOUR and WEEK are the only String properties and the only columns allowed to hold NULL.
         */
        public final static Property Hour = new Property(5, String.class, "hour", false, "HOUR");
        public final static Property Week = new Property(6, String.class, "week", false, "WEEK");
        public final static Property Position = new Property(7, int.class, "position", false, "POSITION");
        public final static Property Total = new Property(8, int.class, "total", false, "TOTAL");
        public final static Property Progress = new Property(9, int.class, "progress", false, "PROGRESS");
    }

    public RemindMainDao(DaoConfig config) {
        super(config);
    }

    public RemindMainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS keeps a second createTable call from failing on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A NULL _id on insert gets a fresh key from SQLite. The NOT NULL columns are filled from
        // int fields of RemindMain, so they always get a value.
        db.execSQL("CREATE TABLE " + constraint + "\"RemindMain\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"YEAR\" INTEGER NOT NULL ," + // 2: year
                "\"MONTH\" INTEGER NOT NULL ," + // 3: month
                "\"DAY\" INTEGER NOT NULL ," + // 4: day
                "\"HOUR\" TEXT," + // 5: hour
                "\"WEEK\" TEXT," + // 6: week
                "\"POSITION\" INTEGER NOT NULL ," + // 7: position
                "\"TOTAL\" INTEGER NOT NULL ," + // 8: total
                "\"PROGRESS\" INTEGER NOT NULL );"); // 9: progress
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RemindMain\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, RemindMain entity) {
        // The statement can be reused, so it is cleared first. An hour or week left unbound after
        // the clear goes in as NULL rather than as the last entity's text.
        stmt.clearBindings();
 
        // Leaving parameter 1 unbound for a new entity lets SQLite choose the key.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());

        String hour = entity.getHour();
        if (hour != null) {
            stmt.bindString(6, hour);
        }
 
        String week = entity.getWeek();
        if (week != null) {
            stmt.bindString(7, week);
        }
        stmt.bindLong(8, entity.getPosition());
        stmt.bindLong(9, entity.getTotal());
        stmt.bindLong(10, entity.getProgress());
    }

    /**
     * Mirrors the DatabaseStatement overload for SQLiteStatement; the two must change together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, RemindMain entity) {
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());

        String hour = entity.getHour();
        if (hour != null) {
            stmt.bindString(6, hour);
        }
 
        String week = entity.getWeek();
        if (week != null) {
            stmt.bindString(7, week);
        }
        stmt.bindLong(8, entity.getPosition());
        stmt.bindLong(9, entity.getTotal());
        stmt.bindLong(10, entity.getProgress());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, RemindMain entity, int offset) {
        // offset is where this entity's columns start in the row. Only _id, hour and week can be
        // NULL, so only those get an isNull check.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setYear(cursor.getInt(offset + 2));
        entity.setMonth(cursor.getInt(offset + 3));
        entity.setDay(cursor.getInt(offset + 4));
        entity.setHour(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeek(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPosition(cursor.getInt(offset + 7));
        entity.setTotal(cursor.getInt(offset + 8));
        entity.setProgress(cursor.getInt(offset + 9));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public RemindMain readEntity(Cursor cursor, int offset) {
        // Argument order equals column order, the order the RemindMain constructor expects.
        RemindMain entity = new RemindMain( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // year
            cursor.getInt(offset + 3), // month
            cursor.getInt(offset + 4), // day
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hour
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // week
            cursor.getInt(offset + 7), // position
            cursor.getInt(offset + 8), // total
            cursor.getInt(offset + 9) // progress
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(RemindMain entity, long rowId) {
        // Stores the new row id, so after insert the same object has a key and hasKey returns
        // true.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RemindMain entity) {
        // Returns null for a null entity, while hasKey calls get_id on its argument directly.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RemindMain entity) {
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // True makes greenDAO's insert write the generated key back through updateKeyAfterInsert.
        return true;
    }

}
