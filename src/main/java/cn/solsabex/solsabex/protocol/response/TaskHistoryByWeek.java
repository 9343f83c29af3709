/*
 * Plain data holder for a weekly task history: two TaskWeekStatus arrays plus the year and week
 * numbers of the earliest recorded week and of the current week. Getters and setters only read and
 * write fields, with no range checks. It implements Serializable, so Java serialization can write
 * it, which also needs TaskWeekStatus to be serializable.
 */
package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

public class TaskHistoryByWeek implements Serializable{

    /**
     * Arrays are stored and returned as given, not copied, so callers share and can change them.
     */
    private TaskWeekStatus[] day_week_status;
    private TaskWeekStatus[] task_week_status;
    //最早一周所在的年
    private int first_year;
    //最早一周（在年中的第几周）
    private int first_week;
    //当前年
    private int current_year;
    //当前周
    private int current_week;

    public TaskWeekStatus[] getDay_week_status() {
        return day_week_status;
    }

    public void setDay_week_status(TaskWeekStatus[] day_week_status) {
        this.day_week_status = day_week_status;
    }

    public TaskWeekStatus[] getTask_week_status() {
        return task_week_status;
    }

    public void setTask_week_status(TaskWeekStatus[] task_week_status) {
        this.task_week_status = task_week_status;
    }

    public int getFirst_year() {
        return first_year;
    }

    public void setFirst_year(int first_year) {
        this.first_year = first_year;
    }

    public int getFirst_week() {
        return first_week;
    }

    public void setFirst_week(int first_week) {
        this.first_week = first_week;
    }

    public int getCurrent_year() {
        return current_year;
    }

    public void setCurrent_year(int current_year) {
        this.current_year = current_year;
    }

    public int getCurrent_week() {
        return current_week;
    }

    public void setCurrent_week(int current_week) {
        this.current_week = current_week;
    }
}
