/*
 * Robolectric tests for three list screens: the plan list, the activity list and the message list,
 * plus the message detail screen. Setup calls go through PackagesController with callbacks that
 * store the reply in an AtomicReference, and the test polls that reference with
 * TestSupport.waitUntil, so each server call completes before the next step. Row clicks are
 * checked by the intent each screen starts. One test empties the StandInServer's seeded activity
 * list through reflection and restores it in a finally block, so the shared seed is left as it
 * was.
 */
package cn.solsabex.solsabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.EnableRecommendPackage;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 10: my plans, my activities, messages. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * Measures and lays out the list at 480 by 800 so view holders exist; without layout,
     * findViewHolderForAdapterPosition returns null and this line throws.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static int count(RecyclerView rv) {
        // Returns 0 while no adapter is set, so polling can begin before the screen installs its
        // adapter.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static int enable(int recommendPackageId) {
        // The reply arrives on a callback, so it is held here and polled until it is set.
        AtomicReference<EnableRecommendPackage> out = new AtomicReference<>();
        new PackagesController().solsabex_api_enable_recommend_package(User.getUser().getFirstBaby().getChild_id(), recommendPackageId,
                new DataCallback<EnableRecommendPackage>(SolsabexApplication.getApp()) {
                    public void success(EnableRecommendPackage data) { out.set(data); }
                });
        TestSupport.waitUntil(() -> out.get() != null);
        // Returns the reply's package_id, which is a separate field from the recommend_package_id
        // argument.
        return out.get().getPackage_id();
    }

    @Test
    public void myPlansOpenJoinedPlanOrPackagePage() {
        TestSupport.loginWithChild();
        int joined = enable(101);
        // Joins 103 and then leaves it, so the list holds one joined plan and one plan that was
        // left.
        int left = enable(103);
        AtomicReference<EmptyResult> done = new AtomicReference<>();
        new PackagesController().solsabex_api_disable_package(User.getUser().getFirstBaby().getChild_id(), left,
                new DataCallback<EmptyResult>(SolsabexApplication.getApp()) {
                    public void success(EmptyResult data) { done.set(data); }
                });
        TestSupport.waitUntil(() -> done.get() != null);

        MyPlanActivty plans = Robolectric.buildActivity(MyPlanActivty.class).setup().get();
        RecyclerView rv = plans.findViewById(R.id.rv_content);
        // The clicks below expect the left plan in row 0 and the joined plan in row 1.
        TestSupport.waitUntil(() -> count(rv) == 2);
        assertEquals("快乐运动", ((TextView) row(rv, 0).findViewById(R.id.package_name)).getText().toString());
        row(rv, 0).findViewById(R.id.item_view_rl).performClick();   // left: the package page, for result 1000
        // The page start is polled because it may happen after the click returns.
        TestSupport.waitUntil(() -> shadowOf(plans).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(Html5Activity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(1000, page.requestCode);
        // The page is opened for 103, the recommend package id of the plan that was left.
        assertEquals(103, page.intent.getIntExtra("recommend_package_id", 0));

        row(rv, 1).findViewById(R.id.item_view_rl).performClick();   // joined: the plan itself
        Intent material = shadowOf(plans).getNextStartedActivityForResult().intent;
        assertEquals(SourceNewMaterialActivity.class.getName(), material.getComponent().getClassName());
        // A joined plan opens SourceNewMaterialActivity with the package id returned when 101 was
        // joined.
        assertEquals(joined, material.getIntExtra("package_id", 0));
    }

    @Test
    public void myPlansFailureIsShown() {
        TestSupport.login(TestSupport.newPhone());   // no child yet: the server refuses
        MyPlanActivty plans = Robolectric.buildActivity(MyPlanActivty.class).setup().get();
        TestSupport.waitUntil(() -> "请先添加宝宝信息".equals(ShadowToast.getTextOfLatestToast()));
        // When loading fails, the empty-list text stays hidden and only the toast reports the
        // error.
        assertEquals(View.GONE, plans.findViewById(R.id.no_plan_txt).getVisibility());
    }

    @Test
    public void myActivitiesOpenTheActivityPage() {
        TestSupport.loginWithChild();
        MyActivityActivty acts = Robolectric.buildActivity(MyActivityActivty.class).setup().get();
        RecyclerView rv = acts.findViewById(R.id.rv_content);
        // A child made by loginWithChild is expected to list exactly one activity.
        TestSupport.waitUntil(() -> count(rv) == 1);
        assertEquals("早睡打卡挑战", ((TextView) row(rv, 0).findViewById(R.id.activity_name)).getText().toString());
        row(rv, 0).performClick();
        Intent page = shadowOf(acts).getNextStartedActivity();
        assertEquals(Html5ActivityActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(701, page.getIntExtra("activity_id", 0));
        // Both extras are read with true as the default, so a false result proves the screen put
        // false in the intent.
        assertFalse(page.getBooleanExtra("isshow", true));
        assertFalse(page.getBooleanExtra("is_share", true));
    }

    @Test
    public void myActivitiesEmptyFirstPageShowsNoPlanText() throws Exception {
        TestSupport.loginWithChild();
        // This is the server's live list object, so clearing it in place makes the server reply
        // with no activities.
        @SuppressWarnings("unchecked") List<Object> seeded = (List<Object>) seedActivities();
        List<Object> saved = new ArrayList<>(seeded);
        seeded.clear();
        try {
            MyActivityActivty acts = Robolectric.buildActivity(MyActivityActivty.class).setup().get();
            // An empty first page makes the no_plan_txt text visible.
            TestSupport.waitUntil(() -> acts.findViewById(R.id.no_plan_txt).getVisibility() == View.VISIBLE);
        } finally {
            // Restoring in finally keeps the seed intact even when the wait fails, because the
            // server is reached through a static field.
            seeded.addAll(saved);
        }
    }

    /** The stand-in's seed list of activities (no endpoint empties it). */
    private static Object seedActivities() throws Exception {
        // running is a static field, so get(null) reads it; store, seed and activities are then
        // read from each object in turn.
        Object server = field(StandInServer.class, "running").get(null);
        Object store = field(StandInServer.class, "store").get(server);
        Object seed = field(store.getClass(), "seed").get(store);
        return field(seed.getClass(), "activities").get(seed);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds fields declared on c only, not inherited ones, and setAccessible
        // allows private fields to be read.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void messageIsMarkedReadAndOpensItsDetail() {
        TestSupport.loginWithChild();
        MyMessageListActivity list = Robolectric.buildActivity(MyMessageListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> count(rv) == 1);
        // The unread marker is visible before the click and INVISIBLE after it, because clicking
        // marks the message as read.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_message_img).getVisibility());
        row(rv, 0).performClick();
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.iv_message_img).getVisibility());
        // This intent is passed to MessageDetailActivity so that it loads the same message.
        Intent detail = shadowOf(list).getNextStartedActivity();

        MessageDetailActivity screen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        TextView title = screen.findViewById(R.id.title_txt);
        // The title arrives after a server call, so the test polls for it.
        TestSupport.waitUntil(() -> "欢迎来到小红花".equals(title.getText().toString()));
        String text = ((TextView) screen.findViewById(R.id.message_detial_txt)).getText().toString();
        assertEquals(true, text.startsWith("欢迎来到小红花！"));
    }
}
