/*
 * Part of the stand-in for the app's own server (which can't be had): one parsed request. The app
 * sends Retrofit 1 form POSTs, multipart POSTs (update_member, update_child) and Volley requests
 * with query parameters; all of them end up in one parameter map. Uploaded files are kept apart.
 */
package cn.solsabex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method, path;
    final byte[] body;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpExchange ex;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        // The OSS SDK, given an IP endpoint, puts to "//<key>" (the bucket only in its Host header);
        // Java then reads the key's first segment as an authority: it is taken back into the path.
        String authority = ex.getRequestURI().getRawAuthority(), raw = ex.getRequestURI().getRawPath();
        raw = (authority == null ? "" : "/" + authority) + (raw == null ? "" : raw);
        path = raw.isEmpty() ? "/" : URLDecoder.decode(raw, "UTF-8");
        body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type == null) type = "";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) parseMultipart(type.substring(b + 9).replace("\"", "").trim());
        }
    }

    String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    String s(String k) { return params.get(k); }

    String s(String k, String def) {
        String v = params.get(k);
        return v == null ? def : v;
    }

    /** Integer parameter; missing or malformed gives def. */
    int i(String k, int def) {
        String v = params.get(k);
        if (v == null || v.trim().isEmpty()) return def;
        try { return (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    int i(String k) { return i(k, 0); }

    boolean has(String k) { return params.containsKey(k); }

    private void parseForm(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v); // Retrofit may add a field twice on a retry: the last one wins
        }
    }

    /** Parts with a filename go to files, the others to params (JSON-quoted strings unquoted). */
    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, data);
                } else {
                    String v = new String(data, StandardCharsets.UTF_8);
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                    params.put(name, v);
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
