/*
 * Robolectric tests of the custom-task screens (create, my tasks, edit, delete) and of the search
 * screen, each run after TestSupport.start and a login with a child. Robolectric does not chain
 * activities, so each test builds the next activity from the intent the previous one started and
 * hands results back with receiveResult. The helpers texts and shows read what a screen displays
 * by walking its visible views, row lays out a RecyclerView so its rows can be clicked, and
 * typeAndSave fills the task name and fires the save item. Replies arrive asynchronously, so
 * TestSupport.waitUntil polls for them before anything is checked.
 */
package cn.solsabex.solsabex.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.task.TaskTableFragment;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 10: create a task, my tasks, search. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {

    @Before
    public void setUp() {
        TestSupport.start();
        // The third test reads User.getUser().getFirstBaby(), so this login must come with a
        // child.
        TestSupport.loginWithChild();
    }

    /** The texts of the visible TextViews under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so the text under an INVISIBLE or GONE parent is
        // never returned.
        if (v.getVisibility() != View.VISIBLE) return out;
        // EditText and Button extend TextView, so typed text and button labels are collected as
        // well.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are walked depth-first in index order, so the list follows the order of the
            // view tree.
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    static boolean shows(Activity a, String text) {
        // Only whole texts match, because List.contains uses equals: shows(a, "喝水") is false when
        // the only row reads "多喝水".
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    static View row(RecyclerView rv, int i) {
        // Nothing lays the list out under Robolectric, so it is measured and laid out at a fixed
        // 480 by 800. Without this, findViewHolderForAdapterPosition returns null and the next
        // line throws. Only rows that fit in that height get a holder, so i must be a position
        // that lands on screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void typeAndSave(Activity a, String name) {
        ((EditText) a.findViewById(R.id.et_taskname)).setText(name);
        // The save action is sent straight to onOptionsItemSelected with a RoboMenuItem, so no
        // menu has to be inflated; both the create and the edit screens use the action_nickname id
        // for it.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_nickname));
    }

    @Test
    public void createdTaskShowsOnTheHomeTab() {
        // The main tab exists before the task is created, so it can only show the task after the
        // pause and resume below.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        CreateMyTaskActivty create = Robolectric.buildActivity(CreateMyTaskActivty.class).setup().get();
        assertEquals("添加任务", create.getSupportActionBar().getTitle().toString()); // set in code, after the layout
        typeAndSave(create, "自己穿衣服");
        TestSupport.waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Without this pause and resume the home tab is not asked to read again, and the wait
        // below would time out.
        main.pause().resume();
        TestSupport.waitUntil(() -> shows(main.get(), "自己穿衣服"));
    }

    @Test
    public void myTasksAddRenameDelete() {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        MyTaskActivty list = Robolectric.buildActivity(MyTaskActivty.class).setup().get();
        // The empty-list placeholder appearing shows that the first load has returned, so nothing
        // is added while that load is still running.
        TestSupport.waitUntil(() -> list.findViewById(R.id.no_play_img).getVisibility() == View.VISIBLE);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_task));
        Intent add = shadowOf(list).getNextStartedActivity();
        CreateMyTaskActivty create = Robolectric.buildActivity(CreateMyTaskActivty.class, add).setup().get();
        typeAndSave(create, "喝水");
        TestSupport.waitUntil(create::isFinishing);
        // The data intent is null; RESULT_OK alone is what makes the list show the new task.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> shows(list, "喝水"));

        RecyclerView rv = list.findViewById(R.id.rv_content);
        row(rv, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The row click passes the task's current name to the editor in the taskname extra.
        assertEquals("喝水", edit.getStringExtra("taskname"));
        EditMyTaskActivty editor = Robolectric.buildActivity(EditMyTaskActivty.class, edit).setup().get();
        typeAndSave(editor, "多喝水");
        TestSupport.waitUntil(editor::isFinishing);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> shows(list, "多喝水"));
        main.pause().resume();   // the home tab reads the renamed row from the local store
        TestSupport.waitUntil(() -> shows(main.get(), "多喝水"));

        // A long press opens the delete confirmation. Its positive button sends the delete, and
        // the success toast marks the reply.
        row(rv, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(list, "多喝水"));
        // With its only task gone, the list shows the empty placeholder again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_play_img).getVisibility());
        main.pause().resume();
        TestSupport.waitUntil(() -> !shows(main.get(), "多喝水"));
    }

    @Test
    public void myTasksShowAfterAFailedFirstLoadAndTheLaunchHelperEditsTheTaskNamed() {
        // The child id is read first because the Steps.post calls below need it to talk to the
        // server directly.
        int child = User.getUser().getFirstBaby().getChild_id();
        // While this property is set, that one path fails, so the list's first load ends in a
        // toast. The finally clears it even if the wait fails, so later calls and tests reach the
        // path again.
        System.setProperty("solsabex.server.down", "/v2/get_user_tasks");
        MyTaskActivty list = Robolectric.buildActivity(MyTaskActivty.class).setup().get();
        try {
            TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_task));
        // The task is added on the server directly, not through the create screen. Only the
        // RESULT_OK handed back next makes the list load again.
        Steps.post("/v2/add_user_task", "child_id", child, "name", "喝水");
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> shows(list, "喝水")); // the list was never attached

        // The task id is taken from the first entry of the server's task list for this child.
        int task = Steps.post("/v2/get_user_tasks", "child_id", child).getAsJsonArray().get(0).getAsJsonObject().get("task_id").getAsInt();
        // EditMyTaskActivty.launch starts the editor from list. The test takes that started intent
        // and builds the editor from it.
        EditMyTaskActivty.launch(list, true, task, "喝水");
        EditMyTaskActivty editor = Robolectric.buildActivity(EditMyTaskActivty.class, shadowOf(list).getNextStartedActivity()).setup().get();
        typeAndSave(editor, "多喝水");
        TestSupport.waitUntil(editor::isFinishing);
        // The rename is checked on the server, since the list is never given a result here.
        assertEquals("多喝水", Steps.post("/v2/get_user_tasks", "child_id", child).getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void searchChipResultHandsThePackageToTheHomeTab() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TestSupport.waitUntil(() -> shows(search, "刷牙"));   // the server's keywords replace the built-in ones
        assertFalse(shows(search, "吃饭"));
        // Clicking a keyword runs its search. The results fill rv_content later, so the adapter
        // may still be null while the test waits.
        clickText(search.findViewById(R.id.content_view), "阅读");
        RecyclerView rv = search.findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        row(rv, 0).findViewById(R.id.item_view_rl).performClick();
        // The page is started for a result and may come only after a reply, so the test first
        // waits with peek and only then takes the intent.
        TestSupport.waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(102, page.getIntExtra("recommend_package_id", 0));

        Intent result = new Intent().putExtra("actiontype", 10001).putExtra("position", 0).putExtra("status", 1);
        // receiveResult delivers this data intent to the search screen as the page's answer.
        shadowOf(search).receiveResult(page, Activity.RESULT_OK, result);
        // The chosen package's name and id reach the home tab through static fields of
        // TaskTableFragment. The search screen then finishes with RESULT_OK.
        assertEquals("亲子阅读计划", TaskTableFragment.addName);
        assertEquals(102, TaskTableFragment.package_id);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    private static void clickText(View v, String text) {
        // Every TextView whose whole text equals text is clicked, not just the first one. Hidden
        // views are searched too, unlike in texts.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    @Test
    public void searchRefusesEmptyAndOffersToCreateTheKeywordAsTask() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_txt).performClick();
        // An empty search field is refused with a toast.
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_title_txt)).setText("踢毽子");
        search.findViewById(R.id.search_txt).performClick();
        // A keyword with no results shows search_result_2, which offers to create the keyword as a
        // custom task.
        TestSupport.waitUntil(() -> search.findViewById(R.id.search_result_2).getVisibility() == View.VISIBLE);
        assertEquals("点击创建\"踢毽子\"自定义任务", ((TextView) search.findViewById(R.id.my_commend_txt)).getText().toString());
        search.findViewById(R.id.create_my_recommend_rl).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();

        CreateMyTaskActivty create = Robolectric.buildActivity(CreateMyTaskActivty.class, intent).setup().get();
        EditText name = create.findViewById(R.id.et_taskname);
        // The create screen opens with the keyword already in the name field.
        assertEquals("踢毽子", name.getText().toString());
        name.setText("");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.action_nickname));
        assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast());
        // With the name cleared, saving shows a toast and starts nothing.
        assertNull(shadowOf(create).getNextStartedActivity());

        typeAndSave(create, "踢毽子");   // from search: the screen stays and opens my tasks
        // My tasks opens only after the reply, so the test waits with peek before it takes the
        // intent.
        TestSupport.waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(MyTaskActivty.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertFalse(create.isFinishing());
    }
}
