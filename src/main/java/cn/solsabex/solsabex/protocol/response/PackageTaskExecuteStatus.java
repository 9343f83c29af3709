/*
 * Holds one task inside the tasks array of PackageExecuteStatus: ids, a name, a coin count, a
 * description, a has_tool flag, a status char array and an array of RecommendTaskTool entries.
 * Each getter and setter passes the value straight through with no validation, so unset fields
 * stay 0 or null.
 */
package cn.solsabex.solsabex.protocol.response;

public class PackageTaskExecuteStatus {
    private int recommend_task_id;
    private int task_id;
    private String name;
    private int v_coin;
    private String description;
    private int has_tool;
    /**
     * Kept as a raw char array rather than a String. get_status returns this same array, so
     * editing its characters changes this object's status as well.
     */
    private char[] _status;
    private RecommendTaskTool[] tools;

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

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the v_coin
     */
    public int getV_coin() {
        return v_coin;
    }

    /**
     * @param v_coin the v_coin to set
     */
    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHas_tool() {
        return has_tool;
    }

    public void setHas_tool(int has_tool) {
        this.has_tool = has_tool;
    }

    public RecommendTaskTool[] getTools() {
        return tools;
    }

    public void setTools(RecommendTaskTool[] tools) {
        this.tools = tools;
    }

    public char[] get_status() {
        return _status;
    }

    public void set_status(char[] _status) {
        this._status = _status;
    }
}
