/*
 * Drives the HTML5 web screens under Robolectric against StandInServer, each test beginning from a
 * logged-in member with a child. Package pages are built from an intent carrying a package id and
 * a row position, then checked through their title, the URL the shadow WebView last loaded and the
 * join bar. A join is confirmed in two places: in the result the activity finishes with
 * (assertJoined), and through a listener registered on TaskChangeManager (watchJoins). The paid
 * path follows the started PlayConfirmActivity through WXEntryActivity and the server's paid flag
 * before the result is fed back to the package page by hand.
 */
package cn.solsabex.solsabex.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagePageTest {

    @Before
    public void setUp() {
        // Must run before loginWithChild, and runs before every test, so each test starts logged
        // in with a child.
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    private static String text(Activity a, int id) {
        // Casts whatever the id finds, so a missing view fails with a NullPointerException and a
        // non-TextView with a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity a) {
        // Stays null until the screen hands the WebView a URL, which is what openPackage polls
        // for.
        return shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    /** The package page as the lists open it: by id, for a row position. */
    private static Html5PackageActivity openPackage(int id) {
        // The position of 2 is not used by the page itself; it only has to come back unchanged in
        // the result, which assertJoined checks.
        Intent intent = new Intent().putExtra("recommend_package_id", id).putExtra("position", 2);
        Html5PackageActivity a = Robolectric.buildActivity(Html5PackageActivity.class, intent).setup().get();
        // The package screen loads its URL later rather than inside setup, so this polls before
        // any caller reads the title or the join bar.
        TestSupport.waitUntil(() -> loaded(a) != null);
        return a;
    }

    private static void assertJoined(Activity a) {
        // Finishing happens only after the join reply arrives, so this waits for it before reading
        // the result code and intent.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The result must carry actiontype 10001, the position passed by openPackage (2), and
        // status 1.
        assertEquals(10001, result.getIntExtra("actiontype", 0));
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(1, result.getIntExtra("status", 0));
    }

    /** Records the package joins announced to the home tab. */
    private static List<Integer> watchJoins() {
        List<Integer> joined = new ArrayList<>();
        // The listener is registered on a shared manager and never removed, so it records joins
        // for the rest of the test.
        TaskChangeManager.getInstanceTaskManage().regTaskManager(new TaskChangeManager.RecommendTaskChangeMangerImp() {
            public void isAddTask(boolean is) { }
            public void isRemoveTask(boolean is) { }
            public void isEditTask(boolean is) { }
            // Only this callback records anything, storing the recommend_package_id so a test can
            // look for the id it opened.
            public void isAddRecommend(boolean is, int recommend_package_id, int package_id) { joined.add(recommend_package_id); }
            public void isRemoveRecommend(boolean is, int recommend_package_id) { }
        });
        return joined;
    }

    @Test
    public void joinAFreePackage() {
        // Registered before the page opens so the join announcement cannot be missed.
        List<Integer> joined = watchJoins();
        Html5PackageActivity a = openPackage(103);
        assertEquals("快乐运动", text(a, R.id.title_txt));
        // The page URL is built from the id, so package 103 must load a URL ending in
        // /web/package/103.
        assertTrue(loaded(a).endsWith("/web/package/103"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_join).getVisibility());
        assertEquals("加入计划", text(a, R.id.tv_join));

        // A free package joins at once: the screen finishes with the result and notifies the
        // listener, with no payment step.
        a.findViewById(R.id.tv_join).performClick();
        assertJoined(a);
        assertTrue(joined.contains(103));
        // A second page built for the same id reads the server's state again, so the button now
        // shows "已加入" and is disabled.
        Html5PackageActivity again = openPackage(103);
        assertEquals("已加入", text(again, R.id.tv_join));
        assertFalse(again.findViewById(R.id.tv_join).isEnabled());
    }

    @Test
    public void backGoesThroughThePageHistoryThenCloses() {
        String url = StandInServer.baseUrl() + "/web/package/101";
        // A plain Html5Activity is given its URL directly, so it is already loaded after setup
        // without waiting.
        Html5Activity a = Robolectric.buildActivity(Html5Activity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = a.findViewById(R.id.wv_content);
        assertEquals(url, loaded(a));
        // The join bar belongs only to package pages and stays hidden here.
        assertEquals(View.GONE, a.findViewById(R.id.ll_join).getVisibility());
        // A link in the page opens the expert's page (the shadow WebView keeps no history itself).
        String expert = StandInServer.baseUrl() + "/web/expert/901";
        // The shadow WebView does not track history on its own, so each visited entry is pushed
        // here to let canGoBack and goBack work.
        shadowOf(web).pushEntryToHistory(url);
        // The client loads the link itself, which the next assert checks by seeing the expert URL
        // as the last one loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, expert);
        shadowOf(web).pushEntryToHistory(expert);
        assertEquals(expert, loaded(a));
        // Once a second page has finished loading, the close button is shown so the whole screen
        // can be left in one tap.
        shadowOf(web).getWebViewClient().onPageFinished(web, expert);
        assertEquals(View.VISIBLE, a.findViewById(R.id.close_img).getVisibility());
        // The first back press steps back in the web history instead of closing, which uses up the
        // single earlier entry.
        a.findViewById(R.id.back_img).performClick();
        assertFalse(a.isFinishing());
        assertFalse(web.canGoBack());
        // With no history left, the second back press finishes the activity.
        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void payThenJoinAPaidPackage() {
        Html5PackageActivity page = openPackage(104);
        // A paid package labels its button with the price and the words to buy and join.
        assertEquals("¥9.9 购买并加入", text(page, R.id.tv_join));
        page.findViewById(R.id.tv_join).performClick();
        // The paid path opens the order screen for a result, possibly after a server call, so this
        // polls for it.
        TestSupport.waitUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult order = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PlayConfirmActivity.class.getName(), order.intent.getComponent().getClassName());

        // The order screen is built from the very intent the package page started, extras
        // included.
        ActivityController<PlayConfirmActivity> c = Robolectric.buildActivity(PlayConfirmActivity.class, order.intent).setup();
        PlayConfirmActivity confirm = c.get();
        assertEquals("专注力训练营", text(confirm, R.id.play_name_txt));
        assertEquals("¥9.9", text(confirm, R.id.play_price_txt));
        assertEquals("李老师", text(confirm, R.id.com_name_txt));

        // WeChat (its stand-in) answers unpaid; back on the screen the server says so.
        confirm.findViewById(R.id.confirm_txt).performClick();
        // Confirming only starts WXEntryActivity; the payment outcome is read from the server when
        // the screen comes back.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Pause then resume imitates returning from WeChat, which makes the screen ask the server
        // about the order.
        c.pause().resume();
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());

        // Marks the order paid on the server through the trade_no extra the package page put in
        // the intent; this returns false if no order has that number.
        assertTrue(StandInServer.setOrderPaid(order.intent.getStringExtra("trade_no")));
        confirm.findViewById(R.id.confirm_txt).performClick();
        // The second return finds the order paid, so the screen finishes with RESULT_OK.
        c.pause().resume();
        TestSupport.waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // Robolectric does not pass a result between separately built activities, so it is handed
        // to the package page by hand, and the page then joins as a free package would.
        shadowOf(page).receiveResult(order.intent, Activity.RESULT_OK, null);
        assertJoined(page);
    }

    @Test
    public void otherWebScreensLoadTheirPages() {
        String base = StandInServer.baseUrl();
        // The event screen builds its own URL from activity_id, so only the prefix is checked, and
        // the URL is the assert message if it fails.
        Html5ActivityActivity event = Robolectric.buildActivity(Html5ActivityActivity.class,
                new Intent().putExtra("activity_id", 701)).setup().get();
        TestSupport.waitUntil(() -> loaded(event) != null);
        assertTrue(loaded(event), loaded(event).startsWith(base + "/web/activity/701"));

        Html5LandscapeActivity tool = Robolectric.buildActivity(Html5LandscapeActivity.class,
                new Intent().putExtra("url", base + "/web/tool/1021/1").putExtra("screen_direction", "landscape")).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tool.getRequestedOrientation());
        assertEquals(View.GONE, tool.findViewById(R.id.toolbar).getVisibility());
        assertEquals(base + "/web/tool/1021/1", loaded(tool));

        Html5AdsActivity ad = Robolectric.buildActivity(Html5AdsActivity.class,
                new Intent().putExtra("url", base + "/web/ad/602").putExtra("advertisement_id", 602)).setup().get();
        assertEquals(base + "/web/ad/602", loaded(ad));

        // A bare BaseActivity serves only as a Context to launch from; launched screens are read
        // back with getNextStartedActivity and not run.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Html5ProductActivity.launch(host, base + "/web/product/101/0");
        Intent product = shadowOf(host).getNextStartedActivity();
        assertEquals(Html5ProductActivity.class.getName(), product.getComponent().getClassName());
        // The cast to Context picks the launch overload that takes a Context.
        Html5Activity.launch((android.content.Context) host, base + "/web/expert/901", "05-01");
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), web.getComponent().getClassName());
        // The third launch argument travels as the PAGE_ID extra.
        assertEquals("05-01", web.getStringExtra("PAGE_ID"));

        // With is_share the share button offers the platforms.
        Html5Activity shared = Robolectric.buildActivity(Html5Activity.class,
                new Intent().putExtra("url", base + "/web/expert/901").putExtra("is_share", true)).setup().get();
        shared.findViewById(R.id.share_img).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists 4 items.
        assertEquals(4, panel.getListView().getAdapter().getCount());
    }
}
