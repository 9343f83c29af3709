package cn.solsabex.solsabex.reward;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsabex.server.StandInServer;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/** Test steps shared by the reward and class tests: a member's doings set up through the server, rows read off lists. */
public final class Steps {
    private Steps() {
    }

    /** Posts a form to the stand-in as the logged-in app would (its token and child headers); the return_value. */
    public static JsonElement post(String path, Object... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> h : SolsabexApplication.mHandler.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JsonObject env = new JsonParser().parse(s.next()).getAsJsonObject();
                if (env.get("result_code").getAsInt() != 100000) {
                    throw new AssertionError(env.get("description").getAsString());
                }
                return env.get("return_value");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new member with a child who joined package 102 and lit its first task on the given number of days
     * (2 flowers a day, counted for the sponsor item too); the stored user learns the total as the home tab would.
     */
    public static int childWithFlowers(int days) {
        TestSupport.loginWithChild();
        int child = User.getUser().getFirstBaby().getChild_id();
        post("/v2/enable_recommend_package", "child_id", child, "recommend_package_id", 102);
        int task = 0;
        for (JsonElement p : post("/v2/get_tasks_status", "child_id", child).getAsJsonArray()) {
            if (p.getAsJsonObject().get("name").getAsString().equals("亲子阅读计划")) {
                task = p.getAsJsonObject().get("tasks").getAsJsonArray().get(0).getAsJsonObject().get("task_id").getAsInt();
            }
        }
        int coins = 0;
        for (int d = 0; d < days; d++) {
            String date = java.time.LocalDate.now().minusDays(d).toString();
            coins = post("/v2/do_task", "child_id", child, "task_date", date, "task_id", task, "status", 1)
                    .getAsJsonObject().get("v_coin").getAsInt();
        }
        UserInfo info = User.getUser().getUserInfo();
        info.getChildren()[0].setV_coin(coins);
        User.getUser().updateUserInfo(info);
        return coins;
    }

    /** Presses the positive button of the dialog last shown (a framework or a support AlertDialog). */
    public static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while (for calls that may or may not come back). */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The list's row at position i, laid out. */
    public static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /** The text of the row's view with that id. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, joined by '|'. */
    public static String texts(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    /** Clicks the first shown view under root whose text is exactly text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
