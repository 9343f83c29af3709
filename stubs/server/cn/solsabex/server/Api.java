/*
 * Part of the stand-in for the app's own server (which can't be had): the JSON API. One handler
 * per path the app's protocol interfaces (src/main/java/.../protocol/*Protocol.java) call; each
 * returns the return_value (shaped as the response class the protocol names, snake_case keys) or
 * throws Fail with a result code and a description. StandInServer wraps either in the envelope
 * {"result_code":100000,"description":"…","return_value":…}. All handlers run under a lock on
 * the Store, so the state needs no further synchronisation.
 *
 * Result codes other than 100000: 110001 bad parameter, 110002 wrong login code, 120004 not
 * logged in (the app asks to log in again), 120005 no such child, 120010 bad third-party
 * authorisation, 130013 task no longer exists (the app drops it locally), 140001 not enough
 * flowers, 140002 package must be bought first, 150001 not found, 150002 unknown class code,
 * 160001 phone or account already bound elsewhere, 100404 unknown path.
 */
package cn.solsabex.server;

import cn.solsabex.server.Store.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;

/**
 * Holds one handler per path in a single map and runs each call under the Store's lock. Most state
 * lives in the Store. The handlers build their replies from ordered maps made by o(), so keys keep
 * the order in which they are written. Besides the routes, setOrderPaid, loginCode, adClicks and
 * lastShare serve test and billing code, and each takes the same lock itself.
 */
final class Api {

