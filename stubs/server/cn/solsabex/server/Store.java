/*
 * Part of the stand-in for the app's own server (which can't be had): the seed catalogue, read
 * from seed.json at start, and the in-memory state that the API changes (members, children,
 * enabled packages with their tasks and flowers, rewards, favourites, comments, orders, ...).
 * Every access goes through Api under a lock on the Store; nothing is persisted.
 */
package cn.solsabex.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // ---- seed catalogue (field names as in seed.json) ----

    static class Seed {
        String keywords, welcome_message;
        List<Pkg> packages = new ArrayList<>();
        List<Special> specials = new ArrayList<>();
        List<Sponsor> sponsor_items = new ArrayList<>();
        List<Act> activities = new ArrayList<>();
        List<Klass> classes = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Solution> solutions = new ArrayList<>();
        Map<String, List<String>> icons = new HashMap<>();
        List<DefaultReward> default_rewards = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
    }

    static class Pkg {
        int recommend_package_id, days, expert_id, sponsor_item_id, activity_id, base_members, is_contract;
        String name, summary, package_color, expert_name, keywords, contract_text;
        double price_original, price_now;
        boolean hot, is_new;
        int[] special_ids = new int[0];
        List<STask> tasks = new ArrayList<>();
        List<Product> products = new ArrayList<>();
    }

    static class STask {
        int recommend_task_id, v_coin;
        String name, description;
        List<Tool> tools = new ArrayList<>();
    }

    static class Tool { String name, screen_direction; int content_type; }

    static class Product { String name, price_now, price_original, description; float rate; }

    static class Special {
        int recommend_special_id, description_type;
        String name, summary, superscript_color, superscript_text, description_text;
    }

    static class Sponsor {
        int item_id, required_flowers;
        String name, provider, description_text;
        int[] recommend_package_ids = new int[0];
    }

    static class Act { int activity_id, status; String name, summary; int[] recommend_package_ids = new int[0]; }

    static class Klass { int class_id, base_children; String name, code; int[] recommend_package_ids = new int[0]; }

    static class Article { int article_id; String title, author, summary, body; }

    static class Solution { int solution_id, task_id, useful_count; String task_name, title, author, summary, body; }

    static class DefaultReward { String name; int icon_index, v_coin; }

    static class Ad { int advertisement_id, advertisement_type, action; String title; Object parameters; } // parameters: JSON text or a number

    // ---- state ----

    static class Member {
        int member_id, push_message = 1;
        String cellphone = "", nickname = "", avatar_url = "", location = "";
        String wechat_openid, qq_openid;
        final Map<String, String> tokens = new HashMap<>(); // token_key -> token_secret
        final List<Child> children = new ArrayList<>();
        final Set<Integer> favArticles = new HashSet<>(), favSolutions = new HashSet<>();
        final Set<String> likes = new HashSet<>();          // "object_type:object_id"
        final List<Message> messages = new ArrayList<>();
        final List<Map<String, Object>> feedbacks = new ArrayList<>();
        final Set<Integer> sponsorExchanged = new HashSet<>();
    }

    static class Child {
        int child_id, gender, relationship = 1, v_coin;
        String nickname = "宝宝", avatar_url = "", birthday = "";
        Member member;
        final List<UPkg> packages = new ArrayList<>();     // enabled (or quit) recommend packages
        UPkg custom;                                        // the child's own tasks, package_type 2
        final List<Reward> rewards = new ArrayList<>();
        final List<Map<String, Object>> exchanged = new ArrayList<>();
        final Map<Integer, Integer> classes = new LinkedHashMap<>(); // class_id -> auto_enable_task
        final List<Map<String, Object>> records = new ArrayList<>();
        final Map<String, Integer> dayEvaluations = new HashMap<>();
    }

    /** A package as enabled for one child; package_id is the instance, rp the catalogue entry. */
    static class UPkg {
        int package_id, status = 1, rated;
        Pkg rp;                     // null for the custom package
        String name;
        long enabledAt;             // ms
        final List<UTask> tasks = new ArrayList<>();
    }

    static class UTask {
        int task_id, recommend_task_id, v_coin = 1;
        String name, icon = "";
        UPkg pkg;
        boolean deleted;
        final Map<String, Week> weeks = new HashMap<>(); // "year-week" -> flowers
    }

    static class Week { final char[] s = "0000000".toCharArray(); int update_time; }

    static class Reward {
        int reward_id, sort_id, v_coin, is_exchanged, is_fulfill, is_enabled = 1;
        String icon = "", name, exchanged_date = "", fulfill_date = "";
    }

    static class Message { int message_id, message_type, is_read; long create_date; String title, description; }

    static class Order {
        String trade_no, prepay_id;
        int child_id, recommend_package_id, payment_channel;
        boolean paid;
    }

    final Seed seed;
    private int nextId = 10000;
    final Map<String, String> loginCodes = new HashMap<>();   // cellphone -> last code
    final Map<String, Member> tokens = new HashMap<>();       // token_key -> member
    final List<Member> members = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> comments = new HashMap<>(); // "article:ID" / "solution:ID" / "package:ID"
    final Map<Integer, int[]> packageRates = new HashMap<>();  // rpid -> {useful, total}
    final Map<Integer, Integer> packageClicks = new HashMap<>();
    final List<Map<String, Object>> shares = new ArrayList<>();
    final Map<String, Integer> stayStats = new HashMap<>();
    final Map<Integer, Integer> adClicks = new HashMap<>();     // advertisement_id -> clicks
    final Map<String, String> wechatTokens = new HashMap<>(); // access_token -> openid
    final Map<String, byte[]> objects = new HashMap<>();      // OSS uploads and avatars, by request path

    Store(Seed seed) { this.seed = seed; }

    int nextId() { return ++nextId; }

    static Seed loadSeed() {
        Gson gson = new Gson();
        String prop = System.getProperty("solsabex.server.seed");
        try {
            if (prop != null) {
                try (Reader r = Files.newBufferedReader(new File(prop).toPath(), StandardCharsets.UTF_8)) {
                    return gson.fromJson(r, Seed.class);
                }
            }
            InputStream in = Store.class.getResourceAsStream("/cn/solsabex/server/seed.json");
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return gson.fromJson(r, Seed.class); }
            }
            for (String p : new String[]{"stubs/server/cn/solsabex/server/seed.json", "cn/solsabex/server/seed.json"}) {
                File f = new File(p);
                if (f.isFile()) {
                    try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) { return gson.fromJson(r, Seed.class); }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot read seed.json", e);
        }
        throw new IllegalStateException("stand-in server: seed.json not found (class path or stubs/server)");
    }

    // ---- look-ups ----

    Pkg pkg(int rpid) {
        for (Pkg p : seed.packages) if (p.recommend_package_id == rpid) return p;
        return null;
    }

    STask seedTask(int recommendTaskId) {
        for (Pkg p : seed.packages) for (STask t : p.tasks) if (t.recommend_task_id == recommendTaskId) return t;
        return null;
    }

    Pkg pkgOfSeedTask(int recommendTaskId) {
        for (Pkg p : seed.packages) for (STask t : p.tasks) if (t.recommend_task_id == recommendTaskId) return p;
        return null;
    }

    Special special(int id) {
        for (Special s : seed.specials) if (s.recommend_special_id == id) return s;
        return null;
    }

    Sponsor sponsor(int id) {
        for (Sponsor s : seed.sponsor_items) if (s.item_id == id) return s;
        return null;
    }

    Act activity(int id) {
        for (Act a : seed.activities) if (a.activity_id == id) return a;
        return null;
    }

    Klass klass(int id) {
        for (Klass k : seed.classes) if (k.class_id == id) return k;
        return null;
    }

    Klass klassByCode(String code) {
        for (Klass k : seed.classes) if (k.code.equalsIgnoreCase(code == null ? "" : code.trim())) return k;
        return null;
    }

    Ad ad(int id) {
        for (Ad a : seed.ads) if (a.advertisement_id == id) return a;
        return null;
    }

    Article article(int id) {
        for (Article a : seed.articles) if (a.article_id == id) return a;
        return null;
    }

    Solution solution(int id) {
        for (Solution s : seed.solutions) if (s.solution_id == id) return s;
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member m : members) if (phone.equals(m.cellphone)) return m;
        return null;
    }

    Member memberByOpenid(String openid) {
        for (Member m : members) if (openid.equals(m.wechat_openid) || openid.equals(m.qq_openid)) return m;
        return null;
    }

    Member memberById(int id) {
        for (Member m : members) if (m.member_id == id) return m;
        return null;
    }

    /** Active package of a child by instance id, or else by catalogue id. */
    static UPkg childPackage(Child c, int id, boolean activeOnly) {
        List<UPkg> all = new ArrayList<>(c.packages);
        if (c.custom != null) all.add(c.custom);
        for (UPkg u : all) if (u.package_id == id && (!activeOnly || u.status == 1)) return u;
        for (UPkg u : c.packages) if (u.rp != null && u.rp.recommend_package_id == id && (!activeOnly || u.status == 1)) return u;
        return null;
    }

    static UPkg activeByRp(Child c, int rpid) {
        for (UPkg u : c.packages) if (u.status == 1 && u.rp != null && u.rp.recommend_package_id == rpid) return u;
        return null;
    }

    static UTask childTask(Child c, int taskId) {
        List<UPkg> all = new ArrayList<>(c.packages);
        if (c.custom != null) all.add(c.custom);
        for (UPkg u : all) for (UTask t : u.tasks) if (t.task_id == taskId) return t;
        return null;
    }

    /** A task that still counts: not deleted and in an active package. */
    static boolean live(UTask t) { return t != null && !t.deleted && t.pkg.status == 1; }

    int activeMembers(int rpid) {
        Pkg p = pkg(rpid);
        int n = p == null ? 0 : p.base_members;
        for (Member m : members) for (Child c : m.children) if (activeByRp(c, rpid) != null) n++;
        return n;
    }

    int allMembers(int rpid) {
        Pkg p = pkg(rpid);
        int n = p == null ? 0 : p.base_members * 2;
        for (Member m : members) for (Child c : m.children) for (UPkg u : c.packages) if (u.rp != null && u.rp.recommend_package_id == rpid) { n++; break; }
        return n;
    }

    /** Flowers lit by the member's children in the given catalogue packages. */
    static int flowers(Member m, int[] rpids) {
        int n = 0;
        for (Child c : m.children) for (UPkg u : c.packages) {
            if (u.rp == null || Arrays.stream(rpids).noneMatch(x -> x == u.rp.recommend_package_id)) continue;
            for (UTask t : u.tasks) for (Week w : t.weeks.values()) for (char ch : w.s) if (ch == '1') n++;
        }
        return n;
    }

    // ---- time ----

    static int now() { return (int) (System.currentTimeMillis() / 1000); }

    static String dateTime(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }

    static int weekYear(LocalDate d) { return d.get(IsoFields.WEEK_BASED_YEAR); }

    static int weekOf(LocalDate d) { return d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR); }

    static String weekKey(LocalDate d) { return weekYear(d) + "-" + weekOf(d); }
}
