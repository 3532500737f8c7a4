// Stand-in for the shop backend, which can't be had: an in-process HTTP server holding the shop's
// state in memory (seeded from /server/seed.json), serving appapi.php and the files the app fetches.
package com.garretor.shopassistant.center.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public final class ShopServer {
    private static final String KEY = "shopserver.http";
    private static final String[] KINDS = {"group", "meal", "shop", "appoint", "store"};
    private static final Map<String, String> NAMES = Map.of("group", "团购", "meal", "餐饮", "shop", "快店",
            "appoint", "预约", "store", "优惠买单");
    private static final Map<String, String> TIME_FIELD = Map.of("group", "add_time", "meal", "dateline",
            "shop", "create_time", "appoint", "order_time", "store", "pay_time");
    private static final Map<String, Object> GROUP_FIND = m("1", "group_pass|passes.group_pass", "2",
            "distribution.express_id", "3", "order_id", "4", "group_id", "5", "user.uid", "6", "~user.nickname",
            "7", "~user.phone|~user.user_phone");
    private static final Map<String, Object> APPOINT_FIND = m("1", "pass", "2", "order_id", "3", "appoint_id",
            "4", "uid", "5", "~nickname", "6", "~phone");
    private static final Map<String, Object> MEAL_FIND = m("oid", "order_id", "xm", "~name", "dh", "~phone", "mps", "pass");
    private static final Map<String, Object> SHOP_FIND = m("oid", "order_id", "xm", "~username", "dh", "~userphone",
            "mps", "pass");
    private static ShopServer running;

    private final HttpServer http;
    private final String base;
    private final String seedText;
    private final SecureRandom rnd = new SecureRandom();
    private Map<String, Object> seed, cfg, ver, wallets, scans, packs;
    private List<Map<String, Object>> accounts, stores, printers, orders;
    private final Map<String, S> sessions = new LinkedHashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Set<String> captchas = new HashSet<>();
    private final Map<String, Deque<Map<String, Object>>> jobs = new HashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Set<String> reported = new LinkedHashSet<>();
    private long nextId;

    private static final class S {
        String ticket, user, device;
        long store, vcode, mark;
        boolean ended;
        final Map<String, String> push = new LinkedHashMap<>();
        final Map<String, long[]> marks = new HashMap<>();
    }

    private static final class Fail extends RuntimeException {
        final long code;

        Fail(long code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized ShopServer start(int port) throws IOException {
        Object cur = System.getProperties().get(KEY);
        if (running != null && running.http == cur) return running;
        if (cur instanceof HttpServer) ((HttpServer) cur).stop(0); // started through another class loader
        running = new ShopServer(port);
        System.getProperties().put(KEY, running.http);
        return running;
    }

    public static synchronized ShopServer get() {
        return running;
    }

    private ShopServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        seedText = new String(res("seed.json"), UTF_8);
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        synchronized (ShopServer.class) {
            http.stop(0);
            System.getProperties().remove(KEY, http);
            if (running == this) running = null;
        }
    }

    public String base() {
        return base;
    }

    /** Drops every session, upload, job and change and seeds the state again. */
    public synchronized void reset() {
        seed = (Map<String, Object>) Json.parse(seedText);
        cfg = map(seed.get("config"));
        ver = map(seed.get("version"));
        wallets = map(seed.get("wallets"));
        scans = map(seed.get("scan_codes"));
        packs = map(seed.get("packages"));
        accounts = list(seed.get("accounts"));
        stores = list(seed.get("stores"));
        printers = list(seed.get("printers"));
        orders = new ArrayList<>();
        nextId = 0;
        sessions.clear();
        sms.clear();
        captchas.clear();
        jobs.clear();
        uploads.clear();
        reported.clear();
        for (Map<String, Object> o : list(seed.get("orders"))) put(o, now() - 3600);
    }

    // ---- data calls (the back office's side) ----

    /** Adds an order of a kind (group, meal, shop, appoint, store) to a store, copied from the first seeded one. */
    public synchronized String addOrder(String kind, int storeId) {
        return addOrder(kind, storeId, Map.of());
    }

    public synchronized String addOrder(String kind, int storeId, Map<String, Object> fields) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map<String, Object> t : list(((Map<String, Object>) Json.parse(seedText)).get("orders")))
            if (kind.equals(t.get("kind"))) { o = t; break; }
        o.remove(TIME_FIELD.get(kind));
        o.putAll(fields);
        o.put("kind", kind);
        o.put("store_id", storeId);
        return str(put(o, now()).get("order_id"));
    }

    /** A new-order notice is what an order the back office adds produces. */
    public synchronized String addNotice(String kind, int storeId) {
        return addOrder(kind, storeId);
    }

    public synchronized Map<String, Object> order(String orderId) {
        for (Map<String, Object> o : orders) if (str(o.get("order_id")).equals(orderId)) return o;
        return null;
    }

    /** The live account (password, is_notice, update_password, ...). */
    public synchronized Map<String, Object> account(String username) {
        return find(accounts, "username", username);
    }

    public synchronized void addPrintJob(String mkey, String info, String url) {
        jobs.computeIfAbsent(mkey, k -> new ArrayDeque<>()).add(m("info", info, "url", url));
    }

    public synchronized List<Map<String, Object>> printJobs(String mkey) {
        return new ArrayList<>(jobs.getOrDefault(mkey, new ArrayDeque<>()));
    }

    public synchronized List<Map<String, Object>> printers(int storeId) {
        return storePrinters(storeId);
    }

    /** A ticket for the account's first store, as a login on this device would issue it. */
    public synchronized String openSession(String username) {
        return open(find(accounts, "username", username), -1, new HashMap<>()).ticket;
    }

    public synchronized void endTicket(String ticket) {
        S s = sessions.get(ticket);
        if (s != null) s.ended = true;
    }

    public synchronized List<String> tickets(String username) {
        List<String> l = new ArrayList<>();
        for (S s : sessions.values()) if (!s.ended && s.user.equals(username)) l.add(s.ticket);
        return l;
    }

    public synchronized Map<String, String> pushTokens(String ticket) {
        S s = sessions.get(ticket);
        return s == null ? null : s.push;
    }

    public synchronized void setLatestVersion(String vcode, String name, String desc, boolean must) {
        ver.putAll(m("vcode", vcode, "v", name, "desc", desc, "must", must));
    }

    public synchronized void setConfig(String key, Object value) {
        cfg.put(key, value);
    }

    /** The language the back office hands out as the config's now_lang (a "langs" val). */
    public synchronized void setLanguage(String val) {
        seed.put("now_lang", val);
    }

    /** The last SMS code sent to a phone (what the staff would read on it). */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** Issues a captcha token as the captcha page does. */
    public synchronized String captchaToken() {
        String t = hex(8);
        captchas.add(t);
        return t;
    }

    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    public synchronized List<String> reportedKeys() {
        return new ArrayList<>(reported);
    }

    public synchronized void addPayCode(String code, double balance) {
        wallets.put(code, m("balance", balance, "uid", "", "nickname", "", "phone", ""));
    }

    /** The customer pays a cashier order by scanning its QR picture. */
    public synchronized void payByQr(String orderid) {
        for (Map<String, Object> o : orders)
            if ("cash".equals(o.get("kind")) && str(o.get("orderid")).equals(orderid)) pay(o, "扫码支付", null);
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
        Object[] r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            synchronized (this) {
                if ("GET".equals(x.getRequestMethod())) r = file(p);
                else r = new Object[]{"application/json; charset=utf-8", (ct != null && ct.startsWith("multipart/")
                        ? upload(body, ct) : api(form(x.getRequestURI().getRawQuery()), form(new String(body, UTF_8))))
                        .getBytes(UTF_8)};
            }
        } catch (Exception e) {
            r = new Object[]{"text/plain", String.valueOf(e).getBytes(UTF_8), 500};
        }
        if (r == null) r = new Object[]{"text/plain", "not found".getBytes(UTF_8), 404};
        byte[] out = (byte[]) r[1];
        x.getResponseHeaders().set("Content-Type", (String) r[0]);
        x.sendResponseHeaders(r.length > 2 ? (Integer) r[2] : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private String api(Map<String, String> q, Map<String, String> f) throws IOException {
        String c = q.getOrDefault("c", ""), a = q.getOrDefault("a", "");
        boolean retro = c.equals("Staffapp");
        try {
            Object r;
            if (retro) r = staff(a, f);
            else if (c.equals("Storestaff")) r = legacy(a, f);
            else if (c.equals("Lang")) r = lang(a, f);
            else if (c.equals("Map")) r = gcj(f);
            else if (c.equals("Packapp")) r = new String(res("web/version.txt"), UTF_8).trim().equals(or(f.get("pack_version"), "").trim())
                    ? m("status", "latest", "url", "") : m("status", "download", "url", "{base}/files/" + or(f.get("pack_type"), "storestaff") + ".zip");
            else throw new Fail(404, "未知接口");
            return Json.write(retro ? m("status", 1000, "msg", "success", "result", r)
                    : m("errorCode", "0", "errorMsg", "success", "result", r), base);
        } catch (Fail e) {
            return Json.write(retro ? m("status", e.code, "msg", e.getMessage())
                    : m("errorCode", String.valueOf(e.code), "errorMsg", e.getMessage()), base);
        }
    }

    // ---- Staffapp (Retrofit envelope) ----

    private Object staff(String a, Map<String, String> f) {
        switch (a) {
            case "config":
                return config(f);
            case "area_code":
                return seed.get("area_codes");
            case "login": {
                Map<String, Object> acc;
                if ("2".equals(f.get("ltype"))) {
                    String ph = or(f.get("phone"), "");
                    acc = byPhone(f);
                    if (acc == null || sms.get(ph) == null || !sms.get(ph).equals(f.get("sms_code")))
                        throw new Fail(1002, "验证码错误");
                    sms.remove(ph);
                } else acc = check(f.get("username"), f.get("password"));
                List<Object> l = new ArrayList<>();
                for (Object id : (List<?>) acc.get("stores")) {
                    S s = open(acc, num(str(id)), f);
                    Map<String, Object> st = store(s.store);
                    l.add(m("ticket", s.ticket, "user", m("id", acc.get("id"), "image", acc.get("image"), "is_notice",
                            in(acc, "is_notice"), "mer_id", st.get("mer_id"), "name", acc.get("name"), "store_address",
                            st.get("address"), "store_id", st.get("id"), "store_name", st.get("name"), "username", acc.get("username"))));
                }
                return m("list", l);
            }
            case "sms_code": {
                if (!captchas.remove(f.get("code"))) throw new Fail(1002, "图形验证已失效，请重新验证");
                String ph = f.get("phone");
                if (byPhone(f) == null) throw new Fail(1002, "该手机号未绑定店员账号");
                sms.put(ph, String.format("%06d", rnd.nextInt(1000000)));
                return m();
            }
            case "check_login": {
                S s = sessions.get(f.get("ticket"));
                if (s == null) throw new Fail(1001, "请先登录");
                if (s.ended) return m("status", "1", "operate_type", "logout");
                if (num(str(ver.get("vcode"))) > s.vcode) {
                    s.vcode = num(str(ver.get("vcode")));
                    return m("status", "1", "operate_type", Boolean.TRUE.equals(ver.get("must")) ? "must_update" : "update");
                }
                return m("status", "0", "operate_type", "");
            }
        }
        S s = session(f);
        Map<String, Object> acc = find(accounts, "username", s.user);
        switch (a) {
            case "home": {
                String lang = or(f.get("now_lang"), str(seed.get("now_lang")));
                Map<String, Object> st = store(s.store);
                return m("memu_list", menus(acc.get("tiles"), s, lang), "need_perfect_meal_store", false,
                        "share_table_type", 0, "staff_logo", acc.get("image"), "staff_name", acc.get("name"),
                        "staff_ticket", s.ticket, "store_id", st.get("id"), "store_name", st.get("name"), "time", now(),
                        "top_memu_list", menus(acc.get("top"), s, lang), "update_password",
                        Boolean.TRUE.equals(acc.get("update_password")));
            }
            case "scan": {
                Map<String, Object> c = map(scans.get(f.get("code")));
                if (c == null) throw new Fail(1002, "无法识别该二维码");
                return m("operate_type", c.get("operate_type"), "url", or(str(c.get("url")), ""), "app_data", appData(c.get("app_data"), s));
            }
            case "logout":
                s.ended = true;
                return m();
            case "edit_password": {
                String pw = or(f.get("password"), "");
                if (!Boolean.TRUE.equals(acc.get("update_password")) && !str(acc.get("password")).equals(f.get("old_password")))
                    throw new Fail(1002, "原密码错误");
                if (pw.length() < 6) throw new Fail(1002, "密码不能少于6位");
                acc.put("password", pw);
                acc.put("update_password", false);
                return true;
            }
            case "update_login_info":
                for (String k : new String[]{"phone_brand", "device_token", "jpush_device_token"})
                    if (f.get(k) != null) s.push.put(k, f.get(k));
                return true;
            case "bluetooth_print_list":
                return m("list", storePrinters(s.store));
            case "add_print": {
                String mc = or(f.get("mcode"), ""), mk = or(f.get("mkey"), "");
                if (mc.isEmpty() || mk.isEmpty()) throw new Fail(1002, "打印机参数错误");
                if (printer(s.store, mk) == null)
                    printers.add(m("store_id", String.valueOf(s.store), "pigcms_id", String.valueOf(printers.size() + 1),
                            "name", "设备打印机", "mcode", mc, "mkey", mk, "print_type", "device", "mer_id", str(store(s.store).get("mer_id"))));
                return storePrinters(s.store);
            }
            case "own_print_work": {
                String mk = or(f.get("mkey"), "");
                if (printer(s.store, mk) == null) throw new Fail(1002, "打印机不存在");
                Deque<Map<String, Object>> q = jobs.get(mk);
                return q == null ? null : q.poll();
            }
            case "order_notice":
                return notice(s, acc);
            case "edit_notice_status":
                acc.put("is_notice", in(acc, "is_notice") == 1 ? 0 : 1);
                return true;
        }
        throw new Fail(404, "未知接口");
    }

    private Map<String, Object> config(Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        S s = sessions.get(f.get("ticket"));
        Map<String, Object> acc = s == null || s.ended ? null : find(accounts, "username", s.user);
        boolean must = Boolean.TRUE.equals(ver.get("must"));
        r.putAll(m("ticket", "", "staff_android_vcode", str(ver.get("vcode")), "staff_android_vdesc", ver.get("desc"),
                "staff_android_v", ver.get("v"), "staff_android_url", "{base}/files/app.apk",
                "storestaff_android_must_upgrade", must, "storestaff_ios_must_upgrade", must,
                "staff_info", m("id", acc == null ? 0 : acc.get("id"), "is_notice", acc == null ? 0 : in(acc, "is_notice")),
                "lang_config", m("now_lang", seed.get("now_lang"), "lang_list", seed.get("langs"))));
        r.putAll(cfg); // what the back office set (setConfig) wins
        return r;
    }

    private List<Map<String, Object>> menus(Object src, S s, String lang) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (src != null) for (Map<String, Object> t : list(src)) {
            Map<String, Object> o = m("business_type", "", "image", "", "image_type", "", "need_perfect_store", false,
                    "url", "", "url_type", "", "count", 0);
            o.putAll(t);
            Map<String, Object> p = map(packs.get(lang));
            Object n = p == null ? null : p.get(str(t.get("name")));
            if (n != null && !"".equals(n)) o.put("name", n);
            if (t.get("app_data") != null) o.put("app_data", appData(t.get("app_data"), s));
            l.add(o);
        }
        return l;
    }

    private Map<String, Object> appData(Object src, S s) {
        Map<String, Object> o = m("app_name", "", "from", "storestaff", "appid", "", "path", "", "arguments", "",
                "app_download_url", "");
        if (src != null) o.putAll(map(src));
        o.put("ticket", s.ticket);
        o.put("device_id", s.device);
        return o;
    }

    private Map<String, Object> notice(S s, Map<String, Object> acc) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (Map<String, Object> o : orders)
            if (id(o) > s.mark && str(o.get("store_id")).equals(String.valueOf(s.store)) && NAMES.containsKey(o.get("kind")))
                n.merge(str(o.get("kind")), 1, Integer::sum);
        s.mark = nextId;
        if (in(acc, "is_notice") == 1) n.clear();
        List<Object> l = new ArrayList<>();
        StringBuilder sub = new StringBuilder();
        for (Map.Entry<String, Integer> e : n.entrySet()) {
            String name = NAMES.get(e.getKey()) + "订单";
            l.add(m("business_type", e.getKey(), "name", name, "new_order_count", String.valueOf(e.getValue())));
            sub.append(sub.length() > 0 ? "，" : "").append(name).append(e.getValue()).append("笔");
        }
        Map<String, Object> r = m("business_type", "", "list", l, "s_title", "", "title", "", "url", "", "url_type", "",
                "voice_time", "", "voice_url", "", "mp3_label", "");
        if (l.isEmpty()) return r;
        String k = n.keySet().iterator().next();
        r.putAll(m("business_type", k, "s_title", sub.toString(), "title", "您有新的订单", "voice_time", "3",
                "voice_url", "{base}/files/new_order.mp3", "mp3_label", "new_order"));
        for (String menu : new String[]{"top", "tiles"})
            if (acc.get(menu) != null) for (Map<String, Object> t : list(acc.get(menu)))
                if (k.equals(t.get("business_type")) && r.get("url_type").equals("")) {
                    r.put("url", or(str(t.get("url")), ""));
                    r.put("url_type", or(str(t.get("url_type")), ""));
                    if (t.get("app_data") != null) r.put("app_data", appData(t.get("app_data"), s));
                }
        return r;
    }

    // ---- Storestaff (legacy envelope) ----

    private Object legacy(String a, Map<String, String> f) {
        if (a.equals("config")) return config(f);
        if (a.equals("login")) {
            S old = sessions.get(f.get("ticket"));
            boolean again = f.get("account") == null && old != null && !old.ended;
            Map<String, Object> acc = again ? find(accounts, "username", old.user) : check(f.get("account"), f.get("passwd"));
            String last = str(acc.get("last_time"));
            S s = again ? old : open(acc, -1, f);
            return m("ticket", s.ticket, "user", m("id", acc.get("id"), "store_id", s.store, "token", hex(8),
                    "name", acc.get("name"), "username", acc.get("username"), "time", date(now()), "last_time", last));
        }
        S s = session(f);
        Map<String, Object> st = store(s.store), acc = find(accounts, "username", s.user), o;
        long cur = num(f.get("order_id"));
        switch (a) {
            case "logout":
                s.ended = true;
                return null;
            case "index": {
                Map<String, Object> r = m();
                for (String k : KINDS) {
                    r.put("have_" + k, ((List<?>) st.get("modules")).contains(k) ? 1 : 0);
                    r.put("have_" + k + "_name", NAMES.get(k));
                }
                r.putAll(m("have_cash_name", "到店收银", "time", String.valueOf(now()), "android_version", ver.get("v"),
                        "android_version_version_desc", ver.get("desc"), "android_downurl", "{base}/files/app.apk",
                        "android_version_code", num(str(ver.get("vcode")))));
                return r;
            }
            case "group_list":
            case "group_find":
                return page(s, "group", "order_list", "page", cur, a.endsWith("find") ? search(f, GROUP_FIND, null) : null);
            case "appoint_list":
            case "appoint_find":
                return page(s, "appoint", "order_list", "page", cur, a.endsWith("find") ? search(f, APPOINT_FIND, null) : null);
            case "meal_list":
                return page(s, "meal", "order_list", "page", cur, search(f, MEAL_FIND, x -> in(x, "type") == 1));
            case "shop_list":
                return page(s, "shop", "shop_order", "page", cur, search(f, SHOP_FIND, x -> in(x, "status") < 2 && in(x, "paid") == 1));
            case "store_order":
            case "store_arrival": {
                String k = or(f.get("keyword"), ""), spec = "phone".equals(f.get("condition")) ? "~phone" : "order_id|orderid";
                return page(s, a.equals("store_order") ? "store" : "cash", "order_list", "pagenum", cur,
                        k.isEmpty() ? null : x -> match(x, spec, k));
            }
            case "group_edit":
                o = own(s, "group", "order_id", f);
                return m("now_order", view(o), "express_list", seed.get("express"), "distribution", o.get("distribution"),
                        "user", o.get("user"));
            case "group_pass_array":
                o = own(s, "group", "order_id", f);
                return m("pass_array", o.get("passes"), "now_order", m("status", used(o) ? 1 : 0));
            case "meal_edit": {
                o = own(s, "meal", "order_id", f);
                Map<String, Object> v = view(o);
                v.put("status", in(o, "type") == 1 ? 0 : 1);
                return m("order_details", v, "info", o.get("items"));
            }
            case "shop_edit":
                o = own(s, "shop", "order_id", f);
                return m("order_details", view(o), "info", o.get("items"));
            case "appoint_edit":
                o = own(s, "appoint", "order_id", f);
                return m("now_order", view(o), "cue_list", o.get("cue_list"));
            case "store_order_detail":
            case "store_arrival_order":
                o = own(s, a.equals("store_order_detail") ? "store" : "cash", "order_id", f);
                return m("order", view(o), "user", o.get("user"));
            case "group_verify":
                o = own(s, "group", "order_id", f);
                if (in(o, "type") != 1) throw new Fail(1, "该订单不是未消费状态");
                if (o.get("passes") != null) for (Map<String, Object> p : list(o.get("passes")))
                    if (in(p, "status") == 0 || in(p, "status") == 3) p.put("status", 1);
                return consume(o, acc);
            case "group_array_verify": {
                o = own(s, "group", "order_id", f);
                Map<String, Object> p = o.get("passes") == null ? null : find(list(o.get("passes")), "group_pass", f.get("group_pass"));
                if (p == null) throw new Fail(1, "消费密码不存在");
                if (in(p, "status") != 0 && in(p, "status") != 3) throw new Fail(1, "该消费密码不能验证");
                p.put("status", 1);
                return used(o) ? consume(o, acc) : null;
            }
            case "group_pick":
                o = own(s, "group", "order_id", f);
                if (in(o, "is_pick_in_store") != 1 || in(o, "status") != 0) throw new Fail(1, "该订单不能自提");
                return consume(o, acc);
            case "group_express": {
                o = own(s, "group", "order_id", f);
                Map<String, Object> e = find(list(seed.get("express")), "ids", f.get("express_type"));
                if (or(f.get("express_id"), "").isEmpty() || e == null) throw new Fail(1, "请填写快递单号并选择快递公司");
                dist(o).putAll(m("express_id", f.get("express_id"), "express_type", f.get("express_type"), "express_name", e.get("name")));
                if (in(o, "type") == 2) o.put("type", 4);
                return null;
            }
            case "group_remark":
                dist(own(s, "group", "order_id", f)).put("merchant_remark", or(f.get("merchant_remark"), ""));
                return null;
            case "check_confirm":
                o = own(s, "meal", "order_id", f);
                if (in(o, "clerk_status") != 3) throw new Fail(1, "该订单不能接单");
                o.put("clerk_status", 2);
                return null;
            case "meal_consumption":
                o = own(s, "meal", "order_id", f);
                if (in(o, "type") != 1) throw new Fail(1, "该订单已消费");
                o.putAll(m("type", 2, "use_time", date(now()), "last_staff", acc.get("name")));
                return null;
            case "shop_order_confirm":
                o = own(s, "shop", "order_id", f);
                if (in(o, "status") != 0 || in(o, "paid") != 1) throw new Fail(1, "该订单不能接单");
                o.putAll(m("status", 1, "status_str", "已接单"));
                return null;
            case "shop_consumption":
                o = own(s, "shop", "order_id", f);
                if (in(o, "status") >= 2) throw new Fail(1, "该订单已消费");
                o.putAll(m("status", 2, "status_str", "已消费"));
                return null;
            case "appoint_verify":
                o = own(s, "appoint", "order_id", f);
                if (in(o, "service_status") != 0) throw new Fail(1, "该预约已验证");
                o.putAll(m("service_status", 1, "last_staff", acc.get("name"), "last_time", date(now())));
                return null;
            case "store_arrival_add_info":
                return st.get("discount");
            case "store_arrival_add": {
                double total = dbl(f.get("total_price")), pay = dbl(f.get("pay_money")), off = dbl(f.get("discount_money"));
                if (!(total > 0) || !(pay >= 0)) throw new Fail(1, "请输入正确的金额");
                o = put(m("kind", "cash", "store_id", s.store, "total_price", money(total), "discount_price",
                        money(off == off ? off : 0), "price", money(pay), "pay_time", "", "pay_type", "",
                        "desc", or(f.get("txt_info"), ""), "phone", "", "paid", 0), now());
                o.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("order_id"));
                o.put("img", "{base}/qr/" + o.get("orderid") + ".png");
                return m("order_id", o.get("order_id"), "orderid", o.get("orderid"), "img", o.get("img"));
            }
            case "store_arrival_pay": {
                o = own(s, "cash", "orderid", f);
                if (in(o, "paid") == 1) throw new Fail(1, "订单已支付");
                Map<String, Object> w = map(wallets.get(f.get("auth_code")));
                if (w == null) throw new Fail(20130036, "付款码无效，用户已取消支付");
                double bal = dbl(str(w.get("balance"))), price = dbl(str(o.get("price")));
                if (bal < price) throw new Fail(20130035, "用户余额不足，请用户确认后重试");
                w.put("balance", bal - price);
                pay(o, "刷卡支付", w);
                return null;
            }
            case "store_arrival_print": {
                o = own(s, "cash", "order_id", f);
                List<Map<String, Object>> ps = storePrinters(s.store);
                if (ps.isEmpty()) throw new Fail(1, "门店没有可用的打印机");
                String info = "【大号字】" + st.get("name") + " 到店收银\n订单号：" + o.get("orderid") + "\n消费总额：¥"
                        + o.get("total_price") + "\n优惠金额：¥" + o.get("discount_price") + "\n实付金额：¥" + o.get("price")
                        + "\n支付状态：" + (in(o, "paid") == 1 ? "已支付" : "未支付") + "\n备注：" + o.get("desc")
                        + "\n打印时间：" + date(now());
                for (Map<String, Object> p : ps) addPrintJob(str(p.get("mkey")), info, "");
                return null;
            }
            case "check_store_arrival_order":
                if (in(own(s, "cash", "orderid", f), "paid") != 1) throw new Fail(1, "等待用户支付");
                return null;
            case "group_count":
            case "meal_count":
            case "shop_count":
            case "appoint_count":
            case "store_count": {
                String k = a.substring(0, a.length() - 6);
                long t = num(f.get("time")), now = now();
                long[] mk = s.marks.get(k);
                int c = 0;
                for (Map<String, Object> x : orders)
                    if (mine(x, s, k) && (num(str(x.get("sec"))) > t
                            || mk != null && num(str(x.get("sec"))) == t && t == mk[0] && id(x) > mk[1])) c++;
                s.marks.put(k, new long[]{now, nextId});
                return m("count", c, "time", String.valueOf(now));
            }
        }
        throw new Fail(404, "未知接口");
    }

    private Map<String, Object> page(S s, String kind, String key, String pages, long cur, Predicate<Map<String, Object>> p) {
        List<Object> all = new ArrayList<>(), rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = orders.get(i);
            if (!mine(o, s, kind) || p != null && !p.test(o)) continue;
            all.add(o);
            if ((cur <= 0 || id(o) < cur) && rows.size() < 10) rows.add(view(o));
        }
        return m(key, rows, pages, (all.size() + 9) / 10, "count", all.size());
    }

    private static Predicate<Map<String, Object>> search(Map<String, String> f, Map<String, Object> codes,
                                                        Predicate<Map<String, Object>> waiting) {
        String t = or(f.get("find_type"), ""), v = or(f.get("find_value"), "");
        if (waiting != null && t.equals("1")) return waiting;
        Object spec = codes.get(t);
        return spec == null || v.isEmpty() ? null : o -> match(o, (String) spec, v);
    }

    /** spec: "a.b|~c": any alternative matches; "~" compares by contains, a path may go through lists. */
    private static boolean match(Object o, String spec, String v) {
        for (String alt : spec.split("\\|")) {
            boolean like = alt.startsWith("~");
            List<String> vals = new ArrayList<>();
            values(o, (like ? alt.substring(1) : alt).split("\\."), 0, vals);
            for (String x : vals) if (like ? x.contains(v) : x.equals(v)) return true;
        }
        return false;
    }

    private static void values(Object o, String[] path, int i, List<String> out) {
        if (o instanceof List) for (Object e : (List<?>) o) values(e, path, i, out);
        else if (i == path.length) out.add(str(o));
        else if (o instanceof Map) values(((Map<?, ?>) o).get(path[i]), path, i + 1, out);
    }

    private Map<String, Object> own(S s, String kind, String field, Map<String, String> f) {
        for (Map<String, Object> o : orders)
            if (mine(o, s, kind) && str(o.get(field)).equals(f.get("order_id"))) return o;
        throw new Fail(1, "订单不存在");
    }

    private static boolean used(Map<String, Object> o) {
        if (o.get("passes") == null) return false;
        for (Map<String, Object> p : list(o.get("passes"))) if (in(p, "status") == 0 || in(p, "status") == 3) return false;
        return true;
    }

    private Object consume(Map<String, Object> o, Map<String, Object> acc) {
        o.putAll(m("type", 3, "status", 4, "use_time", date(now()), "last_staff", acc.get("name")));
        return null;
    }

    private static Map<String, Object> dist(Map<String, Object> o) {
        if (o.get("distribution") == null) o.put("distribution", m());
        return map(o.get("distribution"));
    }

    private void pay(Map<String, Object> o, String type, Map<String, Object> w) {
        o.putAll(m("paid", 1, "pay_time", date(now()), "pay_type", type));
        if (w != null) o.putAll(m("phone", w.get("phone"), "user", m("uid", w.get("uid"), "nickname", w.get("nickname"),
                "phone", w.get("phone"))));
    }

    // ---- Lang, Map ----

    private Object lang(String a, Map<String, String> f) {
        if (a.equals("report")) {
            if (!or(f.get("keywords"), "").isEmpty()) reported.add(f.get("keywords"));
            return null;
        }
        Object p = packs.get(or(f.get("now_lang"), or(f.get("lang"), "")));
        return p != null ? p : packs.get(str(seed.get("now_lang")));
    }

    /** Baidu BD-09 to GCJ-02. */
    private static Object gcj(Map<String, String> f) {
        double lng = dbl(f.get("baidu_lng")), lat = dbl(f.get("baidu_lat")), xp = Math.PI * 3000 / 180;
        if (lng != lng || lat != lat) throw new Fail(1, "坐标错误");
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xp), th = Math.atan2(y, x) - 0.000003 * Math.cos(x * xp);
        return m("lat", String.valueOf(z * Math.sin(th)), "lng", String.valueOf(z * Math.cos(th)));
    }

    // ---- sessions, stores, printers ----

    private S open(Map<String, Object> acc, long store, Map<String, String> f) {
        S s = new S();
        s.ticket = hex(16);
        s.user = str(acc.get("username"));
        s.store = store < 0 ? num(str(((List<?>) acc.get("stores")).get(0))) : store;
        s.device = or(f.get("Device-Id"), "");
        s.vcode = num(str(ver.get("vcode")));
        s.mark = nextId;
        sessions.put(s.ticket, s);
        acc.put("last_time", date(now()));
        return s;
    }

    private S session(Map<String, String> f) {
        S s = sessions.get(f.get("ticket"));
        if (s == null || s.ended) throw new Fail(1001, "登录已失效，请重新登录");
        return s;
    }

    private Map<String, Object> check(String user, String pw) {
        Map<String, Object> acc = find(accounts, "username", user);
        if (acc == null || !str(acc.get("password")).equals(pw)) throw new Fail(1002, "账号或密码错误");
        return acc;
    }

    /** The account bound to this phone number under this area code. */
    private Map<String, Object> byPhone(Map<String, String> f) {
        Map<String, Object> acc = find(accounts, "phone", f.get("phone"));
        return acc != null && str(acc.get("phone_country_type")).equals(f.get("phone_country_type")) ? acc : null;
    }

    private Map<String, Object> store(long id) {
        return find(stores, "id", String.valueOf(id));
    }

    private Map<String, Object> printer(long store, String mkey) {
        for (Map<String, Object> p : printers)
            if (str(p.get("store_id")).equals(String.valueOf(store)) && str(p.get("mkey")).equals(mkey)) return p;
        return null;
    }

    private List<Map<String, Object>> storePrinters(long store) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> p : printers)
            if (str(p.get("store_id")).equals(String.valueOf(store))) {
                Map<String, Object> o = m("count", "1", "image", "0", "is_big", "0", "is_main", "0", "mcode", "", "mer_id", "",
                        "mkey", "", "mp", "", "name", "", "paper", "0", "pigcms_id", "", "print_bluetooth_code", "",
                        "print_bluetooth_name", "", "print_type", "", "store_id", "", "username", "", "version", "");
                for (Map.Entry<String, Object> e : p.entrySet()) o.put(e.getKey(), str(e.getValue()));
                o.put("isSelect", false);
                l.add(o);
            }
        return l;
    }

    private Map<String, Object> put(Map<String, Object> o, long sec) {
        o.put("order_id", String.valueOf(++nextId));
        o.put("sec", sec);
        if (TIME_FIELD.containsKey(o.get("kind"))) o.putIfAbsent(TIME_FIELD.get(o.get("kind")), date(sec));
        orders.add(o);
        return o;
    }

    private static boolean mine(Map<String, Object> o, S s, String kind) {
        return kind.equals(o.get("kind")) && str(o.get("store_id")).equals(String.valueOf(s.store));
    }

    private static Map<String, Object> view(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        v.keySet().removeAll(List.of("kind", "store_id", "sec"));
        return v;
    }

    // ---- files ----

    private Object[] file(String p) throws IOException {
        String name = p.substring(p.lastIndexOf('/') + 1);
        byte[] b = null;
        String type = URLConnection.guessContentTypeFromName(name);
        if (p.equals("/captcha")) {
            type = "text/html; charset=utf-8";
            b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>安全验证</title></head><body>"
                    + "<p>点击按钮完成安全验证</p><button id=\"verify\" data-token=\"" + captchaToken() + "\" onclick=\""
                    + "window.pigcmspackapp.passCaptchaToken(JSON.stringify({token:this.dataset.token}))\">验证</button>"
                    + "</body></html>").getBytes(UTF_8);
        } else if (p.startsWith("/files/") && name.endsWith(".zip")) {
            Map<String, byte[]> z = new LinkedHashMap<>();
            for (Object n : (List<?>) seed.get("web_files")) z.put((String) n, res("web/" + n));
            b = zip(z);
        } else if (p.equals("/files/app.apk")) {
            type = "application/vnd.android.package-archive";
            byte[] dex = new byte[256 * 1024]; // an app's size: the app counts download progress in 1 KB reads
            new java.util.Random(1).nextBytes(dex);
            // Unlike a real APK, this archive has no manifest or signature. It holds only
            // version.txt with the vcode and version name, and a classes.dex filled from a Random
            // seeded with 1, so its bytes are the same on every request and Android's installer
            // would refuse it.
            b = zip(Map.of("version.txt", (ver.get("vcode") + " " + ver.get("v")).getBytes(UTF_8), "classes.dex", dex));
        } else if (p.equals("/files/new_order.mp3") || p.equals("/DYApp/storestaff/source/new_order.mp3")) {
            type = "audio/mpeg";
            b = new byte[417 * 20]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono: 20 silent frames
            for (int i = 0; i < b.length; i += 417) System.arraycopy(new byte[]{-1, -5, -112, -64}, 0, b, i, 4);
        } else if (p.equals("/files/icon.png")) {
            b = png(48, (x, y) -> 0x00C36E);
        } else if (p.equals("/files/logo.png")) {
            b = png(200, (x, y) -> x < 100 ? 0 : 0xFFFFFF); // left half black
        } else if (p.startsWith("/qr/")) {
            byte[] h = name.getBytes(UTF_8);
            // Only the three finder squares at the corners follow the QR layout. Every other
            // module comes from the name's bytes and its index, not from QR encoding, so unlike a
            // real QR code the picture does not carry the name.
            b = png(25 * 4, (x, y) -> {
                int mx = x / 4, my = y / 4;
                for (int[] c : new int[][]{{0, 0}, {18, 0}, {0, 18}}) {
                    int dx = mx - c[0], dy = my - c[1];
                    if (dx >= -1 && dx <= 7 && dy >= -1 && dy <= 7)
                        return dx < 0 || dy < 0 || dx > 6 || dy > 6 || Math.max(Math.abs(dx - 3), Math.abs(dy - 3)) == 2 ? 0xFFFFFF : 0;
                }
                int k = my * 25 + mx;
                return ((h[k % h.length] * 31 + k * 7) >> (k % 5) & 1) == 1 ? 0 : 0xFFFFFF;
            });
        } else if (p.startsWith("/upload/")) {
            b = uploads.get(name);
        } else if (p.startsWith("/packapp/storestaff/") && name.matches("[\\w.-]+")) {
            b = res("web/" + name);
        } else if (p.startsWith("/pages/") && name.matches("[\\w.-]+")) {
            b = res("pages/" + name);
        }
        return b == null ? null : new Object[]{type == null ? "application/octet-stream" : type, b};
    }

    private String upload(byte[] b, String ct) {
        byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim()).getBytes(ISO_8859_1);
        for (int p = indexOf(b, sep, 0); p >= 0; ) {
            int hs = p + sep.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), hs), q = he < 0 ? -1 : indexOf(b, sep, he);
            if (q < 0) break;
            String head = new String(b, hs, he - hs, UTF_8);
            int fn = head.indexOf("filename=\"");
            if (fn >= 0) {
                String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                String key = (uploads.size() + 1) + "_" + name.replaceAll("[^\\w.-]", "_");
                uploads.put(key, Arrays.copyOfRange(b, he + 4, q - 2));
                return Json.write(m("errorCode", "0", "errorMsg", "success", "result",
                        m("url", m("image", "{base}/upload/" + key), "title", name)), base);
            }
            p = q;
        }
        return Json.write(m("errorCode", "1", "errorMsg", "没有上传文件"), base);
    }

    private static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return o.toByteArray();
    }

    private interface Pixel {
        int rgb(int x, int y);
    }

    private static byte[] png(int w, Pixel px) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = px.rgb(x, y);
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[raw.size() + 64];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        o.write(new byte[]{-119, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        int4(h, w);
        int4(h, w);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", h.toByteArray());
        chunk(o, "IDAT", idat);
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        int4(o, data.length);
        o.write(type.getBytes(ISO_8859_1));
        o.write(data);
        int4(o, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream o, long v) {
        for (int s = 24; s >= 0; s -= 8) o.write((int) (v >> s));
    }

    private static byte[] res(String name) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        if (v != null) for (Map<String, Object> o : l) if (str(o.get(k)).equals(v)) return o;
        return null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static String or(String s, String d) {
        return s == null || s.isEmpty() ? d : s;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static int in(Map<String, Object> o, String k) {
        double d = dbl(str(o.get(k)));
        return d == d ? (int) d : 0;
    }

    private static long id(Map<String, Object> o) {
        return num(str(o.get("order_id")));
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }
}
