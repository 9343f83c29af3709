/*
 * Drives baby setup for a newly logged-in member who has no child yet. Filling in gender and
 * birthday and then pressing the toolbar's complete item should add the child, store it on User
 * and open the main tabs. A form with only the gender set must instead show the fragment's
 * empty-info toast and start nothing. setUp logs in a fresh phone for each test, so no child
 * carries over between them.
 */
package cn.solsabex.solsabex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BabySettingActivityTest {
    private BabySettingActivity setting;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.login(TestSupport.newPhone());
        // setup() takes the activity through create, start and resume, so its toolbar menu and
        // views exist before the tests touch them.
        setting = Robolectric.buildActivity(BabySettingActivity.class).setup().get();
    }

    @Test
    public void completeAddsTheChildAndOpensMainTabs() {
        Toolbar toolbar = setting.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_complete));

        ((RadioButton) setting.findViewById(R.id.rb_girl)).setChecked(true);
        setting.findViewById(R.id.tv_birthday).performClick();
        // Tapping the birthday field opens a DatePickerDialog, which is the latest dialog at this
        // point.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 5 with day 1 reads back in the field as
        // month 06, day 01.
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK click, so the field shows the chosen date before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-06-01", ((TextView) setting.findViewById(R.id.tv_birthday)).getText().toString());

        shadowOf(setting).clickMenuItem(R.id.action_complete);
        // Adding the child waits on a server reply, so the test waits until the screen finishes
        // instead of checking at once.
        TestSupport.waitUntil(setting::isFinishing);
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // Gender 2 is what the girl button checked above produces.
        assertEquals(2, User.getUser().getFirstBaby().getGender());
        assertEquals("2015-06-01", User.getUser().getFirstBaby().getBirthday());
        // The new child's id is also put into the application's header map under child-id, as its
        // decimal string.
        assertEquals("" + User.getUser().getFirstBaby().getChild_id(), SolsabexApplication.mHeaders.get("child-id"));
    }

    @Test
    public void incompleteFormShowsTheFragmentsMessage() {
        ((RadioButton) setting.findViewById(R.id.rb_boy)).setChecked(true);
        shadowOf(setting).clickMenuItem(R.id.action_complete);
        // The form is rejected on the screen itself: the fragment's message is toasted and no
        // activity starts.
        assertEquals(setting.getString(R.string.err_baby_info_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertTrue(User.getUser().checkBaby());
    }
}
