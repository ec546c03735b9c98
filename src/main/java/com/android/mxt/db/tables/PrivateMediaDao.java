/*
 * Maps PrivateMedia objects to the SQLite table "Media" through greenDAO's AbstractDao.
 * createTable and dropTable handle the schema. The bindValues overloads copy an entity's eleven
 * fields into parameters 1 to 11, and the readEntity overloads copy cursor columns offset to
 * offset+10 back into an object. The Property ordinals, the CREATE TABLE column list, the binding
 * indexes and the cursor offsets share the same order, ending with POSITION, CHECK and MODEL.
 * Adding or moving a column means changing each of them together.
 */
package com.android.mxt.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 用于访问数据库中{@link PrivateMedia}对象的DAO */
public class PrivateMediaDao extends AbstractDao<PrivateMedia, Long> {
    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "Media";
    /**
     * 属性可用于定义查询的WHERE条件.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 are the column positions used by readEntity; the final argument is the
         * column name that queries use.
         */
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property F_dir_name = new Property(1, String.class, "f_dir_name", false, "F_DIR_NAME");
        public static final Property F_file_name = new Property(2, String.class, "f_file_name", false, "F_FILE_NAME");
        /**
         * Thumbnail is the only byte[] property; it maps to the BLOB column and is read with
         * getBlob.
         */
        public static final Property Thumbnail = new Property(3, byte[].class, "thumbnail", false, "THUMBNAIL");
        public static final Property F_file_path = new Property(4, String.class, "f_file_path", false, "F_FILE_PATH");
        public static final Property Video_time = new Property(5, String.class, "video_time", false, "VIDEO_TIME");
        public static final Property F_file_type = new Property(6, int.class, "f_file_type", false, "F_FILE_TYPE");
        public static final Property F_add_time = new Property(7, String.class, "f_add_time", false, "F_ADD_TIME");
        public static final Property Position = new Property(8, int.class, "position", false, "POSITION");
        public static final Property Check = new Property(9, int.class, "check", false, "CHECK");
        public static final Property Model = new Property(10, int.class, "model", false, "MODEL");
    }

    public PrivateMediaDao(DaoConfig config) {
        super(config);
    }

    public PrivateMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 在数据库中创建表
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if Media already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column name is double-quoted, which is what lets the SQL keyword CHECK serve as a
        // column name. The four integer columns are NOT NULL to match the primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"Media\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"F_DIR_NAME\" TEXT," + // 1: f_dir_name
                "\"F_FILE_NAME\" TEXT," + // 2: f_file_name
                "\"THUMBNAIL\" BLOB," + // 3: thumbnail
                "\"F_FILE_PATH\" TEXT," + // 4: f_file_path
                "\"VIDEO_TIME\" TEXT," + // 5: video_time
                "\"F_FILE_TYPE\" INTEGER NOT NULL ," + // 6: f_file_type
                "\"F_ADD_TIME\" TEXT," + // 7: f_add_time
                "\"POSITION\" INTEGER NOT NULL ," + // 8: position
                "\"CHECK\" INTEGER NOT NULL ," + // 9: check
                "\"MODEL\" INTEGER NOT NULL );"); // 10 : model
    }

    /**
     * 从数据库中删除表
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Media\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, PrivateMedia entity) {
        // Clearing first makes each parameter skipped for a null field bind as NULL rather than
        // keep a value from an earlier use.
        stmt.clearBindings();

        // Index equals the Property ordinal plus one, so _id is 1 and MODEL is 11. A null id
        // leaves the column NULL, and AUTOINCREMENT assigns it.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String f_dir_name = entity.getF_dir_name();
        if (f_dir_name != null) {
            stmt.bindString(2, f_dir_name);
        }

        String f_file_name = entity.getF_file_name();
        if (f_file_name != null) {
            stmt.bindString(3, f_file_name);
        }

        // A null thumbnail is stored as NULL; otherwise the bytes are bound as a BLOB.
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(4, thumbnail);
        }

        String f_file_path = entity.getF_file_path();
        if (f_file_path != null) {
            stmt.bindString(5, f_file_path);
        }

        String video_time = entity.getVideo_time();
        if (video_time != null) {
            stmt.bindString(6, video_time);
        }
        stmt.bindLong(7, entity.getF_file_type());

        String f_add_time = entity.getF_add_time();
        if (f_add_time != null) {
            stmt.bindString(8, f_add_time);
        }
        // position, check and model are primitives and bound unconditionally, at 9, 10 and 11 in
        // the same order as the CREATE TABLE columns.
        stmt.bindLong(9, entity.getPosition());
        stmt.bindLong(10, entity.getCheck());
        stmt.bindLong(11, entity.getModel());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, PrivateMedia entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; keep the two
        // in step.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String f_dir_name = entity.getF_dir_name();
        if (f_dir_name != null) {
            stmt.bindString(2, f_dir_name);
        }

        String f_file_name = entity.getF_file_name();
        if (f_file_name != null) {
            stmt.bindString(3, f_file_name);
        }

        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(4, thumbnail);
        }

        String f_file_path = entity.getF_file_path();
        if (f_file_path != null) {
            stmt.bindString(5, f_file_path);
        }

        String video_time = entity.getVideo_time();
        if (video_time != null) {
            stmt.bindString(6, video_time);
        }
        stmt.bindLong(7, entity.getF_file_type());

        String f_add_time = entity.getF_add_time();
        if (f_add_time != null) {
            stmt.bindString(8, f_add_time);
        }
        stmt.bindLong(9, entity.getPosition());
        stmt.bindLong(10, entity.getCheck());
        stmt.bindLong(11, entity.getModel());
    }

    /**
     * Object与数据库Cursor绑定，将Cursor中的值写入Object
     */
    @Override
    public void readEntity(Cursor cursor, PrivateMedia entity, int offset) {
        // offset is where _id sits in the cursor, so with offset 2 model is read from column 12.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setF_dir_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setF_file_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setF_file_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideo_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The integer columns are NOT NULL in the schema, so they are read without an isNull
        // check.
        entity.setF_file_type(cursor.getInt(offset + 6));
        entity.setF_add_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPosition(cursor.getInt(offset + 8));
        entity.setCheck(cursor.getInt(offset + 9));
        entity.setModel(cursor.getInt(offset + 10));
    }

    /**
     * 从数据库Cursor中读取数据组装成数据实体对象
     */
    @Override
    public PrivateMedia readEntity(Cursor cursor, int offset) {
        // Arguments are passed in the constructor's order, which lists check before model, unlike
        // the field declarations.
        PrivateMedia entity = new PrivateMedia( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // f_dir_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // f_file_name
                cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // thumbnail
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // f_file_path
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // video_time
                cursor.getInt(offset + 6), // f_file_type
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // f_add_time
                cursor.getInt(offset + 8), // position
                cursor.getInt(offset + 9), // check
                cursor.getInt(offset + 10) // model
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(PrivateMedia entity, long rowId) {
        // Stores the id SQLite assigned to the new row, so hasKey returns true for this entity
        // afterwards.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PrivateMedia entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(PrivateMedia entity) {
        // The entity must not be null; false means it has no id and has not been inserted.
        return entity.get_id() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Tells the base class that PrivateMedia objects may be changed and written back, which
        // fits the readEntity overload that refills an existing object.
        return true;
    }
}
