/*
 * Holds the reply to doTask and dayEvaluate: a success flag, the task's year and week, its update
 * time, id, status, name, child and v_coin value. Plain getters and setters expose each field
 * without conversion.
 */
package cn.solsabex.solsabex.protocol.response;

public class DoTask {

    /**
     * is_success is an int rather than a boolean, so callers compare it with a number.
     */
    private int is_success;
    private int task_year;
    private int task_week;
    private int update_time;
    private int task_id;
    /**
     * task_status is a String, while doTask sends status as an int, so a comparison between them
     * needs a conversion.
     */
    private String task_status;
    private String name;
    private int child_id;
    private int v_coin;

    public int getIs_success() {
        return is_success;
    }

    public void setIs_success(int is_success) {
        this.is_success = is_success;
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

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public int getV_coin() {
        return v_coin;
    }

    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }
}
