/*
 * Holds four int values (a year, a week, a task id and an update time), each with a getter and
 * setter that store the value unchanged; all four default to 0 until set.
 */
package cn.solsabex.solsabex.task.beam;

public class SyncTaskStatusUpParam {

    private int task_year;
    private int task_week;
    private int task_id;
    /**
     * Kept as an int like the other fields, so any value is limited to the int range.
     */
    private int update_time;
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
    public int getTask_id() {
        return task_id;
    }
    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
    public int getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
