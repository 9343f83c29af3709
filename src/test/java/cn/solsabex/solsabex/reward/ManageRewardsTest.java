package cn.solsabex.solsabex.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing the child's rewards: the list, adding, editing and deleting through EditRewardActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManageRewardsTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    /** Runs the editor the list started, then hands its result back to the list. */
    private EditRewardActivity editor(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(EditRewardActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditRewardActivity.class, started).setup().get();
    }

    private void save(Activity from, EditRewardActivity edit) {
        edit.findViewById(R.id.save_txt).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        shadowOf(from).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void addsEditsAndDeletesRewards() {
        RecommendRewardListNewActivity list = Robolectric.buildActivity(RecommendRewardListNewActivity.class).setup().get();
        RecyclerView rv = Steps.list(list.getWindow().getDecorView(), 3);
        assertEquals("去公园玩", Steps.text(Steps.row(rv, 0), R.id.tv_title));

        // add: a name, the first served icon (default), 4 flowers from the sheet
        list.findViewById(R.id.add_reward_img).performClick();
        EditRewardActivity add = editor(list);
        ((EditText) add.findViewById(R.id.reward_edt)).setText("吃一次披萨");
        Steps.pause(500); // the served icons arrive; the first is the default
        add.findViewById(R.id.need_folwer_rl).performClick();
        Steps.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4");
        assertEquals("4", Steps.text(add.getWindow().getDecorView(), R.id.need_folwer_txt)); // the count picked (was one less)
        save(list, add);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("4", Steps.text(Steps.row(rv, 3), R.id.myv_con_txt));

        // edit: a new name and another icon from the picker
        Steps.row(rv, 0).performClick();
        EditRewardActivity edit = editor(list);
        ((EditText) edit.findViewById(R.id.reward_edt)).setText("去动物园");
        edit.findViewById(R.id.selected_pic_rl).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView icons = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Steps.row(icons, 2).findViewById(R.id.title).performClick();
        save(list, edit);
        assertEquals("去动物园", Steps.text(Steps.row(rv, 0), R.id.tv_title));

        // delete by long press, confirmed
        Steps.row(rv, 1).performLongClick();
        Steps.confirm();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 3);

        // the server holds the same: a fresh list
        RecyclerView again = Steps.list(Robolectric.buildActivity(RecommendRewardListNewActivity.class).setup().get().getWindow().getDecorView(), 3);
        assertEquals("去动物园", Steps.text(Steps.row(again, 0), R.id.tv_title));
        assertEquals("一个新玩具", Steps.text(Steps.row(again, 1), R.id.tv_title));
        assertEquals("吃一次披萨", Steps.text(Steps.row(again, 2), R.id.tv_title));
    }

    @Test
    public void editorRefusesAnEmptyNameAndSendsNothingWhenUnchanged() {
        RecommendRewardListNewActivity list = Robolectric.buildActivity(RecommendRewardListNewActivity.class).setup().get();
        RecyclerView rv = Steps.list(list.getWindow().getDecorView(), 3);
        list.findViewById(R.id.add_reward_img).performClick();
        EditRewardActivity add = editor(list);
        ((EditText) add.findViewById(R.id.reward_edt)).setText("  ");
        add.findViewById(R.id.save_txt).performClick();
        assertEquals("请输入奖励名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // nothing changed: the editor closes without an update (no result, so the row is not patched)
        Steps.row(rv, 0).performClick();
        EditRewardActivity edit = editor(list);
        edit.findViewById(R.id.save_txt).performClick();
        assertTrue(edit.isFinishing());
        Steps.pause(1000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        // a new flower count alone is a change, and is sent
        Steps.row(rv, 0).performClick();
        EditRewardActivity flowers = editor(list);
        flowers.findViewById(R.id.need_folwer_rl).performClick();
        Steps.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "8");
        save(list, flowers);
        assertEquals("8", Steps.text(Steps.row(rv, 0), R.id.myv_con_txt));
    }
}
