/*
 * Checks where the launcher sends the user in three successive states: logged out, logged in
 * without a child, and logged in with one. Each time it reads the class name of the first intent
 * the launcher starts.
 */
package cn.solsabex.solsabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * Builds a new launcher on each call, so it routes by the login state at that moment.
     * getNextStartedActivity also removes the intent from the queue.
     */
    private String next() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void routesByLoginAndChild() {
        assertEquals(LoginActivity.class.getName(), next());

        TestSupport.login(TestSupport.newPhone());
        assertEquals(BabySettingActivity.class.getName(), next());

        // Logs in yet another new member with a child, replacing the child-less session set up
        // just above.
        TestSupport.loginWithChild();
        assertEquals(MainTabActivity.class.getName(), next());
    }
}
