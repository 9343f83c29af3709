/*
 * Drives LoginActivity's phone-and-code sign-in. Asking for a code starts a countdown on the code
 * button, and StandInServer.loginCode gives the code issued for a phone. A successful login
 * finishes the screen and starts baby setup or the main tabs, depending on whether the member
 * already has a child. Input refusals appear as toasts, a wrong code gets the server's error, and
 * the tip text opens the agreement dialog. After login the member's token pair and child id must
 * be in SolsabexApplication.mHeaders, and logging out must empty it.
 */
package cn.solsabex.solsabex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.user.controller.UserController;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built in setUp and again when a test logs in a second time.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Class name of the next activity the screen started, or null if none; each call uses up one.
     */
    private String next() {
        Intent i = shadowOf(login).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void logInByScreen(String phone) {
        type(R.id.et_phone, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The countdown starts once the server has sent the code.
        TestSupport.waitUntil(() -> !login.findViewById(R.id.tv_get_code).isEnabled());
        // Uses whatever code was issued for this phone.
        type(R.id.et_input_code, StandInServer.loginCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // Finishing marks a completed login.
        TestSupport.waitUntil(login::isFinishing);
    }

    @Test
    public void phoneLoginStoresMemberAndOpensBabySetupOrMainTabs() {
        String phone = TestSupport.newPhone();
        logInByScreen(phone);
        // A new phone has no child yet, so login leads to baby setup.
        assertEquals(BabySettingActivity.class.getName(), next());
        assertTrue(User.getUser().isLogin());
        assertEquals(phone, User.getUser().getUserInfo().getCellphone());
        // The token pair is copied into the shared request headers.
        assertEquals(User.getUser().getUserInfo().getToken_key(), SolsabexApplication.mHeaders.get("token-key"));
        assertEquals(User.getUser().getUserInfo().getToken_secret(), SolsabexApplication.mHeaders.get("token-secret"));

        // A member who has a child goes straight to the main tabs.
        String parent = TestSupport.loginWithChild().getCellphone();
        new UserController().loginOut();
        assertTrue(SolsabexApplication.mHeaders.isEmpty());   // no token headers stay on the client
        // A new screen is needed because the first one has finished.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInByScreen(parent);
        assertEquals(MainTabActivity.class.getName(), next());
        // The header holds the child id as text.
        assertEquals("" + User.getUser().getFirstBaby().getChild_id(), SolsabexApplication.mHeaders.get("child-id"));
    }

    @Test
    public void refusesEmptyOrMalformedInputAndShowsServerErrors() {
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals(login.getString(R.string.err_phone_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_phone_format), ShadowToast.getTextOfLatestToast());
        // A malformed phone is refused before any code request, so no code exists for it.
        assertNull(StandInServer.loginCode("1234"));

        String phone = TestSupport.newPhone();
        type(R.id.et_phone, phone);
        login.findViewById(R.id.btn_login).performClick();
        // A valid phone with an empty code is refused on the screen.
        assertEquals(login.getString(R.string.err_sms_empty), ShadowToast.getTextOfLatestToast());

        type(R.id.et_input_code, "000000");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong code reaches the server, and its error arrives later, so the test polls for the
        // toast.
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.getUser().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeButtonCountsDownThenOffersResendAndTipShowsAgreement() {
        type(R.id.et_phone, TestSupport.newPhone());
        TextView getCode = login.findViewById(R.id.tv_get_code);
        getCode.performClick();
        TestSupport.waitUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重发"));
        // Advancing the main looper 61 seconds runs the countdown past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(login.getString(R.string.login_code_resend), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        login.findViewById(R.id.tv_tip).performClick();
        // The tip opens a support AlertDialog whose message is the agreement text.
        android.support.v7.app.AlertDialog tip = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(login.getString(R.string.agreement),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }
}
