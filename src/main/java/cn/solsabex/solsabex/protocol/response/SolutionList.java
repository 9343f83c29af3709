/*
 * Groups a task's id and name with its Solution array; getSolutions returns the stored array
 * itself, not a copy.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A task with its solutions.
 */
public class SolutionList {
    private int task_id;
    private String task_name;
    private Solution[] solutions;

    public int getTask_id() {
        return task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public Solution[] getSolutions() {
        return solutions;
    }
}
