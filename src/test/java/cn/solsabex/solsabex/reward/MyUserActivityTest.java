/*
 * Robolectric tests of the profile screen MyUserActivity: binding a phone, WeChat and QQ, sharing
 * an invitation, refused bindings, and logging out. openProfile keeps the activity's controller in
 * a field. A test can then pause the profile while another screen runs, and the profile shows the
 * new binding state once it is resumed. A WeChat answer is played by building WXEntryActivity from
 * the intent the profile started. Login codes and share reports are read back through
 * StandInServer's loginCode and lastShare, keyed by phone number or member id.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.PhoneLoginActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.user.controller.UserController;
import cn.solsabex.solsabex.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyUserActivityTest {
    /**
     * Set by openProfile and used to pause and resume the profile around other screens. Tests log
     * in before calling openProfile, so the profile is built for that member.
     */
    private ActivityController<MyUserActivity> controller;
    private MyUserActivity profile;

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private void openProfile() {
        controller = Robolectric.buildActivity(MyUserActivity.class).setup();
        profile = controller.get();
    }

    private String text(int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** A member who signed in by QQ (so no phone yet), with a child. */
    private void loginByQqWithChild() {
        // Holds the reply of both calls below. It is cleared between them, so the second wait ends
        // only on the addChild reply.
        AtomicReference<UserInfo> user = new AtomicReference<>();
        DataCallback<UserInfo> done = new DataCallback<UserInfo>(SolsabexApplication.getApp()) {
            @Override
            public void success(UserInfo data) {
                user.set(data);
            }
        };
        // The id is made unique with System.nanoTime, so every call signs in a new member, who
        // therefore has no phone bound.
        new UserController().to3login(2, "qq-" + System.nanoTime(), "token", 0, null, null, done);
        TestSupport.waitUntil(() -> user.get() != null);
        BabyController.BabyInfo info = new BabyController.BabyInfo();
        info.gender = 1;
        info.birthday = "2016-03-01";
        user.set(null);
        // addChild reports through the same callback as the login, so the same reference collects
        // its reply.
        new BabyController().addChild(info, done);
        TestSupport.waitUntil(() -> user.get() != null);
    }

    /** Starts WXEntryActivity as WeChat answers the request the profile sent. */
    private WXEntryActivity wechatAnswers() {
        Intent answer = shadowOf(profile).getNextStartedActivity();
        // The next started activity must be WXEntryActivity; any other activity fails here, before
        // it is built.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void bindPhone() {
        loginByQqWithChild();
        openProfile();
        // A member who signed in through QQ has no phone yet, so the phone row reads unbind.
        assertEquals(profile.getString(R.string.unbind), text(R.id.tv_phone));
        profile.findViewById(R.id.ll_phone).performClick();
        // Tapping the phone row sets the application-wide request type to 2 before it opens
        // PhoneLoginActivity.
        assertEquals(2, SolsabexApplication.wei_request_type);
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), started.getComponent().getClassName());

        // The profile is paused while the bind screen runs and resumed afterwards, and that is
        // when its rows are checked.
        controller.pause();
        PhoneLoginActivity bind = Robolectric.buildActivity(PhoneLoginActivity.class, started).setup().get();
        String phone = TestSupport.newPhone();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.tv_get_code).performClick();
        // The code is read from the server's record for this phone once it has been sent.
        TestSupport.waitUntil(() -> StandInServer.loginCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_input_code)).setText(StandInServer.loginCode(phone));
        bind.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(bind::isFinishing);
        controller.resume();

        // A successful bind updates the cached user's cellphone as well as the profile row.
        assertEquals(phone, User.getUser().getUserInfo().getCellphone());
        assertEquals(profile.getString(R.string.bind), text(R.id.tv_phone));
    }

    @Test
    public void bindWechat() {
        TestSupport.loginWithChild();
        openProfile();
        assertEquals(profile.getString(R.string.unbind), text(R.id.tv_wiexin));
        profile.findViewById(R.id.ll_wiexin).performClick();
        // The click sends a request to WeChat. WXEntryActivity, built from the started intent,
        // plays its answer and finishes once the bind reply is handled.
        controller.pause();
        WXEntryActivity wx = wechatAnswers();
        TestSupport.waitUntil(wx::isFinishing);
        controller.resume();

        assertEquals(1, User.getUser().getUserInfo().getIs_bind_wechat());
        assertEquals(profile.getString(R.string.bind), text(R.id.tv_wiexin));
    }

    @Test
    public void bindQq() {
        TestSupport.loginWithChild();
        openProfile();
        assertEquals(profile.getString(R.string.unbind), text(R.id.tv_ll_qq));
        profile.findViewById(R.id.ll_qq).performClick();
        // QQ binding needs no other activity in this test; the row turns to bind once the reply is
        // handled.
        TestSupport.waitUntil(() -> profile.getString(R.string.bind).equals(text(R.id.tv_ll_qq)));
        assertEquals(1, User.getUser().getUserInfo().getIs_bind_qq());
    }

    @Test
    public void shareInvitationIsReportedForThePlatformPicked() {
        // The member id is the key for reading this member's last share report from the server.
        int member = TestSupport.loginWithChild().getMember_id();
        openProfile();
        profile.findViewById(R.id.rl_invitation).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信", panel.getListView().getAdapter().getItem(0).toString());
        // The share panel offers four platforms with WeChat first, and item 0 is picked.
        assertEquals(4, panel.getListView().getAdapter().getCount());
        shadowOf(panel).clickOnItem(0);
        // Invitations are object type 5, id 0; WeChat is platform 2.
        TestSupport.waitUntil(() -> String.valueOf(StandInServer.lastShare(member)).contains("\"platform\":2,"));
        assertTrue(StandInServer.lastShare(member).contains("\"object_type\":5,\"object_id\":0,"));

        // WeChat's own share answer reaches WXEntryActivity, which reports the entry saved for it.
        Intent answer = new Intent(profile, WXEntryActivity.class).putExtra("_wxapi_command_type", 2);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The second report carries platform 1 for the same invitation, object type 5 and id 0.
        TestSupport.waitUntil(() -> StandInServer.lastShare(member).contains("\"platform\":1,"));
        assertTrue(StandInServer.lastShare(member).contains("\"object_type\":5,\"object_id\":0,"));
        assertTrue(wx.isFinishing());
    }

    @Test
    public void bindRefusalsAndLogOut() {
        // A phone another member uses can't be bound: the server's reason shows, the screen stays.
        String taken = TestSupport.loginWithChild().getCellphone();
        // A fresh QQ member becomes current, so the phone being bound belongs to the member who
        // logged in just before.
        loginByQqWithChild();
        PhoneLoginActivity bind = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(taken);
        bind.findViewById(R.id.tv_get_code).performClick();
        // The code button is disabled once the code has been sent, so the code read next exists.
        TestSupport.waitUntil(() -> !bind.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) bind.findViewById(R.id.et_input_code)).setText(StandInServer.loginCode(taken));
        bind.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // A WeChat account bound to one member can't be bound to another: the server's reason shows.
        TestSupport.loginWithChild();
        openProfile();
        profile.findViewById(R.id.ll_wiexin).performClick();
        Intent answer = shadowOf(profile).getNextStartedActivity();
        WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        TestSupport.waitUntil(first::isFinishing);
        // The same WeChat answer intent is replayed for a second fresh member, so the WeChat
        // account is already bound to the first.
        TestSupport.loginWithChild();
        WXEntryActivity second = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        TestSupport.waitUntil(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, User.getUser().getUserInfo().getIs_bind_wechat());
        // Two seconds of main-looper time let delayed work run. Only after that is the refused
        // entry screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(second.isFinishing());

        // Log out from the profile.
        profile.findViewById(R.id.tv_loginout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the confirmation, which opens LoginActivity and ends the
        // session.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(User.getUser().isLogin());
    }
}
