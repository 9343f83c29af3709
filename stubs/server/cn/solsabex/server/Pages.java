/*
 * Part of the stand-in for the app's own server (which can't be had): what the app loads from the
 * server's host besides the API. Plain HTML pages for the URLs the API hands out (package detail,
 * article and solution content, activities, ads, experts, tools, products, shares) and small solid
 * PNG images for every image URL (/img/<anything>.png), drawn in code.
 */
package cn.solsabex.server;

import cn.solsabex.server.Store.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Pages {
    private final Store st;

    Pages(Store st) { this.st = st; }

    /** HTML for /web/<kind>/<id>[/<more>], or null when the page does not exist. */
    String page(String path) {
        String[] p = path.replaceFirst("^/web/?", "").split("/");
        String kind = p[0];
        int id = p.length > 1 ? num(p[1]) : 0;
        synchronized (st) {
            switch (kind) {
                case "package": {
                    Pkg k = st.pkg(id);
                    if (k == null) return null;
                    StringBuilder b = new StringBuilder("<p>" + esc(k.summary) + "</p><p>" + k.days + "天 · 专家:" + esc(k.expert_name)
                            + " · " + (k.price_now > 0 ? "¥" + k.price_now : "免费") + "</p><ol>");
                    for (STask t : k.tasks) b.append("<li>").append(esc(t.name)).append(":").append(esc(t.description)).append("</li>");
                    return html(k.name, b.append("</ol>").toString());
                }
                case "article": {
                    Article a = st.article(id);
                    return a == null ? null : html(a.title, "<p><i>" + esc(a.author) + "</i></p><p>" + esc(a.body) + "</p>");
                }
                case "solution": {
                    Solution s = st.solution(id);
                    return s == null ? null : html(s.title, "<p><i>" + esc(s.author) + " · " + esc(s.task_name) + "</i></p><p>" + esc(s.body) + "</p>");
                }
                case "activity": {
                    Act a = st.activity(id);
                    if (a == null) return null;
                    return html(a.name, p.length > 2 && p[2].equals("member") ? "<p>参加活动的小朋友正在努力中。</p>" : "<p>" + esc(a.summary) + "</p>");
                }
                case "ad": {
                    Ad a = st.ad(id);
                    return a == null ? null : html(a.title, "<p>" + esc(a.title) + "</p>");
                }
                case "expert": {
                    for (Pkg k : st.seed.packages) if (k.expert_id == id) return html(k.expert_name, "<p>" + esc(k.expert_name) + ",儿童习惯养成专家。</p>");
                    return null;
                }
                case "tool": {
                    STask t = st.seedTask(id);
                    int i = p.length > 2 ? num(p[2]) : 0;
                    if (t == null || i >= t.tools.size()) return null;
                    return html(t.tools.get(i).name, "<p>" + esc(t.name) + " 的辅助材料:" + esc(t.tools.get(i).name) + "</p>");
                }
                case "product": {
                    Pkg k = st.pkg(id);
                    int i = p.length > 2 ? num(p[2]) : 0;
                    if (k == null || i >= k.products.size()) return null;
                    Product x = k.products.get(i);
                    return html(x.name, "<p>" + esc(x.description) + "</p><p>¥" + esc(x.price_now) + "</p>");
                }
                case "analysis": {
                    for (Member m : st.members) for (Child c : m.children) for (UPkg u : c.packages) {
                        if (u.package_id != id) continue;
                        int lit = 0;
                        for (UTask t : u.tasks) for (Week w : t.weeks.values()) for (char ch : w.s) if (ch == '1') lit++;
                        return html("成长分析", "<p>" + esc(c.nickname) + "在「" + esc(u.name) + "」里已点亮 " + lit + " 朵小红花。</p>");
                    }
                    return null;
                }
                case "share": case "invite": return html("小红花", "<p>和孩子一起养成好习惯。</p>");
                case "update": return html("小红花新版本", "<p>这是下载新版本的页面。</p>");
                default: return null;
            }
        }
    }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><script>function getShareInfo(){return document.title;}</script></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** A 24x24 PNG in one colour picked from the path, so different images look different. */
    static byte[] png(String path) {
        int[] palette = {0xF5A623, 0x4A90E2, 0x7ED321, 0xBD10E0, 0xFF5A5F, 0x50E3C2, 0xF8E71C, 0x9B9B9B};
        int rgb = palette[Math.floorMod(path.hashCode(), palette.length)], size = 24;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
