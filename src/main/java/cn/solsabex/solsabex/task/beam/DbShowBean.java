/*
 * Carries a list of untyped rows plus a flag that starts false; the getters and setters store and
 * return each value as given.
 */
package cn.solsabex.solsabex.task.beam;

import java.util.List;

/*
展示数据库信息和status
* */
public class DbShowBean {
    private boolean isGetNet = false;
    private List<Object> mData;

    public boolean isGetNet() {
        return isGetNet;
    }

    public void setIsGetNet(boolean isGetNet) {
        this.isGetNet = isGetNet;
    }

    public List<Object> getmData() {
        return mData;
    }

    public void setmData(List<Object> mData) {
        this.mData = mData;
    }
}
