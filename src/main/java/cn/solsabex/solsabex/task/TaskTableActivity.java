/*
 * Shows a swipeable pager of 100 day pages, each a TaskContentFragment for one date counted back
 * from today's midnight, with the last page being today and selected at start. The pager adapter
 * records every fragment it creates or restores in a map by position. That map lets resume
 * handling reach the page in view. On activity resume the current page is notified at once; on a
 * page swipe the new page is notified after a 750 ms delay, and a still-pending earlier notice is
 * cancelled. currentPage is shared between the swipe listener and onResume.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.activity_task_table)
public class TaskTableActivity extends BaseActivity {

    /**
     * Number of pages, one per day; index count - 1 is today and index 0 is 99 days earlier.
     */
    public static final int count = 100;
    private static String TAG = TaskTableActivity.class.getName();

    @ViewId(R.id.vp_content)
    private ViewPager mTaskContentVp;
    /**
     * Kept so toHandlerResume can cancel the notice still waiting before posting a new one.
     */
    private MyOnResumeRuunable onResumeRunnable;

    /**
     * Filled in instantiateItem and read when forwarding resume; a re-created page overwrites its
     * earlier entry, and a page not yet created has no entry.
     */
    private Map<Integer, TaskContentFragment> taskContentFragmentMap = new HashMap<Integer, TaskContentFragment>();
    /**
     * Starts on today's page, matching the item selected in loadViewPager.
     */
    private int currentPage = count - 1;

    public static TaskTableActivity newInstance() {
        return new TaskTableActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "03-01";
        // Keeps up to two pages on each side of the shown page alive, so nearby fragments stay in
        // the map and stay added.
        mTaskContentVp.setOffscreenPageLimit(2);
        loadViewPager();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice is shown only when the main tab reports this object as its current fragment.
        if (MainTabActivity.getInstance().getCurrentFragment().equals(this))
            MainTabActivity.getInstance().showNotice();
        toHandlerNowOnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(onResumeRunnable);
    }


    /**
     * Makes the window's decor background transparent and adds a full-size transparent
     * LinearLayout with id Integer.MAX_VALUE on top of its content, returning that layout.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        rootView.setBackgroundResource(android.R.color.transparent);
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Fades from 0 to 1 when visibility is VISIBLE and from 1 to 0 otherwise; fillAfter keeps the
     * final alpha, but the view's real visibility is never changed.
     */
    public static void startAlphaAnimation(View v, long duration,
                                           int visibility) {
        AlphaAnimation animation = (visibility == View.VISIBLE) ? new AlphaAnimation(
                0f, 1f)
                : new AlphaAnimation(1f, 0f);

        animation.setDuration(duration);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * Returns today's midnight in the default time zone, in epoch milliseconds.
     */
    private long getCurTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public void loadViewPager() {
        mTaskContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            TaskContentFragment tf;

            @Override
            public Fragment getItem(int position) {
                // Example: position 99 gets today's midnight; position 97 gets the midnight two
                // calendar days earlier, whatever daylight saving does in between.
                if (position + 1 == count) {
                    tf = TaskContentFragment.newInstance(getCurTime(), null, position);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(getCurTime());
                    calendar.add(Calendar.DAY_OF_MONTH, position + 1 - count);
                    tf = TaskContentFragment.newInstance(calendar.getTimeInMillis(), null, position);
                }
                return tf;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Records every page, also those the fragment manager restores after a
                // re-creation, for which getItem is not called.
                Object page = super.instantiateItem(container, position);
                taskContentFragmentMap.put(position, (TaskContentFragment) page);
                return page;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every item as gone makes notifyDataSetChanged drop and re-instantiate
                // the pager's pages rather than keep them.
                return POSITION_NONE;
            }
        });
        // Opens on the last page, today, so older days are reached by swiping back.
        mTaskContentVp.getAdapter().notifyDataSetChanged();
        currentPage = count - 1;
        mTaskContentVp.setCurrentItem(currentPage);
        mTaskContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "joy-onPageChangeListener-onPageScrolled-position=" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // The delayed notice is posted before currentPage is updated; onResume uses
                // currentPage to pick the page to notify.
                toHandlerResume(position);
                currentPage = position;
            }
        });
    }

    private void toHandlerResume(int position) {
        // Cancelling first means a fast run of swipes notifies only the page that stays selected
        // for 750 ms.
        handler.removeCallbacks(onResumeRunnable);
        onResumeRunnable = new MyOnResumeRuunable(position);
        handler.postDelayed(onResumeRunnable, 750);
    }

    public void toHandlerNowOnResume() {
        // Calls the page only when it exists in the map and is attached; otherwise nothing
        // happens.
        if (taskContentFragmentMap != null && taskContentFragmentMap.get(currentPage) != null && taskContentFragmentMap.get(currentPage).isAdded())
            taskContentFragmentMap.get(currentPage).toHandlerOnResume();
    }

    /**
     * Both views are bound, but only base_bg_ll has a case and closes the screen; a tap on add_iv
     * does nothing.
     */
    @OnClick({R.id.base_bg_ll, R.id.add_iv})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.base_bg_ll:
                this.finish();
                break;
        }
    }


    /**
     * Holds the selected position and looks its fragment up in the map only when it runs, 750 ms
     * after the selection.
     */
    class MyOnResumeRuunable implements Runnable {
        private int position;

        MyOnResumeRuunable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            taskContentFragmentMap.get(position).toHandlerOnResume();

        }
    }
}
