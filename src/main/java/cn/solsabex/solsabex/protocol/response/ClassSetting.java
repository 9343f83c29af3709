/*
 * Wraps the single int flag auto_enable_task with a getter and a setter; no range is checked, so
 * any int is stored.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * A class's setting for the child.
 */
public class ClassSetting {
    private int auto_enable_task;

    public int getAuto_enable_task() {
        return auto_enable_task;
    }

    public void setAuto_enable_task(int auto_enable_task) {
        this.auto_enable_task = auto_enable_task;
    }
}
