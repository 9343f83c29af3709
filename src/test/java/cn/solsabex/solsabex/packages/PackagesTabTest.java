/*
 * Tests the packages tab fragment, hosted in the minimal Host activity, along with the three
 * adapters it can use. showTab adds the fragment, waits for its two rows (the ad carousel at
 * position 0 and the index at 1), and lays the list out. Taps are checked through the host's
 * shadow, read by next(). tapBanner shows one carousel page and clicks its image, and tapAd first
 * swaps in an adapter that holds a single ad built from JSON. pull fires a pull-down refresh by
 * hand and is also used by other test classes.
 */
package cn.solsabex.solsabex.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.html5.Html5PackageActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.packages.adapter.PackagesAdapter;
import cn.solsabex.solsabex.packages.adapter.PackagesMultTypeAdapter;
import cn.solsabex.solsabex.packages.adapter.PackagesTypeAdapter;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageActivitiesAndRecommendPackages;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.reward.CreateMyTaskActivty;
import cn.solsabex.solsabex.reward.EditRewardActivity;
import cn.solsabex.solsabex.reward.Steps;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagesTabTest {
    /** The tab's adapter casts its activity to BaseActivity. */
    public static class Host extends BaseActivity {
    }

    private Host host;
    /**
     * Set by showTab; layout, row, tapAd and tapBanner all use it, so every test calls showTab
     * first.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
        // A fresh host per test, driven to resumed by setup(), so the fragment can be added at
        // once.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void showTab() {
        // commitNow runs the transaction before returning, so the fragment's views exist for the
        // findViewById just below; with a plain commit the list would still be null there.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PackagesMultiFragment()).commitNow();
        list = host.findViewById(R.id.rv_content);
        // Two rows: the ad carousel at position 0 and the package index at position 1.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    private View row(int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private Intent next() {
        // Removes and returns the next recorded start, or null when the tap started nothing;
        // several tests assert null to mean that nothing was opened.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void tabShowsAdsAndIndexAndOpensWhatIsTapped() {
        showTab();
        View index = row(1);
        assertEquals("21天早睡早起", ((TextView) index.findViewById(R.id.hot_txt1)).getText().toString());
        assertEquals("亲子阅读计划", ((TextView) index.findViewById(R.id.new_txt1)).getText().toString());
        // special_img2 is visible only when the index holds a second special topic.
        assertEquals(View.VISIBLE, index.findViewById(R.id.special_img2).getVisibility());

        index.findViewById(R.id.hot_img1).performClick();
        Intent page = next();
        assertEquals(Html5PackageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(101, page.getIntExtra("recommend_package_id", 0));
        index.findViewById(R.id.new_img2).performClick();
        // The second new package is 103, after 102, the first new one shown on the type screen.
        assertEquals(103, next().getIntExtra("recommend_package_id", 0));
        index.findViewById(R.id.new_package_rl).performClick();
        // The new list's "more" area opens the type screen with type 2; the hot list uses type 1.
        assertEquals(2, next().getIntExtra("type", 0));
        index.findViewById(R.id.special_img1).performClick();
        Intent special = next();
        assertEquals(PackageSpecailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(201, special.getIntExtra("recommend_special_id", 0));

        // The carousel: ad 601 opens package 104 for a result, ad 602 a web page.
        ViewPager pager = row(0).findViewById(R.id.tuijian_pager);
        // 14 pages: ads 601 and 602 plus the twelve ads 604 to 615.
        assertEquals(14, pager.getAdapter().getCount());
        // Before any setCurrentItem, child 0 is page 0, which is ad 601; its target is started for
        // a result, so it is read from the for-result queue, not through next().
        pager.getChildAt(0).findViewById(R.id.tuijian_actiivty_item_img).performClick();
        Intent ad = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Html5Activity.class.getName(), ad.getComponent().getClassName());
        assertEquals(104, ad.getIntExtra("recommend_package_id", 0));

        // Pulling down loads both again.
        PullRefreshLayout refresh = host.findViewById(R.id.refresh);
        pull(refresh);
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        // Still two rows after the reload: the refresh rebuilds the carousel and the index rather
        // than adding rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A carousel bound first with no ads shows again once a refresh brings some. */
    @Test
    public void carouselShowsAgainOnceAdsArrive() {
        showTab();
        List<AdvertisementList> ads = new ArrayList<>();
        // Row 0 of data is the ads list object itself, so changing ads changes what the adapter
        // binds without calling any setter.
        List<Object> data = new ArrayList<>();
        data.add(ads);
        // Both adapters take the same data shape and must behave the same.
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new PackagesTypeAdapter(host, data, null), new PackagesMultTypeAdapter(host, data, null))) {
            // Emptied on each pass, so every adapter's first bind sees no ads.
            ads.clear();
            list.setAdapter(adapter);
            // This first layout binds the carousel row while the ad list is empty.
            layout();
            // One ad with action 5 is enough to need the carousel.
            ads.add(new Gson().fromJson("{action:5}", AdvertisementList.class));
            adapter.notifyDataSetChanged();
            layout();
            // After the rebind, the pager must be VISIBLE again; hiding it for an empty list must
            // not outlast the arrival of ads.
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.tuijian_pager).getVisibility());
        }
    }

    /** PackagesAdapter: one activity makes a one-page banner; each row's count badge keeps its colour. */
    @Test
    public void packagesAdapterBindsOneActivityAndEachRowsColour() {
        showTab();
        List<Object> data = new ArrayList<>();
        // RecommendPackageActivities is an inner class, so it needs an outer instance; one
        // activity gives the banner one page.
        data.add(new RecommendPackageActivitiesAndRecommendPackages().new RecommendPackageActivities());
        // Colours are hex strings without '#'; these become rows 1 and 2 after the activity row.
        data.addAll(Arrays.asList(new Gson().fromJson("[{package_color:'F5A623'},{package_color:'4A90E2'}]", RecommendPackages[].class)));
        list.setAdapter(new PackagesAdapter(data, null, null));
        layout();
        assertEquals(1, ((ViewPager) row(0).findViewById(R.id.tuijian_pager)).getAdapter().getCount());
        GradientDrawable badge = (GradientDrawable) row(1).findViewById(R.id.tv_count).getBackground();
        // 'F5A623' read with full alpha is 0xFFF5A623, the colour of row 1, the first package.
        assertEquals(0xFFF5A623, badge.getColor().getDefaultColor());
    }

    /** A pull-down gesture: SwipeRefreshLayout shows its spinner and calls its listener. */
    public static void pull(SwipeRefreshLayout refresh) {
        try {
            // SwipeRefreshLayout offers no public way to fire its listener, so its private
            // mListener is read; if that field is renamed, the NoSuchFieldException fails the test
            // as an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // setRefreshing(true) shows the spinner without calling the listener, so onRefresh is
            // called by hand next; callers then wait for isRefreshing to turn false, which marks
            // the end of the reload.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent tapAd(int action, String parameters) {
        // parameters is pasted in as raw JSON, so callers pass a JSON value; with js it arrives as
        // a string that holds the text.
        String json = "{\"advertisement_id\":1,\"title\":\"t\",\"image_url\":\"x\",\"small_image_url\":\"\",\"action\":" + action
                + ",\"parameters\":" + parameters + "}";
        List<AdvertisementList> ads = new ArrayList<>();
        ads.add(new Gson().fromJson(json, AdvertisementList.class));
        List<Object> data = new ArrayList<>();
        data.add(ads);
        // Replaces the tab's adapter with one that holds only this ad, so banner 0 is that ad.
        list.setAdapter(new PackagesMultTypeAdapter(host, data, null));
        layout();
        return tapBanner(0);
    }

    private static String js(String s) {
        // Gson writes a String as a quoted, escaped literal: js("not json") gives "not json" with
        // the quotes included.
        return new Gson().toJson(s);
    }

    /** Taps the tab's i-th banner: seed ads 601, 602, then 604 to 615, one for each action. */
    private Intent tapBanner(int i) {
        ViewPager pager = row(0).findViewById(R.id.tuijian_pager);
        // Jumps without animation, then lays out again so the pager places the page and scrolls to
        // it.
        pager.setCurrentItem(i, false);
        layout();
        // ViewPager children are not kept in adapter order, so the current page is the child whose
        // left edge equals the pager's scrollX; only that child is clicked.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                pager.getChildAt(c).findViewById(R.id.tuijian_actiivty_item_img).performClick();
            }
        }
        // null when the click started nothing, for instance when it only showed a dialog or no
        // child matched.
        return next();
    }

    @Test
    public void eachSeedBannerDoesWhatItsActionSays() {
        showTab();
        String base = StandInServer.baseUrl();
        // Index 2 is ad 604 (index i maps to ad 602 + i for i of at least 2, up to 13 for ad 615);
        // it starts nothing and shows an alert instead.
        assertEquals(null, tapBanner(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("新用户加入任意服务包，前七天每天多得一朵小红花。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Index 1 is ad 602, which opens the web page for activity 701 at a URL on the test
        // server.
        assertEquals(base + "/web/activity/701", tapBanner(1).getStringExtra("url"));
        assertEquals(CreateMyTaskActivty.class.getName(), tapBanner(4).getComponent().getClassName());
        Intent reward = tapBanner(5);
        assertEquals(EditRewardActivity.class.getName(), reward.getComponent().getClassName());
        // The reward editor is opened in add mode.
        assertEquals(true, reward.getBooleanExtra("isAdd", false));
        Intent detail = tapBanner(6);
        assertEquals(SourceNewMaterialActivity.class.getName(), detail.getComponent().getClassName());
        // The detail banner carries package 101 as package_id for the material screen.
        assertEquals(101, detail.getIntExtra("package_id", 0));
        assertEquals(CreateMyTaskActivty.class.getName(), tapBanner(7).getComponent().getClassName());
        assertEquals(EditRewardActivity.class.getName(), tapBanner(8).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), tapBanner(9).getComponent().getClassName());
        assertEquals(MyBabyActivity.class.getName(), tapBanner(10).getComponent().getClassName());
        Intent expert = tapBanner(11);
        assertEquals(base + "/web/expert/901", expert.getStringExtra("url"));
        assertEquals("王老师", expert.getStringExtra("expert_name"));
        Intent special = tapBanner(12);
        assertEquals(PackageSpecailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(202, special.getIntExtra("recommend_special_id", 0));
        assertEquals("动起来", special.getStringExtra("special_name"));
        Intent activity = tapBanner(13);
        assertEquals(Html5ActivityActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(701, activity.getIntExtra("activity_id", 0));

        // The detail banner names package 101 by its catalogue id: once joined, its screen loads it.
        Steps.post("/v2/enable_recommend_package", "child_id", User.getUser().getFirstBaby().getChild_id(), "recommend_package_id", 101);
        // The detail intent captured above is reused as this screen's launch intent.
        SourceNewMaterialActivity screen = Robolectric.buildActivity(SourceNewMaterialActivity.class, detail).setup().get();
        TestSupport.waitUntil(() -> screen.findViewById(R.id.action_ll).getVisibility() == View.VISIBLE);

        // Action 2 switches the main screen to its home tab.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The main screen first shows its tab 0; the banner tapped next starts nothing from the
        // host, and its effect is checked on the home tab's colour.
        main.changePositionFragment(0);
        assertEquals(null, tapBanner(3));
        // The expected colour is the selected tab colour from resources, so the check does not
        // depend on its value.
        int selected = main.getResources().getColor(R.color.main_bottom_tab_selected);
        assertEquals(selected, ((TextView) main.findViewById(R.id.tv_tab_home)).getCurrentTextColor());
        // A package id of 0, or parameters that are not JSON, open nothing.
        assertEquals(null, tapAd(6, js("{\"recommend_package_id\":0}")));
        // Action 1 with parameters that cannot be parsed must neither start anything nor throw out
        // of the click.
        assertEquals(null, tapAd(1, js("not json")));
    }
}
