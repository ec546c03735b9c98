/*
 * Maps Email entities to and from the quoted "Email" SQLite table for greenDAO, using a nullable
 * Long _id as the primary key plus twelve more columns. createTable and dropTable run the DDL. The
 * two bindValues overloads copy an entity into a prepared statement for writes, and the two
 * readEntity overloads copy a cursor row back into an entity. Column order is the shared contract:
 * the Properties ordinal, the CREATE TABLE position, the bind index minus one and the cursor
 * offset all name the same column, so a new field must go in the same place in all four. After an
 * insert, updateKeyAfterInsert stores the generated id on the entity.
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
 * 用于访问数据库中{@link Email}对象的DAO
 */
public class EmailDao extends AbstractDao<Email, Long> {

    /**
     * The DDL below uses this same name, in quotes, so a rename has to change both.
     */
    public static final String TABLENAME = "Email";
    /**
     * 属性可用于定义查询的WHERE条件
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, entity property name, primary-key flag and
         * column name. The ordinal equals the offset used by readEntity and is one less than the
         * bind index in bindValues. For example, F_important has ordinal 9, is read at offset + 9
         * and is bound at index 10. Only _id has the primary-key flag set.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property F_name = new Property(1, String.class, "f_name", false, "F_NAME");
        public final static Property F_email = new Property(2, String.class, "f_email", false, "F_EMAIL");
        public final static Property F_desc = new Property(3, String.class, "f_desc", false, "F_DESC");
        public final static Property F_company = new Property(4, String.class, "f_company", false, "F_COMPANY");
        public final static Property F_dep = new Property(5, String.class, "f_dep", false, "F_DEP");
        public final static Property F_pos = new Property(6, String.class, "f_pos", false, "F_POS");
        public final static Property F_phone = new Property(7, String.class, "f_phone", false, "F_PHONE");
        public final static Property F_address = new Property(8, String.class, "f_address", false, "F_ADDRESS");
        /**
         * F_important is the only primitive property here, which is why its column is INTEGER NOT
         * NULL and why it is bound and read without a null check.
         */
        public final static Property F_important = new Property(9, int.class, "f_important", false, "F_IMPORTANT");
        public final static Property Pinyin = new Property(10, String.class, "pinyin", false, "PINYIN");
        public final static Property Jianpin = new Property(11, String.class, "jianpin", false, "JIANPIN");
        public final static Property Word = new Property(12, String.class, "word", false, "WORD");
    }

    public EmailDao(DaoConfig config) {
        super(config);
    }

    public EmailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 在数据库中创建表 */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS", so calling it again
        // on an existing table leaves the table and its rows alone. With false, a second call
        // makes SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with _id left NULL gets a
        // fresh key that SQLite does not reuse for this table. Every other column except
        // F_IMPORTANT accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"Email\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"F_NAME\" TEXT," + // 1: f_name
                "\"F_EMAIL\" TEXT," + // 2: f_email
                "\"F_DESC\" TEXT," + // 3: f_desc
                "\"F_COMPANY\" TEXT," + // 4: f_company
                "\"F_DEP\" TEXT," + // 5: f_dep
                "\"F_POS\" TEXT," + // 6: f_pos
                "\"F_PHONE\" TEXT," + // 7: f_phone
                "\"F_ADDRESS\" TEXT," + // 8: f_address
                "\"F_IMPORTANT\" INTEGER NOT NULL ," + // 9: f_important
                "\"PINYIN\" TEXT," + // 10: pinyin
                "\"JIANPIN\" TEXT," + // 11: jianpin
                "\"WORD\" TEXT);"); // 12: word
    }

    /** 从数据库中删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op; with false, SQLite reports an
        // error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Email\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Email entity) {
        // clearBindings resets every parameter to NULL. Each null field skipped below is therefore
        // stored as NULL instead of keeping a value bound for the previous entity when the
        // statement is reused.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        // A null _id leaves parameter 1 NULL, which lets the AUTOINCREMENT column assign the key
        // on insert; updateKeyAfterInsert then copies that key back onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String f_name = entity.getF_name();
        if (f_name != null) {
            stmt.bindString(2, f_name);
        }
 
        String f_email = entity.getF_email();
        if (f_email != null) {
            stmt.bindString(3, f_email);
        }
 
        String f_desc = entity.getF_desc();
        if (f_desc != null) {
            stmt.bindString(4, f_desc);
        }
 
        String f_company = entity.getF_company();
        if (f_company != null) {
            stmt.bindString(5, f_company);
        }
 
        String f_dep = entity.getF_dep();
        if (f_dep != null) {
            stmt.bindString(6, f_dep);
        }
 
        String f_pos = entity.getF_pos();
        if (f_pos != null) {
            stmt.bindString(7, f_pos);
        }
 
        String f_phone = entity.getF_phone();
        if (f_phone != null) {
            stmt.bindString(8, f_phone);
        }
 
        String f_address = entity.getF_address();
        if (f_address != null) {
            stmt.bindString(9, f_address);
        }
        // This is bound without a null test because getF_important returns a primitive int; index
        // 10 matches ordinal 9.
        stmt.bindLong(10, entity.getF_important());
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(11, pinyin);
        }
 
        String jianpin = entity.getJianpin();
        if (jianpin != null) {
            stmt.bindString(12, jianpin);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(13, word);
        }
    }

    /**
     * This overload uses the same index mapping as the DatabaseStatement overload above, but for a
     * raw Android SQLiteStatement. A change to one overload must be made in the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Email entity) {
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String f_name = entity.getF_name();
        if (f_name != null) {
            stmt.bindString(2, f_name);
        }
 
        String f_email = entity.getF_email();
        if (f_email != null) {
            stmt.bindString(3, f_email);
        }
 
        String f_desc = entity.getF_desc();
        if (f_desc != null) {
            stmt.bindString(4, f_desc);
        }
 
        String f_company = entity.getF_company();
        if (f_company != null) {
            stmt.bindString(5, f_company);
        }
 
        String f_dep = entity.getF_dep();
        if (f_dep != null) {
            stmt.bindString(6, f_dep);
        }
 
        String f_pos = entity.getF_pos();
        if (f_pos != null) {
            stmt.bindString(7, f_pos);
        }
 
        String f_phone = entity.getF_phone();
        if (f_phone != null) {
            stmt.bindString(8, f_phone);
        }
 
        String f_address = entity.getF_address();
        if (f_address != null) {
            stmt.bindString(9, f_address);
        }
        stmt.bindLong(10, entity.getF_important());
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(11, pinyin);
        }
 
        String jianpin = entity.getJianpin();
        if (jianpin != null) {
            stmt.bindString(12, jianpin);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(13, word);
        }
    }

    /** Object与数据库Cursor绑定，将Cursor中的值写入Object */
    @Override
    public void readEntity(Cursor cursor, Email entity, int offset) {
        // Fills an existing entity in place. offset is the cursor index of the _id column: with
        // offset 0, columns 0 to 12 are read, and with offset 5, _id comes from column 5 and word
        // from column 17. Each nullable column is tested with isNull first so that an SQL NULL
        // becomes a Java null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setF_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setF_email(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setF_desc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setF_company(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setF_dep(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setF_pos(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setF_phone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setF_address(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // There is no isNull test because the column is NOT NULL and the setter takes a primitive
        // int.
        entity.setF_important(cursor.getInt(offset + 9));
        entity.setPinyin(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJianpin(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWord(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /** 从数据库Cursor中读取数据组装成数据实体对象 */
    @Override
    public Email readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-argument constructor, passing values purely by
        // position. Swapping two String columns here would still compile but would silently swap
        // the fields, so this order must match both the constructor and the table.
        Email entity = new Email( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // f_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // f_email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // f_desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // f_company
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // f_dep
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // f_pos
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // f_phone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // f_address
            cursor.getInt(offset + 9), // f_important
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pinyin
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // jianpin
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // word
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. With offset 0 this reads column 0, and a NULL key yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(Email entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Because _id is INTEGER PRIMARY KEY, that
        // row id is the key itself: rowId 42 sets _id to 42 and returns 42.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Email entity) {
        // A null entity yields null instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Email entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity. An entity whose _id is null reports no key.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Declares to the AbstractDao base class that stored Email entities may be updated, not
        // only inserted.
        return true;
    }

}
