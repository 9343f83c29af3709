package cn.solsabex.solsabex.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The reward tab: exchanging a reward for flowers, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class RewardTabTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private RecyclerView openRewardTab(MainTabActivity main) {
        main.findViewById(R.id.tv_tab_reward).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rv = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendBabyNewRewardListFragment) rv = (RecyclerView) f.getView().findViewById(R.id.rv_content);
        }
        RecyclerView list = rv;
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    @Test
    public void exchangesAnAffordableRewardAndOpensItsShareScreen() {
        Steps.childWithFlowers(2);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView rv = openRewardTab(main);
        assertEquals("4朵", Steps.text(Steps.row(rv, 0), R.id.sum_flower_txt));
        assertEquals("看一集动画片", Steps.text(Steps.row(rv, 2), R.id.tv_title));

        Steps.row(rv, 2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4);

        assertEquals(1, User.getUser().getFirstBaby().getV_coin());
        assertEquals("1朵", Steps.text(Steps.row(rv, 0), R.id.sum_flower_txt));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("看一集动画片", share.getStringExtra("name"));
    }

    @Test
    public void aRewardNotAffordableIsRefusedWithoutAsking() {
        Steps.childWithFlowers(2);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView rv = openRewardTab(main);
        assertEquals("你还差1朵小黄花", Steps.text(Steps.row(rv, 1), R.id.description_txt));
        Steps.row(rv, 1).performClick();
        assertEquals("还没有攒够小花,无法兑换该奖励哦.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareScreenSharesTheRewardAndCloses() {
        Steps.childWithFlowers(1);
        int rewardId = Steps.post("/v2/get_user_rewards", "page_index", 1, "page_size", 20).getAsJsonObject()
                .get("objects").getAsJsonArray().get(1).getAsJsonObject().get("reward_id").getAsInt();
        Intent intent = new Intent(SolsabexApplication.getApp(), RewardShareActivity.class)
                .putExtra("reward_id", rewardId).putExtra("icon", "").putExtra("name", "看一集动画片");
        RewardShareActivity share = Robolectric.buildActivity(RewardShareActivity.class, intent).setup().get();
        assertTrue(Steps.texts(share.getWindow().getDecorView()).contains("看一集动画片"));

        share.findViewById(R.id.tv_share).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        ListView platforms = panel.getListView();
        shadowOf(platforms).performItemClick(0);
        // the share saved and reported names the reward (object type 3, its id), not the other way round
        ShareEntity se = new Gson().fromJson(SolsabexApplication.getApp().getString("share_value_name", null), ShareEntity.class);
        assertEquals(3, se.getObject_type());
        assertEquals(rewardId, se.getObject_id());

        share.findViewById(R.id.tv_share1).performClick();
        assertTrue(share.isFinishing());
    }
}
