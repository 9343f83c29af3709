/*
 * Robolectric tests for three package list screens: the recommend type screen with its hot and new
 * tabs, a special topic screen, and a sponsor item's package list. Each test starts a screen from
 * an Intent holding the extras it reads. rows then waits for the expected row count and lays the
 * list out so that row holders exist. joinFromRow taps a row, checks that Html5PackageActivity was
 * started for a result, and sends back a join reply. The tests then check the row badge, the
 * static TaskTableFragment.addName and package_id, and whether the screen finishes.
 */
package cn.solsabex.solsabex.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5PackageActivity;
import cn.solsabex.solsabex.packages.adapter.PackageTypeSpecialAdapter;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.task.TaskTableFragment;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageListsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen starts after a fresh TestSupport start with a
        // user who has a child.
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    /** Waits for the list's rows (header included), lays it out and returns it. */
    private static RecyclerView rows(Activity a, int count) {
        // findViewById returns the first view with this id, so on the type screen, where both tab
        // fragments hold an rv_content, this is the hot list.
        RecyclerView list = a.findViewById(R.id.rv_content);
        // The count includes the header row at position 0. On the special screen, rows(a, 3) means
        // the description header plus package rows at positions 1 and 2.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // findViewHolderForAdapterPosition only returns holders for laid-out rows. The fixed 480
        // by 4000 size gives every expected row a holder; a row without one makes name and
        // joinFromRow throw a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String name(RecyclerView list, int i) {
        // Reads the package_name text of row i; row i must already be laid out by rows.
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.package_name)).getText().toString();
    }

    /** Taps a row: the package page is started for request 1000; answers it as a join would. */
    private static Intent joinFromRow(Activity a, RecyclerView list, int i) {
        // The click goes to the package_name view itself, not to the whole row.
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.package_name).performClick();
        // This takes the recorded start off the shadow's queue; if nothing was started for a
        // result it is null, and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Html5PackageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reply copies back the position extra the screen put on the page intent (-1 if
        // absent), so the screen can find which row was joined; actiontype 10001 and status 1 make
        // up the join reply.
        Intent result = new Intent().putExtra("actiontype", 10001)
                .putExtra("position", started.intent.getIntExtra("position", -1)).putExtra("status", 1);
        // Delivers the reply to the screen's onActivityResult with RESULT_OK, matched to the
        // request by the started intent.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    @Test
    public void hotAndNewListsMarkTheJoinedRow() {
        // Type 1 opens the screen on its hot tab; the new tab's fragment only appears once its tab
        // is tapped further down.
        Intent intent = new Intent().putExtra("type", 1);
        // The controller is kept so the screen can be recreated at the end of the test.
        ActivityController<RecommendPackageTypeActivity> screen = Robolectric.buildActivity(RecommendPackageTypeActivity.class, intent).setup();
        RecommendPackageTypeActivity a = screen.get();
        RecyclerView list = rows(a, 4);
        assertEquals("亲子阅读计划", name(list, 2));
        View badge = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.join_left_img);
        // Before the join, row 2's badge is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        Intent page = joinFromRow(a, list, 2);
        assertEquals(102, page.getIntExtra("recommend_package_id", 0));
        // Waits and lays out again so that the rebound row 2 shows its badge after the join reply.
        rows(a, 4);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.join_left_img).getVisibility());
        // addName and package_id are static fields, so they outlive the screen; each test only
        // checks the values its own join wrote.
        assertEquals("亲子阅读计划", TaskTableFragment.addName);
        assertEquals(102, TaskTableFragment.package_id);

        // The other tab holds the new packages; pulling down loads them again.
        a.findViewById(R.id.new_play_txt).performClick();
        // Once two fragments are present, index 0 is the hot list and index 1 the new list, which
        // the cast on the next line relies on.
        TestSupport.waitUntil(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        RecommendNewPackageListFragment news = (RecommendNewPackageListFragment) a.getSupportFragmentManager().getFragments().get(1);
        RecyclerView newList = news.getView().findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> newList.getAdapter().getItemCount() == 4);
        PullRefreshLayout refresh = news.getView().findViewById(R.id.refresh);
        // pull takes a SwipeRefreshLayout, and this PullRefreshLayout is passed to it as one.
        PackagesTabTest.pull(refresh);
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        // The count is still 4 after the reload, so a refresh replaces the rows instead of
        // appending them.
        assertEquals(4, newList.getAdapter().getItemCount());

        // Recreated, as on rotation, the screen gets both lists back and they load again.
        screen.recreate();
        // After recreate, get() returns the new activity instance, and its fragment manager holds
        // the restored fragments in their old order.
        List<Fragment> restored = screen.get().getSupportFragmentManager().getFragments();
        RecyclerView hot = restored.get(0).getView().findViewById(R.id.rv_content);
        RecyclerView renewed = ((RecommendNewPackageListFragment) restored.get(1)).getView().findViewById(R.id.rv_content);
        // Both restored fragments must fetch their lists again; a restored fragment left empty
        // would stall this wait.
        TestSupport.waitUntil(() -> hot.getAdapter().getItemCount() == 4 && renewed.getAdapter().getItemCount() == 4);
    }

    @Test
    public void specialListHandsTheJoinedPackageOn() {
        // description_type 2 comes with a description text, which the header row shows;
        // special_name becomes the title.
        Intent intent = new Intent().putExtra("recommend_special_id", 202).putExtra("special_name", "动起来")
                .putExtra("description_type", 2).putExtra("description_text", "动静结合，劳逸结合。");
        PackageSpecailActivity a = Robolectric.buildActivity(PackageSpecailActivity.class, intent).setup().get();
        assertEquals("动起来", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
        RecyclerView list = rows(a, 3);
        TextView description = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description_txt);
        assertEquals("动静结合，劳逸结合。", description.getText().toString());
        assertEquals("快乐运动", name(list, 2));

        // A row bound again for a package with no expert logo shows the default, not the last logo.
        RecommendPackages[] two = new Gson().fromJson("[{expert_logo_url:'" + StandInServer.baseUrl() + "/img/expert/901.png'},{expert_logo_url:''}]", RecommendPackages[].class);
        PackageTypeSpecialAdapter adapter = new PackageTypeSpecialAdapter(a, Arrays.asList(two), null);
        // Passing the real list as parent gives the row proper layout params; TYPE_NORMAL makes a
        // package row, not the header.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, PackageTypeSpecialAdapter.TYPE_NORMAL);
        ImageView expert = row.itemView.findViewById(R.id.expert_img);
        adapter.bindViewHolder(row, 0);
        // The logo loads asynchronously, so the test waits until the drawable no longer comes from
        // the default resource.
        TestSupport.waitUntil(() -> shadowOf(expert.getDrawable()).getCreatedFromResId() != R.mipmap.task_list_default);
        adapter.bindViewHolder(row, 1);
        // Rebinding the same holder with an empty URL must reset the image to task_list_default;
        // otherwise the holder would still show the 901 logo.
        assertEquals(R.mipmap.task_list_default, shadowOf(expert.getDrawable()).getCreatedFromResId());

        Intent page = joinFromRow(a, list, 2);
        assertEquals(103, page.getIntExtra("recommend_package_id", 0));
        // The page for a package from a special list is opened with isshow set to true.
        assertTrue(page.getBooleanExtra("isshow", false));
        assertEquals("快乐运动", TaskTableFragment.addName);
        // After the join, the special screen finishes with RESULT_OK, so the join goes back to
        // whichever screen opened it.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void sponsorListShowsItsNameAndHeader() {
        // These extras match what the reward list passes when an item in progress is tapped: the
        // item id becomes the query and item_name becomes the title.
        Intent intent = new Intent().putExtra("item_id", 301).putExtra("item_name", "绘本一套")
                .putExtra("description_text", "在相关服务包里累计点亮10朵小红花即可兑换。");
        RecommendPackagesBySponsorActivity a = Robolectric.buildActivity(RecommendPackagesBySponsorActivity.class, intent).setup().get();
        assertEquals("绘本一套", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
        RecyclerView list = rows(a, 3);
        // Row 0 is the description header; it only has to exist here, and its text is not checked.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description_txt));
        assertEquals("21天早睡早起", name(list, 1));
        assertEquals("亲子阅读计划", name(list, 2));

        Intent page = joinFromRow(a, list, 1);
        assertEquals(101, page.getIntExtra("recommend_package_id", 0));
        assertEquals(101, TaskTableFragment.package_id);
        // As on the special screen, a join closes the sponsor list.
        assertTrue(a.isFinishing());
    }
}
