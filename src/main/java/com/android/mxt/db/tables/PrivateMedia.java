/*
 * A data holder for one row of the Media table, loaded and saved by PrivateMediaDao.
 * PrivateMediaDao's readEntity builds it through the eleven-argument constructor, whose parameters
 * follow the table's column order. Its other overload reuses an existing object and calls the
 * setters one by one.
 */
package com.android.mxt.db.tables;

/**
 * Description:定义数据库中表的模型
 */
public class PrivateMedia {
    /**
     * Stays null before insertion; PrivateMediaDao.updateKeyAfterInsert fills it with the new row
     * id.
     */
    private Long _id;
    public String f_dir_name;
    public String f_file_name;
    /**
     * Stored in a BLOB column; the getter and setter share the array itself, so changing the
     * returned array also changes the entity.
     */
    private byte[] thumbnail;
    public String f_file_path;
    public String video_time;
    public int f_file_type;
    public String f_add_time;
    public int position;
    /**
     * Declared before check, but the constructor and table list check first and model last.
     */
    public int model;
    public int check;


    /**
     * check comes before model here, matching columns 9 and 10 that PrivateMediaDao.readEntity
     * passes in that order.
     */
    public PrivateMedia(Long _id, String f_dir_name, String f_file_name, byte[] thumbnail, String f_file_path, String video_time, int f_file_type, String f_add_time, int position, int check, int model) {
        this._id = _id;
        this.f_dir_name = f_dir_name;
        this.f_file_name = f_file_name;
        this.thumbnail = thumbnail;
        this.f_file_path = f_file_path;
        this.video_time = video_time;
        this.f_file_type = f_file_type;
        this.f_add_time = f_add_time;
        this.position = position;
        this.check = check;
        this.model = model;
    }

    public PrivateMedia() {
    }

    public int getCheck() {
        return this.check;
    }

    public String getF_add_time() {
        return this.f_add_time;
    }

    public String getF_dir_name() {
        return this.f_dir_name;
    }

    public String getF_file_name() {
        return this.f_file_name;
    }

    public String getF_file_path() {
        return this.f_file_path;
    }

    public int getF_file_type() {
        return this.f_file_type;
    }

    public int getModel() {
        return this.model;
    }

    public int getPosition() {
        return this.position;
    }

    public byte[] getThumbnail() {
        return this.thumbnail;
    }

    public String getVideo_time() {
        return this.video_time;
    }

    public Long get_id() {
        return this._id;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setF_add_time(String f_add_time) {
        this.f_add_time = f_add_time;
    }

    public void setF_dir_name(String f_dir_name) {
        this.f_dir_name = f_dir_name;
    }

    public void setF_file_name(String f_file_name) {
        this.f_file_name = f_file_name;
    }

    public void setF_file_path(String f_file_path) {
        this.f_file_path = f_file_path;
    }

    public void setF_file_type(int f_file_type) {
        this.f_file_type = f_file_type;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
