package cn.solsabex.solsabex.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.task.MyMessageListActivity;
import cn.solsabex.solsabex.packages.RecommendPackagesBySponsorActivity;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The exchange history, and the member (sponsor and activity) rewards. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSponsorTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private RecyclerView list(android.app.Activity a, int rows) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> a.findViewById(R.id.rv_content) != null
                && ((RecyclerView) a.findViewById(R.id.rv_content)).getAdapter().getItemCount() == rows);
        return (RecyclerView) a.findViewById(R.id.rv_content);
    }

    @Test
    public void historyListsTheExchangedRewardsWithTheirDates() {
        Steps.childWithFlowers(2);
        int child = User.getUser().getFirstBaby().getChild_id();
        int id = Steps.post("/v2/get_user_rewards", "child_id", child, "page_index", 1, "page_size", 20).getAsJsonObject()
                .get("objects").getAsJsonArray().get(1).getAsJsonObject().get("reward_id").getAsInt();
        Steps.post("/v2/exchange_user_reward", "child_id", child, "reward_id", id);

        // from the reward tab's bottom row
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_reward).performClick();
        RecyclerView tab = null;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendBabyNewRewardListFragment) tab = (RecyclerView) f.getView().findViewById(R.id.rv_content);
        }
        RecyclerView rewards = tab;
        TestSupport.waitUntil(() -> rewards.getAdapter().getItemCount() == 4);
        Steps.row(rewards, 3).findViewById(R.id.cat_reword_hostory_txt).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardCompeteHistoryActivity.class.getName(), started.getComponent().getClassName());

        RewardCompeteHistoryActivity history = Robolectric.buildActivity(RewardCompeteHistoryActivity.class, started).setup().get();
        RecyclerView rv = list(history, 1);
        assertEquals("看一集动画片", Steps.text(Steps.row(rv, 0), R.id.tv_title));
        assertTrue(Steps.text(Steps.row(rv, 0), R.id.tv_data_reword).startsWith("兑换日期:" + LocalDate.now()));

        RewardMainActivity used = Robolectric.buildActivity(RewardMainActivity.class).setup().get();
        RecyclerView usedRv = list(used, 1);
        assertEquals("看一集动画片", Steps.text(Steps.row(usedRv, 0), R.id.tv_title));
        assertEquals("已使用", ((Button) Steps.row(usedRv, 0).findViewById(R.id.btn_status)).getText().toString());
    }

    @Test
    public void aFinishedSponsorItemIsExchangedAndItsMessageOpens() {
        Steps.childWithFlowers(10); // ten lit task days in package 102: sponsor item 301 is earned
        RecommendRewardListActivity screen = Robolectric.buildActivity(RecommendRewardListActivity.class).setup().get();
        RecyclerView rv = list(screen, 2);
        assertEquals("绘本一套", Steps.text(Steps.row(rv, 0), R.id.package_name));
        assertEquals("兑换", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));

        Steps.row(rv, 0).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("已兑换", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("查看", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyMessageListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemInProgressShowsItsPackagesAndAnActivityItsPage() {
        Steps.childWithFlowers(1);
        RecommendRewardListActivity screen = Robolectric.buildActivity(RecommendRewardListActivity.class).setup().get();
        RecyclerView rv = list(screen, 2);
        assertEquals("进行中", Steps.text(Steps.row(rv, 0), R.id.is_reword_status_txt));
        Steps.row(rv, 0).performClick();
        Intent packages = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecommendPackagesBySponsorActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals(301, packages.getIntExtra("item_id", 0));
        assertEquals("绘本一套", packages.getStringExtra("item_name"));

        assertEquals("早睡打卡挑战", Steps.text(Steps.row(rv, 1), R.id.package_name));
        Steps.row(rv, 1).performClick();
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Html5ActivityActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/web/activity/701"));
    }
}
