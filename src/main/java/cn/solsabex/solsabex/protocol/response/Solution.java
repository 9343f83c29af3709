/*
 * Holds one task solution for a list row: the ids of the solution and its task, the task name,
 * title, summary, image and useful count. task_id can be set but has no getter; summary, image_url
 * and useful_count have getters only.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A task solution in a list.
 */
public class Solution {
    private int solution_id;
    private int task_id;
    private String task_name;
    private String title;
    private String summary;
    private String image_url;
    /**
     * A plain int that stays 0 when it is never assigned.
     */
    private int useful_count;

    public int getSolution_id() {
        return solution_id;
    }

    public void setSolution_id(int solution_id) {
        this.solution_id = solution_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getUseful_count() {
        return useful_count;
    }
}
