/*
 * Robolectric tests for the profile screen and for the same profile as a fragment inside a plain
 * AppCompatActivity. Each test logs in a user with a child, checks the header and binding texts,
 * then clicks rows one after another and reads which activity each click starts. The open helper
 * sleeps before every click so the screens' double-tap guard lets the click through, so rows must
 * be opened in sequence. The fragment test also opens the invitation share panel and reads back
 * the share the app saved under the share_value_name key.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.baby.MyClassActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.SettingActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.task.MyActivityActivty;
import cn.solsabex.solsabex.task.MyPlanActivty;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of the login helpers that each test calls.
        TestSupport.start();
    }

    /** Clicks a row (past the screens' 800 ms double-tap guard) and returns the screen it starts. */
    private static String open(Activity host, int row) throws InterruptedException {
        // Without this wait, the guard would drop a second click in the same test, and the next
        // started activity would be missing.
        Thread.sleep(800);
        host.findViewById(row).performClick();
        // getNextStartedActivity consumes the started intent, so each call reports only the screen
        // this click started; if the click started nothing, it is null and this line throws.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myUserActivityShowsChildAndBindingsAndOpensRows() throws InterruptedException {
        UserInfo user = TestSupport.loginWithChild();
        MyUserActivity a = Robolectric.buildActivity(MyUserActivity.class).setup().get();

        String name = ((TextView) a.findViewById(R.id.baby_name_txt)).getText().toString();
        // The name line is the nickname, two spaces, then text ending in 岁; only the two ends are
        // checked, so whatever sits between them is left open.
        assertTrue(name, name.startsWith(user.getChildren()[0].getNickname() + "  ") && name.endsWith("岁"));
        // For a user made by loginWithChild, the phone row shows the bind string, and the QQ and
        // WeChat rows show the unbind string.
        assertEquals(a.getString(R.string.bind), ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(a.getString(R.string.unbind), ((TextView) a.findViewById(R.id.tv_ll_qq)).getText().toString());
        assertEquals(a.getString(R.string.unbind), ((TextView) a.findViewById(R.id.tv_wiexin)).getText().toString());

        assertEquals(UserInfoActivity.class.getName(), open(a, R.id.rl_prent_info));
        assertEquals(MyBabyActivity.class.getName(), open(a, R.id.rl_avatar));
        assertEquals(SettingActivity.class.getName(), open(a, R.id.rl_setting));
    }

    @Test
    public void myUserFragmentOpensRowsAndSharesTheInvitation() throws InterruptedException {
        UserInfo user = TestSupport.loginWithChild();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views are on the host as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyUserFragment()).commitNow();
        String name = ((TextView) host.findViewById(R.id.baby_name_txt)).getText().toString();
        assertTrue(name, name.startsWith(user.getChildren()[0].getNickname()));

        // The fragment has four more rows than the activity, and each one waits out the guard
        // inside open.
        assertEquals(UserInfoActivity.class.getName(), open(host, R.id.rl_prent_info));
        assertEquals(MyBabyActivity.class.getName(), open(host, R.id.rl_avatar));
        assertEquals(SettingActivity.class.getName(), open(host, R.id.rl_setting));
        assertEquals(MyClassActivity.class.getName(), open(host, R.id.rl_my_class));
        assertEquals(MyPlanActivty.class.getName(), open(host, R.id.rl_play));
        assertEquals(MyActivityActivty.class.getName(), open(host, R.id.rl_my_activity));
        assertEquals(RecommendRewardListNewActivity.class.getName(), open(host, R.id.rl_birthday));

        // Invitation: get_share_content type 5 fills the share panel; picking WeChat reports the share.
        Thread.sleep(800);
        host.findViewById(R.id.rl_invitation).performClick();
        // The panel is filled from a server reply, so the test polls for it instead of reading the
        // latest dialog at once.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(user.getNickname() + "邀请你一起用小红花", shadowOf(panel).getTitle().toString());
        // The panel lists four share targets.
        assertEquals(4, panel.getListView().getAdapter().getCount());
        // The share used to fill the panel is stored as JSON; object type 5 with id 0 is the
        // invitation, whereas a reward share carries type 3 and the reward's id.
        ShareEntity saved = new Gson().fromJson(SolsabexApplication.getApp().getString("share_value_name", null), ShareEntity.class);
        assertEquals(5, saved.getObject_type());
        assertEquals(0, saved.getObject_id());
        // Nothing is asserted after the click, so this step only has to complete without throwing.
        shadowOf(panel).clickOnItem(0);
    }
}
