/*
 * Robolectric tests for reward screens that nothing in the app starts; each is started with the
 * intent, or hosted in the activity, that its code expects. Fragments are added with commitNow so
 * their views exist at once, and lists are read through the Steps helpers. The
 * EditRewardMainActivity test follows the add menu into EditRewardDetailActivity by building it
 * from the started intent, then deletes a row in the main list.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The reward screens nothing in the app starts: each started or hosted as its code expects. */
@RunWith(RobolectricTestRunner.class)
public class OtherRewardScreensTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void rewardDetailFragmentExchangesForVCoins() {
        // The balance of 6 V coins checked below comes from this setup.
        Steps.childWithFlowers(3);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RewardDetailFragment f = RewardDetailFragment.newInstance();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RecyclerView rv = Steps.list(f.getView(), 3);
        assertEquals("我的V币:6", Steps.text(f.getView(), R.id.tv_v_coin));

        Steps.row(rv, 0).performClick(); // 去公园玩, 5
        Steps.confirm();
        // The first reward costs 5, so after the exchange the balance drops from 6 to 1, and the
        // share screen opens with that reward's name.
        TestSupport.waitUntil(() -> Steps.text(f.getView(), R.id.tv_v_coin).equals("我的V币:1"));
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("去公园玩", share.getStringExtra("name"));
    }

    @Test
    public void recommendRewardListFragmentInTheMainTabAddsFromItsMenu() {
        TestSupport.loginWithChild();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecommendRewardListFragment f = RecommendRewardListFragment.newInstance();
        // The fragment is hosted in the main tab's main_fragment container, and its add item is
        // clicked through the host activity's menu.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, f).commitNow();
        RecyclerView rv = Steps.list(f.getView(), 3);
        assertEquals("去公园玩", Steps.text(Steps.row(rv, 0), R.id.tv_title));

        shadowOf(main).clickMenuItem(R.id.action_add_reward);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditRewardActivity.class.getName(), add.getComponent().getClassName());
        // IS_ADD set to true opens the editor to add a new reward.
        assertTrue(add.getBooleanExtra(EditRewardActivity.IS_ADD, false));
    }

    @Test
    public void editRewardMainAddsThroughTheDetailScreenAndDeletes() {
        TestSupport.loginWithChild();
        EditRewardMainActivity main = Robolectric.buildActivity(EditRewardMainActivity.class).setup().get();
        RecyclerView rv = Steps.list(main.getWindow().getDecorView(), 3);

        shadowOf(main).clickMenuItem(R.id.action_add_reward);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent carries the ids of the three rewards already in the list.
        ArrayList<Integer> ids = started.getIntegerArrayListExtra("ids");
        assertEquals(3, ids.size());
        EditRewardDetailActivity detail = Robolectric.buildActivity(EditRewardDetailActivity.class, started).setup().get();
        RecyclerView choices = Steps.list(detail.getWindow().getDecorView(), 3);
        // Row 2 starts checked, and a click hides its mark as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, Steps.row(choices, 2).findViewById(R.id.iv_check).getVisibility());
        Steps.row(choices, 2).performClick();
        assertEquals(View.INVISIBLE, Steps.row(choices, 2).findViewById(R.id.iv_check).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_nickname);
        TestSupport.waitUntil(detail::isFinishing);
        // Saving through the action_nickname item ends the detail screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        Steps.row(rv, 1).performClick();
        Steps.confirm();
        // Clicking a row and confirming deletes it, so the list goes from 3 rows to 2.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // idle runs pending main-thread work so the rows are bound again before row 1 is read; the
        // former third row now sits at position 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一个新玩具", Steps.text(Steps.row(rv, 1), R.id.tv_title));
    }
}
