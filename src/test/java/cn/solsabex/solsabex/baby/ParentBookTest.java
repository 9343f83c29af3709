/*
 * Checks the parent book's opening sequence and that the dream selection screen sets up its
 * toolbar. The book starts locked, with scrolling disabled and the join view gone. Tapping begin
 * plays its sound, and once the main looper has run 30 seconds of posted work the book scrolls,
 * begin is gone and join shows. Join then opens the main tabs marked as a first visit and finishes
 * the book.
 */
package cn.solsabex.solsabex.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.reward.Steps;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.dream.DreamSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The parent book: opening it, then joining; and the dream screen. */
@RunWith(RobolectricTestRunner.class)
public class ParentBookTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    @Test
    @Config(qualifiers = "ldpi")   // the side margin is under 40px: the zoom still steps
    public void theBookOpensWithItsSoundAndLeadsToThePackagesTab() throws Exception {
        ParentBookActivity book = Robolectric.buildActivity(ParentBookActivity.class).setup().get();
        View scroll = book.findViewById(R.id.parent_sv);
        View join = book.findViewById(R.id.join_solsabex_v);
        assertFalse(scroll.isEnabled());
        assertEquals(View.GONE, join.getVisibility());

        book.findViewById(R.id.begin_img).performClick();
        assertTrue(Steps.played(R.raw.parent_book));
        // idleFor advances the looper's clock and runs delayed steps at once instead of waiting
        // real seconds; 30 seconds covers the whole opening sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(scroll.isEnabled());
        assertEquals(View.GONE, book.findViewById(R.id.begin_img).getVisibility());
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        Intent main = shadowOf(book).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The default passed here is false, so a true result can only come from the intent's
        // isfirst extra.
        assertTrue(main.getBooleanExtra("isfirst", false));
        assertTrue(book.isFinishing());
    }

    @Test
    public void dreamSelectOpensWithItsLayout() {
        DreamSelectActivity dream = Robolectric.buildActivity(DreamSelectActivity.class).setup().get();
        // isShown is true only if the toolbar and every parent are visible and attached to the
        // window.
        assertTrue(dream.findViewById(R.id.toolbar).isShown());
        assertEquals("选择梦想", dream.getSupportActionBar().getTitle().toString());
    }
}
