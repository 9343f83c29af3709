/*
 * Holds one entry of the getTaskEnabled array, with its ids, sort order, icon, name and v_coin
 * value. sort_id is kept as sent; ordering by it is up to the caller.
 */
package cn.solsabex.solsabex.protocol.response;

public class EnabledTask {
    private int recommend_task_id;
    private int task_id;
    private int sort_id;
    private String icon;
    private String name;
    private int v_coin;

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

    public int getSort_id() {
        return sort_id;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getV_coin() {
        return v_coin;
    }

    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }
}
