/*
 * Checks the settings links to the feedback and about screens, the logout dialog, and
 * FeedbackActivity's conversation list. The feedback list opens with a greeting row; sending adds
 * the trimmed message plus a reply row and clears the input, and a rebuilt screen shows the stored
 * message after the greeting. addFeedback adds messages through FeedbackProtocol directly, so a
 * history of 20 can be paged in tens as the list scrolls to its end. A pull-down forced to fail
 * with a system property must keep the rows and the page already reached.
 */
package cn.solsabex.solsabex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.packages.PackagesTabTest;
import cn.solsabex.solsabex.protocol.FeedbackProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * Scrolls first so the row at i is among those the layout binds, then reads its text.
     */
    private static String row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        rv.layout(0, 0, 480, 800);
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void settingsOpenFeedbackAndAboutAndLogOut() {
        TestSupport.loginWithChild();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.rl_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.rl_about_group).performClick();
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen's action bar title is "关于我们", and its text view shows the about_text
        // string resource.
        assertEquals("关于我们", shown.getSupportActionBar().getTitle().toString());
        assertEquals(shown.getString(R.string.about_text), ((TextView) shown.findViewById(R.id.tv_about)).getText().toString());

        // Cancel keeps the member logged in; confirm logs out onto a fresh login task.
        s.findViewById(R.id.tv_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(User.getUser().isLogin());
        assertNull(shadowOf(s).getNextStartedActivity());
        s.findViewById(R.id.tv_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An exact match: NEW_TASK and CLEAR_TASK together with no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(User.getUser().isLogin());
    }

    @Test
    public void feedbackSentShowsWithReplyAndStaysInHistory() {
        TestSupport.loginWithChild();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView rv = f.findViewById(R.id.rv_content);
        // Waits for the first load to end before counting rows.
        TestSupport.waitUntil(() -> !((com.baoyz.widget.PullRefreshLayout) f.findViewById(R.id.refresh)).isRefreshing());
        // With no history the only row is the greeting.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("hi,我是小蜜,欢迎提出宝贵的意见!", row(rv, 0));

        ((EditText) f.findViewById(R.id.et_content)).setText("  能加个夜间模式吗  ");
        f.findViewById(R.id.btn_send).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        // Row 1 shows the sent text with the spaces around it trimmed.
        assertEquals("能加个夜间模式吗", row(rv, 1));
        assertEquals("我们已经收到您的反馈,谢谢您的意见!", row(rv, 2));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) f.findViewById(R.id.et_content)).getText().toString());

        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.rv_content);
        // Two rows on reopening: the greeting and the stored message.
        TestSupport.waitUntil(() -> rv2.getAdapter().getItemCount() == 2);
        assertEquals("能加个夜间模式吗", row(rv2, 1));
    }

    /** Adds one feedback through the app's protocol and waits for the reply. */
    private static void addFeedback(String content) {
        AtomicInteger added = new AtomicInteger();
        // Failures are ignored, so waitUntil keeps waiting unless the add succeeds.
        HttpClient.getInstance().getService(FeedbackProtocol.class).addFeedback(content, new ProtocolCallback<EmptyResult>() {
            @Override
            public void failure(ProtocolError error) {
            }

            @Override
            public void success(EmptyResult emptyResult, Response response) {
                added.incrementAndGet();
            }
        });
        TestSupport.waitUntil(() -> added.get() == 1);
    }

    @Test
    public void blankFeedbackSendsNothingAndHistoryPagesByTen() {
        TestSupport.loginWithChild();
        // Twenty messages give two full pages of ten.
        for (int i = 1; i <= 20; i++) {
            addFeedback("意见" + i);
        }
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView rv = f.findViewById(R.id.rv_content);
        // 11 rows is the greeting plus the first page of ten.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        rv.layout(0, 0, 480, 800);
        // Scrolling far past the end asks for page 2, bringing the count to 1 + 20 = 21.
        rv.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 21);
        // Row i shows message i, so row 12 holds "意见12".
        assertEquals("意见12", row(rv, 12));

        ((EditText) f.findViewById(R.id.et_content)).setText("   ");
        f.findViewById(R.id.btn_send).performClick();
        // Blank input opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Gives queued work one pass before the count is read again, so a request sent anyway
        // would have shown up.
        TestSupport.waitUntil(() -> true);
        assertEquals(21, rv.getAdapter().getItemCount());

        // A failed pull-down keeps the rows and their page, so the next scroll asks for page 3.
        PullRefreshLayout refresh = f.findViewById(R.id.refresh);
        // The property names the feedback list path and is set only for this pull; finally clears
        // it so later requests are unaffected even if the pull throws.
        System.setProperty("solsabex.server.down", "/v2/get_feedbacks");
        try {
            PackagesTabTest.pull(refresh);
            TestSupport.waitUntil(() -> !refresh.isRefreshing());
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        // A 21st message is added after the failed pull, so the next page has exactly one item.
        addFeedback("意见21");
        // Lays out near the end, then scrolls up a little and back down so reaching the end again
        // asks for another page.
        row(rv, 20);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() > 21);
        // Page 3 starts at message 21 and only one message exists from there, so 21 + 1 = 22 rows.
        assertEquals(22, rv.getAdapter().getItemCount());
        assertEquals("意见21", row(rv, 21));
    }
}
