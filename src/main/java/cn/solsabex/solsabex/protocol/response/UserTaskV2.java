package cn.solsabex.solsabex.protocol.response;

/**
 * A task of the member's own.
 */
public class UserTaskV2 {
    private int task_id;
    private String name;

    public int getTask_id() {
        return task_id;
    }

    public String getName() {
        return name;
    }
}
