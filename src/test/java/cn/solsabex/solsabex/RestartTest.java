/*
 * Checks that a member with a child survives a new process: once the in-memory user and token are
 * cleared, rerunning the application's onCreate rebuilds the request headers from the stored user,
 * and the start screen goes on to the main tabs.
 */
package cn.solsabex.solsabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void storedMemberIsRestoredAndStartsOnMainTabs() throws Exception {
        UserInfo member = TestSupport.loginWithChild();

        // A new process: nothing in memory, the application starts again over the stored user.
        Field memory = User.class.getDeclaredField("mUserMemory");
        memory.setAccessible(true);
        // The null receiver works only because mUserMemory is static; clearing it makes User read
        // the stored copy again.
        memory.set(null, null);
        SolsabexApplication.TOKEN_VALUE = null;
        ((SolsabexApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(member.getToken_key(), SolsabexApplication.mHeaders.get("token-key"));
        assertEquals(member.getToken_secret(), SolsabexApplication.mHeaders.get("token-secret"));
        // The header holds text, so the numeric child id is compared as a string.
        assertEquals("" + member.getChildren()[0].getChild_id(), SolsabexApplication.mHeaders.get("child-id"));
        // setup() runs the whole create-to-resume cycle, so whatever the start screen launches is
        // already recorded.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
