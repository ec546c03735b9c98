/*
 * Groups the Mxt records that share one day label. Both values are set once in the constructor and
 * exposed read-only; the list reference is kept as passed.
 */
package com.android.mxt.beans;

import com.android.mxt.db.tables.Mxt;

import java.util.List;

public class GroupMxtData {
    private String day;
    private List<Mxt> mxtList;

    public GroupMxtData(String day, List<Mxt> mxtList){
        this.day = day;
        this.mxtList = mxtList;
    }

    public String getDay() {
        return day;
    }

    public List<Mxt> getMxtList() {
        return mxtList;
    }
}
