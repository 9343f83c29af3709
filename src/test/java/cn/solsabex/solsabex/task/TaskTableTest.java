/*
 * Checks the week tables built from TaskContentFragment pages, both in TaskTableActivity and in
 * TaskTableFragment inside the main tabs. Pages are found by their "position" argument: 99 is the
 * current week and 98 the week before, as the date labels checked here show. Every test starts
 * with package 101 joined, so a loaded page lists three rows. The cases cover a failed first load
 * that is retried, a reload after a package is added elsewhere, paging to the previous week, and
 * pages restored after re-creation.
 */
package cn.solsabex.solsabex.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.user.TaskChangeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Week tables: TaskContentFragment pages in TaskTableActivity and TaskTableFragment. */
@RunWith(RobolectricTestRunner.class)
public class TaskTableTest {
    /**
     * Main tabs built in setUp; the fragment tests host the week table inside them.
     */
    private MainTabActivity main;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
        TaskNewNewTableFragmentTest.enable(101);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * Scans the manager's fragments for the TaskContentFragment made for position whose view
     * exists. A page not yet created or already torn down gives null, which the waits poll on.
     */
    private static TaskContentFragment page(FragmentManager fm, int position) {
        for (Fragment f : fm.getFragments())
            if (f instanceof TaskContentFragment && f.getArguments().getInt("position") == position && f.getView() != null)
                return (TaskContentFragment) f;
        return null;
    }

    /**
     * A page's rows live in this RecyclerView.
     */
    private static RecyclerView rows(TaskContentFragment page) {
        return page.getView().findViewById(R.id.rv_content);
    }

    @Test
    public void activityShowsTodaysTableAndReloadsAfterAPackageIsAdded() {
        // Week-index requests fail while this is set, so today's page first shows its reload
        // prompt. The finally clears it even if a wait times out.
        System.setProperty("solsabex.server.down", "/v2/get_week_index");
        ActivityController<TaskTableActivity> c;
        TaskContentFragment today;
        try {
            c = Robolectric.buildActivity(TaskTableActivity.class).setup();
            // The pager creates its pages after setup, so the test waits for page 99 to exist.
            TestSupport.waitUntil(() -> page(c.get().getSupportFragmentManager(), 99) != null);
            today = page(c.get().getSupportFragmentManager(), 99);
            View reload = today.getView().findViewById(R.id.click_to_re_load_txt);
            TestSupport.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
            System.clearProperty("solsabex.server.down");
            reload.performClick();
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        // After the retry the three rows of package 101 appear.
        TestSupport.waitUntil(() -> rows(today).getAdapter().getItemCount() == 3);
        TextView day7 = today.getView().findViewById(R.id.tv_day_7);
        // Day 7 is today and gets the current-day circle; day 1 lies six days back, 6 × 86400000
        // ms.
        assertEquals(DateUtil.FORMAT_DAY.format(System.currentTimeMillis()), day7.getText().toString());
        assertEquals(R.drawable.circle_cur_day, shadowOf(day7.getBackground()).getCreatedFromResId());
        assertEquals(DateUtil.FORMAT_DAY.format(System.currentTimeMillis() - 6 * 86400000L),
                ((TextView) today.getView().findViewById(R.id.tv_day_1)).getText().toString());

        // Joined on another screen: the table reloads when it is shown again.
        int other = TaskNewNewTableFragmentTest.enable(102);
        // The add notice marks the table for reloading, which happens on resume and brings the
        // rows to six.
        TaskChangeManager.getInstanceTaskManage().notifyAddRecommend(102, other);
        c.pause().resume();
        TestSupport.waitUntil(() -> rows(today).getAdapter().getItemCount() == 6);
    }

    @Test
    public void fragmentPagesWeeksAndFollowsTheSelectedPage() {
        TaskTableFragment f = TaskTableFragment.newInstance();
        main.changeFragment(f);
        // Runs the pending transaction now, so getView is not null on the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("0朵小黄花", ((TextView) f.getView().findViewById(R.id.tv_v_coin)).getText().toString());
        TestSupport.waitUntil(() -> page(f.getChildFragmentManager(), 99) != null);
        TestSupport.waitUntil(() -> rows(page(f.getChildFragmentManager(), 99)).getAdapter().getItemCount() == 3);

        ViewPager vp = f.getView().findViewById(R.id.vp_content);
        // Moves to the previous week; getCurrentPage follows the pager's selection.
        vp.setCurrentItem(98);
        assertEquals(98, f.getCurrentPage());
        f.toHandlerNowOnResume(); // what its onResume does: the selected week loads
        TaskContentFragment lastWeek = page(f.getChildFragmentManager(), 98);
        TestSupport.waitUntil(() -> rows(lastWeek).getAdapter().getItemCount() == 3);
        TextView day7 = lastWeek.getView().findViewById(R.id.tv_day_7);
        // Day 7 of page 98 is exactly seven days ago, 7 × 86400000 ms.
        assertEquals(DateUtil.FORMAT_DAY.format(System.currentTimeMillis() - 7 * 86400000L), day7.getText().toString());
    }

    /** After a re-creation the pages come back without getItem; the one swiped to still loads. */
    @Test
    public void restoredPageSwipedToLoads() {
        // Re-created right after setup, so the pager's pages come from saved state.
        ActivityController<TaskTableActivity> c = Robolectric.buildActivity(TaskTableActivity.class).setup().recreate();
        swipeTo(c.get().findViewById(R.id.vp_content), 98);
        TestSupport.waitUntil(() -> rows(page(c.get().getSupportFragmentManager(), 98)).getAdapter().getItemCount() == 3);

        ActivityController<MainTabActivity> m = Robolectric.buildActivity(MainTabActivity.class).setup();
        TaskTableFragment before = TaskTableFragment.newInstance();
        m.get().changeFragment(before);
        // Waits for both the home list and the table's current week to load before re-creating.
        TestSupport.waitUntil(() -> ((ListView) m.get().findViewById(R.id.lv_content)).getCount() == 3
                && page(before.getChildFragmentManager(), 99) != null
                && rows(page(before.getChildFragmentManager(), 99)).getAdapter().getItemCount() == 3);
        m.recreate();
        TaskTableFragment f = null;
        // After re-creation the manager holds a restored TaskTableFragment, not before; the loop
        // keeps the last one found.
        for (Fragment each : m.get().getSupportFragmentManager().getFragments())
            if (each instanceof TaskTableFragment) f = (TaskTableFragment) each;
        m.get().changeFragment(f);
        m.get().getSupportFragmentManager().executePendingTransactions();
        FragmentManager pages = f.getChildFragmentManager();
        // Swiping on the restored instance checks that its restored pages still load.
        swipeTo(f.getView().findViewById(R.id.vp_content), 98);
        TestSupport.waitUntil(() -> rows(page(pages, 98)).getAdapter().getItemCount() == 3);
    }

    private static void swipeTo(ViewPager vp, int position) {
        // Waits until the pager has children before moving it.
        TestSupport.waitUntil(() -> vp.getChildCount() > 0);
        vp.setCurrentItem(position);
        // Advances the main looper 750 ms so the pager's scroll and page-change work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
    }
}
