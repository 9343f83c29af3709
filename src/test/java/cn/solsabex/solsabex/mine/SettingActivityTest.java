/*
 * Checks that logging out from SettingActivity goes through its confirm dialog: the negative
 * button leaves the member logged in and starts nothing, while the positive button logs out,
 * empties SolsabexApplication.mHeaders and starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK set.
 */
package cn.solsabex.solsabex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    @Test
    public void logOutAfterConfirmClearsTheMemberAndOpensLoginOnANewTask() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the dialog button on the main looper before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(User.getUser().isLogin());
        // Null means cancelling started no screen.
        assertNull(shadowOf(setting).getNextStartedActivity());

        setting.findViewById(R.id.tv_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A bitmask test, so other flags may be set as well; only CLEAR_TASK is required.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(User.getUser().isLogin());
        // Logging out also empties the shared request headers.
        assertTrue(SolsabexApplication.mHeaders.isEmpty());
    }
}
