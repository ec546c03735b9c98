/*
 * Carries four counts that are fixed at construction and only read through getters.
 */
package com.android.mxt.beans;

/**
 * Open plan counts for the four planner tabs.
 */
public class PlanInfo {
    private int important;
    private int day;
    private int week;
    private int month;

    /**
     * Arguments run important, day, week, month, the same order as the PLAN_ tab indexes 0 to 3 in
     * ToolsEnum.
     */
    public PlanInfo(int important, int day, int week, int month) {
        this.important = important;
        this.day = day;
        this.week = week;
        this.month = month;
    }

    public int getImportant() {
        return important;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }
}
