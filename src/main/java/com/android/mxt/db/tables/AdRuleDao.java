/*
 * Maps AdRule objects to rows of the AdRule table for greenDAO: bindValues copies an entity's
 * fields into statement slots 1 to 4, and the two readEntity methods copy cursor columns back. The
 * order _id, TYPE, RULE, STATE is repeated in Properties, in the CREATE TABLE text, in the bind
 * indexes and in the cursor offsets, so a column change must be made in all of them.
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
 * 用于访问数据库中{@link AdRule}对象的DAO
 */
public class AdRuleDao extends AbstractDao<AdRule, Long> {

    public static final String TABLENAME = "AdRule";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * The first argument is the column position, which matches the bind and cursor indexes
         * below; only _id is marked as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Rule = new Property(2, String.class, "rule", false, "RULE");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
    }

    public AdRuleDao(DaoConfig config) {
        super(config);
    }

    public AdRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AdRule\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TYPE\" TEXT," + // 1: type
                "\"RULE\" TEXT," + // 2: rule
                "\"STATE\" INTEGER NOT NULL );"); // 3: state
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AdRule\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AdRule entity) {
        // Statements are reused between entities, so old bindings are cleared first; without this,
        // a null field would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        // A null id stays unbound and goes in as NULL, which lets AUTOINCREMENT pick the next row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String rule = entity.getRule();
        if (rule != null) {
            stmt.bindString(3, rule);
        }
        // state is a primitive int, so it is always bound, matching the NOT NULL column.
        stmt.bindLong(4, entity.getState());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AdRule entity) {
        // Binds the same slots as the DatabaseStatement overload, here for a plain
        // SQLiteStatement; both must change together.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String rule = entity.getRule();
        if (rule != null) {
            stmt.bindString(3, rule);
        }
        stmt.bindLong(4, entity.getState());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, AdRule entity, int offset) {
        // offset is the cursor index of _id; with offset 0, for example, rule is read from column
        // 2 and state from column 3.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRule(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public AdRule readEntity(Cursor cursor, int offset) {
        AdRule entity = new AdRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rule
            cursor.getInt(offset + 3) // state
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(AdRule entity, long rowId) {
        // Stores the database row id on the entity, so hasKey becomes true and later updates
        // target this row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdRule entity) {
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdRule entity) {
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