    /**
     * Carries the result code that StandInServer puts in the envelope. The exception message
     * becomes the description, so every Fail text is what the app shows the user.
     */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String description) { super(description); this.code = code; }
    }

    /**
     * Every handler reads and writes through this one Store. call() and the package-level hooks
     * below synchronise on it, so it is also the lock.
     */
    private final Store st;
    /**
     * The server's own address. Every image, web, avatar and tool URL handed to the app is built
     * on it, so it must be the address the app reaches the server by.
     */
    private final String base;
    /**
     * SecureRandom feeds login codes, token keys and secrets, and the fake payment and STS values.
     */
    private final SecureRandom rnd = new SecureRandom();
    /**
     * Path to handler. on() uses put, so registering the same path a second time replaces the
     * first handler.
     */
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    /**
     * Each of the seven registration methods adds its group of routes. They run once, here, and
     * the map is not changed afterwards.
     */
    Api(Store st, String base) {
        this.st = st;
        this.base = base;
        users();
        tasks();
        packages();
        rewards();
        classes();
        reading();
        misc();
    }

    /**
     * The path is looked up before the lock is taken, so an unknown path fails with 100404 without
     * waiting for other calls.
     */
    Object call(Req r) {
        Function<Req, Object> f = routes.get(r.path);
        if (f == null) throw new Fail(100404, "接口不存在: " + r.path);
        // The whole handler runs while holding the Store's monitor, so two requests never
        // interleave their reads and writes.
        synchronized (st) { return f.apply(r); }
    }

    /**
     * Lets the caller tell an API path from other paths without invoking a handler.
     */
    boolean knows(String path) { return routes.containsKey(path); }

    /**
     * Registration shorthand used by every group below.
     */
    private void on(String path, Function<Req, Object> f) { routes.put(path, f); }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> o(Object... kv) {
        // The arguments alternate key and value. LinkedHashMap keeps them in the order given, so
        // the JSON keys come out in that order. An odd count would make kv[i + 1] run past the
        // end, so callers always pass pairs.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> page(List<?> all, Req r) {
        // Pages are numbered from 1, and a page_index below 1 is treated as 1.
        int pi = Math.max(1, r.i("page_index", 1)), ps = r.i("page_size", 20);
        // A zero or negative page_size falls back to 20 rather than giving an empty page or a
        // negative range.
        if (ps <= 0) ps = 20;
        // Example: page_index 3 with page_size 10 gives from = 20, so items 20 to 29 are returned.
        // If from is past the end, the loop adds nothing and objects is an empty list.
        int from = (pi - 1) * ps;
        List<Object> sub = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + ps; i++) sub.add(all.get(i));
        // The page is wrapped as {"objects": [...]}, with no total count.
        return o("objects", sub);
    }

    /**
     * Every image is addressed as base/img/<key>.png. The key may contain slashes, for example
     * package/5/small.
     */
    private String img(String key) { return base + "/img/" + key + ".png"; }

    private static String need(Req r, String k, String what) {
        String v = r.s(k);
        // A missing value and a value of only blanks both fail with 110001 and the text "请填写" plus
        // the field's label.
        if (v == null || v.trim().isEmpty()) throw new Fail(110001, "请填写" + what);
        return v.trim();
    }

    private static LocalDate day(Req r, String k) {
        String v = r.s(k);
        // An absent or empty field means today, so date fields are optional.
        if (v == null || v.isEmpty()) return LocalDate.now();
        // Only the first ten characters are parsed when the value is longer, so a value with a
        // time after the ISO date still parses. Anything else fails with 110001.
        try { return LocalDate.parse(v.trim().length() > 10 ? v.trim().substring(0, 10) : v.trim()); }
        catch (Exception e) { throw new Fail(110001, "日期格式不正确: " + v); }
    }

    /**
     * Packs a date into an int. Month 3, day 5 make the last four digits 0305, after the year
     * times 10000.
     */
    private static int yyyymmdd(LocalDate d) { return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth(); }

    /**
     * Each random byte becomes two lowercase hex digits. For a Byte argument, %02x prints the
     * unsigned value of a negative byte, so -1 prints as ff. hex(16) therefore gives 32
     * characters.
     */
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * The body's token_key is used only when the Store knows it. Otherwise the token-key header is
     * used, which may be null.
     */
    private String tokenOf(Req r) {
        String k = r.s("token_key");
        if (k != null && st.tokens.containsKey(k)) return k;
        return r.header("token-key");
    }

    /**
     * Tries the body pair token_key and token_secret first, then the token-key and token-secret
     * headers. A pair counts only when the key maps to a member and the secret matches the one
     * stored for that key. A pair with an empty key is skipped. With no match in either pair the
     * result is null.
     */
    Member member(Req r) {
        for (String[] kv : new String[][]{{r.s("token_key"), r.s("token_secret")}, {r.header("token-key"), r.header("token-secret")}}) {
            if (kv[0] == null || kv[0].isEmpty()) continue;
            Member m = st.tokens.get(kv[0]);
            if (m != null && m.tokens.get(kv[0]).equals(kv[1])) return m;
        }
        return null;
    }

    private Member needMember(Req r) {
        Member m = member(r);
        // 120004 is the code that makes the app ask the user to log in again.
        if (m == null) throw new Fail(120004, "登录信息已过期,请重新登录");
        return m;
    }

    /** The child named by the child_id field, else the child-id header, else the first child. */
    private Child child(Req r) {
        // Being logged in is checked before anything else, so a missing login gives 120004 even
        // when the child is also missing.
        Member m = needMember(r);
        // A missing or non-positive child_id field falls through to the child-id header. A header
        // that is absent or not a number leaves id at 0.
        int id = r.i("child_id");
        if (id <= 0) try { id = Integer.parseInt(r.header("child-id").trim()); } catch (Exception e) { id = 0; }
        // A member with no children fails here with 120005 whatever id was asked for.
        if (m.children.isEmpty()) throw new Fail(120005, "请先添加宝宝信息");
        // With no id from either source the first child is used. A given id that is not one of
        // this member's children fails instead of falling back to the first.
        if (id <= 0) return m.children.get(0);
        for (Child c : m.children) if (c.child_id == id) return c;
        throw new Fail(120005, "宝宝信息不存在");
    }

    private Child childOpt(Req r) {
        // Used by catalogue routes that work without a login. An anonymous caller, or a child()
        // failure, gives null instead of an error.
        try { return member(r) == null ? null : child(r); } catch (Fail f) { return null; }
    }

    /**
     * Builds the member reply. The token_secret is the one stored for tokenKey, so the app gets
     * back the pair it should sign with. is_bind_qq and is_bind_wechat are 1 when an openid is
     * held for that platform.
     */
    private Map<String, Object> userInfo(Member m, String tokenKey) {
        List<Object> kids = new ArrayList<>();
        for (Child c : m.children)
            kids.add(o("child_id", c.child_id, "gender", c.gender, "relationship", c.relationship, "v_coin", c.v_coin,
                    "nickname", c.nickname, "avatar_url", c.avatar_url, "birthday", c.birthday));
        return o("member_id", m.member_id, "cellphone", m.cellphone, "nickname", m.nickname, "avatar_url", m.avatar_url,
                "token_key", tokenKey, "token_secret", m.tokens.get(tokenKey), "push_message", m.push_message,
                "location", m.location, "is_bind_qq", m.qq_openid != null ? 1 : 0,
                "is_bind_wechat", m.wechat_openid != null ? 1 : 0, "children", kids);
    }

    /**
     * Echoes the caller's own token. tokenOf picks the same key that member(r) would accept, body
     * key first and then header key.
     */
    private Map<String, Object> userInfo(Req r) { return userInfo(needMember(r), tokenOf(r)); }

    /**
     * Issues a 32-hex key and a 64-hex secret. The member can hold several tokens at once, and
     * earlier ones stay valid.
     */
    private String issueToken(Member m) {
        String key = hex(16);
        m.tokens.put(key, hex(32));
        // The Store's reverse index lets member() find the owner from the key alone.
        st.tokens.put(key, m);
        return key;
    }

    /**
     * Gives every new member, whether signed up by phone or by a third party, the seeded welcome
     * message as message type 1.
     */
    private Member newMember() {
        Member m = new Member();
        m.member_id = st.nextId();
        st.members.add(m);
        message(m, 1, "欢迎来到小红花", st.seed.welcome_message);
        return m;
    }

    /**
     * add(0, …) keeps the newest message first. create_date is in epoch seconds.
     */
    private void message(Member m, int type, String title, String html) {
        Message msg = new Message();
        msg.message_id = st.nextId();
        msg.message_type = type;
        msg.title = title;
        msg.description = html;
        msg.create_date = System.currentTimeMillis() / 1000;
        m.messages.add(0, msg);
    }

    /**
     * Copies the seeded default rewards into the new child, each with its own id. sort_id counts
     * up from 1 in seed order.
     */
    private Child newChild(Member m, int gender, String birthday) {
        Child c = new Child();
        c.child_id = st.nextId();
        c.member = m;
        c.gender = gender;
        c.birthday = birthday;
        // Type "3" icons are the reward icons. Only their count is used here, to clamp the index.
        List<String> icons = st.seed.icons.getOrDefault("3", Collections.emptyList());
        for (DefaultReward d : st.seed.default_rewards) {
            Reward w = new Reward();
            w.reward_id = st.nextId();
            w.sort_id = c.rewards.size() + 1;
            w.name = d.name;
            w.v_coin = d.v_coin;
            // An icon_index past the end uses the last icon: index 7 with 5 icons gives icon/3/4.
            // With no icons the reward gets an empty icon.
            w.icon = icons.isEmpty() ? "" : img("icon/3/" + Math.min(d.icon_index, icons.size() - 1));
            c.rewards.add(w);
        }
        m.children.add(c);
        return c;
    }

    private static String phone(Req r) {
        String p = r.s("cellphone", "").trim();
        // Must be 1 followed by ten more digits, eleven in all, otherwise the call fails with
        // 110001.
        if (!p.matches("1\\d{10}")) throw new Fail(110001, "手机号格式不正确");
        return p;
    }

    private void checkCode(String phone, Req r) {
        // The login code arrives in the password field.
        String code = r.s("password", "").trim();
        if (code.isEmpty()) throw new Fail(110002, "请输入验证码");
        // The code stays in loginCodes after use, so it works again until /v2/login_code replaces
        // it.
        if (!code.equals(st.loginCodes.get(phone))) throw new Fail(110002, "验证码错误");
    }

    private static int age(String birthday) {
        // Whole years between the ISO birthday and today. A birthday that is null or does not
        // parse gives 0.
        try { return (int) ChronoUnit.YEARS.between(LocalDate.parse(birthday), LocalDate.now()); } catch (Exception e) { return 0; }
    }

    // ---------------------------------------------------------------- members and children

    private void users() {
        // Keeps one code per phone, and a new request overwrites the old one. The code is printed
        // to stdout because nothing is sent by SMS.
        on("/v2/login_code", r -> {
            String phone = phone(r);
            // nextInt(900000) gives 0 to 899999, so the code is always six digits, from 100000 to
            // 999999.
            String code = String.valueOf(100000 + rnd.nextInt(900000));
            st.loginCodes.put(phone, code);
            System.out.println("[stand-in] login code for " + phone + ": " + code);
            return o();
        });
        // Logging in with an unknown phone creates the member. The code check runs first, so a
        // wrong code never creates an account.
        on("/v2/login", r -> {
            String phone = phone(r);
            checkCode(phone, r);
            Member m = st.memberByPhone(phone);
            if (m == null) {
                m = newMember();
                m.cellphone = phone;
                // The default nickname ends with the last four digits of the phone number, which
                // are characters 7 to 10 of the eleven.
                m.nickname = "用户" + phone.substring(7);
            }
            return userInfo(m, issueToken(m));
        });
        // Re-binding the phone the member already has passes, because `other` is then the same
        // member.
        on("/v2/bind_cellphone", r -> {
            Member m = needMember(r);
            String phone = phone(r);
            checkCode(phone, r);
            Member other = st.memberByPhone(phone);
            if (other != null && other != m) throw new Fail(160001, "该手机号已绑定其他账号");
            m.cellphone = phone;
            return userInfo(r);
        });
        // Signs in or signs up by third-party uid. open_platform 1, which is also the value used
        // when the field is absent, means WeChat. Any other value is treated as QQ.
        on("/v2/login_with_3rd_platform", r -> {
            String uid = thirdParty(r);
            Member m = st.memberByOpenid(uid);
            if (m == null) {
                m = newMember();
                m.nickname = r.i("open_platform", 1) == 1 ? "微信用户" : "QQ用户";
                // A new account records the uid under the platform it came from, so a later login
                // on that platform finds it through memberByOpenid.
                if (r.i("open_platform", 1) == 1) m.wechat_openid = uid; else m.qq_openid = uid;
            }
            return userInfo(m, issueToken(m));
        });
        on("/v2/bind_with_3rd_platform", r -> {
            Member m = needMember(r);
            String uid = thirdParty(r);
            Member other = st.memberByOpenid(uid);
            if (other != null && other != m) throw new Fail(160001, "该账号已绑定其他用户");
            // Binding is refused only when the uid belongs to another member. A repeated bind by
            // the same member just writes the same uid again.
            if (r.i("open_platform", 1) == 1) m.wechat_openid = uid; else m.qq_openid = uid;
            return userInfo(r);
        });
        // Returns the current member with all children, using the caller's own token pair.
        on("/v2/get_member_with_children", this::userInfo);
        on("/v2/add_child", r -> {
            Member m = needMember(r);
            int gender = r.i("gender");
            // Gender must be 1 or 2. Any other value, or none, fails.
            if (gender != 1 && gender != 2) throw new Fail(110001, "请选择宝宝性别");
            String birthday = need(r, "birthday", "宝宝生日");
            // Called only to check the format. The stored birthday is the trimmed text from
            // need(), not the parsed date.
            day(r, "birthday");
            newChild(m, gender, birthday);
            return userInfo(r);
        });
        on("/v2/update_member", r -> {
            Member m = needMember(r);
            // A nickname of only blanks is ignored rather than cleared. location, by contrast, is
            // stored as sent, even when empty.
            if (r.has("nickname") && !r.s("nickname").trim().isEmpty()) m.nickname = r.s("nickname").trim();
            if (r.has("location")) m.location = r.s("location");
            if (r.files.containsKey("avatar")) m.avatar_url = storeAvatar("m" + m.member_id, r.files.get("avatar"));
            // relationship is a child field, so it goes to the child picked by child(r). A member
            // with no children skips it instead of failing.
            if (r.has("relationship") && !m.children.isEmpty()) child(r).relationship = r.i("relationship");
            return userInfo(r);
        });
        on("/v2/update_child", r -> {
            Child c = child(r);
            if (r.has("nickname") && !r.s("nickname").trim().isEmpty()) c.nickname = r.s("nickname").trim();
            // Gender changes only when the new value is 1 or 2, so omitting it leaves the old
            // value.
            if (r.i("gender") == 1 || r.i("gender") == 2) c.gender = r.i("gender");
            // The new birthday is checked with day() before it is stored, so a bad format fails
            // and the old value stays.
            if (r.has("birthday") && !r.s("birthday").isEmpty()) { day(r, "birthday"); c.birthday = r.s("birthday").trim(); }
            if (r.files.containsKey("avatar")) c.avatar_url = storeAvatar("c" + c.child_id, r.files.get("avatar"));
            return userInfo(r);
        });
    }

    /** Checks a WeChat sign-in against the tokens the OAuth stand-in issued; returns the uid. */
    private String thirdParty(Req r) {
        // Only WeChat is checked. Its uid must equal the uid that the Store's wechatTokens holds
        // for the access_token sent. A QQ sign-in is accepted on the uid alone.
        String uid = need(r, "uid", "授权账号");
        if (r.i("open_platform", 1) == 1 && !uid.equals(st.wechatTokens.get(r.s("access_token", ""))))
            throw new Fail(120010, "微信授权无效,请重新授权");
        return uid;
    }

    private String storeAvatar(String who, byte[] data) {
        // nextId() makes each upload its own path, so a new avatar never overwrites an old one.
        // The bytes are served from base plus the path.
        String path = "/files/avatar/" + who + "-" + st.nextId() + ".jpg";
        st.objects.put(path, data);
        return base + path;
    }

    // ---------------------------------------------------------------- tasks and flowers

    private List<UPkg> activeWithCustom(Child c) {
        List<UPkg> l = new ArrayList<>();
        for (UPkg u : c.packages) if (u.status == 1) l.add(u);
        if (c.custom != null && c.custom.status == 1) l.add(c.custom);
        return l;
    }

    /**
     * Drops deleted tasks and sorts by task_id, so the app gets a stable order.
     */
    private static List<UTask> liveTasks(UPkg u) {
        List<UTask> l = new ArrayList<>();
        for (UTask t : u.tasks) if (!t.deleted) l.add(t);
        l.sort(Comparator.comparingInt(t -> t.task_id));
        return l;
    }

    /**
     * 1 when the task's seed task has at least one tool. Custom tasks, whose recommend_task_id
     * matches no seed task, give 0.
     */
    private int hasTool(UTask t) {
        STask s = st.seedTask(t.recommend_task_id);
        return s != null && !s.tools.isEmpty() ? 1 : 0;
    }

    /**
     * 1 when any task in the package has a tool. The tasks scanned here include deleted ones.
     */
    private int hasTool(UPkg u) {
        for (UTask t : u.tasks) if (hasTool(t) == 1) return 1;
        return 0;
    }

    /**
     * A week with nothing recorded shows as "0000000" with update_time 0. Each character is one
     * day, Monday first.
     */
    private Map<String, Object> taskStatus(UTask t, LocalDate d) {
        Week w = t.weeks.get(Store.weekKey(d));
        return o("task_id", t.task_id, "package_id", t.pkg.package_id, "name", t.name,
                "task_status", w == null ? "0000000" : new String(w.s), "recommend_task_id", t.recommend_task_id,
                "has_tool", hasTool(t), "task_year", Store.weekYear(d), "task_week", Store.weekOf(d),
                "update_time", w == null ? 0 : w.update_time);
    }

    /**
     * The end date is enabledAt plus the package's days in milliseconds. The L keeps the product
     * in long arithmetic, since a 30-day package is 2,592,000,000 ms, which is beyond int range.
     * The custom package, which has no rp, has no end date.
     */
    private String expired(UPkg u) {
        return u.rp == null ? "" : Store.date(u.enabledAt + u.rp.days * 86400000L);
    }

    private String pkgIcon(UPkg u) { return u.rp == null ? img("icon/custom") : img("package/" + u.rp.recommend_package_id + "/icon"); }

    /**
     * Joining is idempotent: an active package for the same recommended package is returned as it
     * is. Otherwise a fresh copy is made, with new ids for the package and for each task.
     */
    private UPkg enable(Child c, Pkg p) {
        UPkg u = Store.activeByRp(c, p.recommend_package_id);
        if (u != null) return u;
        u = new UPkg();
        u.package_id = st.nextId();
        u.rp = p;
        u.name = p.name;
        u.enabledAt = System.currentTimeMillis();
        for (STask s : p.tasks) {
            UTask t = new UTask();
            t.task_id = st.nextId();
            t.recommend_task_id = s.recommend_task_id;
            t.name = s.name;
            // A seed task worth 0 or less still earns 1 flower per day done.
            t.v_coin = Math.max(1, s.v_coin);
            t.pkg = u;
            u.tasks.add(t);
        }
        c.packages.add(u);
        return u;
    }

    /**
     * Only tasks of the child's custom package can be edited or deleted. A task of a recommended
     * package, or a deleted task, fails with 130013 so the app drops it locally.
     */
    private UTask customTask(Child c, int taskId) {
        UTask t = Store.childTask(c, taskId);
        if (!Store.live(t) || t.pkg != c.custom) throw new Fail(130013, "该任务已不存在");
        return t;
    }

    private void tasks() {
        on("/v2/get_week_index", r -> {
            // mon is the Monday of the ISO week that holds d, so a Sunday maps back six days. prev
            // is the same weekday one week earlier, used for the previous week's year and number.
            LocalDate d = day(r, "date"), mon = d.with(DayOfWeek.MONDAY), prev = d.minusDays(7);
            return o("day_in_week", d.getDayOfWeek().getValue(), "start_date", yyyymmdd(mon),
                    "finish_date", yyyymmdd(mon.plusDays(6)), "year", Store.weekYear(d), "week", Store.weekOf(d),
                    "prev_year", Store.weekYear(prev), "prev_week", Store.weekOf(prev), "server_time", Store.now());
        });
        // Packages with no live tasks are left out. The tasks list holds every task twice: first
        // with this week's status, then with last week's.
        on("/v2/get_tasks_status", r -> {
            Child c = child(r);
            LocalDate d = day(r, "last_date"), prev = d.minusDays(7);
            List<Object> out = new ArrayList<>();
            for (UPkg u : activeWithCustom(c)) {
                List<UTask> ts = liveTasks(u);
                if (ts.isEmpty()) continue;
                List<Object> tasks = new ArrayList<>(); // this week and the week before, as the app merges both
                for (UTask t : ts) tasks.add(taskStatus(t, d));
                for (UTask t : ts) tasks.add(taskStatus(t, prev));
                out.add(o("package_id", u.package_id, "name", u.name, "icon", pkgIcon(u),
                        "is_activity", u.rp != null && u.rp.activity_id > 0 ? 1 : 0, "expired_date", expired(u),
                        "package_type", u.rp == null ? 2 : 1, "has_tool", hasTool(u), "tasks", tasks));
            }
            return out;
        });
        // Ticks or unticks one day of a task. status 1 ticks and adds the task's flowers to the
        // child, and -1 unticks and takes them back.
        on("/v2/do_task", r -> {
            Child c = child(r);
            UTask t = Store.childTask(c, r.i("task_id"));
            if (!Store.live(t)) throw new Fail(130013, "该任务已不存在");
            int status = r.i("status");
            if (status != 1 && status != -1) throw new Fail(110001, "status 只能是 1 或 -1");
            LocalDate d = day(r, "task_date");
            Week w = t.weeks.computeIfAbsent(Store.weekKey(d), k -> new Week());
            // The index is the ISO day of week minus one: Monday is 0 and Sunday is 6. It points
            // into the seven-character week string.
            int i = d.getDayOfWeek().getValue() - 1, success = 0;
            // Ticking a day already ticked, or unticking one not ticked, changes nothing and
            // reports is_success 0, so a repeated request cannot count flowers twice.
            if (status == 1 && w.s[i] == '0') {
                w.s[i] = '1';
                c.v_coin += t.v_coin;
                success = 1;
            } else if (status == -1 && w.s[i] == '1') {
                w.s[i] = '0';
                // Flowers never go below zero. A child holding 2 who unticks a 3-flower task ends
                // with 0, not -1.
                c.v_coin = Math.max(0, c.v_coin - t.v_coin);
                success = 1;
            }
            // update_time strictly increases with each change, even when two changes fall in the
            // same second. sync_task_status depends on that, because it compares the times only
            // for inequality.
            if (success == 1) w.update_time = Math.max(Store.now(), w.update_time + 1);
            return o("is_success", success, "task_year", Store.weekYear(d), "task_week", Store.weekOf(d),
                    "update_time", w.update_time, "task_id", t.task_id, "task_status", new String(w.s),
                    "name", t.name, "child_id", c.child_id, "v_coin", c.v_coin);
        });
        // Takes the app's list of task weeks and returns only the entries the app has stale: those
        // whose server update_time differs from the time sent, and those for tasks that are gone.
        on("/v2/sync_task_status", r -> {
            Child c = child(r);
            JsonArray items;
            // Both a body that is not JSON and JSON that is not an array fail with 110001. A
            // missing field parses as an empty array and returns an empty list.
            try { items = new JsonParser().parse(r.s("tasks_data", "[]")).getAsJsonArray(); }
            catch (Exception e) { throw new Fail(110001, "tasks_data 不是 JSON 数组"); }
            List<Object> out = new ArrayList<>();
            for (JsonElement e : items) {
                JsonObject j = e.getAsJsonObject();
                int id = j.has("task_id") ? j.get("task_id").getAsInt() : 0;
                int year = j.has("task_year") ? j.get("task_year").getAsInt() : 0;
                int week = j.has("task_week") ? j.get("task_week").getAsInt() : 0;
                int time = j.has("update_time") ? j.get("update_time").getAsInt() : 0;
                UTask t = Store.childTask(c, id);
                // An unknown or deleted task comes back with is_deleted 1, so the app can remove
                // it.
                if (!Store.live(t)) {
                    out.add(o("task_id", id, "is_deleted", 1, "task_status", "0000000", "update_time", 0, "task_year", year, "task_week", week));
                    continue;
                }
                // The week is looked up by the "year-week" text built from the client's year and
                // week.
                Week w = t.weeks.get(year + "-" + week);
                int serverTime = w == null ? 0 : w.update_time;
                // Equal times mean the app is current, and that entry is left out of the reply.
                if (serverTime != time)
                    out.add(o("task_id", id, "is_deleted", 0, "task_status", w == null ? "0000000" : new String(w.s),
                            "update_time", serverTime, "task_year", year, "task_week", week));
            }
            return out;
        });
        on("/v2/get_package_status", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            Set<Integer> asked = new LinkedHashSet<>();
            // Items that are not numbers are skipped. The LinkedHashSet drops repeated ids and
            // keeps the order in which they were asked.
            for (String s : r.s("package_ids", "").split(",")) try { asked.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) { }
            for (int id : asked) {
                UPkg u = Store.childPackage(c, id, true);
                // An asked id gets status 1 only when the package found has that same id and still
                // has live tasks. Every other asked id gets 0.
                out.add(o("package_id", id, "status", u != null && u.package_id == id && !liveTasks(u).isEmpty() ? 1 : 0));
            }
            // Active packages the app did not ask about are appended with status 1, so it learns
            // of packages joined elsewhere.
            for (UPkg u : activeWithCustom(c))
                if (!asked.contains(u.package_id) && !liveTasks(u).isEmpty()) out.add(o("package_id", u.package_id, "status", 1));
            return out;
        });
        on("/v2/get_package_execute_status", r -> {
            Child c = child(r);
            UPkg u = Store.childPackage(c, r.i("package_id"), false);
            if (u == null) throw new Fail(150001, "没有加入这个服务包");
            int days = u.rp == null ? 0 : u.rp.days;
            // Day 1 is the day the package was enabled, in the server's time zone. A package
            // enabled yesterday is on day 2.
            int dayIndex = (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(u.enabledAt).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()) + 1;
            int earned = 0;
            List<Object> tasks = new ArrayList<>();
            for (UTask t : liveTasks(u)) {
                int got = 0; // this task's flowers: the detail screen shows them as its days done
                // Flowers earned from a task are its v_coin times every ticked day across all its
                // weeks. Ticking 5 days of a 2-flower task gives 10.
                for (Week w : t.weeks.values()) for (char ch : w.s) if (ch == '1') got += t.v_coin;
                earned += got;
                Week w = t.weeks.get(Store.weekKey(LocalDate.now()));
                String s = w == null ? "0000000" : new String(w.s);
                STask seedTask = st.seedTask(t.recommend_task_id);
                tasks.add(o("recommend_task_id", t.recommend_task_id, "task_id", t.task_id, "name", t.name, "v_coin", got,
                        "description", seedTask == null ? "" : seedTask.description, "has_tool", hasTool(t),
                        "_status", s.split(""), "tools", tools(t.recommend_task_id)));
            }
            int rpid = u.rp == null ? 0 : u.rp.recommend_package_id;
            // is_finish turns 1 once the day index passes the package's length, so a 21-day
            // package shows it from day 22. The custom package, with days 0, never finishes.
            return o("has_analysis", 1, "is_finish", days > 0 && dayIndex > days ? 1 : 0, "day_index", dayIndex,
                    "analysis_url", base + "/web/analysis/" + u.package_id, "is_rated", u.rated, "recommend_package_id", rpid,
                    "package_id", u.package_id, "name", u.name, "image_url", img("package/" + rpid + "/large"), "days", days,
                    "expired_date", expired(u), "v_coin", earned, "member_count_active", st.activeMembers(rpid),
                    "tip", "已加入「" + u.name + "」,每天完成任务点亮小红花", "share_url", base + "/web/share/package/" + rpid,
                    "tasks", tasks);
        });
        // An unknown recommend_task_id fails with 150001 rather than returning an empty list.
        on("/v2/get_recommend_task_tools", r -> {
            if (st.seedTask(r.i("recommend_task_id")) == null) throw new Fail(150001, "任务不存在");
            return tools(r.i("recommend_task_id"));
        });
        on("/v2/get_user_tasks", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            // Lists only the custom package's live tasks, and only when the child has a custom
            // package.
            if (c.custom != null) for (UTask t : liveTasks(c.custom)) out.add(o("task_id", t.task_id, "name", t.name, "icon", t.icon));
            return out;
        });
        on("/v2/add_user_task", r -> {
            Child c = child(r);
            String name = need(r, "name", "任务名称");
            // The custom package is made on the first custom task and kept after that. It has no
            // rp, which other code uses to tell it apart.
            if (c.custom == null) {
                c.custom = new UPkg();
                c.custom.package_id = 0;   // the app keeps its own tasks under package 0 (MyTaskAdapter deletes package 0 with the last one)
                c.custom.name = "我的任务";
                c.custom.enabledAt = System.currentTimeMillis();
            }
            // Setting status to 1 on every add brings the custom package back after
            // /v2/disable_package has disabled it.
            c.custom.status = 1;
            UTask t = new UTask();
            t.task_id = st.nextId();
            t.name = name;
            t.icon = r.s("icon", "");
            t.pkg = c.custom;
            c.custom.tasks.add(t);
            return o();
        });
        on("/v2/update_user_task", r -> {
            UTask t = customTask(child(r), r.i("task_id"));
            t.name = need(r, "name", "任务名称");
            if (r.has("icon")) t.icon = r.s("icon");
            return o();
        });
        on("/v2/delete_user_task", r -> {
            // A soft delete: the task stays in the list with deleted set, and liveTasks and
            // Store.live skip it.
            customTask(child(r), r.i("task_id")).deleted = true;
            return o();
        });
        // Calls child(r) only to require a login with a child. The key values are fresh random hex
        // and are not stored.
        on("/alioss/get_sts_token", r -> {
            child(r);
            return o("bucket", StandInServer.BUCKET, "host_name", base, "img_host_name", base,
                    "security_token", hex(24), "key_id", "STS." + hex(8), "key_secret", hex(16), "expire_time", Store.now() + 3600);
        });
        // The same handler is also served under a /v2 path.
        routes.put("/v2/alioss/get_sts_token", routes.get("/alioss/get_sts_token"));
        on("/v2/get_user_package_records", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            // Records are stored under the normalised package id, so this query uses the same
            // mapping before it filters.
            int id = normalisePackageId(c, r.i("package_id"));
            for (Map<String, Object> rec : c.records) if ((int) rec.get("package_id") == id) out.add(rec);
            return out;
        });
        on("/v2/add_user_package_record", r -> {
            Child c = child(r);
            int id = st.nextId();
            String photo = r.s("photo_url", "");
            // Finds the first '/' after the scheme's "//", which is where the URL's path starts.
            // When the uploaded object is held here, either under the bucket-prefixed path or
            // under the bare path, the photo URL is rewritten to this server.
            int slash = photo.indexOf('/', photo.indexOf("//") + 2); // an OSS upload we hold is served from here
            if (slash > 0) for (String key : new String[]{"/" + StandInServer.BUCKET + photo.substring(slash), photo.substring(slash)})
                if (st.objects.containsKey(key)) { photo = base + key; break; }
            // The newest record comes first, and create_date is in epoch seconds.
            c.records.add(0, o("upr_id", id, "package_id", normalisePackageId(c, r.i("package_id")), "photo_url", photo,
                    "content", r.s("content", ""), "tag", r.s("tag", ""), "audio_url", r.s("audio_url", ""),
                    "video_url", r.s("video_url", ""), "create_date", System.currentTimeMillis() / 1000));
            // The new record's id is returned as a string, not an object.
            return String.valueOf(id);
        });
    }

    /**
     * Maps the id the app sent to the id of the package Store.childPackage finds. When none is
     * found the id is kept as sent.
     */
    private int normalisePackageId(Child c, int id) {
        UPkg u = Store.childPackage(c, id, false);
        return u == null ? id : u.package_id;
    }

    /**
     * A tool's URL uses its position in the seed task's list. Reordering the seed tools therefore
     * changes their URLs.
     */
    private List<Object> tools(int recommendTaskId) {
        List<Object> out = new ArrayList<>();
        STask s = st.seedTask(recommendTaskId);
        if (s == null) return out;
        for (int i = 0; i < s.tools.size(); i++) {
            Tool t = s.tools.get(i);
            out.add(o("name", t.name, "tool_url", base + "/web/tool/" + recommendTaskId + "/" + i,
                    "screen_direction", t.screen_direction, "content_type", t.content_type));
        }
        return out;
    }

    // ---------------------------------------------------------------- packages catalogue, orders

    private double usefulPercent(int rpid) {
        // rate[0] counts useful votes and rate[1] counts all votes. 3 useful out of 4 gives 0.75,
        // and a package with no votes gives 0 instead of dividing by zero.
        int[] rate = st.packageRates.getOrDefault(rpid, new int[2]);
        return rate[1] == 0 ? 0 : (double) rate[0] / rate[1];
    }

    /**
     * A catalogue entry. is_enabled needs a child, so anonymous callers always see 0.
     */
    private Map<String, Object> pkgItem(Pkg p, Child c) {
        int id = p.recommend_package_id;
        return o("recommend_package_id", id, "name", p.name, "summary", p.summary, "package_color", p.package_color,
                "small_image_url", img("package/" + id + "/small"), "image_url", img("package/" + id + "/large"),
                "days", p.days, "price_original", p.price_original, "price_now", p.price_now,
                "member_count_active", st.activeMembers(id), "member_count_all", st.allMembers(id),
                "has_activity", p.activity_id > 0 ? 1 : 0, "has_sponsor_item", p.sponsor_item_id > 0 ? 1 : 0,
                "is_enabled", c != null && Store.activeByRp(c, id) != null ? 1 : 0, "expert_name", p.expert_name,
                "useful_percent", usefulPercent(id), "has_tool", p.tasks.stream().anyMatch(t -> !t.tools.isEmpty()) ? 1 : 0,
                "expert_logo_url", img("expert/" + p.expert_id));
    }

    private List<Object> pkgList(Child c, java.util.function.Predicate<Pkg> keep) {
        List<Object> out = new ArrayList<>();
        // Keeps the seed's order of packages and filters with the predicate.
        for (Pkg p : st.seed.packages) if (keep.test(p)) out.add(pkgItem(p, c));
        return out;
    }

    private Map<String, Object> specialItem(Special s) {
        int id = s.recommend_special_id;
        return o("recommend_special_id", id, "name", s.name, "summary", s.summary, "image_url", img("special/" + id + "/large"),
                "superscript_color", s.superscript_color, "superscript_text", s.superscript_text,
                "description_type", s.description_type, "small_image_url", img("special/" + id + "/small"),
                "description_image_url", img("special/" + id + "/description"), "description_text", s.description_text);
    }

    /**
     * v1 callers get only url and image_url. v2 callers get the full item, with the action
     * parameters adjusted for the app.
     */
    private List<Object> ads(int type, boolean v1) {
        List<Object> out = new ArrayList<>();
        for (Ad a : st.seed.ads) {
            if (a.advertisement_type != type) continue;
            String url = base + "/web/ad/" + a.advertisement_id, image = img("ad/" + a.advertisement_id);
            out.add(v1 ? o("url", url, "image_url", image)
                    : o("advertisement_id", a.advertisement_id, "title", a.title, "image_url", image,
                    "small_image_url", img("ad/" + a.advertisement_id + "/small"), "url", url, "action", a.action,
                    "parameters", a.parameters instanceof Double ? (Object) ((Double) a.parameters).intValue()
                            : a.parameters == null ? "" : ((String) a.parameters).replace("{base}", base)));
        }
        return out;
    }

    /**
     * _package_id is the child's active copy of this package, or 0. The fixed flags allow uploads
     * and sharing and allow quitting.
     */
    private Map<String, Object> setting(Pkg p, Child c) {
        UPkg u = c == null ? null : Store.activeByRp(c, p.recommend_package_id);
        return o("recommend_package_id", p.recommend_package_id, "name", p.name, "recommend_tags", p.keywords,
                "_package_id", u == null ? 0 : u.package_id, "enable_upload_history", 1, "enable_upload_history_recommend", 1,
                "upload_history_recommend_text", "记录下宝宝完成「" + p.name + "」的瞬间", "enable_share_recommend", 1,
                "share_text", "我家宝宝正在参加「" + p.name + "」", "share_url", base + "/web/share/package/" + p.recommend_package_id,
                "upload_interface_tip", "上传一张照片,记录今天的进步", "is_allow_quit", 1);
    }

    private Pkg needPkg(int rpid) {
        Pkg p = st.pkg(rpid);
        if (p == null) throw new Fail(150001, "服务包不存在");
        return p;
    }

    /**
     * True when any paid order exists for this child and package, however many orders there are.
     */
    private boolean paid(Child c, int rpid) {
        for (Order o : st.orders.values()) if (o.paid && o.child_id == c.child_id && o.recommend_package_id == rpid) return true;
        return false;
    }

    /** Test and billing hook: marks the order paid and, as a payment callback would, enables its package. */
    boolean setOrderPaid(String tradeNo) {
        // Takes the lock itself because it is called from outside call().
        synchronized (st) {
            Order o = st.orders.get(tradeNo);
            if (o == null) return false;
            o.paid = true;
            // Every child with the order's child id gets the package enabled. enable() returns the
            // existing copy when the package is already active, so a repeated call adds nothing.
            for (Member m : st.members) for (Child c : m.children) if (c.child_id == o.child_id) enable(c, st.pkg(o.recommend_package_id));
            return true;
        }
    }

    /**
     * Read under the lock so a test can fetch the code that /v2/login_code printed.
     */
    String loginCode(String cellphone) {
        synchronized (st) { return st.loginCodes.get(cellphone); }
    }

    int adClicks(int advertisementId) {
        synchronized (st) { return st.adClicks.getOrDefault(advertisementId, 0); }
    }

    /** The member's last /v2/share record, or null. */
    Map<String, Object> lastShare(int memberId) {
        synchronized (st) {
            // Searches from the end of the list, so the most recent share is found first. equals
            // compares the boxed member ids.
            for (int i = st.shares.size() - 1; i >= 0; i--) if (st.shares.get(i).get("member_id").equals(memberId)) return st.shares.get(i);
            return null;
        }
    }

    private void packages() {
        // Works without a login. Packages appear in both lists when they are both hot and new.
        on("/v2/get_app_new_index_page_data", r -> {
            Child c = childOpt(r);
            List<Object> specials = new ArrayList<>();
            for (Special s : st.seed.specials) specials.add(specialItem(s));
            return o("recommend_package_by_hot", pkgList(c, p -> p.hot), "recommend_package_by_new", pkgList(c, p -> p.is_new),
                    "recommend_package_specials", specials, "ads", ads(1, false));
        });
        on("/v2/get_recommend_package_by_type", r -> {
            int type = r.i("get_type");
            // 1 means hot and 2 means new. Any other value fails.
            if (type != 1 && type != 2) throw new Fail(110001, "get_type 只能是 1(热门) 或 2(最新)");
            return pkgList(childOpt(r), p -> type == 1 ? p.hot : p.is_new);
        });
        on("/v2/get_recommend_packages_by_special", r -> {
            int id = r.i("recommend_special_id");
            if (st.special(id) == null) throw new Fail(150001, "专题不存在");
            // A package is listed when its special_ids include the special. The special must
            // exist, and the result is paged.
            return page(pkgList(childOpt(r), p -> Arrays.stream(p.special_ids).anyMatch(x -> x == id)), r);
        });
        on("/v2/get_recommend_packages_by_sponsor_item", r -> {
            Sponsor s = st.sponsor(r.i("item_id"));
            if (s == null) throw new Fail(150001, "赞助奖品不存在");
            return page(pkgList(childOpt(r), p -> Arrays.stream(s.recommend_package_ids).anyMatch(x -> x == p.recommend_package_id)), r);
        });
        on("/v2/get_recommend_package_kewords", r -> st.seed.keywords);
        on("/v2/get_recommend_packages_by_keywords", r -> {
            String k = r.s("keyword", "").trim();
            // Searches the joined text of name, summary, keywords, expert name and task names for
            // the keyword. An empty keyword matches nothing.
            return page(pkgList(childOpt(r), p -> !k.isEmpty() && (p.name + " " + p.summary + " " + p.keywords + " " + p.expert_name
                    + " " + p.tasks.stream().map(t -> t.name).reduce("", String::concat)).contains(k)), r);
        });
        on("/v2/get_recommend_package_detail", r -> {
            Pkg p = needPkg(r.i("recommend_package_id"));
            Child c = childOpt(r);
            int id = p.recommend_package_id;
            // The view is counted before the reply is built, so the first view already reports
            // click_count 1.
            st.packageClicks.merge(id, 1, Integer::sum);
            UPkg u = c == null ? null : Store.activeByRp(c, id);
            List<Object> tasks = new ArrayList<>();
            for (STask t : p.tasks) tasks.add(o("recommend_task_id", t.recommend_task_id, "name", t.name, "description", t.description));
            return o("recommend_package_id", id, "name", p.name, "package_color", p.package_color, "expert_id", p.expert_id,
                    "expert_name", p.expert_name, "expert_logo_url", img("expert/" + p.expert_id),
                    "expert_url", base + "/web/expert/" + p.expert_id, "expert_share_url", base + "/web/expert/" + p.expert_id + "?share=1",
                    "price_original", p.price_original, "price_now", p.price_now, "recommend_task", tasks,
                    "small_image_url", img("package/" + id + "/small"), "package_detail_url", base + "/web/package/" + id,
                    "package_detail_share_url", base + "/web/package/" + id + "?share=1", "is_enabled", u == null ? 0 : 1,
                    "package_id", u == null ? 0 : u.package_id, "is_contract", p.is_contract, "contract_text", p.contract_text,
                    "member_count_active", st.activeMembers(id), "member_count_all", st.allMembers(id),
                    "click_count", st.packageClicks.get(id), "comment_count", st.comments.getOrDefault("package:" + id, List.of()).size(),
                    "useful_count", st.packageRates.getOrDefault(id, new int[2])[0], "useful_percent", usefulPercent(id));
        });
        // One settings entry per seed package, whether or not the child has joined it.
        on("/v2/get_recommend_package_settings", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            for (Pkg p : st.seed.packages) out.add(setting(p, c));
            return out;
        });
        on("/v2/get_recommend_package_products", r -> {
            Pkg p = needPkg(r.i("recommend_package_id"));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < p.products.size(); i++) {
                Product x = p.products.get(i);
                out.add(o("name", x.name, "price_now", x.price_now, "price_original", x.price_original, "description", x.description,
                        "shop_url", base + "/web/product/" + p.recommend_package_id + "/" + i, "rate", x.rate,
                        "image_url", img("product/" + p.recommend_package_id + "/" + i)));
            }
            return out;
        });
        on("/v2/get_ads", r -> ads(r.i("advertisement_type"), false));
        on("/v1/get_ads", r -> ads(r.i("advertisement_type"), true));
        // Counts one click per call for an ad that exists.
        on("/v2/ad_click", r -> {
            int id = r.i("advertisement_id");
            if (st.ad(id) == null) throw new Fail(150001, "广告不存在");
            st.adClicks.merge(id, 1, Integer::sum);
            return o();
        });
        on("/v2/enable_recommend_package", r -> {
            Child c = child(r);
            Pkg p = needPkg(r.i("recommend_package_id"));
            // A package with a price can be joined only when it is already active or the child has
            // a paid order for it. Free packages are always allowed.
            if (p.price_now > 0 && Store.activeByRp(c, p.recommend_package_id) == null && !paid(c, p.recommend_package_id))
                throw new Fail(140002, "「" + p.name + "」需要购买后才能加入");
            UPkg u = enable(c, p);
            return o("recommend_package_id", p.recommend_package_id, "package_id", u.package_id, "mia_id", u.package_id);
        });
        on("/v2/disable_package", r -> {
            Child c = child(r);
            UPkg u = Store.childPackage(c, r.i("package_id"), true);
            if (u == null) throw new Fail(150001, "没有加入这个服务包");
            u.status = 0;
            // Disabling the custom package also deletes its tasks, so re-adding a custom task
            // starts from an empty list.
            if (u == c.custom) for (UTask t : u.tasks) t.deleted = true;
            return o();
        });
        on("/v2/generate_recommend_package_order", r -> {
            Child c = child(r);
            Pkg p = needPkg(r.i("recommend_package_id"));
            // An order is made only for a package that has a price.
            if (p.price_now <= 0) throw new Fail(110001, "免费服务包无需购买");
            Order o = new Order();
            // The trade number is "SX", then the local time to the second, then a new Store id.
            // The id keeps two orders made in the same second distinct.
            o.trade_no = "SX" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now()) + st.nextId();
            o.prepay_id = "wx" + hex(12);
            o.child_id = c.child_id;
            o.recommend_package_id = p.recommend_package_id;
            o.payment_channel = r.i("payment_channel");
            st.orders.put(o.trade_no, o);
            // The order starts unpaid, and only setOrderPaid marks it paid. Enabling happens then,
            // not here.
            System.out.println("[stand-in] order " + o.trade_no + " for package " + p.recommend_package_id + " (unpaid)");
            return o("prepay_id", o.prepay_id, "trade_no", o.trade_no, "recommend_package_id", p.recommend_package_id, "server_time", Store.now());
        });
        on("/v2/get_order_payment_status", r -> {
            needMember(r);
            Order o = st.orders.get(r.s("trade_no", ""));
            if (o == null) throw new Fail(150001, "订单不存在");
            // Returns a bare 1 or 0 as the return_value, not an object.
            return o.paid ? 1 : 0;
        });
        on("/v2/get_user_packages", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            // Walks the list backwards so the most recently joined package comes first. Disabled
            // packages stay, carrying their status.
            for (int i = c.packages.size() - 1; i >= 0; i--) {
                UPkg u = c.packages.get(i);
                Map<String, Object> m = pkgItem(u.rp, c);
                m.put("package_id", u.package_id);
                m.put("status", u.status);
                out.add(m);
            }
            return page(out, r);
        });
        on("/v2/add_recommend_package_rate", r -> {
            Member m = needMember(r);
            Pkg p = needPkg(r.i("recommend_package_id"));
            int[] rate = st.packageRates.computeIfAbsent(p.recommend_package_id, k -> new int[2]);
            // Every call counts as one vote, and is_useful 1 also counts it as useful.
            if (r.i("is_useful") == 1) rate[0]++;
            rate[1]++;
            // Marks as rated each of the member's children whose package Store.childPackage finds
            // for the given package_id.
            for (Child c : m.children) { UPkg u = Store.childPackage(c, r.i("package_id"), false); if (u != null) u.rated = 1; }
            return o();
        });
        on("/v2/add_recommend_package_comment", r -> {
            Member m = needMember(r);
            Pkg p = needPkg(r.i("recommend_package_id"));
            // Package comments are kept under the key "package:<id>", which the detail route
            // counts.
            addComment(m, "package:" + p.recommend_package_id, need(r, "content", "评价内容"));
            return o();
        });
    }

    // ---------------------------------------------------------------- rewards

    private Map<String, Object> rewardItem(Child c, Reward w) {
        // The row shown for a reward.
        return o("reward_id", w.reward_id, "child_id", c.child_id, "sort_id", w.sort_id, "icon", w.icon, "name", w.name,
                "is_exchanged", w.is_exchanged, "exchanged_date", w.exchanged_date, "is_fulfill", w.is_fulfill,
                "fulfill_date", w.fulfill_date, "v_coin", w.v_coin, "is_enabled", w.is_enabled);
    }

    /**
     * Rewards are looked up only among this child's own rewards. An unknown id fails with 150001.
     */
    private Reward reward(Child c, int id) {
        for (Reward w : c.rewards) if (w.reward_id == id) return w;
        throw new Fail(150001, "奖励不存在");
    }

    private int sponsorStatus(Member m, Sponsor s) {
        // The checks run in this order: 4 exchanged already, 3 enough flowers from the sponsor's
        // packages, 2 joined at least one of them, 1 otherwise. Enough flowers gives 3 even when
        // no package is active now.
        if (m.sponsorExchanged.contains(s.item_id)) return 4;
        if (Store.flowers(m, s.recommend_package_ids) >= s.required_flowers) return 3;
        for (Child c : m.children) for (int id : s.recommend_package_ids) if (Store.activeByRp(c, id) != null) return 2;
        return 1;
    }

    private boolean joined(Member m, Act a) {
        // Joining counts any package the member's children ever joined, including disabled ones.
        for (Child c : m.children) for (UPkg u : c.packages)
            if (u.rp != null && Arrays.stream(a.recommend_package_ids).anyMatch(x -> x == u.rp.recommend_package_id)) return true;
        return false;
    }

    private void rewards() {
        on("/v2/get_user_rewards", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            // Sorted by sort_id, so rewards appear in the order they were added.
            c.rewards.stream().filter(w -> w.is_exchanged == 0) // an exchanged reward is used up: it shows in the history only
                    .sorted(Comparator.comparingInt(w -> w.sort_id)).forEach(w -> out.add(rewardItem(c, w)));
            return page(out, r);
        });
        on("/v2/add_user_reward", r -> {
            Child c = child(r);
            Reward w = new Reward();
            w.reward_id = st.nextId();
            w.name = need(r, "name", "奖励名称");
            w.icon = r.s("icon", "");
            w.v_coin = r.i("v_coin");
            // v_coin is checked after the reward is built but before it is added, so a failure
            // leaves no reward behind.
            if (w.v_coin <= 0) throw new Fail(110001, "小红花数量需大于0");
            // New rewards go one past the current highest sort_id: with rewards sorted 1, 2 and 5,
            // the next gets 6. With no rewards it gets 1.
            w.sort_id = c.rewards.stream().mapToInt(x -> x.sort_id).max().orElse(0) + 1;
            c.rewards.add(w);
            return o();
        });
        on("/v2/update_user_reward", r -> {
            Reward w = reward(child(r), r.i("reward_id"));
            // The price is checked before any field changes, so a bad value leaves the reward as
            // it was.
            if (r.i("v_coin") <= 0) throw new Fail(110001, "小红花数量需大于0");
            w.name = need(r, "name", "奖励名称");
            if (r.has("icon")) w.icon = r.s("icon");
            w.v_coin = r.i("v_coin");
            return o();
        });
        on("/v2/delete_user_reward", r -> {
            Child c = child(r);
            c.rewards.remove(reward(c, r.i("reward_id")));
            return o();
        });
        on("/v1/enable_user_rewards", r -> {
            Child c = child(r);
            // Every id in the array must be one of the child's rewards. reward() fails on the
            // first unknown id before any flag changes. The listed rewards are then enabled and
            // all others are disabled.
            Set<Integer> on = new HashSet<>();
            try { for (JsonElement e : new JsonParser().parse(r.s("rewards", "[]")).getAsJsonArray()) on.add(reward(c, e.getAsInt()).reward_id); }
            catch (IllegalStateException | NumberFormatException | com.google.gson.JsonParseException e) { throw new Fail(110001, "rewards 不是奖励编号的 JSON 数组"); }
            for (Reward w : c.rewards) w.is_enabled = on.contains(w.reward_id) ? 1 : 0;
            return o();
        });
        on("/v2/exchange_user_reward", r -> {
            Child c = child(r);
            Reward w = reward(c, r.i("reward_id"));
            // Example: a 10-flower reward when the child holds 7 fails with "还差3朵".
            if (c.v_coin < w.v_coin) throw new Fail(140001, "小红花不够,还差" + (w.v_coin - c.v_coin) + "朵");
            c.v_coin -= w.v_coin;
            w.is_exchanged = 1;
            w.exchanged_date = Store.dateTime(System.currentTimeMillis());
            // The history entry is a snapshot taken at exchange time, with is_exchanged removed.
            // Its is_fulfill and fulfill_date start empty.
            Map<String, Object> e = rewardItem(c, w);
            e.remove("is_exchanged");
            e.put("is_fulfill", 0);
            e.put("fulfill_date", "");
            c.exchanged.add(0, e);
            return o();
        });
        on("/v1/fulfill_user_reward", r -> {
            Child c = child(r);
            Reward w = reward(c, r.i("reward_id"));
            // Fulfils the first unfulfilled exchange of this reward. With none, the call fails
            // with 150001.
            for (Map<String, Object> e : c.exchanged)
                if ((int) e.get("reward_id") == w.reward_id && (int) e.get("is_fulfill") == 0) {
                    e.put("is_fulfill", 1);
                    e.put("fulfill_date", Store.dateTime(System.currentTimeMillis()));
                    w.is_fulfill = 1;
                    w.fulfill_date = (String) e.get("fulfill_date");
                    return o();
                }
            throw new Fail(150001, "这个奖励还没有兑换");
        });
        on("/v2/get_my_rewards_exchanged", r -> page(child(r).exchanged, r));
        // One list of sponsor items, as item_type 1, then activities, as item_type 2, paged
        // together.
        on("/v2/get_member_rewards", r -> {
            Member m = needMember(r);
            List<Object> out = new ArrayList<>();
            for (Sponsor s : st.seed.sponsor_items)
                out.add(o("member_reward_id", s.item_id, "item_type", 1, "item_id", s.item_id, "activity_id", 0,
                        "item_status", sponsorStatus(m, s), "activity_status", 0, "name", s.name,
                        "image_url", img("sponsor/" + s.item_id), "provider", s.provider, "description_text", s.description_text));
            for (Act a : st.seed.activities)
                out.add(o("member_reward_id", a.activity_id, "item_type", 2, "item_id", 0, "activity_id", a.activity_id,
                        "item_status", joined(m, a) ? 2 : 1, "activity_status", a.status, "name", a.name,
                        "image_url", img("activity/" + a.activity_id), "provider", "小红花", "description_text", a.summary));
            return page(out, r);
        });
        on("/v2/exchange_sponsor_item", r -> {
            Member m = needMember(r);
            Sponsor s = st.sponsor(r.i("item_id"));
            if (s == null) throw new Fail(150001, "赞助奖品不存在");
            int status = sponsorStatus(m, s);
            // exchange_result is 3 when the item was already exchanged, 2 when flowers are
            // lacking, and 1 on success. Only 1 records the exchange and sends a message.
            if (status == 4) return o("exchange_result", 3, "exchange_result_string", "已经兑换过「" + s.name + "」了");
            if (status != 3) {
                // The shortfall is the required count less the flowers earned in the sponsor's
                // packages.
                int lack = s.required_flowers - Store.flowers(m, s.recommend_package_ids);
                return o("exchange_result", 2, "exchange_result_string", "还需要点亮" + lack + "朵小红花才能兑换「" + s.name + "」");
            }
            m.sponsorExchanged.add(s.item_id);
            message(m, 2, "兑换成功:" + s.name, "<p>您已成功兑换「" + s.name + "」,由" + s.provider + "提供。</p><p>工作人员会在三个工作日内与您联系。</p>");
            return o("exchange_result", 1, "exchange_result_string", "兑换成功,请在消息中查看领取方式");
        });
    }

    // ---------------------------------------------------------------- classes

    private Klass joinedClass(Child c, Req r) {
        Klass k = st.klass(r.i("class_id"));
        // Fails unless the class exists and this child has joined it.
        if (k == null || !c.classes.containsKey(k.class_id)) throw new Fail(150001, "没有加入这个班级");
        return k;
    }

    private void classes() {
        on("/v2/get_my_classes", r -> {
            Child c = child(r);
            List<Object> out = new ArrayList<>();
            // c.classes maps each class id to that child's auto_enable_task flag.
            for (int id : c.classes.keySet()) {
                Klass k = st.klass(id);
                int n = k.base_children;
                // child_count is the class's base number plus every child in the Store that has
                // joined the class, this child included.
                for (Member m : st.members) for (Child x : m.children) if (x.classes.containsKey(id)) n++;
                out.add(o("class_id", id, "name", k.name, "icon_url", img("class/" + id), "child_count", n));
            }
            return page(out, r);
        });
        on("/v2/get_my_class_packages", r -> {
            Child c = child(r);
            Klass k = joinedClass(c, r);
            List<Object> out = new ArrayList<>();
            for (int id : k.recommend_package_ids) {
                Pkg p = st.pkg(id);
                UPkg u = Store.activeByRp(c, id);
                out.add(o("recommend_package_id", id, "name", p.name, "days", p.days, "content_type", 1,
                        "is_enabled", u == null ? 0 : 1, "is_expired", 0,
                        "create_date", u == null ? "" : Store.date(u.enabledAt), "package_id", u == null ? 0 : u.package_id));
            }
            return page(out, r);
        });
        on("/v2/get_class_setting", r -> {
            Child c = child(r);
            // Returns this child's auto-enable flag, 0 or 1, for the class.
            return o("auto_enable_task", c.classes.get(joinedClass(c, r).class_id));
        });
        on("/v2/update_class_setting", r -> {
            Child c = child(r);
            Klass k = joinedClass(c, r);
            // Any value other than 1 turns auto-enable off.
            int auto = r.i("auto_enable_task") == 1 ? 1 : 0;
            c.classes.put(k.class_id, auto);
            // Turning it on at once joins every free package of the class. Packages with a price
            // are left for the user to buy.
            if (auto == 1) for (int id : k.recommend_package_ids) if (st.pkg(id).price_now <= 0) enable(c, st.pkg(id));
            return o();
        });
        on("/v2/join_class", r -> {
            Child c = child(r);
            Klass k = st.klassByCode(r.s("code"));
            if (k == null) throw new Fail(150002, "班级码无效");
            // putIfAbsent keeps an existing setting when the child joins a class it is already in.
            c.classes.putIfAbsent(k.class_id, 0);
            return userInfo(r);
        });
        on("/v2/quit_class", r -> {
            Child c = child(r);
            c.classes.remove(joinedClass(c, r).class_id);
            return userInfo(r);
        });
    }

    // ---------------------------------------------------------------- articles, solutions, comments

    private void addComment(Member m, String key, String content) {
        // Stores the first child's gender and age as they are when the comment is written. A
        // member with no children is shown as 0 for both.
        Child c = m.children.isEmpty() ? null : m.children.get(0);
        // The newest comment comes first. Comment keys are "article:", "solution:" or "package:"
        // followed by the id.
        st.comments.computeIfAbsent(key, k -> new ArrayList<>()).add(0, o("member_id", m.member_id,
                "child_gender", c == null ? 0 : c.gender, "child_age", c == null ? 0 : age(c.birthday),
                "member_nickname", m.nickname, "member_avatar", m.avatar_url, "content", content,
                "create_date", Store.dateTime(System.currentTimeMillis())));
    }

    private int favCount(boolean article, int id) {
        int n = 0;
        // Counts members, so a member counts once however many times they add it.
        for (Member m : st.members) if ((article ? m.favArticles : m.favSolutions).contains(id)) n++;
        return n;
    }

    private int likeCount(int type, int id) {
        int n = 0;
        // Likes are stored as "type:id". Articles use type 1.
        for (Member m : st.members) if (m.likes.contains(type + ":" + id)) n++;
        return n;
    }

    private Map<String, Object> articleItem(Article a) {
        return o("article_id", a.article_id, "favorite_count", favCount(true, a.article_id), "like_count", likeCount(1, a.article_id),
                "image_url", img("article/" + a.article_id), "title", a.title, "summary", a.summary);
    }

    private Map<String, Object> solutionItem(Solution s) {
        return o("solution_id", s.solution_id, "task_id", s.task_id, "task_name", s.task_name, "title", s.title,
                "summary", s.summary, "image_url", img("solution/" + s.solution_id), "useful_count", s.useful_count);
    }

    private Article needArticle(Req r) {
        Article a = st.article(r.i("article_id"));
        if (a == null) throw new Fail(150001, "文章不存在");
        return a;
    }

    private Solution needSolution(Req r) {
        Solution s = st.solution(r.i("solution_id"));
        if (s == null) throw new Fail(150001, "方案不存在");
        return s;
    }

    private void reading() {
        on("/v1/get_articles", r -> {
            List<Object> out = new ArrayList<>();
            for (Article a : st.seed.articles) out.add(articleItem(a));
            return page(out, r);
        });
        on("/v1/get_articles_favorite", r -> {
            Member m = needMember(r);
            List<Object> out = new ArrayList<>();
            for (Article a : st.seed.articles) if (m.favArticles.contains(a.article_id)) out.add(articleItem(a));
            return page(out, r);
        });
        on("/v1/get_article_detail", r -> {
            Article a = needArticle(r);
            Member m = member(r);
            return o("article_id", a.article_id, "comment_count", st.comments.getOrDefault("article:" + a.article_id, List.of()).size(),
                    "is_favorite", m != null && m.favArticles.contains(a.article_id) ? 1 : 0, "favorite_count", favCount(true, a.article_id),
                    "is_like", m != null && m.likes.contains("1:" + a.article_id) ? 1 : 0, "title", a.title, "author", a.author,
                    "content_url", base + "/web/article/" + a.article_id);
        });
        // Favourites are added by article id, and the article must exist.
        on("/v12/add_article_favorite", r -> { needMember(r).favArticles.add(needArticle(r).article_id); return o(); });
        on("/v1/delete_article_favorite", r -> { needMember(r).favArticles.remove(needArticle(r).article_id); return o(); });
        on("/v1/get_article_comments", r -> page(st.comments.getOrDefault("article:" + needArticle(r).article_id, List.of()), r));
        on("/v1/add_article_comment", r -> {
            Member m = needMember(r);
            addComment(m, "article:" + needArticle(r).article_id, need(r, "content", "评论内容"));
            return o();
        });
        // The object is not checked, so any type and id can be liked or unliked.
        on("/v1/add_like", r -> { needMember(r).likes.add(r.i("object_type") + ":" + r.i("object_id")); return o(); });
        on("/v1/delete_like", r -> { needMember(r).likes.remove(r.i("object_type") + ":" + r.i("object_id")); return o(); });
        on("/v1/get_tasks_solution", r -> {
            Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Solution s : st.seed.solutions) {
                // Groups solutions by task, with groups in the order each task first appears in
                // the seed.
                Map<String, Object> g = groups.computeIfAbsent(s.task_id, k -> o("task_id", s.task_id, "task_name", s.task_name, "solutions", new ArrayList<>()));
                @SuppressWarnings("unchecked") List<Object> l = (List<Object>) g.get("solutions");
                l.add(solutionItem(s));
            }
            return new ArrayList<>(groups.values());
        });
        on("/v1/get_task_solution_detail", r -> {
            Solution s = needSolution(r);
            Member m = member(r);
            return o("solution_id", s.solution_id, "comment_count", st.comments.getOrDefault("solution:" + s.solution_id, List.of()).size(),
                    "is_favorite", m != null && m.favSolutions.contains(s.solution_id) ? 1 : 0, "favorite_count", favCount(false, s.solution_id),
                    "title", s.title, "author", s.author, "content_url", base + "/web/solution/" + s.solution_id);
        });
        on("/v1/add_task_solution_favorite", r -> { needMember(r).favSolutions.add(needSolution(r).solution_id); return o(); });
        on("/v1/delete_task_solution_favorite", r -> { needMember(r).favSolutions.remove(needSolution(r).solution_id); return o(); });
        on("/v1/get_task_solution_comments", r -> page(st.comments.getOrDefault("solution:" + needSolution(r).solution_id, List.of()), r));
        on("/v1/add_task_solution_comment", r -> {
            Member m = needMember(r);
            addComment(m, "solution:" + needSolution(r).solution_id, need(r, "content", "评论内容"));
            return o();
        });
        on("/v1/get_task_solutions_favorite", r -> {
            Member m = needMember(r);
            List<Object> out = new ArrayList<>();
            for (Solution s : st.seed.solutions) if (m.favSolutions.contains(s.solution_id)) out.add(solutionItem(s));
            return page(out, r);
        });
    }

    // ---------------------------------------------------------------- the rest

    private void misc() {
        // Feedback is kept per member, in the order it was added.
        on("/v2/get_feedbacks", r -> page(needMember(r).feedbacks, r));
        on("/v2/add_feedback", r -> {
            needMember(r).feedbacks.add(o("feedback_type", 1, "content", need(r, "content", "反馈内容")));
            return o();
        });
        on("/v2/get_icons", r -> {
            List<Object> out = new ArrayList<>();
            String type = String.valueOf(r.i("icon_type"));
            // Icon URLs are built from positions in the seeded list for the type. An unknown type
            // gives an empty list.
            List<String> names = st.seed.icons.getOrDefault(type, Collections.emptyList());
            for (int i = 0; i < names.size(); i++) out.add(o("icon_url", img("icon/" + type + "/" + i)));
            return out;
        });
        on("/v2/get_member_messages", r -> {
            List<Object> out = new ArrayList<>();
            for (Message m : needMember(r).messages)
                out.add(o("message_id", m.message_id, "message_type", m.message_type, "title", m.title, "create_date", m.create_date, "is_read", m.is_read));
            return page(out, r);
        });
        on("/v2/get_member_message_detail", r -> {
            for (Message m : needMember(r).messages)
                if (m.message_id == r.i("message_id")) {
                    m.is_read = 1;
                    return o("title", m.title, "description", m.description);
                }
            throw new Fail(150001, "消息不存在");
        });
        on("/v2/get_activities", r -> {
            Member m = needMember(r);
            List<Object> out = new ArrayList<>();
            for (Act a : st.seed.activities) {
                Map<String, Object> d = activity(a);
                d.put("is_join", joined(m, a) ? 1 : 0);
                d.put("status", a.status);
                out.add(d);
            }
            return page(out, r);
        });
        on("/v2/get_activity_detail", r -> {
            Act a = st.activity(r.i("activity_id"));
            if (a == null) throw new Fail(150001, "活动不存在");
            int members = 0;
            long flowers = 0;
            // Counts every member who joined the activity's packages and adds up their flowers
            // from those packages. The sum is a long.
            for (Member m : st.members) if (joined(m, a)) { members++; flowers += Store.flowers(m, a.recommend_package_ids); }
            Map<String, Object> d = activity(a);
            d.put("integer_count", flowers);
            d.put("member_count", members);
            return d;
        });
        on("/v2/share", r -> {
            Member m = needMember(r);
            // Only records the share, for lastShare and for tests.
            st.shares.add(o("member_id", m.member_id, "platform", r.i("platform"), "object_type", r.i("object_type"),
                    "object_id", r.i("object_id"), "share_content", r.s("share_content", ""), "time", Store.now()));
            return o();
        });
        on("/v2/get_share_content", r -> {
            Member m = member(r);
            int type = r.i("object_type"), id = r.i("object_id");
            // The member's id is added as ?from= when the caller is logged in.
            String link = base + "/web/share/" + type + "/" + id + (m == null ? "" : "?from=" + m.member_id);
            // Type 3 is a reward. The reward must belong to one of the caller's children,
            // otherwise the generic content below is returned.
            if (type == 3 && m != null) {
                for (Child c : m.children) for (Reward w : c.rewards) if (w.reward_id == id)
                    return o("title", c.nickname + "换到了「" + w.name + "」", "summary", "坚持完成任务,用小红花换来的奖励!", "link_url", link, "icon_url", w.icon);
            }
            // Type 5 is an invitation, with its own link to the member's invite page.
            if (type == 5 && m != null)
                return o("title", m.nickname + "邀请你一起用小红花", "summary", "和孩子一起养成好习惯", "link_url", base + "/web/invite/" + m.member_id, "icon_url", img("app"));
            return o("title", "小红花", "summary", "和孩子一起养成好习惯", "link_url", link, "icon_url", img("app"));
        });
        on("/v2/statistics_interface_stay_time", r -> {
            // Counts each interface_id/action pair. No time is stored.
            st.stayStats.merge(r.s("interface_id", "") + "/" + r.i("action"), 1, Integer::sum);
            return o();
        });
        // solsabex.server.update_type, solsabex.server.app_version and solsabex.server.update_url
        // can be set as system properties to test the update prompt.
        on("/v2/update_check", r -> o("history", "新版本:修复问题,提升体验。",
                "update_type", Integer.getInteger("solsabex.server.update_type", 1),
                "version", System.getProperty("solsabex.server.app_version", "2.2.0"),
                "update_url", System.getProperty("solsabex.server.update_url", base + "/web/update")));
    }

    private Map<String, Object> activity(Act a) {
        // The activity's member and share URLs all build on this home address.
        String home = base + "/web/activity/" + a.activity_id;
        return o("activity_id", a.activity_id, "name", a.name, "icon_url", img("activity/" + a.activity_id),
                "homepage_url", home, "member_url", home + "/member", "share_url", home + "?share=1");
    }
}
