/*
 * Maps Password objects to the SQLite table "PassWord" through greenDAO's AbstractDao. createTable
 * and dropTable handle the schema. The bindValues overloads put an entity's nine fields into
 * statement parameters 1 to 9, and the readEntity overloads read them back from cursor columns
 * offset to offset+8. The Property ordinals, the CREATE TABLE column list, the binding indexes and
 * the cursor offsets all rely on the same order, _id, NAME, ALIAS, PASSWORD, PINYIN, JIANPIN,
 * WORD, TIME, TYPE.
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
 * 用于访问数据库中{@link Password}对象的DAO
 */
public class PasswordDao extends AbstractDao<Password, Long> {

    /**
     * Must stay identical to the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PassWord";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are column positions; the last argument is the column name used by
         * queries built from these properties.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(2, String.class, "alias", false, "ALIAS");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Pinyin = new Property(4, String.class, "pinyin", false, "PINYIN");
        public final static Property Jianpin = new Property(5, String.class, "jianpin", false, "JIANPIN");
        public final static Property Word = new Property(6, String.class, "word", false, "WORD");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
    }
    
    public PasswordDao(DaoConfig config) {
        super(config);
    }
    
    public PasswordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false makes SQLite fail when the table already exists instead of skipping the
        // statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME and TYPE are declared NOT NULL, matching the long and int fields that readEntity
        // reads with no isNull check; every TEXT column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PassWord\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ALIAS\" TEXT," + // 2: alias
                "\"PASSWORD\" TEXT," + // 3: password
                "\"PINYIN\" TEXT," + // 4: pinyin
                "\"JIANPIN\" TEXT," + // 5: jianpin
                "\"WORD\" TEXT," + // 6: word
                "\"TIME\" INTEGER NOT NULL ," + // 7: time
                "\"TYPE\" INTEGER NOT NULL );"); // 8: type
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PassWord\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Password entity) {
        // After clearing, each parameter skipped because its field is null binds as NULL, so
        // nothing from an earlier use of the statement carries over.
        stmt.clearBindings();
 
        // Parameter index is the Property ordinal plus one: _id is 1, and further down TYPE is 9.
        // Leaving _id unbound lets AUTOINCREMENT pick the id on insert.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }
 
        String jianpin = entity.getJianpin();
        if (jianpin != null) {
            stmt.bindString(6, jianpin);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(7, word);
        }
        // time and type are primitives and are bound without a null check.
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getType());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Password entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; the two must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }
 
        String jianpin = entity.getJianpin();
        if (jianpin != null) {
            stmt.bindString(6, jianpin);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(7, word);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getType());
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Password entity, int offset) {
        // With offset 0 the id comes from column 0 and type from column 8; with offset 4, from
        // columns 4 and 12.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPinyin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJianpin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWord(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
    }
    
    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Password readEntity(Cursor cursor, int offset) {
        // Arguments are passed in the Password constructor's parameter order.
        Password entity = new Password( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // alias
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pinyin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jianpin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // word
            cursor.getLong(offset + 7), // time
            cursor.getInt(offset + 8) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, returning null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Password entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so getKey and hasKey see it after
        // the insert.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Password entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Password entity) {
        // Dereferences the entity, so it must not be null; false means no id has been assigned
        // yet.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Tells the base class that Password objects may be changed and written back; the
        // readEntity overload that fills an existing object goes with this.
        return true;
    }
    
}
