/*
 * Holds one shared set of OnTaskUpdate listeners; notice calls onUpdate on every registered
 * listener.
 */
package cn.solsabex.solsabex.task;

import java.util.HashSet;
import java.util.Set;

public class TaskManager {
    /**
     * A HashSet, so registering a listener twice keeps one entry, and notification order is
     * unspecified.
     */
    private Set<OnTaskUpdate> mUpdates = new HashSet<>();
    private static TaskManager mTask;

    private TaskManager() {
    }

    public static TaskManager getTask() {
        if (mTask == null) {
            mTask = new TaskManager();
        }
        return mTask;
    }

    public void reg(OnTaskUpdate u) {
        mUpdates.add(u);
    }

    public void unreg(OnTaskUpdate u) {
        if (u == null)
            return;

        if (mUpdates.contains(u)) {
            mUpdates.remove(u);
        }
    }

    public void notice() {
        for (OnTaskUpdate item : mUpdates) {
            item.onUpdate();
        }
    }

    public interface OnTaskUpdate {
        void onUpdate();
    }
}
