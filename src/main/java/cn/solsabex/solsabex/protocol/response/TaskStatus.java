/*
 * A Serializable record of one task: ids, a name, a status string, a tool flag, year and week
 * numbers and an update time. Each field has a plain getter and setter.
 */
package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

public class TaskStatus implements Serializable{
    private int task_id;
    private int package_id;
    private String name;
    /**
     * task_status is a String rather than a number or enum, so any text, including null, is stored
     * as given and interpreted by the caller.
     */
    private String task_status;
    private int recommend_task_id;
    private int has_tool;
    /**
     * task_year and task_week are stored separately with no range check, so a week number outside
     * the year's range is kept as given.
     */
    private int task_year;
    private int task_week;
    /**
     * update_time is an int, so values above 2,147,483,647 cannot be stored in it.
     */
    private int update_time;

    public int getRecommend_task_id() {
        return recommend_task_id;
    }

    public void setRecommend_task_id(int recommend_task_id) {
        this.recommend_task_id = recommend_task_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }

    public int getTask_year() {
        return task_year;
    }

    public void setTask_year(int task_year) {
        this.task_year = task_year;
    }

    public int getTask_week() {
        return task_week;
    }

    public void setTask_week(int task_week) {
        this.task_week = task_week;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
