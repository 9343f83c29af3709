/*
 * Covers a class's task package list for a member with a child whose class, CLASS01 with id 801,
 * was joined on the server in setUp. One test accepts a package from its row's status label, which
 * plays a sound and opens the main tabs on the task fragment. A reloaded list then marks that row
 * as taken part in. The other test enables a package through the server first. It then checks that
 * the joined row opens its material detail, that another row opens a web page, and that a settings
 * result reporting a left class closes the list.
 */
package cn.solsabex.solsabex.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.reward.Steps;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;
import cn.solsabex.solsabex.task.TaskNewNewTableFragment;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A class's task packages: joining one, opening a joined one, reading about another. */
@RunWith(RobolectricTestRunner.class)
public class ClassTasksTest {
    /**
     * Intent for the task list, carrying class id 801 and the class name; tests build the screen
     * from it, sometimes twice.
     */
    private Intent intent;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
        // Joins the class through the server API directly rather than the UI, so the task list has
        // a class to show.
        Steps.post("/v2/join_class", "child_id", User.getUser().getFirstBaby().getChild_id(), "code", "CLASS01");
        intent = new Intent(SolsabexApplication.getApp(), MyClassTaskActivity.class).putExtra("classid", 801).putExtra("classname", "小一班");
    }

    @Test
    public void joiningAPackageOpensTheHomeTab() throws Exception {
        MyClassTaskActivity tasks = Robolectric.buildActivity(MyClassTaskActivity.class, intent).setup().get();
        // The title is the class name passed in the intent, followed by a fixed suffix.
        assertEquals("小一班任务列表", Steps.text(tasks.getWindow().getDecorView(), R.id.title_txt));
        // Gets the task RecyclerView through the helper shared with ClassesTest, with two rows
        // expected.
        RecyclerView rv = ClassesTest.list(tasks, 2);
        assertEquals("21天早睡早起", Steps.text(Steps.row(rv, 0), R.id.task_name_txt));
        assertEquals("接受", Steps.text(Steps.row(rv, 0), R.id.task_join_status_txt));

        // Tapping the status label, not the row, is what accepts the package. That finishes after
        // a reply, so the next line waits, and peek leaves the intent queued for
        // getNextStartedActivity below.
        Steps.row(rv, 0).findViewById(R.id.task_join_status_txt).performClick();
        TestSupport.waitUntil(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        assertTrue(Steps.played(R.raw.package_added));
        Intent home = shadowOf(tasks).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        // MainTabActivity is built with the very intent it was sent, so whatever that intent
        // carries decides the opening fragment.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, home).setup().get();
        assertTrue(main.getCurrentFragment() instanceof TaskNewNewTableFragment);

        // A newly built list asks the server again, so the joined status shown comes from what the
        // server stored.
        RecyclerView again = ClassesTest.list(Robolectric.buildActivity(MyClassTaskActivity.class, intent).setup().get(), 2);
        assertEquals("已参与", Steps.text(Steps.row(again, 0), R.id.task_join_status_txt));
    }

    @Test
    public void aJoinedPackageOpensItsDetailAndAnotherItsPage() {
        int child = User.getUser().getFirstBaby().getChild_id();
        // Enabling recommended package 101 returns the member's own package id, which the detail
        // intent must carry rather than 101.
        int packageId = Steps.post("/v2/enable_recommend_package", "child_id", child, "recommend_package_id", 101)
                .getAsJsonObject().get("package_id").getAsInt();
        MyClassTaskActivity tasks = Robolectric.buildActivity(MyClassTaskActivity.class, intent).setup().get();
        RecyclerView rv = ClassesTest.list(tasks, 2);

        // Row 0 is already joined, so its tap opens the detail at once with no wait.
        Steps.row(rv, 0).performClick();
        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertEquals(SourceNewMaterialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(packageId, detail.getIntExtra("package_id", 0));

        // Row 1 opens its web page only after a reply, hence the wait. The page carries recommend
        // package id 103, not a member package id.
        Steps.row(rv, 1).performClick();
        TestSupport.waitUntil(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        Intent page = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(103, page.getIntExtra("recommend_package_id", 0));

        // the settings: leaving the class there closes this screen too
        tasks.findViewById(R.id.add_scan_img).performClick();
        Intent settings = shadowOf(tasks).getNextStartedActivity();
        assertEquals(801, settings.getIntExtra("classid", 0));
        // receiveResult delivers this OK result with type_action 2 to the list as the reply to the
        // settings request it started.
        shadowOf(tasks).receiveResult(settings, android.app.Activity.RESULT_OK, new Intent().putExtra("type_action", 2));
        assertTrue(tasks.isFinishing());
    }
}
