/*
 * Drives WXEntryActivity through Robolectric the way WeChat would start it: an Intent whose extras
 * are the keys that WXAPIFactory's handleIntent reads, sent from a LoginActivity built in setUp.
 * The tests check three paths. A successful auth response logs the member in, copies the token key
 * into the request headers, starts BabySettingActivity and finishes the login screen. A cancelled
 * auth shows a toast and leaves the user logged out. Requests from WeChat itself each show a
 * toast.
 */
package cn.solsabex.solsabex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SolsabexApplication.wei_request_type = 0; // a WeChat login, not a bind
    }

    /** WeChat starting its entry activity with these extras, as the WeChat SDK stand-in does. */
    private WXEntryActivity fromWechat(int type, int errCode, String code) {
        // Type 1 is rebuilt by handleIntent as a SendAuth.Resp with this token as its code;
        // errCode -2 is BaseResp.ErrCode.ERR_USER_CANCEL.
        Intent i = new Intent(login, WXEntryActivity.class)
                .putExtra("_wxapi_command_type", type)
                .putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_baseresp_openId", "wx-open-id")
                .putExtra("_wxapi_sendauth_resp_token", code);
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    @Test
    public void wechatLoginStoresTheMemberAndOpensBabySetup() {
        // System.nanoTime() gives each run a different auth code.
        WXEntryActivity wx = fromWechat(1, 0, "code-login-" + System.nanoTime());
        // The login finishes after setup() returns, so the checks wait until the entry activity is
        // finishing.
        TestSupport.waitUntil(wx::isFinishing);
        Intent next = shadowOf(wx).getNextStartedActivity();
        assertEquals(BabySettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(User.getUser().isLogin());
        assertEquals(1, User.getUser().getUserInfo().getIs_bind_wechat());
        assertEquals(User.getUser().getUserInfo().getToken_key(), SolsabexApplication.mHeaders.get("token-key"));
    }

    @Test
    public void cancelledAuthorisationClosesAndLeavesTheLoginScreen() {
        // The checks here follow setup() with no wait.
        WXEntryActivity wx = fromWechat(1, -2, null);
        assertEquals("您取消了微信授权登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(User.getUser().isLogin());
    }

    @Test
    public void messagesFromWechatShowWhatTheCodeWrites() {
        // Type 4 goes to onReq as a ShowMessageFromWX.Req carrying the description and extInfo,
        // but the toast checked shows only the openId.
        Intent show = new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 4)
                .putExtra("_wxapi_baseresp_openId", "wx-open-id")
                .putExtra("_wxobject_description", "来自微信").putExtra("_wxappextendobject_extInfo", "ext");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        assertEquals("openid = wx-open-id", ShadowToast.getTextOfLatestToast());

        // Type 6 carries no other extras, so onReq gets a bare BaseReq whose getType() returns 6
        // and whose openId is null.
        Intent launched = new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 6);
        Robolectric.buildActivity(WXEntryActivity.class, launched).setup();
        assertEquals("启动来自微信!", ShadowToast.getTextOfLatestToast());
    }
}
