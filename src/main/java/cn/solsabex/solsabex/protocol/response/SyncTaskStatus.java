/*
 * Holds one task's state on the server: its id, status as a string, deleted flag, update time, and
 * the year and week the task belongs to. update_time is an int, and every field is read-only.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A task's status as the server has it after sync_task_status.
 */
public class SyncTaskStatus {
    private int task_id;
    private String task_status;
    private int is_deleted;
    private int update_time;
    private int task_year;
    private int task_week;

    public int getTask_id() {
        return task_id;
    }

    public String getTask_status() {
        return task_status;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public int getTask_year() {
        return task_year;
    }

    public int getTask_week() {
        return task_week;
    }
}
