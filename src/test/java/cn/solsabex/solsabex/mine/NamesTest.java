/*
 * Checks the Mine tab and nickname changes. MineFragment is hosted in a plain AppCompatActivity to
 * check the member's and first child's names and the screen each row opens. rename clicks the
 * nickname row of UserInfoActivity or MyBabyActivity, checks the isBaby extra, builds
 * NickNameActivity from that intent, types a name and fires the toolbar save action. A save
 * updates the name stored in User and on the screens; a blank or spaces-only name gets a toast and
 * leaves the screen open. Each test logs in for itself.
 */
package cn.solsabex.solsabex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NamesTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens NickNameActivity from the screen's nickname row, types a name and saves it from the toolbar. */
    private static NickNameActivity rename(android.app.Activity from, boolean isBaby, String name) {
        from.findViewById(R.id.rl_nickname).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(NickNameActivity.class.getName(), started.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the assert.
        assertEquals(isBaby, started.getBooleanExtra("isBaby", !isBaby));
        // NickNameActivity runs from the same intent the row started, so it gets the isBaby extra.
        NickNameActivity n = Robolectric.buildActivity(NickNameActivity.class, started).setup().get();
        ((EditText) n.findViewById(R.id.et_nickname)).setText(name);
        // Drains the main looper between typing and saving.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) n.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_nickname, 0);
        return n;
    }

    @Test
    public void mineFragmentShowsUserAndChildAndOpensRows() {
        UserInfo user = TestSupport.loginWithChild();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment straight away, so its views can be found at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        assertEquals(user.getNickname(), text(host, R.id.tv_nickname));
        assertEquals(user.getChildren()[0].getNickname(), text(host, R.id.tv_baby_nickname));
        assertEquals(host.getString(R.string.title_mine), ((Toolbar) host.findViewById(R.id.toolbar)).getTitle());

        // Rows and screens pair up by index; each click is checked against the next activity the
        // host started.
        int[] rows = {R.id.ll_user_info, R.id.rl_collection, R.id.rl_baby_mine, R.id.rl_setting, R.id.rl_suggest};
        Class<?>[] screens = {UserInfoActivity.class, FavoriteActivity.class, MyBabyActivity.class, SettingActivity.class,
                FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void parentAndChildRenamedThroughNickNameActivity() {
        TestSupport.loginWithChild();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // false marks the parent's name, which the member screen edits.
        NickNameActivity n = rename(info.get(), false, "安安妈妈");
        // Saving goes to the server first, so this waits for NickNameActivity to finish.
        TestSupport.waitUntil(n::isFinishing);
        assertEquals("安安妈妈", User.getUser().getUserInfo().getNickname());
        // The member screen shows the new name after pause and resume.
        info.pause().resume();
        assertEquals("安安妈妈", text(info.get(), R.id.tv_nickname));

        MyBabyActivity baby = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
        // Gender and birthday come from the child set up by loginWithChild.
        assertEquals("男孩", text(baby, R.id.tv_gender));
        assertEquals("2015-06-01", text(baby, R.id.tv_birthday));
        n = rename(baby, true, "安安");
        TestSupport.waitUntil(n::isFinishing);
        assertEquals("安安", User.getUser().getFirstBaby().getNickname());
        // Renaming must leave the child's other fields, such as the birthday, as they were.
        assertEquals("2015-06-01", User.getUser().getFirstBaby().getBirthday());
        // The baby screen heard the change without coming back to the front.
        assertEquals("安安", text(baby, R.id.tv_nickname));
    }

    @Test
    public void blankNameIsRefused() {
        TestSupport.loginWithChild();
        String before = User.getUser().getFirstBaby().getNickname();
        // The spaces-only entry counts as blank too, so the name is checked after trimming.
        for (String blank : new String[]{"", "   "}) {
            // A fresh baby screen for each pass, since the previous NickNameActivity stays open.
            MyBabyActivity baby = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
            NickNameActivity n = rename(baby, true, blank);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
            assertFalse(n.isFinishing());
        }
        // Neither attempt may change the stored name.
        assertEquals(before, User.getUser().getFirstBaby().getNickname());
    }
}
