package com.android.mxt.beans;

import androidx.annotation.DrawableRes;

import java.util.List;

/**
 * A group of tools on the tools page: a title and its items.
 */
public class Tools {
    private int id;
    private String title;
    private String show;
    private List<ItemBean> list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public List<ItemBean> getList() {
        return list;
    }

    public void setList(List<ItemBean> list) {
        this.list = list;
    }

    /**
     * One tool: id is the ToolsEnum type sent as OPEN_TYPE (-1 for items that open no tool screen).
     */
    public static class ItemBean {
        private int id;
        private String name;
        private int icon;

        public ItemBean(int id, String name, @DrawableRes int icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }

        public ItemBean(String name, @DrawableRes int icon) {
            this(-1, name, icon);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIcon() {
            return icon;
        }
    }
}
