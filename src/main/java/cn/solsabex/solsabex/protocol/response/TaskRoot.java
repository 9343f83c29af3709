/*
 * A Serializable holder for a task group: package ids, a group name and icon, two int flags, and a
 * group package type and id, with a getter and setter for each field. All fields are primitives or
 * Strings, so a whole instance can be written with standard Java serialization.
 */
package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

/**
 * 任务组合对象
 */
public class TaskRoot implements Serializable{
    /**
     * package_id, recomment_package_id and group_package_id are three separate ints with no link
     * enforced between them. Each also defaults to 0 when it is never set.
     */
    private int package_id;
    private int recomment_package_id;
    private String group_name;
    private String group_icon;
    private int group_is_activity;
    private int has_tool;
    /**
     * group_package_type is a raw int, and this class does not check which values are valid.
     */
    private int group_package_type;
    private int group_package_id;

    public int getGroup_package_type() {
        return group_package_type;
    }

    public void setGroup_package_type(int group_package_type) {
        this.group_package_type = group_package_type;
    }

    public int getGroup_package_id() {
        return group_package_id;
    }

    public void setGroup_package_id(int group_package_id) {
        this.group_package_id = group_package_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public int getRecomment_package_id() {
        return recomment_package_id;
    }

    public void setRecomment_package_id(int recomment_package_id) {
        this.recomment_package_id = recomment_package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_icon() {
        return group_icon;
    }

    public void setGroup_icon(String group_icon) {
        this.group_icon = group_icon;
    }

    public int getGroup_is_activity() {
        return group_is_activity;
    }

    public void setGroup_is_activity(int group_is_activity) {
        this.group_is_activity = group_is_activity;
    }

    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }
}
