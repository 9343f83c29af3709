package data53.core.ui.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecycleView
 */
public class RecycleViewHelper {
    /**
     * 添加滑动到底的监听器
     *
     * @param rv            RecycleView对象
     * @param layoutManager LinearLayoutManager对象
     * @param listener      监听器对象,@see RecycleViewHelper.OnLastItemVisibleListener
     */
    @SuppressWarnings("unused")
    public static void addOnLastItemVisibleListener(RecyclerView rv, final LinearLayoutManager layoutManager, final OnLastItemVisibleListener listener) {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll step, so the listener may fire several times while the
                // list rests at its end.
                if (lastVisible(layoutManager, dy)) {
                    listener.onLastItemVisible(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 检查是否滑到底了
     *
     * @param layoutManager
     * @param dy
     * @return
     */
    public static boolean lastVisible(LinearLayoutManager layoutManager, int dy) {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int lastItem = layoutManager.getItemCount() - 1;
        // Requires dy > 0, so only downward scrolling triggers; an empty list gives -1 >= -1 and
        // can also trigger.
        if (lastVisibleItem >= lastItem && dy > 0) {
            return true;
        }
        return false;
    }

    /**
     * 带页码的滑动到底监听器
     */
    public abstract static class PageNumberOnLastItemVisibleListener implements OnLastItemVisibleListener {


        /**
         * Pages start at 1, and clear() returns to it.
         */
        private int mPageNumber = 1;
        /**
         * The page that the last clear() left, 0 once next() has run; previous() returns to it.
         */
        private int mPageBeforeClear;
        private boolean mEnabled = true;

        public PageNumberOnLastItemVisibleListener() {

        }

        /**
         * Only next and previous are synchronized; clear and getPageNumber are not. previous()
         * undoes the last next() or clear(), so a failed refresh keeps the page of the rows shown.
         */
        public synchronized void next() {
            mPageBeforeClear = 0;
            mPageNumber++;
        }

        public synchronized void previous() {
            mPageNumber = mPageBeforeClear > 0 ? mPageBeforeClear : mPageNumber - 1;
            mPageBeforeClear = 0;
        }

        public void clear() {
            mPageBeforeClear = mPageNumber;
            mPageNumber = 1;
        }

        public int getPageNumber() {
            return mPageNumber;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * The flag is only stored here; addOnLastItemVisibleListener does not read it.
         */
        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        /**
         * 到底的回调
         *
         * @param recyclerView
         * @param dx
         * @param dy
         */
        @Override
        public abstract void onLastItemVisible(RecyclerView recyclerView, int dx, int dy);


    }


    /**
     * 滑动到底的监听器接口
     */
    public interface OnLastItemVisibleListener {
        /**
         * 到底的回调
         *
         * @param recyclerView
         * @param dx
         * @param dy
         */
        public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy);
    }


}
