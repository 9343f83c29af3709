/*
 * Robolectric tests of the reward tab. Steps.childWithFlowers gives a child flowers on the server,
 * and Steps.rewardTab opens the tab in MainTabActivity and waits for its rows. Row clicks then
 * exchange or refuse a reward: an exchange lowers the flower count everywhere it is shown, drops
 * the row and starts RewardShareActivity, while an unaffordable row only shows a toast.
 * shareThroughPanel picks the first platform in the share panel and returns the ShareEntity the
 * app saved. It serves both the reward share and the profile invitation.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.RecommendToRewardListAdapter;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The reward tab: exchanging a reward for flowers, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class RewardTabTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /** Picks the first platform of the share panel; the share as saved for the report. */
    static ShareEntity shareThroughPanel(Object earlier) {
        // Waiting for a dialog other than earlier means a panel left over from a previous share is
        // not mistaken for the new one; pass null when no panel has been shown yet.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        // Reads back the share the app stored as JSON, so callers can check its object type and
        // id.
        return new Gson().fromJson(SolsabexApplication.getApp().getString("share_value_name", null), ShareEntity.class);
    }

    @Test
    public void exchangesAnAffordableRewardAndOpensItsShareScreen() {
        // Two days of the first task at 2 flowers each give the child 4 flowers, which is the 4朵
        // on row 0 below.
        Steps.childWithFlowers(2);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // With this child, the tab is expected to hold five rows.
        RecyclerView rv = Steps.rewardTab(main, 5);
        assertEquals("4朵", Steps.text(Steps.row(rv, 0), R.id.sum_flower_txt));
        assertEquals("看一集动画片", Steps.text(Steps.row(rv, 2), R.id.tv_title));

        // Row 2 is affordable, so its click shows a confirmation dialog, and Steps.confirm presses
        // its positive button.
        Steps.row(rv, 2).performClick();
        Steps.confirm();
        // Once the server answers, the exchanged reward leaves the list, taking it from five rows
        // to four.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        // 4 flowers down to 1 means this reward cost 3; the stored user, the tab's first row and
        // the home header all show the new count.
        assertEquals(1, User.getUser().getFirstBaby().getV_coin());
        assertEquals("1朵", Steps.text(Steps.row(rv, 0), R.id.sum_flower_txt));
        assertEquals("1朵小黄花", Steps.text(main.findViewById(R.id.main_fragment), R.id.tv_v_coin)); // the home tab's header
        // A successful exchange starts the share screen, with the reward's name in the name extra.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("看一集动画片", share.getStringExtra("name"));

        // The history link in the home tab's header opens the reward list screen.
        main.findViewById(R.id.main_fragment).findViewById(R.id.reward_his_txt).performClick();
        assertEquals(RecommendRewardListNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheBottomLinkTheExtraRowIsATitleRow() {
        // A one-item list means position 1 is the extra row after it; a null context is enough
        // because no view is built.
        RecommendToRewardListAdapter adapter = new RecommendToRewardListAdapter(null, Arrays.<Object>asList(new UserReward()));
        adapter.setShowBottom(false);
        assertEquals(11, adapter.getItemViewType(1)); // read past the list
    }

    @Test
    public void aRewardNotAffordableIsRefusedWithoutAsking() {
        // Again 4 flowers; row 1's description says the child is one flower short.
        Steps.childWithFlowers(2);
        RecyclerView rv = Steps.rewardTab(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 5);
        assertEquals("你还差1朵小黄花", Steps.text(Steps.row(rv, 1), R.id.description_txt));
        Steps.row(rv, 1).performClick();
        assertEquals("还没有攒够小花,无法兑换该奖励哦.", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any confirmation, so no dialog was ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareScreenSharesTheRewardAndCloses() throws Exception {
        int child = Steps.childWithFlowers(1);
        // Takes the reward_id of the second reward the server lists for this child; the name extra
        // below is set separately.
        int rewardId = Steps.post("/v2/get_user_rewards", "child_id", child).getAsJsonObject()
                .get("objects").getAsJsonArray().get(1).getAsJsonObject().get("reward_id").getAsInt();
        Intent intent = new Intent(SolsabexApplication.getApp(), RewardShareActivity.class)
                .putExtra("reward_id", rewardId).putExtra("icon", "").putExtra("name", "看一集动画片");
        RewardShareActivity share = Robolectric.buildActivity(RewardShareActivity.class, intent).setup().get();
        assertEquals("看一集动画片", Steps.text(share.getWindow().getDecorView(), R.id.tv_name));
        // Opening the screen plays the reward_share sound, which is checked through the app's
        // SoundPool.
        assertTrue(Steps.played(R.raw.reward_share));

        share.findViewById(R.id.tv_share).performClick();
        ShareEntity se = shareThroughPanel(null); // names the reward: object type 3, its id (they were swapped)
        assertEquals(3, se.getObject_type());
        assertEquals(rewardId, se.getObject_id());
        // Clicking tv_share1 finishes the share screen.
        share.findViewById(R.id.tv_share1).performClick();
        assertTrue(share.isFinishing());

        MyUserActivity profile = Robolectric.buildActivity(MyUserActivity.class).setup().get();
        // Keeps the reward share's panel so that shareThroughPanel waits for the invitation's new
        // panel instead of returning this one.
        Object panel = ShadowAlertDialog.getLatestAlertDialog();
        profile.findViewById(R.id.rl_invitation).performClick();
        se = shareThroughPanel(panel); // the invitation: object type 5
        assertEquals(5, se.getObject_type());
        assertEquals(0, se.getObject_id());
    }
}
