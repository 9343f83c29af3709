/*
 * Runs the app's start path once and prints the first screen it reaches. TestSupport.start
 * prepares the server and logs out. The launcher's first started intent then names the next
 * screen, which is built with that same intent. Last, print walks the screen's view tree
 * depth-first and writes each visible text.
 */
package cn.solsabex.solsabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B -Pstart test): starts the server stand-in, launches the launcher as
 * Android would, follows it to the first screen and prints the text that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSupport.start();
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // The condition is always true, so waitUntil idles the main looper exactly once and
        // returns. That lets replies queued by the screen's startup land before the text is
        // printed.
        TestSupport.waitUntil(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the class named in the intent's component. An unknown name becomes an
            // AssertionError, so the test fails without declaring a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so an empty field with hint X prints
            // as [X], and one with no hint prints as [null].
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        }
        // Children are visited in index order, so the output follows the layout's order from top
        // to bottom of the tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
