/*
 * Checks the favourites screens: FavoriteActivity with its solution and article fragments, and
 * CollectionActivity. favour adds favourites through DiscoverController and waits for every reply;
 * then a list is waited on, rows are laid out so they bind, and clicks are checked through the id
 * extra of the started screen. Rows are removed either by long-press and confirm, or by
 * unfavouring inside a real ArticleActivity whose result is handed back to the list. Building the
 * screen again checks what the server kept and shows the empty view, and the last test logs out
 * first to see the load error message.
 */
package cn.solsabex.solsabex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.discover.ArticleActivity;
import cn.solsabex.solsabex.discover.SolutionActivity;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.user.controller.UserController;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    /** Favourites the articles and solutions as their screens do. */
    private static void favour(int[] articles, int[] solutions) {
        // One callback serves every request, so the counter reaches articles plus solutions only
        // when each call has succeeded; a failure is never counted.
        DiscoverController c = new DiscoverController();
        AtomicInteger done = new AtomicInteger();
        DataCallback<EmptyResult> cb = new DataCallback<EmptyResult>(SolsabexApplication.getApp()) {
            @Override
            public void success(EmptyResult data) {
                done.incrementAndGet();
            }
        };
        for (int a : articles) c.addArticleFavorite(a, cb);
        for (int s : solutions) c.addTaskSolutionFavorite(s, cb);
        // For 2 articles and 2 solutions this waits for 4 successes.
        TestSupport.waitUntil(() -> done.get() == articles.length + solutions.length);
    }

    /**
     * Picks the fragment by class and returns the list inside its view; it throws when no fragment
     * of that class is attached.
     */
    private static RecyclerView list(FavoriteActivity a, Class<?> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView().findViewById(R.id.rv_content);
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static View row(RecyclerView rv, int i) {
        // An unattached RecyclerView has no size and binds no rows, so it is measured and laid out
        // at 480 by 800 first; a position that is still not bound gives a null holder and a
        // NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Long-presses a row and confirms the removal in the dialog it shows. */
    private static void remove(View row) {
        row.performLongClick();
        // button1 is the dialog's positive button, which confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the work queued on the main looper by the click before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the article screen for real, unfavourites it there, and hands its result back. */
    private static void unfavourInArticle(Activity from, Intent started) {
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
        // The layout shows 0 until the detail has loaded; this member's favourite counts at least 1.
        TestSupport.waitUntil(() -> !"0".contentEquals(((TextView) article.findViewById(R.id.tv_favorite)).getText()));
        article.findViewById(R.id.ll_favorite).performClick();
        TestSupport.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Hands ArticleActivity's result code and intent to the list screen as if it had come back
        // from the article, so the list reacts without a reload.
        shadowOf(from).receiveResult(started, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
    }

    @Test
    public void favouritesListOpenAndRemove() {
        // Seeds two of each, so both lists should end up with 2 rows.
        favour(new int[]{401, 402}, new int[]{501, 502});
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView solutions = list(a, FavoriteSolutionFragment.class);
        RecyclerView articles = list(a, FavoriteArticleFragment.class);
        TestSupport.waitUntil(() -> solutions.getAdapter().getItemCount() == 2 && articles.getAdapter().getItemCount() == 2);

        // In the solution list, row 1 opens solution 502.
        row(solutions, 1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SolutionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(502, started.getIntExtra("solutionId", 0));
        // Row 1's title is noted before row 0 is removed, so the remaining row can be checked
        // after the list shifts up.
        String kept = title(solutions, 1);
        remove(row(solutions, 0));
        TestSupport.waitUntil(() -> solutions.getAdapter().getItemCount() == 1);
        assertEquals(kept, title(solutions, 0));

        row(articles, 0).performClick();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(401, started.getIntExtra("articleId", 0));
        kept = title(articles, 1);
        // Row 1's title is noted first because unfavouring article 401 inside the article screen
        // drops row 0 from the list.
        unfavourInArticle(a, started);
        // Checked without waiting, so the row goes as soon as the result is received.
        assertEquals(1, articles.getAdapter().getItemCount());
        assertEquals(kept, title(articles, 0));
        remove(row(articles, 0));
        TestSupport.waitUntil(() -> articles.getAdapter().getItemCount() == 0);

        FavoriteActivity again = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView reloaded = list(again, FavoriteArticleFragment.class);
        RecyclerView reloadedSolutions = list(again, FavoriteSolutionFragment.class);
        // The error view sits two parents above the list inside the fragment's layout.
        View empty = ((View) reloaded.getParent().getParent()).findViewById(R.id.ll_err);
        // A fresh screen reloads from the server: one solution is left and the article list shows
        // the error view.
        TestSupport.waitUntil(() -> reloadedSolutions.getAdapter().getItemCount() == 1 && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, reloaded.getAdapter().getItemCount());
    }

    @Test
    public void collectionActivityListsOpensAndRemoves() {
        // Three articles, so the collection starts with 3 rows.
        favour(new int[]{401, 402, 403}, new int[0]);
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView rv = c.findViewById(R.id.rv_content);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 3);

        row(rv, 1).performClick();
        Intent started = shadowOf(c).getNextStartedActivity();
        // Row 1 opens article 402.
        assertEquals(402, started.getIntExtra("articleId", 0));
        unfavourInArticle(c, started);
        // Unfavouring in the article removes its row at once, leaving 2.
        assertEquals(2, rv.getAdapter().getItemCount());

        // Each removal takes row 0, so two removals empty the list and show the empty message.
        remove(row(rv, 0));
        remove(row(rv, 0));
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_err).getVisibility());
        assertEquals("我就这么吝啬一点爱都不给你", ((TextView) c.findViewById(R.id.tv_err)).getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorMessage() {
        // Logged out, the collection's load fails, and the failure's message is shown in the error
        // view.
        new UserController().loginOut();
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        TestSupport.waitUntil(() -> c.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
        assertEquals("登入信息过期,请重新登入!", ((TextView) c.findViewById(R.id.tv_err)).getText().toString());
    }
}
