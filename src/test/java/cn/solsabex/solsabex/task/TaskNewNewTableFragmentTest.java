/*
 * Exercises the home tab list of MainTabActivity. Tasks of joined packages appear as rows. Tapping
 * a flower lights today's mark and adds to the coin count, and a long press undoes it. Changes
 * made on the server without a local notice show up after a pause and resume. enable and disable
 * call PackagesController directly and are reused by other test classes to join or quit a package
 * for the child. Package 101 yields three rows, with tasks indexed from 1, and joining 102 as well
 * makes six.
 */
package cn.solsabex.solsabex.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.response.DoTask;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.protocol.response.TaskStatus;
import cn.solsabex.solsabex.task.adapter.CategoryNewAdapter;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The home tab: today's tasks of the child's packages, flowers lit and put out, and changes made elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class TaskNewNewTableFragmentTest {
    /**
     * Built by open or by the test itself; pause and resume on it model leaving the app and coming
     * back.
     */
    private ActivityController<MainTabActivity> main;
    /**
     * The home list, set by open and read by row and task.
     */
    private ListView lv;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    private static int child() {
        return User.getUser().getFirstBaby().getChild_id();
    }

    /** Joins a package as the package screens do (or as another phone of the family would). */
    public static int enable(int recommendPackageId) {
        AtomicInteger id = new AtomicInteger();
        new PackagesController().solsabex_api_enable_recommend_package(child(), recommendPackageId,
                new DataCallback<EnableRecommendPackage>(SolsabexApplication.getApp()) {
                    @Override
                    public void success(EnableRecommendPackage data) {
                        id.set(data.getPackage_id());
                    }
                });
        TestSupport.waitUntil(() -> id.get() != 0);
        return id.get();
    }

    /** Quits the package on the server as another phone would, so this one gets no local notice. */
    public static void disable(int packageId) {
        AtomicBoolean done = new AtomicBoolean();
        new PackagesController().solsabex_api_disable_package(child(), packageId,
                new DataCallback<EmptyResult>(SolsabexApplication.getApp()) {
                    @Override
                    public void success(EmptyResult data) {
                        done.set(true);
                    }
                });
        TestSupport.waitUntil(done::get);
    }

    /**
     * Opens the main tabs and waits until the adapter holds exactly rows entries, so callers can
     * index rows at once.
     */
    private void open(int rows) {
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        lv = main.get().findViewById(R.id.lv_content);
        TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
    }

    private View row(int position) {
        // ListView creates child views only when laid out, so measuring and laying out at 480 by
        // 800 pixels gives it rows. getChildAt counts from the first visible position, hence the
        // offset.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /**
     * Reads the adapter's item rather than the row view, so status checks see the data the reply
     * wrote.
     */
    private TaskStatus task(int position) {
        return (TaskStatus) lv.getAdapter().getItem(position);
    }

    /**
     * Resource id the ImageView's drawable was created from, so lit and gray flowers can be
     * compared by id.
     */
    private static int drawableRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String coinText() {
        return ((TextView) main.get().findViewById(R.id.tv_v_coin)).getText().toString();
    }

    @Test
    public void tapLightsTodaysFlowerAndLongPressPutsItOut() {
        enable(101);
        open(3);
        assertEquals("九点前上床", ((TextView) row(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0朵小黄花", coinText());

        // iv_flower_8 is the view this test taps as today's flower.
        ImageView big = row(1).findViewById(R.id.iv_flower_8);
        big.performClick();
        TestSupport.waitUntil(() -> User.getUser().getFirstBaby().getV_coin() == 1);
        // The status has one character per day ending with today, as the Wednesday trace in
        // TaskDBcontrollerTest shows, so endsWith("1") means today is lit.
        TestSupport.waitUntil(() -> task(1).getTask_status().endsWith("1"));
        assertEquals("1朵小黄花", coinText());
        assertEquals(R.mipmap.ic_flower, drawableRes(big));

        // The long press takes back both the coin and today's mark.
        big.performLongClick();
        TestSupport.waitUntil(() -> User.getUser().getFirstBaby().getV_coin() == 0);
        TestSupport.waitUntil(() -> task(1).getTask_status().endsWith("0"));
        assertEquals(R.mipmap.ic_normal_flower_gray, drawableRes(big));
    }

    @Test
    public void flowerReplyUpdatesTheTappedTaskAfterTheListChanged() {
        enable(101);
        open(3);
        TaskStatus tapped = task(1);
        // The click sends the request, and the adapter is reordered before its reply is handled.
        row(1).findViewById(R.id.iv_flower_8).performClick();
        // Reloaded in another order before the reply lands.
        ((CategoryNewAdapter) lv.getAdapter()).setData(new ArrayList<>(Arrays.asList(task(2), lv.getAdapter().getItem(0), tapped)));
        // The reply must update the TaskStatus object that was tapped, wherever it now sits, and
        // leave the task now at position 0 unlit.
        TestSupport.waitUntil(() -> tapped.getTask_status().endsWith("1"));
        assertTrue(task(0).getTask_status().endsWith("0"));
    }

    @Test
    public void reloadRetriesAfterTheWeekCouldNotBeHad() {
        enable(101);
        // The test relies on this property, naming the week-index path, to make that request fail
        // so the reload prompt appears.
        System.setProperty("solsabex.server.down", "/v2/get_week_index");
        try {
            main = Robolectric.buildActivity(MainTabActivity.class).setup();
            TextView reload = main.get().findViewById(R.id.click_to_re_load_txt);
            TestSupport.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
            assertEquals("服务器繁忙,请重试!", ShadowToast.getTextOfLatestToast());
            // Cleared before the retry so the reload can succeed; the finally block clears it
            // again in case a wait failed first, so later tests are unaffected.
            System.clearProperty("solsabex.server.down");
            reload.performClick();
            lv = main.get().findViewById(R.id.lv_content);
            TestSupport.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
            assertEquals(View.GONE, reload.getVisibility());
        } finally {
            System.clearProperty("solsabex.server.down");
        }
    }

    @Test
    public void taskGoneOnTheServerIsDroppedWith130013() {
        int pkg = enable(101);
        open(3);
        // The package is quit only on the server, so the screen still shows its three rows.
        disable(pkg);

        row(1).findViewById(R.id.iv_flower_8).performClick();
        // A flower request for a task the server no longer has drops that row, 3 to 2, and gives
        // no coin.
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("该任务已不存在", ShadowToast.getTextOfLatestToast());
        // Only the tapped task is dropped; the package's other task stays in the list.
        assertEquals("七点起床", task(1).getName());
        assertEquals(0, User.getUser().getFirstBaby().getV_coin());
    }

    @Test
    public void returnSyncsFlowersAndPackagesChangedElsewhere() {
        int pkg = enable(101);
        open(3);
        // Another phone lights today's flower of the first task.
        AtomicBoolean lit = new AtomicBoolean();
        // Lights today's flower of the first task directly through TaskController with today's
        // date, so this screen gets no local notice of it.
        new TaskController().doTask(child(), DateUtil.FORMAT.format(System.currentTimeMillis()), task(1).getTask_id(), 1,
                new DataCallback<DoTask>(SolsabexApplication.getApp()) {
                    @Override
                    public void success(DoTask data) {
                        lit.set(true);
                    }
                });
        TestSupport.waitUntil(lit::get);
        // Coming back to the screen picks up the status changed on the server.
        main.pause().resume();
        TestSupport.waitUntil(() -> task(1).getTask_status().endsWith("1"));

        // Joined on the server only; the return must bring in its three rows.
        int other = enable(102);
        main.pause().resume();
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 6);

        disable(other);
        main.pause().resume();
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 3);
        // With the other package quit again, the first task row belongs to the original package.
        assertEquals(pkg, task(1).getPackage_id());
    }

    @Test
    public void packageJoinedOnAnotherTabShowsTheAddedDialogAndItsTasks() {
        enable(101);
        open(3);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The start's ad dialog is closed first, so the next latest dialog is the one under test.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_img).performClick(); // the start's ad
        main.get().findViewById(R.id.tv_tab_task).performClick();
        // What the package screens do when the parent joins one (Html5Activity.join and its caller).
        int other = enable(102);
        // The dialog title is read from this static name, which must be set before the notice.
        TaskTableFragment.addName = "亲子阅读计划";
        TaskChangeManager.getInstanceTaskManage().notifyAddRecommend(102, other);

        // Going back to the home tab is what brings up the added-package dialog.
        main.get().findViewById(R.id.tv_tab_home).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.activity_title);
        assertEquals("亲子阅读计划", title.getText().toString());
        ((View) title.getParent()).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 6);
    }
}
