package cn.solsabex.solsabex.reward;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Map;
import java.util.Scanner;

/** Steps shared by the reward and class tests. */
public final class Steps {
    private Steps() {
    }

    /** Posts a form to the stand-in with the logged-in app's headers; the return_value. */
    public static JsonElement post(String path, Object... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode("" + kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            for (Map.Entry<String, String> h : SolsabexApplication.mHeaders.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            c.getOutputStream().write(body.substring(Math.min(1, body.length())).getBytes("UTF-8"));
            JsonObject env = new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            if (env.get("result_code").getAsInt() != 100000) throw new AssertionError(env.get("description").getAsString());
            return env.get("return_value");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new member whose child joined package 102 and lit its first task (2 flowers) on that many days; the
     * stored user learns the total as the home tab would. Returns the child's id.
     */
    public static int childWithFlowers(int days) {
        TestSupport.loginWithChild();
        int child = User.getUser().getFirstBaby().getChild_id();
        post("/v2/enable_recommend_package", "child_id", child, "recommend_package_id", 102);
        int task = 0, coins = 0;
        for (JsonElement p : post("/v2/get_tasks_status", "child_id", child).getAsJsonArray()) {
            if (p.getAsJsonObject().get("name").getAsString().equals("亲子阅读计划")) {
                task = p.getAsJsonObject().get("tasks").getAsJsonArray().get(0).getAsJsonObject().get("task_id").getAsInt();
            }
        }
        for (int d = 0; d < days; d++) {
            coins = post("/v2/do_task", "child_id", child, "task_date", LocalDate.now().minusDays(d), "task_id", task, "status", 1)
                    .getAsJsonObject().get("v_coin").getAsInt();
        }
        UserInfo info = User.getUser().getUserInfo();
        info.getChildren()[0].setV_coin(coins);
        User.getUser().updateUserInfo(info);
        return child;
    }

    /** Opens the main screen's reward tab; its list once it holds that many rows. */
    public static RecyclerView rewardTab(MainTabActivity main, int rows) {
        main.findViewById(R.id.tv_tab_reward).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendBabyNewRewardListFragment) return list(f.getView(), rows);
        }
        throw new AssertionError("no reward tab");
    }

    /** The rv_content list under root, once it holds that many rows. */
    public static RecyclerView list(View root, int rows) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> root.findViewById(R.id.rv_content) != null
                && ((RecyclerView) root.findViewById(R.id.rv_content)).getAdapter().getItemCount() == rows);
        return (RecyclerView) root.findViewById(R.id.rv_content);
    }

    /** The list's row at position i, laid out. */
    public static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /** The text of the view with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog last shown (framework or support AlertDialog). */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first view under root showing exactly that text. */
    public static boolean clickText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.performClick() || true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Whether the app's sound player played that raw sound. */
    public static boolean played(int raw) throws ReflectiveOperationException {
        java.lang.reflect.Field f = SolsabexApplication.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return Shadows.shadowOf((android.media.SoundPool) f.get(SolsabexApplication.getApp())).wasResourcePlayed(raw);
    }

    /** Lets the main looper run for a while (for calls that may or may not come back). */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }
}
