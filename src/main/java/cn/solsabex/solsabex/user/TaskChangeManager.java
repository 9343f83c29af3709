/*
 * Broadcasts task and recommendation changes to listeners through one shared instance. Callers get
 * the instance from getInstanceTaskManage and register a RecommendTaskChangeMangerImp. Each notify
 * method then calls the matching interface method on every registered listener, with the flag set
 * to true. Listeners stay registered until unRegTaskManager removes them.
 */
package cn.solsabex.solsabex.user;

import java.util.HashSet;
import java.util.Set;

public class TaskChangeManager {
    private static TaskChangeManager taskChangeManager;
    /**
     * This is a HashSet, so registering the same listener twice keeps one entry, and notification
     * order is not fixed. Registering or unregistering from inside a callback changes the set
     * during the for-each loop, which can throw ConcurrentModificationException.
     */
    private Set<RecommendTaskChangeMangerImp> mListeners = new HashSet<RecommendTaskChangeMangerImp>();

    private TaskChangeManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TaskChangeManager getInstanceTaskManage() {
        if (taskChangeManager == null) {
            taskChangeManager = new TaskChangeManager();
        }
        return taskChangeManager;
    }

    public void regTaskManager(RecommendTaskChangeMangerImp ret) {
        mListeners.add(ret);
    }

    public void unRegTaskManager(RecommendTaskChangeMangerImp ret) {
        mListeners.remove(ret);
    }

    public void notifyAddTask() {
        for (RecommendTaskChangeMangerImp imp : mListeners) {
            imp.isAddTask(true);
        }
    }

    public void notifyRemoveTask() {
        for (RecommendTaskChangeMangerImp imp : mListeners) {
            imp.isRemoveTask(true);
        }
    }

    public void notifyEditTask() {
        for (RecommendTaskChangeMangerImp imp : mListeners) {
            imp.isEditTask(true);
        }
    }

    public void notifyAddRecommend(int recommend_package_id, int package_id) {
        for (RecommendTaskChangeMangerImp imp : mListeners) {
            imp.isAddRecommend(true, recommend_package_id, package_id);
        }
    }

    public void notifyRemoveRecommend(int recommend_package_id) {
        for (RecommendTaskChangeMangerImp imp : mListeners) {
            imp.isRemoveRecommend(true, recommend_package_id);
        }
    }

    public interface RecommendTaskChangeMangerImp {
        void isAddTask(boolean is);

        void isRemoveTask(boolean is);

        void isEditTask(boolean is);

        void isAddRecommend(boolean is, int recommend_package_id, int package_id);

        void isRemoveRecommend(boolean is, int recommend_package_id);
    }
}
