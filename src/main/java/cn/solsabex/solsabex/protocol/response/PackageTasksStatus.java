/*
 * Holds a serializable summary of a task package: id, name, icon, an activity flag, an expiry date
 * string, a package type, a tool flag and an array of TaskStatus entries. Each has a getter and
 * setter that pass the value through. toString reduces the whole object to its package id, so
 * anything that prints it shows only that number.
 */
package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

/**
 * Java serialization writes the tasks array as well, so TaskStatus must itself be serializable, or
 * writing this object fails with NotSerializableException.
 */
public class PackageTasksStatus implements Serializable {
    /**
     * 任务包id
     */
    private int package_id;
    /**
     * 任务包名字
     */
    private String name;
    private String icon;
    private int is_activity;
    private String expired_date;
    private int package_type;
    private int has_tool;
    private TaskStatus[] tasks;

    public int getPackage_type() {
        return package_type;
    }

    public void setPackage_type(int package_type) {
        this.package_type = package_type;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public TaskStatus[] getTasks() {
        return tasks;
    }

    public void setTasks(TaskStatus[] tasks) {
        this.tasks = tasks;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }


    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }

    @Override
    public String toString() {
        // Gives only the decimal text of package_id. For example, 42 becomes "42", and an unset id
        // gives "0". The name, tasks and every other field are left out.
        return package_id + "";
    }
}
