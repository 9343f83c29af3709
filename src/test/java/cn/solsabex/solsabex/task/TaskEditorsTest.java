/*
 * Drives the two task editors the way their callers do. Each test calls a static launch method on
 * a plain host Activity, takes the Intent that launch started, builds the editor from it and works
 * its form through the save menu item. A saved task is checked by pausing and resuming
 * MainTabActivity and waiting for the task's name among the home tab's visible texts. The editing
 * case reads the new task's id back through RewardController, so the add must have finished first.
 */
package cn.solsabex.solsabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserTaskV2;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 10: the task editors, started by their launch methods. */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorsTest {
    /**
     * Main tabs built once per test; homeTabShows pauses and resumes them so the home tab loads
     * again.
     */
    private ActivityController<MainTabActivity> main;
    /**
     * Bare Activity used only as the caller of the launch methods, so its shadow records the
     * Intent each launch starts.
     */
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Collects the text of every visible TextView under v, depth first. A view that is not VISIBLE
     * hides its whole subtree, so names inside GONE containers never match. EditText is a
     * TextView, so typed text counts too.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Comes back to the home tab and waits until it lists the task. */
    private void homeTabShows(String name) {
        // Pausing then resuming is what prompts the home tab to fetch again; waitUntil then polls
        // until the name appears.
        main.pause().resume();
        TestSupport.waitUntil(() -> texts(main.get().getWindow().getDecorView()).contains(name));
    }

    private <T extends Activity> T open(Class<T> type) {
        // Takes the next Intent from the host's queue of started activities, so each call uses up
        // one launch; a launch that started nothing fails here on the null Intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        LinearLayout icons = screen.findViewById(R.id.ll_icons);
        // The icon row fills in after loading, and the tests click icons by index only once all
        // six are there.
        TestSupport.waitUntil(() -> icons.getChildCount() == 6);
        return screen;
    }

    private static void save(Activity screen) {
        // Saving hands the editor the same menu item its add-task action would deliver.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_task));
    }

    @Test
    public void editTaskAddsThenRenames() {
        EditTaskActivity.launch(host, 7);
        EditTaskActivity add = open(EditTaskActivity.class);
        ((EditText) add.findViewById(R.id.et_task_name)).setText("整理书包");
        ((LinearLayout) add.findViewById(R.id.ll_icons)).getChildAt(2).performClick();
        save(add);
        // The editor finishes only after the save has gone through, so the test polls rather than
        // checking at once.
        TestSupport.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        homeTabShows("整理书包");

        AtomicReference<UserTaskV2[]> tasks = new AtomicReference<>();
        // The callback fills the reference later, so the test polls it rather than reading it
        // right after the call.
        new RewardController().getUserTasks(User.getUser().getFirstBaby().getChild_id(), new DataCallback<UserTaskV2[]>(SolsabexApplication.getApp()) {
            public void success(UserTaskV2[] data) { tasks.set(data); }
        });
        TestSupport.waitUntil(() -> tasks.get() != null);
        // The first task in the child's list is taken to be the one just added; its name is passed
        // in and must show prefilled.
        EditTaskActivity.launch(host, 8, false, tasks.get()[0].getTask_id(), "整理书包", "");
        EditTaskActivity edit = open(EditTaskActivity.class);
        EditText name = edit.findViewById(R.id.et_task_name);
        assertEquals("整理书包", name.getText().toString());
        name.setText("整理好书包");
        save(edit);
        // With these launch arguments no icon is chosen in the edit screen, so a save without
        // clicking one is refused with this toast.
        assertEquals("请选择任务图标!", ShadowToast.getTextOfLatestToast());
        ((LinearLayout) edit.findViewById(R.id.ll_icons)).getChildAt(0).performClick();
        save(edit);
        TestSupport.waitUntil(edit::isFinishing);
        homeTabShows("整理好书包");
    }

    @Test
    public void addTaskRefusesMissingNameOrIconAndAnnouncesTheTask() {
        // Adds a task through the controller first, so the child already has a task list before
        // the add screen is used.
        AtomicReference<EmptyResult> first = new AtomicReference<>();   // the child's own task list exists already
        new TaskController().addUserTask(User.getUser().getFirstBaby().getChild_id(), "", "喂鱼", new DataCallback<EmptyResult>(SolsabexApplication.getApp()) {
            public void success(EmptyResult data) { first.set(data); }
        });
        TestSupport.waitUntil(() -> first.get() != null);
        homeTabShows("喂鱼");

        AddTaskActivity.launch(host, 9);
        AddTaskActivity add = open(AddTaskActivity.class);
        // With neither name nor icon set, the name check comes first, as the toast shows.
        save(add);
        assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_task_name)).setText("浇花");
        save(add);
        assertEquals("请选择任务图标", ShadowToast.getTextOfLatestToast());
        // A refused save must leave the screen open.
        assertFalse(add.isFinishing());
        ((LinearLayout) add.findViewById(R.id.ll_icons)).getChildAt(1).performClick();
        save(add);
        TestSupport.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        homeTabShows("浇花");   // the home tab reloads only when told of the new task
    }
}
