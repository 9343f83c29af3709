package cn.solsabex.solsabex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.html5.Html5AdsActivity;
import cn.solsabex.solsabex.packages.PackagesMultiFragment;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSetting;
import cn.solsabex.solsabex.reward.RecommendBabyNewRewardListFragment;
import cn.solsabex.solsabex.task.TaskNewNewTableFragment;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    private static MainTabActivity start(Intent intent) {
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /** Lets the calls the screen made at start come back, for a second (real time). */
    private static void settle() {
        long end = System.nanoTime() + 1_000_000_000L;
        TestSupport.waitUntil(() -> System.nanoTime() > end);
    }

    private static Dialog adsDialog() {
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ads_img) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabsSwapFragmentsAndBackTwiceExits() {
        MainTabActivity a = start(null);
        Fragment0 home = new Fragment0(a);
        assertTrue(home.f instanceof TaskNewNewTableFragment);
        int selected = a.getResources().getColor(R.color.main_bottom_tab_selected);
        TextView task = a.findViewById(R.id.tv_tab_task), homeTab = a.findViewById(R.id.tv_tab_home);

        task.performClick();
        assertTrue(a.getCurrentFragment() instanceof PackagesMultiFragment);
        assertEquals(selected, task.getCurrentTextColor());
        assertNotEquals(selected, homeTab.getCurrentTextColor());
        Object packages = a.getCurrentFragment();
        task.performClick();
        assertSame(packages, a.getCurrentFragment());
        a.findViewById(R.id.tv_tab_reward).performClick();
        assertTrue(a.getCurrentFragment() instanceof RecommendBabyNewRewardListFragment);
        a.changePositionFragment(1);
        assertSame(home.f, a.getCurrentFragment());
        assertEquals(selected, homeTab.getCurrentTextColor());

        Dialog ad = adsDialog();
        a.onBackPressed(); // closes the ad first
        assertFalse(ad.isShowing());
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        MainTabActivity first = start(new Intent().putExtra("isfirst", true));
        assertTrue(first.getCurrentFragment() instanceof PackagesMultiFragment);
    }

    /** Holds the fragment shown at start. */
    private static final class Fragment0 {
        final Object f;
        Fragment0(MainTabActivity a) { f = a.getCurrentFragment(); }
    }

    @Test
    public void updateCheckOffersANewerVersion() {
        try {
            System.setProperty("solsabex.server.app_version", "2.3.0");
            start(null);
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本:修复问题,提升体验。", shadowOf(d).getMessage().toString());
            assertTrue(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(StandInServer.baseUrl() + "/web/update", open.getDataString());

            ShadowAlertDialog.reset();
            System.setProperty("solsabex.server.update_type", "2");
            start(null);
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            d = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(d).isCancelable());
            assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

            // Versions compare part by part (2.1.10 is below 2.2.0); a part's digits count, not what follows.
            ShadowAlertDialog.reset();
            System.setProperty("solsabex.server.app_version", "2.1.10");
            start(null);
            settle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            System.setProperty("solsabex.server.app_version", "2.10.0-rc1");
            start(null);
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            System.clearProperty("solsabex.server.app_version");
            System.clearProperty("solsabex.server.update_type");
        }
        ShadowAlertDialog.reset();
        start(null);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void packageSettingsAreStoredAndReadBack() {
        start(null);
        TaskDBcontroller db = new TaskDBcontroller(SolsabexApplication.getApp());
        TestSupport.waitUntil(() -> db.getRecommendPackageSetting(101) != null);
        RecommendPackageSetting s = db.getRecommendPackageSetting(101);
        assertEquals("21天早睡早起", s.getName());
        assertEquals(1, s.getIs_allow_quit());
        assertEquals(StandInServer.baseUrl() + "/web/share/package/101", s.getShare_url());
        assertEquals(102, db.getRecommendPackageSetting(0, "亲子阅读计划").getRecommend_package_id());

        s.setShare_text("换一句");
        db.saveRecommendPackageSettings(s); // the single-row save keeps is_allow_quit
        s = db.getRecommendPackageSetting(101);
        assertEquals("换一句", s.getShare_text());
        assertEquals(1, s.getIs_allow_quit());
    }

    @Test
    public void adsDialogShowsOncePerImageAndOpensTheAd() {
        MainTabActivity a = start(null);
        Dialog d = adsDialog();
        d.findViewById(R.id.ads_img).performClick();
        assertFalse(d.isShowing());
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(Html5AdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(603, ad.getIntExtra("advertisement_id", 0));
        assertEquals(SolsabexApplication.advertisement.getUrl(), ad.getStringExtra("url"));
        assertEquals(SolsabexApplication.advertisement.getTitle(), ad.getStringExtra("title"));
        int clicks = StandInServer.adClicks(603);
        Robolectric.buildActivity(Html5AdsActivity.class, ad).setup();
        TestSupport.waitUntil(() -> StandInServer.adClicks(603) == clicks + 1);

        a.showAbsAdsDialog(); // the bell shows it again; close_img closes it
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.close_img).performClick();
        assertFalse(d.isShowing());

        SolsabexApplication.advertisement = null;
        start(null);
        TestSupport.waitUntil(() -> SolsabexApplication.advertisement != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionsAreAskedOnStartWithTheirRationale() {
        MainTabActivity a = start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要获取GPS, 相机, 存储卡, 存储卡权限", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(SolsabexApplication.getApp().getBoolean("is_request_premission", false));

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int ok = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(124, perms, new int[]{ok, ok, ok, ok});
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onRequestPermissionsResult(124, perms, new int[]{ok, ok, no, ok});
        assertEquals("获取手机相应权限被拒绝！", ShadowToast.getTextOfLatestToast());

        ShadowAlertDialog.reset(); // asked once: the next start does not ask again
        start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
