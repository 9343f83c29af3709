/*
 * Tests the reward screens: the exchange history, the member reward list with its sponsor items
 * and activities, the child's own reward tab, and a parent reward fragment restored on its own.
 * Server data is set up or changed by calling endpoints directly through Steps, and rows are read
 * through Steps.list, Steps.row and Steps.text. To make a load fail, the system property
 * solsabex.server.down is set to an endpoint path and cleared in a finally block, so later tests
 * see normal answers again.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.task.MyMessageListActivity;
import cn.solsabex.solsabex.packages.PackagesTabTest;
import cn.solsabex.solsabex.packages.RecommendPackagesBySponsorActivity;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The exchange history, and the member (sponsor and activity) rewards. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSponsorTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private static RecyclerView list(android.app.Activity a, int rows) {
        // Searches the whole window, so the list is found whether the activity or a fragment holds
        // it.
        return Steps.list(a.getWindow().getDecorView(), rows);
    }

    @Test
    public void historyListsTheExchangedRewardsWithTheirDates() {
        int child = Steps.childWithFlowers(2);
        // Picks the second of the child's rewards and reads its id for the exchange.
        int id = Steps.post("/v2/get_user_rewards", "child_id", child).getAsJsonObject()
                .get("objects").getAsJsonArray().get(1).getAsJsonObject().get("reward_id").getAsInt();
        Steps.post("/v2/exchange_user_reward", "child_id", child, "reward_id", id);

        // from the reward tab's bottom row
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The exchanged reward no longer appears in the tab, which leaves four rows; the last of
        // them, row 3, holds the history link.
        RecyclerView rewards = Steps.rewardTab(main, 4); // the exchanged one is gone
        Steps.row(rewards, 3).findViewById(R.id.cat_reword_hostory_txt).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardCompeteHistoryActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is reused as the history screen's launch intent.
        RewardCompeteHistoryActivity history = Robolectric.buildActivity(RewardCompeteHistoryActivity.class, started).setup().get();
        assertEquals("兑换记录", history.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list(history, 1);
        assertEquals("看一集动画片", Steps.text(Steps.row(rv, 0), R.id.tv_title));
        // LocalDate.now() prints as yyyy-MM-dd, so the row must show today's date in that form
        // right after the label; startsWith allows anything after it.
        assertTrue(Steps.text(Steps.row(rv, 0), R.id.tv_data_reword).startsWith("兑换日期:" + LocalDate.now()));

        RewardMainActivity used = Robolectric.buildActivity(RewardMainActivity.class).setup().get();
        RecyclerView usedRv = list(used, 1);
        assertEquals("看一集动画片", Steps.text(Steps.row(usedRv, 0), R.id.tv_title));
        // The same reward appears on the main reward screen with its status button marked as used.
        assertEquals("已使用", ((Button) Steps.row(usedRv, 0).findViewById(R.id.btn_status)).getText().toString());
    }

    @Test
    public void aFinishedSponsorItemIsExchangedAndItsMessageOpens() {
        Steps.childWithFlowers(10); // ten lit task days in package 102: sponsor item 301 is earned
        RecommendRewardListActivity screen = Robolectric.buildActivity(RecommendRewardListActivity.class).setup().get();
        RecyclerView rv = list(screen, 2);
        assertEquals("绘本一套", Steps.text(Steps.row(rv, 0), R.id.package_name));
        // Before the tap, the earned item offers an exchange.
        assertEquals("兑换", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));

        Steps.row(rv, 0).performClick();
        // The exchange goes through the server, so the test waits for the dialog that follows it.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("已兑换", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));
        assertEquals("查看", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Steps.confirm();
        // Confirming the dialog opens the message list.
        assertEquals(MyMessageListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemInProgressShowsItsPackagesAndAnActivityItsPage() {
        Steps.childWithFlowers(1);
        RecommendRewardListActivity screen = Robolectric.buildActivity(RecommendRewardListActivity.class).setup().get();
        RecyclerView rv = list(screen, 2);
        // With one flower, item 301 is still in progress.
        assertEquals("进行中", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));
        Steps.row(rv, 0).performClick();
        Intent packages = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecommendPackagesBySponsorActivity.class.getName(), packages.getComponent().getClassName());
        // These are the item_id and item_name extras that the sponsor package list reads as its
        // query and title.
        assertEquals(301, packages.getIntExtra("item_id", 0));
        assertEquals("绘本一套", packages.getStringExtra("item_name"));

        assertEquals("早睡打卡挑战", Steps.text(Steps.row(rv, 1), R.id.package_name));
        Steps.row(rv, 1).performClick();
        // The activity row starts its page asynchronously; peek waits without taking the start off
        // the queue, so get can still read it.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Html5ActivityActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/web/activity/701"));

        // the other tab: the child's own rewards
        screen.findViewById(R.id.parent_reward_txt).performClick();
        // Running the main looper lets the tab switch's fragment transaction happen before the
        // fragments are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View own = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // own stays null if no such fragment was added, and Steps.list then fails.
            if (f instanceof RecommendBabyRewardListFragment) own = f.getView();
        }
        assertEquals("去公园玩", Steps.text(Steps.row(Steps.list(own, 5), 1), R.id.tv_title));
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.reward_his_txt).getVisibility());
    }

    @Test
    public void afterAFailedProbeTheOwnTabOpensAndDropsRewardsRemovedElsewhere() {
        int child = TestSupport.loginWithChild().getChildren()[0].getChild_id();
        // Set before setup, so the screen's first member reward load fails.
        System.setProperty("solsabex.server.down", "/v2/get_member_rewards");
        ActivityController<RecommendRewardListActivity> screen = Robolectric.buildActivity(RecommendRewardListActivity.class).setup();
        try {
            // Even after that failed load, the title tabs must become visible.
            TestSupport.waitUntil(() -> screen.get().findViewById(R.id.title_tab_ll).getVisibility() == android.view.View.VISIBLE);
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        // Switching to the own tab after the failed first load must still show that tab.
        screen.get().findViewById(R.id.parent_reward_txt).performClick(); // nothing to hide: crashed
        android.view.View own = screen.get().findViewById(R.id.content_fl);
        Steps.list(own, 5);
        // Deletes every reward of the child on the server, without going through the screen.
        for (com.google.gson.JsonElement w : Steps.post("/v2/get_user_rewards", "child_id", child).getAsJsonObject().get("objects").getAsJsonArray()) {
            Steps.post("/v2/delete_user_reward", "child_id", child, "reward_id", w.getAsJsonObject().get("reward_id").getAsInt());
        }
        // Pausing and resuming reloads the own list.
        screen.pause().resume(); // the empty refresh used to keep the old rows
        Steps.list(own, 1);
        // After the reload the list has one row and the empty text is shown.
        assertEquals(android.view.View.VISIBLE, own.findViewById(R.id.no_play_txt).getVisibility());
    }

    @Test
    public void aRestoredMemberListKeepsItsRowsWhenARefreshFailsAndOpensAnActivity() {
        Steps.childWithFlowers(1);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The fragment is added straight into a plain BaseActivity, without its usual screen.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendParentRewardListFragment()).commitNow(); // as the platform restores it
        // Two rows: the sponsor item and the activity.
        RecyclerView rv = list(host, 2);
        System.setProperty("solsabex.server.down", "/v2/get_member_rewards");
        try {
            PullRefreshLayout refresh = host.findViewById(R.id.refresh);
            PackagesTabTest.pull(refresh);
            TestSupport.waitUntil(() -> !refresh.isRefreshing());
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        // The failed refresh must leave the rows the list already had.
        assertEquals(2, rv.getAdapter().getItemCount()); // not ten made-up rewards
        Steps.row(rv, 1).performClick(); // the activity: _context was null
        TestSupport.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Tapping the activity row must open its page even in this restored host.
        assertEquals(Html5ActivityActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
