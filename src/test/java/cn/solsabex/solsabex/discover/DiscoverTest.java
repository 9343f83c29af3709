/*
 * Tests the discover features: article and solution lists, their detail screens with favourite
 * toggling, and comments. The list fragments are added directly into a plain AppCompatActivity.
 * Rows are reached by laying the RecyclerView out at a fixed size, and detail screens are built
 * from the intents the lists start. Favourite counts are compared before and after each tap
 * alongside the toasts, and a reopened screen confirms the server kept the change. One test stays
 * logged out so that a favourite fails.
 */
package cn.solsabex.solsabex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.html5.Html5Activity;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: articles, solutions and comments; the two fragments hosted directly, as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * commitNow adds the fragment into the content view synchronously, so getView works as soon as
     * this returns.
     */
    private static AppCompatActivity host(Fragment f) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return host;
    }

    private static View row(RecyclerView rv, int i) {
        // Measuring and laying out at 480 by 800 makes the RecyclerView bind holders for the rows
        // that fit. Without it findViewHolderForAdapterPosition returns null, as it also does for
        // a row beyond that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(RecyclerView rv) {
        // Counts adapter items, not bound rows, and treats a list with no adapter yet as empty, so
        // waits can poll before the first reply.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The detail has come: its page is loaded in the WebView. */
    private static boolean loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl() != null;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails first if the intent targets another class, then builds that activity from the
        // intent so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void articleListOpensArticleWhoseFavouriteToggles() {
        TestSupport.loginWithChild();
        ArticleFragment list = new ArticleFragment();
        AppCompatActivity host = host(list);
        RecyclerView rv = list.getView().findViewById(R.id.rv_content);
        // The fragment loads asynchronously; the server returns three articles.
        TestSupport.waitUntil(() -> count(rv) == 3);
        assertEquals("孩子不肯睡觉怎么办", ((TextView) row(rv, 0).findViewById(R.id.tv_title)).getText().toString());
        row(rv, 0).performClick();
        // The article is opened for a result, so its intent is taken from the for-result queue.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(401, intent.getIntExtra("articleId", 0));

        ArticleActivity article = open(intent, ArticleActivity.class);
        TestSupport.waitUntil(() -> loaded(article));
        int before = Integer.parseInt(text(article, R.id.tv_favorite));   // favourites of all members
        WebView web = article.findViewById(R.id.wv_content);
        // The page URL is the server's base URL plus the article path for id 401, and the WebView
        // also gets the app headers: app-id 2 and some app-version.
        assertEquals(StandInServer.baseUrl() + "/web/article/401", shadowOf(web).getLastLoadedUrl());
        assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("app-id"));
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("app-version"));

        article.findViewById(R.id.ll_favorite).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen raises its count by one with the success toast; for example 5 becomes 6.
        assertEquals(String.valueOf(before + 1), text(article, R.id.tv_favorite));
        ArticleActivity again = open(intent, ArticleActivity.class);   // the server keeps it
        // The second screen reads its count anew, so the test waits until it shows the raised
        // value.
        TestSupport.waitUntil(() -> String.valueOf(before + 1).equals(text(again, R.id.tv_favorite)));

        // A second tap on the first screen removes the favourite, and the count returns to its
        // starting value.
        article.findViewById(R.id.ll_favorite).performClick();
        TestSupport.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before), text(article, R.id.tv_favorite));
        // Finishing after an unfavourite returns RESULT_OK with deleteFavorite set, for the list
        // that opened the article.
        article.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        assertTrue(shadowOf(article).getResultIntent().getBooleanExtra("deleteFavorite", false));
    }

    @Test
    public void articleCommentIsPostedAndShownFirst() {
        TestSupport.loginWithChild();
        // Opened by explicit component name instead of from a list; the articleId extra selects
        // article 402.
        ArticleActivity article = open(new Intent().setClassName("cn.solsabex.solsabex", ArticleActivity.class.getName())
                .putExtra("articleId", 402), ArticleActivity.class);
        TestSupport.waitUntil(() -> loaded(article));
        article.findViewById(R.id.ll_comment).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        // Comment type 1 marks an article; the solution test below expects 2.
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(402, intent.getIntExtra("id", 0));
        postComment(open(intent, CommentActivity.class), "睡前讲故事很有用");
    }

    /** Send is enabled only with text; the new comment shows first; a reload lists it from the server. */
    private static void postComment(CommentActivity comments, String content) {
        // The first page's reply would replace the list: let it land before posting.
        TestSupport.waitUntil(() -> !((PullRefreshLayout) comments.findViewById(R.id.refresh)).isRefreshing());
        View send = comments.findViewById(R.id.btn_send);
        // Send follows the text box: disabled while it is empty, enabled once it holds text.
        assertFalse(send.isEnabled());
        EditText box = comments.findViewById(R.id.et_comment_content);
        box.setText(content);
        assertTrue(send.isEnabled());
        send.performClick();
        RecyclerView rv = comments.findViewById(R.id.rv_content);
        // The posted comment must become the first row; count > 0 keeps row(rv, 0) from reading an
        // empty list.
        TestSupport.waitUntil(() -> count(rv) > 0 && content.equals(firstComment(rv)));
        // After a successful post the box is cleared, which disables send again.
        assertEquals("", box.getText().toString());
        assertFalse(send.isEnabled());

        // A new screen from the same intent loads from the server, showing the comment was stored
        // there.
        CommentActivity reloaded = Robolectric.buildActivity(CommentActivity.class, comments.getIntent()).setup().get();
        RecyclerView rv2 = reloaded.findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> count(rv2) > 0 && content.equals(firstComment(rv2)));
    }

    private static String firstComment(RecyclerView rv) {
        return ((TextView) row(rv, 0).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void favouriteFailureIsShownAndCountKept() {
        ArticleActivity article = open(new Intent().setClassName("cn.solsabex.solsabex", ArticleActivity.class.getName())
                .putExtra("articleId", 403), ArticleActivity.class);   // read while logged out
        TestSupport.waitUntil(() -> loaded(article));
        String before = text(article, R.id.tv_favorite);
        article.findViewById(R.id.ll_favorite).performClick();
        // showedToast searches every toast shown so far, not only the latest, so both the failure
        // and its reason can be found even though one followed the other.
        TestSupport.waitUntil(() -> ShadowToast.showedToast("收藏失败"));
        assertTrue(ShadowToast.showedToast("登入信息过期,请重新登入!"));   // the reason too
        // On failure the count on screen stays as it was.
        assertEquals(before, text(article, R.id.tv_favorite));
    }

    @Test
    public void solutionsBannerAndSolutionWithComments() {
        TestSupport.loginWithChild();
        SolutionFragment list = new SolutionFragment();
        AppCompatActivity host = host(list);
        RecyclerView rv = list.getView().findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> count(rv) == 4);   // the banner, then three solutions

        ViewPager banner = row(rv, 0).findViewById(R.id.vp_content);
        assertEquals(14, banner.getAdapter().getCount());
        // The ViewPager needs its own layout, 480 by 200, before a page child exists to click.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 200);
        banner.getChildAt(0).performClick();
        Intent ad = shadowOf(host).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), ad.getComponent().getClassName());
        // The first banner page opens the ad's web page by URL, made from the base URL and the ad
        // path for id 601.
        assertEquals(StandInServer.baseUrl() + "/web/ad/601", ad.getStringExtra("url"));

        assertEquals("九点前上床", ((TextView) row(rv, 1).findViewById(R.id.tv_task_name)).getText().toString());
        // Row 1 is the first solution, since the banner takes row 0.
        row(rv, 1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(501, intent.getIntExtra("solutionId", 0));

        SolutionActivity solution = open(intent, SolutionActivity.class);
        TestSupport.waitUntil(() -> loaded(solution));
        int before = Integer.parseInt(text(solution, R.id.tv_favorite));
        solution.findViewById(R.id.ll_favorite).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before + 1), text(solution, R.id.tv_favorite));

        solution.findViewById(R.id.ll_comment).performClick();
        Intent comments = shadowOf(solution).getNextStartedActivity();
        // Comment type 2 marks a solution, against 1 for an article.
        assertEquals(2, comments.getIntExtra("type", 0));
        postComment(open(comments, CommentActivity.class), "沙漏真好用");
    }
}
