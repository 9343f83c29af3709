/*
 * Robolectric tests of SourceNewMaterialActivity, the screen for a joined package, and the screens
 * it leads to. join enables a recommend package through PackagesController, waits for the callback
 * and stores the returned id in packageId; open passes that id to the screen, so join must run
 * before open. open waits until action_ll is visible and lays out the task list so its rows can be
 * read. The tests cover task and product rows, tool pages, adding a photo record, commenting and
 * rating (with counts read back through detail), and quitting the package with its
 * TaskChangeManager notice.
 */
package cn.solsabex.solsabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5LandscapeActivity;
import cn.solsabex.solsabex.html5.Html5PackageActivity;
import cn.solsabex.solsabex.html5.Html5ProductActivity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.UserPackageRecord;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailTest {
    /**
     * Written by join and read by open; it stays 0 until join has run.
     */
    private int packageId;

    @Before
    public void setUp() {
        TestSupport.start();
        // Every test needs this logged-in child, because join, detail and the screens all use its
        // child id.
        TestSupport.loginWithChild();
    }

    /** Joins the package as its page does; returns the child's package id. */
    private void join(int recommendPackageId) {
        AtomicReference<EnableRecommendPackage> joined = new AtomicReference<>();
        new PackagesController().solsabex_api_enable_recommend_package(child(), recommendPackageId,
                new DataCallback<EnableRecommendPackage>(SolsabexApplication.getApp()) {
                    @Override
                    public void success(EnableRecommendPackage data) {
                        joined.set(data);
                    }
                });
        // The callback runs later, so the test polls until the reply has been stored.
        TestSupport.waitUntil(() -> joined.get() != null);
        packageId = joined.get().getPackage_id();
    }

    private static int child() {
        return User.getUser().getFirstBaby().getChild_id();
    }

    private SourceNewMaterialActivity open() {
        SourceNewMaterialActivity a = Robolectric.buildActivity(SourceNewMaterialActivity.class,
                new Intent().putExtra("package_id", packageId)).setup().get();
        // A visible action_ll marks the detail as loaded; reading rows any earlier would find
        // none.
        TestSupport.waitUntil(() -> a.findViewById(R.id.action_ll).getVisibility() == View.VISIBLE);
        // Only rv_analysis is laid out here; rv_products fills from a later reply and is laid out
        // by the test once it has rows.
        layout(a.findViewById(R.id.rv_analysis));
        return a;
    }

    private static void layout(View v) {
        // A 480 by 2000 exact layout makes a RecyclerView create holders for its rows, and row
        // depends on that.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View list, int i) {
        // Throws if the row has not been laid out, because findViewHolderForAdapterPosition then
        // returns null.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void openAJoinedPackage() {
        join(101);
        SourceNewMaterialActivity a = open();
        assertEquals("21天早睡早起", text(a.getWindow().getDecorView(), R.id.title_txt));
        View first = row(a.findViewById(R.id.rv_analysis), 0);
        assertEquals("九点前上床", text(first, R.id.task_name_txt));
        assertEquals("0/21", text(first, R.id.analysis_proportion_txt));
        // Products come from a separate reply, so the test waits for one before laying out
        // rv_products.
        TestSupport.waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rv_products)).getAdapter().getItemCount() == 1);
        layout(a.findViewById(R.id.rv_products));
        assertEquals(View.INVISIBLE, row(a.findViewById(R.id.rv_analysis), 1).findViewById(R.id.arrow_task_img).getVisibility());
        View product = row(a.findViewById(R.id.rv_products), 0);
        assertEquals("儿童闹钟", text(product, R.id.task_about_name_txt));
        GridView records = a.findViewById(R.id.gv_records);
        assertEquals(1, records.getAdapter().getCount()); // the add tile

        // Clicking a product row opens Html5ProductActivity.
        product.findViewById(R.id.pro_item_rl).performClick();
        assertEquals(Html5ProductActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTaskWithToolsOpensItsToolPages() {
        join(102);
        SourceNewMaterialActivity a = open();
        // In package 102 the first task has tools, so its row opens the tool list for recommend
        // task 1021.
        row(a.findViewById(R.id.rv_analysis), 0).findViewById(R.id.analysis_item_rl).performClick();
        Intent tools = shadowOf(a).getNextStartedActivity();
        assertEquals(SourceItemListActivty.class.getName(), tools.getComponent().getClassName());
        assertEquals(1021, tools.getIntExtra("recommend_task_id", 0));

        SourceItemListActivty list = Robolectric.buildActivity(SourceItemListActivty.class, tools).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_content);
        // The tool list holds two entries, and the second one opens in landscape.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv);
        assertEquals("绘本视频", text(row(rv, 1), R.id.task_name_txt));
        ((View) row(rv, 1).findViewById(R.id.task_name_txt).getParent()).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Html5LandscapeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("landscape", page.getStringExtra("screen_direction"));
        // The URL ends with the recommend task id 1021 followed by 1.
        assertTrue(page.getStringExtra("url").endsWith("/web/tool/1021/1"));
    }

    @Test
    public void addARecordWithAPhoto() throws Exception {
        join(101);
        SourceNewMaterialActivity a = open();
        GridView records = a.findViewById(R.id.gv_records);
        // With no records yet, position 0 is the add tile, and clicking it starts an image pick
        // that waits for a result.
        records.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = File.createTempFile("record", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Handing back the pick result makes the screen add the file as a record, so the grid
        // holds the new record plus the add tile, two items in all.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.waitUntil(() -> records.getAdapter().getCount() == 2);

        // Position 0 is now the new record, which opens the pager instead of the picker.
        records.performItemClick(null, 0, 0);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        List<?> list = (List<?>) pager.getSerializableExtra("list");
        String url = ((UserPackageRecord) list.get(0)).getPhoto_url();
        // The record's photo URL lies under the server's package_record path, so the file reached
        // the server.
        assertTrue(url, url.startsWith(StandInServer.baseUrl() + "/package_record/"));
    }

    /**
     * Reads package 101's detail straight from the server so its comment and useful counts can be
     * compared before and after.
     */
    private RecommendPackageDetail detail() {
        AtomicReference<RecommendPackageDetail> out = new AtomicReference<>();
        new PackagesController().get_recommend_package_detail(child(), 101, new DataCallback<RecommendPackageDetail>(SolsabexApplication.getApp()) {
            @Override
            public void success(RecommendPackageDetail data) {
                out.set(data);
            }
        });
        TestSupport.waitUntil(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void reviewAndRateThePackage() {
        join(101);
        RecommendPackageDetail before = detail();
        SourceNewMaterialActivity a = open();
        a.findViewById(R.id.evaluate_txt).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        EvaluateActivity review = Robolectric.buildActivity(EvaluateActivity.class, started.intent).setup().get();
        review.findViewById(R.id.send_txt).performClick();
        // An empty comment is refused with a toast, and the screen stays open.
        assertEquals("评论不能为空或能超过800字！", ShadowToast.getTextOfLatestToast());
        assertTrue(!review.isFinishing());
        ((EditText) review.findViewById(R.id.context_txt)).setText("孩子很喜欢");
        review.findViewById(R.id.send_txt).performClick();
        // A valid comment finishes the screen with RESULT_OK once the server replies.
        TestSupport.waitUntil(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // The server's comment count rises by exactly one.
        assertEquals(before.getComment_count() + 1, detail().getComment_count());
        // Passing the OK result back to the package screen hides its review button.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, a.findViewById(R.id.evaluate_txt).getVisibility());

        a.findViewById(R.id.useful_txt).performClick();
        // Marking the package useful hides the rating row once the server replies.
        TestSupport.waitUntil(() -> a.findViewById(R.id.rate_ll).getVisibility() == View.GONE);
        assertEquals(before.getUseful_count() + 1, detail().getUseful_count());
        // A newly opened screen also hides rate_ll.
        assertEquals(View.GONE, open().findViewById(R.id.rate_ll).getVisibility());
    }

    @Test
    public void quitThePackage() {
        List<Integer> removed = new ArrayList<>();
        // The listener is registered before joining so that the quit's remove notice is recorded;
        // only isRemoveRecommend records anything.
        TaskChangeManager.getInstanceTaskManage().regTaskManager(new TaskChangeManager.RecommendTaskChangeMangerImp() {
            public void isAddTask(boolean is) { }
            public void isRemoveTask(boolean is) { }
            public void isEditTask(boolean is) { }
            public void isAddRecommend(boolean is, int recommend_package_id, int package_id) { }
            public void isRemoveRecommend(boolean is, int id) { removed.add(id); }
        });
        join(101);
        SourceNewMaterialActivity a = open();
        a.findViewById(R.id.quit_txt).performClick();
        // Quitting asks for confirmation in a support AlertDialog, and the cast throws if a
        // different dialog type is showing.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(a::isFinishing);
        // Exactly one remove notice is sent for the quit.
        assertEquals(1, removed.size());

        Html5PackageActivity page = Robolectric.buildActivity(Html5PackageActivity.class,
                new Intent().putExtra("recommend_package_id", 101)).setup().get();
        // After quitting, the package page's tv_join shows the join label again.
        TestSupport.waitUntil(() -> "加入计划".equals(text(page.getWindow().getDecorView(), R.id.tv_join)));
    }
}
