// Stand-in for the app's backend (HTTP, the port of R.array.base_url: http://api.example:8087) and,
// through GatewayListener, for the measurement gateway (TCP 5152). JDK com.sun.net.httpserver only,
// bound to the address of api.example, which the tests' hosts file maps to this machine.
// State lives in memory (Store); replies are compact, uncompressed UTF-8 JSON arrays such as
// [{"status":"0","msg":"",...}] or [{"status":"1","msg":"09"}].
//
// App paths (POST, fields as the app sends them):
//   /AppLoginCN.html /AppLogout.html /AppGetPhotoUrl.html /AppCheckAccount.html /AppCheckEmail.html
//   /AppRegister.html /AppSendAuthMail.html /AppForgetPw.html
//   /UploadPhoto /UploadFamilyPhoto /UploadOtherPic (multipart; answer [{"msg":"0"}])
//   /API/App... (account, member, phones, status, positions, settings, geofences, Wi-Fi places,
//   measurements, messages, history, reminders, news, sys parameters, care targets, photo removal),
//   /API/getAopLog.html, /API/AppGetDemoPicList.html /API/AppGetDemoPic.html (sales demo),
//   /APP/Gcare... (walking, walking setting, ECG, urine).
// GET: /img/<id> (stored pictures), /hypertension.html /hypotension.html /highbloodsugar.html
//   /hypoglycemia.html /info/bp.html /info/bg.html /info/bo.html /info/wt.html /info/geofence.html
//   (each also under /angelcare/): plain HTML advice and explanation pages.
//
// Error codes (msg, status "1"): 04 missing or bad field, 05 no such account/watch, 06 account or
// e-mail already registered, 07 wrong password, 08 not allowed (not a care target of the caller,
// removing oneself), 09 authentication failed (data hash of userAccount + password + timeStamp),
// 10 limit reached (two geofences, five Wi-Fi places). Login: 1001 no such account, 1002 wrong
// password, 1003 not activated.
//
// Stand-in-only paths (what a watch, a meter or a mail reader would do; GET or POST, plain k=v
// fields; "account" is the watch's account or IMEI; times "yyyy-MM-dd HH:mm[:ss]", default now):
//   /stub/watch     account, password, imei, phone, name, type [, care=<login account>]
//   /stub/care      account=<login account>, watch  (link without the app)
//   /stub/position  account, latitude, longitude, location_type (0 gps, 1 wifi, 2/3 gsm), radius,
//                   name, location (address), event, type, time [, history=sos|fall|leavehome|...]
//   /stub/track     account, latitude, longitude, location_type, radius, electricity, location, time
//   /stub/status    account, any of time_on, time_off, off_type, time_sync, electricity,
//                   location_lat, location_lon, FW
//   /stub/reading   account, kind=bp (systolic, diastolic, heartbeat) | bg (bloodglucose, unit) |
//                   bo (oxygen, heartbeat) | steps (step, dist, cal, start, end) |
//                   weight (weight and body_fat in tenths, bmi) | ecg (ecgTime, result, puls, checkno) |
//                   urine (urinTime, wbc, ket, sg, uro, ph, nit, bil, glu, blo, vc, pro, typeid) |
//                   walk (date yyyy-MM-dd, weight, h00..h23, or hour + steps to add), time
//   /stub/history   account, kind=sos|fall|call|leavehome|nonmovement|geofence, the Data fields
//   /stub/message   kind=person|safe|system, account (source watch), to (login account, optional),
//                   person: service, title, content, tousername; safe: service, title, content, flag,
//                   latitude, longitude, place, note, station_radius, location_type, watch_time,
//                   datatime (time of the reported data);
//                   system: Editor, Edited, EditorName, EditedName, Action, Function, Detail (a,b)
//   /stub/reminder  account, kind=medic (team, hour, min, week1..7, on_off) | revisit (team, year,
//                   mon, day, hour, min, on_off)
//   /stub/news      name, detail, start, end, url     /stub/demo  demoKey, pid, name
//   /stub/activate  account  (the activation mail's link being followed)
//   /stub/mails     the mails sent so far (JSON)      /stub/reset  back to the seed state
//
// Seed: account test/test (activated) caring for watch "watch01" (password 1234, IMEI
// 356938035643809, name "Grandma Lin"); store().reset() or /stub/reset goes back to it.
//
// Java API for tests: BackendServer.start() (idempotent, one per JVM, daemon threads; a running
// copy from another class loader, e.g. another Robolectric sandbox, is stopped first), get(),
// stop(), store() (accounts, watches, settings, lists, messages, mails; see Store),
// device(path, k, v, ...) (a path, e.g. a stand-in-only one, called directly with raw values),
// requests (every request's path and fields), failing (path -> HTTP status it is answered with),
// gateway().replies (false: the gateway stays silent).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    public static final int PORT = 8087;
    private static BackendServer instance;

    private final Store store = new Store();
    private HttpServer http;
    private java.util.concurrent.ExecutorService executor;
    private GatewayListener gateway;
    /** Every request received: "path" plus its fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Paths the backend fails on, with the HTTP status it answers them with (e.g. 500). */
    public final Map<String, Integer> failing = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

    /** Paths of ApiHandler and demoApiHandler: every value URL-encoded, so '+' is a space. */
    private static final java.util.Set<String> FULLY_ENCODED = new java.util.HashSet<String>(java.util.Arrays.asList(
            "/AppCheckAccount.html", "/AppCheckEmail.html", "/AppRegister.html", "/AppSendAuthMail.html", "/AppForgetPw.html",
            "/API/AppGetSysParameter.html", "/API/AppAddCareTarget.html", "/API/AppDelCareTarget.html",
            "/API/AppGetNewsList.html", "/API/AppGetMedicRemind.html", "/API/AppSetMedicRemind.html",
            "/API/AppGetRevisitRemind.html", "/API/AppSetRevisitRemind.html", "/API/AppDelFamilyPhoto.html",
            "/API/AppDelOtherPic.html", "/API/AppGetHistorySos.html", "/API/AppGetHistoryFall.html",
            "/API/AppGetHistoryCall.html", "/API/AppGetHistoryLeaveHome.html", "/API/AppGetHistoryNonmovement.html",
            "/API/AppGetHistoryGeoFence.html", "/API/AppSearchGeofence.html", "/API/AppGetDemoPicList.html",
            "/API/AppGetDemoPic.html"));

    private BackendServer() {
    }

    /** Starts the server (once per JVM) and returns it. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        // A copy of this class in another class loader (e.g. another Robolectric sandbox) may hold
        // the ports: stop it first. Its stopper is a Runnable, which every loader shares.
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) ((Runnable) other).run();
        final BackendServer s = new BackendServer();
        final Throwable[] failure = new Throwable[1];
        // opened from a daemon thread, so that the HTTP dispatcher thread is a daemon too
        Thread opener = new Thread(new Runnable() {
            public void run() {
                try {
                    s.open();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        }, "stub-backend-start");
        opener.setDaemon(true);
        opener.start();
        try {
            opener.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("backend stand-in cannot listen: " + failure[0], failure[0]);
        instance = s;
        System.getProperties().put(STOPPER, s.stopper);
        return s;
    }

    private static final String STOPPER = "server.BackendServer.stopper";
    private final Runnable stopper = new Runnable() {
        public void run() {
            stop();
        }
    };

    private void open() throws IOException {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), PORT), 50);
            http.createContext("/", this::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            http.start();
            gateway = new GatewayListener(store);
        } catch (IOException e) {
            if (http != null) http.stop(0);
            throw e;
        }
    }

    /** The running server, or null. */
    public static synchronized BackendServer get() {
        return instance;
    }

    /** Stops both listeners; start() then makes a new server with the seed state. */
    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            executor.shutdown();
            gateway.close();
            if (instance == this) instance = null;
            System.getProperties().remove(STOPPER, stopper);
        }
    }

    public Store store() {
        return store;
    }

    public GatewayListener gateway() {
        return gateway;
    }

    /** Calls a path (normally a /stub/ one) directly, as a device would, and returns the reply. */
    public String device(String path, String... kv) {
        Form f = new Form();
        for (int i = 0; i + 1 < kv.length; i += 2) f.fields.put(kv[i], kv[i + 1]);
        synchronized (store) {
            return route(path, f, "http://api.example:" + PORT);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on port " + PORT + ", gateway on " + GatewayListener.PORT);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Form f = new Form();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) f.addUrlEncoded(q.getBytes(StandardCharsets.ISO_8859_1), true);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/") && ct.contains("boundary=")) {
                String b = ct.substring(ct.indexOf("boundary=") + 9).trim();
                if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
                f.addMultipart(body, b);
            } else if (body.length > 0) {
                f.addUrlEncoded(body, FULLY_ENCODED.contains(path) || path.startsWith("/stub/"));
            }
            Map<String, String> log = new LinkedHashMap<String, String>();
            log.put("path", path);
            log.putAll(f.fields);
            requests.add(log);
            Integer status = failing.get(path);
            if (status != null) {
                send(ex, status, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
                return;
            }

            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "api.example:" + PORT : host);

            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (store) {
                    img = store.images.get(path.substring(5));
                }
                if (img == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
                return;
            }
            String page = page(path);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String reply;
            synchronized (store) {
                reply = route(path, f, base);
            }
            if (reply == null) send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The static advice pages. */
    private static String page(String path) {
        String p = path.startsWith("/angelcare/") ? path.substring(10) : path;
        String title, text;
        if (p.equals("/hypertension.html")) {
            title = "高血壓 Hypertension";
            text = "Blood pressure above 140/90 mmHg. Cut down on salt, keep moving, take the prescribed medicine and measure every day.";
        } else if (p.equals("/hypotension.html")) {
            title = "低血壓 Hypotension";
            text = "Blood pressure below 90/60 mmHg. Drink enough water, stand up slowly and see a doctor when dizzy.";
        } else if (p.equals("/highbloodsugar.html")) {
            title = "高血糖 High blood sugar";
            text = "Glucose above the limit. Eat regular meals with fewer sugars, stay active and follow the doctor's plan.";
        } else if (p.equals("/hypoglycemia.html")) {
            title = "低血糖 Hypoglycemia";
            text = "Glucose below 70 mg/dL. Take 15 g of fast sugar, measure again after 15 minutes, then eat a meal.";
        } else if (p.equals("/info/bp.html")) {
            title = "血壓 Blood pressure";
            text = "Systolic and diastolic pressure with the pulse. Normal is below 120/80 mmHg; the chart marks readings above the limits set in the reminder settings.";
        } else if (p.equals("/info/bg.html")) {
            title = "血糖 Blood glucose";
            text = "Fasting glucose of 70-100 mg/dL (3.9-5.6 mmol/L) is normal; the chart marks readings above the pre-meal limit.";
        } else if (p.equals("/info/bo.html")) {
            title = "血氧 Blood oxygen";
            text = "SpO2 of 95-100% is normal; below 90% needs attention. The pulse is shown beside it.";
        } else if (p.equals("/info/wt.html")) {
            title = "體重 Weight";
            text = "Weight, body fat and BMI. A BMI of 18.5-24 is normal.";
        } else if (p.equals("/info/geofence.html")) {
            title = "電子圍籬 Geofence";
            text = "Draw an area of three points or more; the watch reports when it leaves the area in the set hours and days.";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ------------------------------------------------------------------------- routes

    /** The reply to a path, or null for an unknown path. Called with the store locked. */
    String route(String path, Form f, String base) {
        if (path.startsWith("/stub/")) return stub(path.substring(6), f, base);
        switch (path) {
            // ---- before login
            case "/AppLoginCN.html": return login(f);
            case "/AppCheckAccount.html": {
                String acc = f.get("account");
                if (acc.equals("")) return Json.error("04");
                boolean dup = store.accounts.containsKey(acc) || store.watch(acc) != null;
                return Json.ok("duplicate", dup ? "1" : "0");
            }
            case "/AppCheckEmail.html": {
                String mail = f.get("email");
                if (mail.equals("")) return Json.error("04");
                return Json.ok("duplicate", store.accountByEmail(mail) != null ? "1" : "0");
            }
            case "/AppRegister.html": {
                String acc = f.get("account"), pw = f.get("password"), mail = f.get("email");
                if (acc.equals("") || pw.equals("") || mail.equals("")) return Json.error("04");
                if (store.accounts.containsKey(acc) || store.watch(acc) != null || store.accountByEmail(mail) != null)
                    return Json.error("06");
                store.addAccount(acc, pw, mail, f.get("realName"), f.get("phone"), false);
                activationMail(store.account(acc), base);
                return Json.ok();
            }
            case "/AppSendAuthMail.html": {
                Store.Account a = store.account(f.get("account"));
                if (a == null) return Json.error("05");
                activationMail(a, base);
                return Json.ok();
            }
            case "/AppForgetPw.html": {
                Store.Account a = !f.get("email").equals("") ? store.accountByEmail(f.get("email")) : store.account(f.get("account"));
                if (a == null) return Json.error("05");
                store.mail(a.email, a.account, "password", "Your AngelCare password: " + a.password);
                return Json.ok();
            }
            // ---- sales demo (no login)
            case "/API/AppGetDemoPicList.html": {
                List<Map<String, String>> l = store.demo.get(f.get("demoKey"));
                if (l == null) return Json.error("05");
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> d : l) data.add(Json.map("pid", Long.parseLong(d.get("pid")), "name", d.get("name")));
                return Json.ok("Data", data);
            }
            case "/API/AppGetDemoPic.html": {
                List<Map<String, String>> l = store.demo.get(f.get("demoKey"));
                if (l == null) return Json.error("05");
                for (Map<String, String> d : l) {
                    if (!d.get("pid").equals(f.get("pid"))) continue;
                    List<Object> data = new ArrayList<Object>();
                    for (int t = 0; t < 4; t++) {
                        String url = base + "/img/" + d.get("type" + t);
                        data.add(Json.map("type", t, "ios", url, "ios_5", url, "android_l", url, "android_m", url,
                                "android_h", url, "android_x", url));
                    }
                    return Json.ok("Data", data);
                }
                return Json.error("05");
            }
        }
        // ---- G-care paths: no login fields, the account is inside AppDataJson
        if (path.startsWith("/APP/")) return gcare(path, f);

        boolean upload = path.equals("/UploadPhoto") || path.equals("/UploadFamilyPhoto") || path.equals("/UploadOtherPic");
        boolean known = upload || path.startsWith("/API/") || path.equals("/AppLogout.html") || path.equals("/AppGetPhotoUrl.html");
        if (!known) return null;
        String err = authError(f);
        if (err != null) return upload ? Json.write(Json.list(Json.map("msg", err))) : Json.error(err);
        String user = f.get("userAccount");

        // ---- paths about the caller itself
        switch (path) {
            case "/AppLogout.html": {
                Store.Account a = store.account(user);
                if (a != null) a.push.clear();
                return Json.ok();
            }
            case "/API/AppGetMyAccount.html": {
                Store.Account a = store.account(user);
                if (a != null) return Json.ok("account", a.account, "name", a.name, "email", a.email, "phone", a.phone);
                Store.Watch w = store.watch(user);
                return Json.ok("account", w.account, "name", w.info.get("name"), "email", "", "phone", w.info.get("phone"));
            }
            case "/API/AppSetMyAccount.html": {
                Store.Account a = store.account(user);
                if (a == null) return Json.error("08");
                String mail = f.get("email", null);
                if (mail != null) {
                    Store.Account other = store.accountByEmail(mail);
                    if (other != null && other != a) return Json.error("06");
                    a.email = mail;
                }
                a.name = f.get("name", a.name);
                a.phone = f.get("phone", a.phone);
                return Json.ok();
            }
            case "/API/AppSetMyPw.html": {
                String pwNew = f.get("pwNew");
                if (pwNew.equals("") || pwNew.equals("null")) return Json.error("04");
                if (!f.get("pwOld").equals(store.passwordOf(user))) return Json.error("07");
                Store.Account a = store.account(user);
                if (a != null) a.password = pwNew;
                else store.watch(user).password = pwNew;
                return Json.ok();
            }
            case "/API/AppGetPersonSMS.html": return messages(user, "person");
            case "/API/AppGetMsgSafe.html": return messages(user, "safe");
            case "/API/getAopLog.html": return messages(user, "system");
            case "/API/AppSetMsgReadTime.html": {
                String type = f.get("type");
                if (!type.matches("[012]")) return Json.error("04");
                store.readTimes.put(user + "|" + type, Store.now());
                return Json.ok();
            }
            case "/API/AppAddCareTarget.html": return addCare(user, f);
            case "/API/AppDelCareTarget.html": {
                Store.Account a = store.account(user);
                String target = f.get("account");
                if (target.equals(user)) return Json.error("08");
                if (a == null) return Json.error("08");
                Store.Watch w = store.watch(target);
                if (w == null || !a.cares.contains(w.account)) return Json.error("05");
                a.cares.remove(w.account);
                return Json.ok("list", careList(user));
            }
            case "/API/AppGetSysParameter.html": return sysParameter(f.get("type"));
            case "/API/AppGetNewsList.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> n : store.news)
                    data.add(Json.map("name", n.get("name"), "startTime", n.get("start_time"), "endTime", n.get("end_time"),
                            "detail", n.get("detail"), "url", base + "/img/" + n.get("pic"), "link", n.get("url")));
                return Json.ok("Data", data);
            }
        }

        // ---- paths about one care target ("account")
        Store.Watch w = store.watch(f.get("account"));
        if (w == null) {
            if (upload) return Json.write(Json.list(Json.map("msg", "05")));
            return Json.error("05");
        }
        if (!mayView(user, w)) return upload ? Json.write(Json.list(Json.map("msg", "08"))) : Json.error("08");
        if (upload) return upload(path, f, w);
        return target(path, f, w, base);
    }

    private String login(Form f) {
        String user = f.get("userAccount");
        Store.Account a = store.account(user);
        String pw = a != null ? a.password : store.watch(user) != null ? store.watch(user).password : null;
        if (pw == null) return Json.error("1001");
        if (!Store.sha256(user + pw + f.get("timeStamp")).equals(f.get("data"))) return Json.error("1002");
        if (a != null) {
            if (!a.activated) return Json.error("1003");
            a.push.put("baidu_userid", f.get("baidu_userid"));
            a.push.put("baidu_channelid", f.get("baidu_channelid"));
        }
        return Json.ok("list", careList(user));
    }

    /** The login list: the account itself (type 0), then its watches; for a watch login, the watch. */
    private List<Object> careList(String login) {
        List<Object> list = new ArrayList<Object>();
        Store.Account a = store.account(login);
        if (a != null) list.add(Json.map("account", a.account, "name", a.name, "phone", a.phone, "type", 0));
        for (Store.Watch w : store.caredWatches(login))
            list.add(Json.map("account", w.account, "name", w.info.get("name"), "phone", w.info.get("phone"), "type", w.type));
        return list;
    }

    private String addCare(String user, Form f) {
        Store.Account a = store.account(user);
        if (a == null) return Json.error("08");
        Store.Watch w;
        if (!f.get("imei").equals("")) {
            w = store.watch(f.get("imei"));
            if (w == null) return Json.error("05");
        } else {
            w = store.watch(f.get("account"));
            if (w == null) return Json.error("05");
            if (!w.password.equals(f.get("password"))) return Json.error("07");
        }
        store.care(user, w.account);
        if (!f.get("regId").equals("")) a.push.put("token", f.get("regId"));
        List<Object> list = new ArrayList<Object>();
        for (Store.Watch x : store.caredWatches(user))
            list.add(Json.map("account", x.account, "name", x.info.get("name"), "phone", x.info.get("phone"),
                    "type", String.valueOf(x.type)));
        return Json.ok("list", list);
    }

    private String authError(Form f) {
        String user = f.get("userAccount");
        String pw = store.passwordOf(user);
        if (pw == null) return "09";
        if (!Store.sha256(user + pw + f.get("timeStamp")).equals(f.get("data"))) return "09";
        Store.Account a = store.account(user);
        if (a != null && !a.activated) return "09";
        return null;
    }

    private boolean mayView(String user, Store.Watch w) {
        for (Store.Watch x : store.caredWatches(user)) if (x == w) return true;
        return false;
    }

    private void activationMail(Store.Account a, String base) {
        store.mail(a.email, a.account, "activation", base + "/stub/activate?account=" + a.account);
    }

    // ------------------------------------------------------------------------- one care target

    private String target(String path, Form f, Store.Watch w, String base) {
        String acc = w.account;
        switch (path) {
            case "/API/AppGetMember.html":
                return Json.ok("account", acc, "name", w.info.get("name"), "phone", w.info.get("phone"),
                        "sex", w.info.get("sex"), "address", w.info.get("address"), "imei", w.imei);
            case "/API/AppEditMember.html":
                putIf(w.info, "name", f, "realName");
                putIf(w.info, "sex", f, "Sex");
                putIf(w.info, "address", f, "Address");
                putIf(w.info, "phone", f, "Phone");
                return Json.ok();
            case "/API/AppGetMemberPhone.html": {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (String p : new String[]{"person", "family"})
                    for (int i = 1; i <= 3; i++) {
                        m.put(p + "Name" + i, val(w.info, p + "Name" + i));
                        m.put(p + "Phone" + i, val(w.info, p + "Phone" + i));
                    }
                List<Object> icons = new ArrayList<Object>();
                for (int i = 1; i <= 3; i++) icons.add(imageUrl(base, w.info.get("family" + i)));
                m.put("familyIconList", icons);
                return Json.ok(m);
            }
            case "/API/AppEditMemberPhone.html":
                for (String p : new String[]{"person", "family"})
                    for (int i = 1; i <= 3; i++) {
                        putIf(w.info, p + "Name" + i, f, p + "Name" + i);
                        putIf(w.info, p + "Phone" + i, f, p + "Phone" + i);
                    }
                return Json.ok();
            case "/AppGetPhotoUrl.html": {
                String url = imageUrl(base, w.info.get("photo"));
                return Json.ok("original_pic", url, "xhdpi_pic", url, "hdpi_pic", url, "mdpi_pic", url, "ldpi_pic", url);
            }
            case "/API/AppGetSettingOtherPic.html":
                return Json.ok("other_pic1_url", imageUrl(base, w.info.get("other1")),
                        "other_pic2_url", imageUrl(base, w.info.get("other2")),
                        "other_pic3_url", imageUrl(base, w.info.get("other3")));
            case "/API/AppDelFamilyPhoto.html":
            case "/API/AppDelOtherPic.html": {
                String num = f.get(path.contains("Family") ? "familyPicNum" : "otherPicNum");
                if (!num.matches("[123]")) return Json.error("04");
                w.info.remove((path.contains("Family") ? "family" : "other") + num);
                return Json.ok();
            }
            case "/API/AppGetStatus.html": {
                Map<String, Object> m = new LinkedHashMap<String, Object>(store.settings(acc, "status"));
                m.put("electricity", toInt(String.valueOf(m.get("electricity")), 0));
                return Json.ok(m);
            }
            case "/API/AppGetSOSLocation.html": return sosLocation(acc);
            case "/API/AppGetActiveRegion.html": return activeRegion(acc, Store.now().substring(0, 10));
            case "/API/AppGetSearchActiveRegionByDate.html": {
                String day = f.get("searchDate");
                return activeRegion(acc, day.equals("") ? Store.now().substring(0, 10) : day);
            }
            // ---- settings
            case "/API/AppGetSettingBp.html": return Json.ok(store.settings(acc, "bp"));
            case "/API/AppSetSettingBp.html": return save(acc, "bp", f);
            case "/API/AppGetSettingBg.html": return Json.ok(store.settings(acc, "bg"));
            case "/API/AppSetSettingBg.html": return save(acc, "bg", f);
            case "/API/AppGetSettingBo.html": return Json.ok(store.settings(acc, "bo"));
            case "/API/AppSetSettingBo.html": return save(acc, "bo", f);
            case "/API/AppGetSettingWeight.html": return Json.ok(store.settings(acc, "weight"));
            case "/API/AppSetSettingWeight.html": return save(acc, "weight", f);
            case "/API/AppGetSettingPedometer.html": return Json.ok(store.settings(acc, "pedometer"));
            case "/API/AppSetSettingPedometer.html": return save(acc, "pedometer", f);
            case "/API/AppGetSettingNonmovement.html": return Json.ok(store.settings(acc, "nonmovement"));
            case "/API/AppSetSettingNonmovement.html":
                putIf(store.settings(acc, "nonmovement"), "nonmovementStatus", f, "status");
                return save(acc, "nonmovement", f);
            case "/API/AppGetSettingFall.html": return Json.ok(store.settings(acc, "fall"));
            case "/API/AppSetSettingFall.html": return save(acc, "fall", f);
            case "/API/AppGetSettingHardware.html": return Json.ok(store.settings(acc, "hardware"));
            case "/API/AppSetSettingHardware.html":
            case "/API/AppSetSettingHardwareMuti.html": {
                Map<String, String> m = store.settings(acc, "hardware");
                for (int i = 1; i <= 5; i++) putIf(m, "Switch" + i, f, "value" + i);
                putIf(m, "Area", f, "value6");
                putIf(m, "Language", f, "value7");
                putIf(m, "voiceMail", f, "voiceMail");
                return Json.ok();
            }
            case "/API/AppGetVoiceMail.html":
                return Json.ok("voiceMail", store.settings(acc, "hardware").get("voiceMail"));
            case "/API/AppGetSettingCall.html": return Json.ok(store.settings(acc, "call"));
            case "/API/AppSetSettingCall.html":
            case "/API/AppSetSettingCallMuti.html": return save(acc, "call", f);
            case "/API/AppGetSettingLeaveHome.html": return Json.ok(store.settings(acc, "leavehome"));
            case "/API/AppSetSettingLeaveHome.html": return save(acc, "leavehome", f);
            case "/API/AppGetSettingAutochange.html": {
                Map<String, String> m = store.settings(acc, "autochange");
                List<Object> res = new ArrayList<Object>();
                for (String t : new String[]{"Gps", "Pr"})
                    res.add(Json.list(Json.map("value", m.get("value" + t), "startTime", m.get("startTime" + t),
                            "endTime", m.get("endTime" + t), "weekly", m.get("weekly" + t),
                            "autochangeStatus", m.get("status" + t))));
                return Json.ok("gps", res.get(0), "pr", res.get(1));
            }
            case "/API/AppSetSettingAutochange.html": return save(acc, "autochange", f);
            // ---- geofences and own Wi-Fi places
            case "/API/AppGetGeoFence.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> g : store.list(acc, "geofence"))
                    data.add(Json.map("no", toInt(g.get("no"), 0), "title", g.get("title"), "fromtime", g.get("fromtime"),
                            "totime", g.get("totime"), "week", g.get("week"), "points", g.get("points"),
                            "enable", toInt(g.get("enable"), 0)));
                return Json.ok("data", data);
            }
            case "/API/AppSetGeoFence.html":
                return saveNumbered(acc, "geofence", 2, f, "title", "fromtime", "totime", "week", "points", "enable");
            case "/API/AppDelGeoFence.html": return delNumbered(acc, "geofence", f);
            case "/API/AppGetMemberWifi.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> g : store.list(acc, "wifi"))
                    data.add(Json.map("no", toInt(g.get("no"), 0), "title", g.get("title"), "mac", g.get("mac"),
                            "gps_latlng", g.get("gps_latlng"), "address", g.get("address")));
                return Json.ok("data", data);
            }
            case "/API/AppSetMemberWifi.html": {
                if (f.fields.containsKey("name")) f.fields.put("title", f.get("name"));
                return saveNumbered(acc, "wifi", 5, f, "title", "mac", "gps_latlng", "address");
            }
            case "/API/AppDelMemberWifi.html": return delNumbered(acc, "wifi", f);
            // ---- measurements
            case "/API/AppGetBPData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : inRange(acc, "bp", "time", f))
                    data.add(Json.map("time", minute(r.get("time")), "heartbeat", toInt(r.get("heartbeat"), 0),
                            "systolic", toInt(r.get("systolic"), 0), "diastolic", toInt(r.get("diastolic"), 0)));
                Map<String, String> lim = store.settings(acc, "bp");
                return Json.ok("Systolic_Up", toInt(lim.get("bpsUplimit"), 140), "Diastolic_Up", toInt(lim.get("bpdUplimit"), 90),
                        "Data", data);
            }
            case "/API/AppGetBSData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : store.list(acc, "bg"))
                    data.add(Json.map("time", minute(r.get("time")), "bloodglucose", toDouble(r.get("bloodglucose")),
                            "unit", toInt(r.get("unit"), 0)));
                return Json.ok("Data", data);
            }
            case "/API/AppGetBloodOxyData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : inRange(acc, "bo", "time", f))
                    data.add(Json.map("time", minute(r.get("time")), "heartbeat", toInt(r.get("heartbeat"), 0),
                            "oxygen", toInt(r.get("oxygen"), 0)));
                return Json.ok("Data", data);
            }
            case "/API/AppGetStepData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : inRange(acc, "steps", "start", f))
                    data.add(Json.map("cal", toInt(r.get("cal"), 0), "step", toInt(r.get("step"), 0),
                            "dist", toInt(r.get("dist"), 0), "start", minute(r.get("start")), "end", minute(r.get("end"))));
                return Json.ok("Data", data);
            }
            case "/API/AppGetWeightData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : inRange(acc, "weight", "time", f))
                    data.add(Json.map("time", minute(r.get("time")), "body_fat", val(r, "body_fat"), "weight", val(r, "weight"),
                            "bmi", val(r, "bmi")));
                return Json.ok("Data", data);
            }
            // ---- history
            case "/API/AppGetHistorySos.html": return history(acc, "sos");
            case "/API/AppGetHistoryFall.html": return history(acc, "fall");
            case "/API/AppGetHistoryCall.html": return history(acc, "call");
            case "/API/AppGetHistoryLeaveHome.html": return history(acc, "leavehome");
            case "/API/AppGetHistoryNonmovement.html": return history(acc, "nonmovement");
            case "/API/AppGetHistoryGeoFence.html":
            case "/API/AppSearchGeofence.html": return history(acc, "geofence");
            // ---- reminders
            case "/API/AppGetMedicRemind.html": return reminders(acc, "medic", "team", "hour", "min", "week1", "week2",
                    "week3", "week4", "week5", "week6", "week7", "on_off");
            case "/API/AppSetMedicRemind.html": return saveReminder(acc, "medic", f, "team", "hour", "min", "week1", "week2",
                    "week3", "week4", "week5", "week6", "week7", "on_off");
            case "/API/AppGetRevisitRemind.html": return reminders(acc, "revisit", "team", "year", "mon", "day", "hour", "min", "on_off");
            case "/API/AppSetRevisitRemind.html": return saveReminder(acc, "revisit", f, "team", "year", "mon", "day", "hour",
                    "min", "on_off");
        }
        return null;
    }

    private String upload(String path, Form f, Store.Watch w) {
        String key;
        if (path.equals("/UploadPhoto")) {
            key = "photo";
        } else {
            String num = f.get(path.equals("/UploadFamilyPhoto") ? "familyPicNum" : "otherPicNum");
            if (!num.matches("[123]")) return Json.write(Json.list(Json.map("msg", "04")));
            key = (path.equals("/UploadFamilyPhoto") ? "family" : "other") + num;
        }
        if (f.file == null || f.file.length == 0) return Json.write(Json.list(Json.map("msg", "04")));
        w.info.put(key, store.putImage(f.file, "jpg"));
        return Json.write(Json.list(Json.map("msg", "0")));
    }

    private String sosLocation(String acc) {
        List<Map<String, String>> l = store.list(acc, "position");
        List<Object> station = new ArrayList<Object>(), mark = new ArrayList<Object>(), data = new ArrayList<Object>();
        if (!l.isEmpty()) {
            Map<String, String> p = l.get(l.size() - 1);
            int radius = toInt(p.get("radius"), 0);
            station.add(Json.map("latitude", p.get("latitude"), "longitude", p.get("longitude"), "radius", radius));
            mark.add(Json.map("latitude", p.get("latitude"), "longitude", p.get("longitude"), "radius", String.valueOf(radius)));
            data.add(Json.map("type", toInt(p.get("type"), 1), "location_type", toInt(p.get("location_type"), 0),
                    "name", val(p, "name"), "location", val(p, "location"), "event", val(p, "event"),
                    "watch_time", p.get("time"), "server_time", val(p, "server_time")));
        }
        return Json.ok("station", station, "mark", mark, "data", data);
    }

    private String activeRegion(String acc, String day) {
        List<Object> radius = new ArrayList<Object>(), time = new ArrayList<Object>(), el = new ArrayList<Object>(),
                type = new ArrayList<Object>(), loc = new ArrayList<Object>(), lon = new ArrayList<Object>(),
                lat = new ArrayList<Object>();
        for (Map<String, String> p : store.list(acc, "track")) {
            if (!p.get("time").startsWith(day)) continue;
            radius.add(Json.map("radius", toInt(p.get("radius"), 0)));
            time.add(Json.map("time", minute(p.get("time"))));
            el.add(Json.map("electricity", toInt(p.get("electricity"), 0)));
            type.add(Json.map("location_type", toInt(p.get("location_type"), 0)));
            loc.add(Json.map("location", val(p, "location")));
            lon.add(Json.map("longitude", toDouble(p.get("longitude"))));
            lat.add(Json.map("latitude", toDouble(p.get("latitude"))));
        }
        return Json.ok("count", time.size(), "radius", radius, "time", time, "electricity", el, "type", type,
                "location", loc, "longitude", lon, "latitude", lat);
    }

    private String history(String acc, String kind) {
        List<Map<String, String>> l = store.list(acc, "history_" + kind);
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> r : l) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            if (kind.equals("call")) {
                m.put("start_time", r.containsKey("start_time") ? r.get("start_time") : r.get("time"));
                m.put("end_time", r.containsKey("end_time") ? r.get("end_time") : r.get("time"));
                m.put("duration", val(r, "duration"));
                m.put("place", val(r, "place"));
                m.put("note", val(r, "note"));
                m.put("createTime", r.get("time"));
            } else {
                for (String k : new String[]{"longitude", "latitude", "WifiLongitude", "WifiLatitude", "_points", "place", "note"})
                    m.put(k, val(r, k));
                m.put("datatime", r.containsKey("datatime") ? r.get("datatime") : r.get("time"));
                m.put("station_radius", r.containsKey("station_radius") ? r.get("station_radius") : "0");
                m.put("location_type", r.containsKey("location_type") ? r.get("location_type") : "0");
                m.put("createTime", r.containsKey("createTime") ? r.get("createTime") : r.get("time"));
            }
            data.add(m);
        }
        String from = l.isEmpty() ? Store.now() : l.get(0).get("time");
        String to = l.isEmpty() ? Store.now() : l.get(l.size() - 1).get("time");
        return Json.ok("From", from, "To", to, "Data", data);
    }

    private String reminders(String acc, String kind, String... keys) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> r : store.list(acc, kind)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String k : keys) m.put(k, val(r, k));
            m.put("s_id", toInt(r.get("s_id"), 0));
            data.add(m);
        }
        return Json.ok("Data", data);
    }

    private String saveReminder(String acc, String kind, Form f, String... keys) {
        Map<String, String> row = null;
        for (Map<String, String> r : store.list(acc, kind)) if (r.get("s_id").equals(f.get("s_id"))) row = r;
        if (row == null) row = newReminder(acc, kind);
        for (String k : keys) putIf(row, k, f, k);
        return Json.ok();
    }

    private Map<String, String> newReminder(String acc, String kind) {
        int max = 0;
        for (Map<String, String> r : store.list(acc, kind)) max = Math.max(max, toInt(r.get("s_id"), 0));
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("s_id", String.valueOf(max + 1));
        row.put("on_off", "Y");
        row.put("team", "");
        String[] d = kind.equals("medic") ? new String[]{"hour", "8", "min", "0", "week1", "0", "week2", "0", "week3", "0",
                "week4", "0", "week5", "0", "week6", "0", "week7", "0"}
                : new String[]{"year", Store.now().substring(0, 4), "mon", String.valueOf(toInt(Store.now().substring(5, 7), 1)),
                "day", String.valueOf(toInt(Store.now().substring(8, 10), 1)), "hour", "9", "min", "0"};
        for (int i = 0; i + 1 < d.length; i += 2) row.put(d[i], d[i + 1]);
        return store.add(acc, kind, row);
    }

    private String save(String acc, String group, Form f) {
        Map<String, String> m = store.settings(acc, group);
        for (String k : new ArrayList<String>(m.keySet())) putIf(m, k, f, k);
        return Json.ok();
    }

    private String saveNumbered(String acc, String kind, int limit, Form f, String... keys) {
        List<Map<String, String>> l = store.list(acc, kind);
        int no = toInt(f.get("no"), 0);
        Map<String, String> row = null;
        for (Map<String, String> r : l) if (toInt(r.get("no"), -1) == no) row = r;
        if (row == null) {
            if (no <= 0 || no > limit) {
                for (no = 1; no <= limit; no++) {
                    boolean used = false;
                    for (Map<String, String> r : l) used |= toInt(r.get("no"), -1) == no;
                    if (!used) break;
                }
            }
            if (no > limit || l.size() >= limit) return Json.error("10");
            row = new LinkedHashMap<String, String>();
            row.put("no", String.valueOf(no));
            for (String k : keys) row.put(k, "");
            store.add(acc, kind, row);
        }
        for (String k : keys) putIf(row, k, f, k);
        l.sort((x, y) -> toInt(x.get("no"), 0) - toInt(y.get("no"), 0));
        return Json.ok("no", String.valueOf(no));
    }

    private String delNumbered(String acc, String kind, Form f) {
        int no = toInt(f.get("no"), -1);
        boolean removed = store.list(acc, kind).removeIf(r -> toInt(r.get("no"), -2) == no);
        return removed ? Json.ok() : Json.error("05");
    }

    private List<Map<String, String>> inRange(String acc, String kind, String timeKey, Form f) {
        String start = f.get("Start", ""), end = f.get("End", "");
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : store.list(acc, kind)) {
            String t = minute(r.containsKey(timeKey) ? r.get(timeKey) : r.get("time"));
            if (!start.equals("") && t.compareTo(start) < 0) continue;
            if (!end.equals("") && t.compareTo(end) > 0) continue;
            out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------------- messages

    private String messages(String user, String kind) {
        List<Store.Watch> cared = store.caredWatches(user);
        String readType = kind.equals("system") ? "0" : kind.equals("safe") ? "1" : "2";
        String read = store.readTimes.get(user + "|" + readType);
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> m : store.messages) {
            if (!m.get("kind").equals(kind)) continue;
            boolean mine = m.get("to").equals(user);
            for (Store.Watch w : cared) mine |= m.get("to").equals("") && w.account.equals(m.get("source"));
            if (!mine) continue;
            boolean isRead = read != null && m.get("time").compareTo(read) <= 0;
            Store.Watch src = store.watch(m.get("source"));
            String srcName = src == null ? "" : src.info.get("name");
            if (kind.equals("person")) {
                Store.Account a = store.account(user);
                data.add(Json.map("service", val(m, "service"), "source_account", m.get("source"),
                        "tousername", m.containsKey("tousername") ? m.get("tousername") : a == null ? "" : a.name,
                        "content", val(m, "content"), "title", val(m, "title"), "viewstatus", isRead ? "1" : "0",
                        "time", m.get("time")));
            } else if (kind.equals("safe")) {
                String t = minute(m.get("time"));
                data.add(Json.map("service", val(m, "service"), "source_account", m.get("source"), "title", val(m, "title"),
                        "content", val(m, "content"), "flag", val(m, "flag"), "date", t,
                        "datatime", m.containsKey("datatime") ? minute(fullTime(m.get("datatime"))) : t,
                        "watch_time", m.containsKey("watch_time") ? minute(m.get("watch_time")) : t, "server_time", t,
                        "longitude", val(m, "longitude"), "latitude", val(m, "latitude"), "note", val(m, "note"),
                        "station_radius", m.containsKey("station_radius") ? m.get("station_radius") : "0",
                        "place", val(m, "place"), "read", isRead ? "0" : "1",
                        "location_type", m.containsKey("location_type") ? m.get("location_type") : "0"));
            } else {
                List<Object> detail = new ArrayList<Object>();
                for (String d : val(m, "Detail").split(",")) if (!d.trim().equals("")) detail.add(d.trim());
                String editor = m.containsKey("Editor") ? m.get("Editor") : user;
                Store.Account ea = store.account(editor);
                data.add(Json.map("id", m.get("id"), "Editor", editor, "Edited", m.get("source"),
                        "EditorName", m.containsKey("EditorName") ? m.get("EditorName") : ea == null ? editor : ea.name,
                        "EditedName", m.containsKey("EditedName") ? m.get("EditedName") : srcName,
                        "Time", minute(m.get("time")), "Action", m.containsKey("Action") ? m.get("Action") : "1",
                        "Detail", detail, "Function", m.containsKey("Function") ? m.get("Function") : "0"));
            }
        }
        return kind.equals("system") ? Json.ok("Data", data) : Json.ok("data", data);
    }

    // ------------------------------------------------------------------------- system parameters

    private static String sysParameter(String type) {
        List<Object> items = new ArrayList<Object>();
        switch (type) {
            case "timeZoneString":
                for (int i = 0; i <= 24; i++) {
                    int off = i - 12;
                    String n = "GMT" + (off >= 0 ? "+" : "") + off;
                    items.add(item(i + 1, String.valueOf(i), n, n, n, n));
                }
                break;
            case "language":
                items.add(item(1, "0", "繁體中文", "繁体中文", "繁體中国語", "Traditional Chinese"));
                items.add(item(2, "1", "簡體中文", "简体中文", "簡体中国語", "Simplified Chinese"));
                items.add(item(3, "2", "英文", "英文", "英語", "English"));
                items.add(item(4, "3", "日文", "日文", "日本語", "Japanese"));
                break;
            case "returnTime": {
                int no = 1;
                for (int m : new int[]{5, 10, 15, 30, 60})
                    items.add(item(no++, String.valueOf(m), m + " 分鐘", m + " 分钟", m + " 分", m + " min"));
                break;
            }
            case "gpsSync":
                items.add(item(1, "0", "關閉", "关闭", "オフ", "Off"));
                for (int i = 0; i < 3; i++) {
                    int m = new int[]{10, 15, 20}[i];
                    items.add(item(i + 2, String.valueOf(m), m + " 分鐘", m + " 分钟", m + " 分", m + " min"));
                }
                break;
            case "fallConfig":
                items.add(item(1, "0", "低", "低", "低", "Low"));
                items.add(item(2, "1", "中", "中", "中", "Medium"));
                items.add(item(3, "2", "高", "高", "高", "High"));
                break;
            case "geoRange":
                int i = 1;
                for (int r : new int[]{100, 200, 300, 500, 1000, 2000})
                    items.add(item(i++, String.valueOf(r), r + " 公尺", r + " 米", r + " m", r + " m"));
                break;
            default:
                return Json.error("04");
        }
        return Json.ok("SysParameter", items);
    }

    private static Map<String, Object> item(int no, String value, String tw, String cn, String jp, String en) {
        return Json.map("id", Json.map("itemNo", String.valueOf(no)),
                "itemName", tw, "itemNameCn", cn, "itemNameJp", jp, "itemNameEn", en, "value", value);
    }

    // ------------------------------------------------------------------------- G-care

    private String gcare(String path, Form f) {
        String json = f.get("AppDataJson");
        Store.Watch w = store.watch(jsonField(json, "account"));
        if (w == null) return Json.error("05");
        String acc = w.account;
        switch (path) {
            case "/APP/GcareGetWalkData.html": {
                String start = jsonField(json, "Start"), end = jsonField(json, "End");
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : store.list(acc, "walk")) {
                    String day = r.get("date");
                    if (!start.equals("") && day.compareTo(start.substring(0, Math.min(10, start.length()))) < 0) continue;
                    if (!end.equals("") && day.compareTo(end.substring(0, Math.min(10, end.length()))) > 0) continue;
                    Map<String, Object> m = Json.map("weight", String.valueOf(toInt(r.get("weight"), 60)),
                            "date_time", day.substring(8, 10) + "-" + day.substring(5, 7) + "-" + day.substring(0, 4));
                    for (int h = 0; h < 24; h++) {
                        String k = String.format("h%02d", h);
                        m.put(k, toInt(r.get(k), 0));
                    }
                    data.add(m);
                }
                return Json.ok("Rows", data.size(), "Data", data);
            }
            case "/APP/GcareGetSettingWalking.html":
                return Json.ok("stepRange", toInt(store.settings(acc, "walking").get("stepRange"), 30));
            case "/APP/GcareCustEviGetEcgData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : store.list(acc, "ecg"))
                    data.add(Json.map("ecgTime", r.containsKey("ecgTime") ? r.get("ecgTime") : r.get("time"),
                            "result", r.containsKey("result") ? r.get("result") : "1**正常心电图**心律正常",
                            "puls", r.containsKey("puls") ? r.get("puls") : "72", "checkno", val(r, "checkno")));
                return Json.ok("Data", data);
            }
            case "/APP/GcareCustEviGetPsrUrineTextData.html": {
                List<Object> data = new ArrayList<Object>();
                for (Map<String, String> r : store.list(acc, "urine")) {
                    Map<String, Object> m = Json.map("urinTime", r.containsKey("urinTime") ? r.get("urinTime") : r.get("time"));
                    for (String k : URINE) m.put(k, r.containsKey(k) ? r.get(k) : URINE_DEFAULT.get(k));
                    data.add(m);
                }
                return Json.ok("Rows", data.size(), "Data", data);
            }
        }
        return null;
    }

    private static final String[] URINE = {"wbc", "ket", "sg", "uro", "ph", "nit", "bil", "glu", "blo", "vc", "pro", "typeid"};
    private static final Map<String, String> URINE_DEFAULT = new LinkedHashMap<String, String>();
    static {
        String[] d = {"-", "-", "1.015", "0.2", "6.0", "-", "-", "-", "-", "-", "-", "1"};
        for (int i = 0; i < URINE.length; i++) URINE_DEFAULT.put(URINE[i], d[i]);
    }

    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    // ------------------------------------------------------------------------- stand-in-only paths

    private String stub(String what, Form f, String base) {
        if (what.equals("reset")) {
            store.reset();
            return Json.ok();
        }
        if (what.equals("mails")) return Json.ok("mails", new ArrayList<Object>(store.mails));
        if (what.equals("activate")) return store.setActivated(f.get("account"), true) ? Json.ok() : Json.error("05");
        if (what.equals("news")) {
            store.addNews(f.get("name", "News"), f.get("detail"), f.get("start"), f.get("end"), f.get("url"));
            return Json.ok();
        }
        if (what.equals("demo")) {
            store.addDemo(f.get("demoKey", "demo"), toInt(f.get("pid"), 1), f.get("name", "Decoration"));
            return Json.ok();
        }
        if (what.equals("care")) {
            Store.Watch w = store.watch(f.get("watch"));
            if (w == null || store.account(f.get("account")) == null) return Json.error("05");
            store.care(f.get("account"), w.account);
            return Json.ok();
        }
        if (what.equals("watch")) {
            String acc = f.get("account");
            if (acc.equals("") || store.accounts.containsKey(acc)) return Json.error("04");
            store.addWatch(acc, f.get("password", "1234"), f.get("imei"), f.get("phone"), f.get("name", acc),
                    toInt(f.get("type"), 1));
            if (!f.get("care").equals("")) store.care(f.get("care"), acc);
            return Json.ok();
        }
        if (what.equals("message")) {
            String kind = f.get("kind", "person");
            if (!kind.matches("person|safe|system")) return Json.error("04");
            Store.Watch w = store.watch(f.get("account"));
            Map<String, String> fields = new LinkedHashMap<String, String>(f.fields);
            fields.remove("kind");
            fields.remove("account");
            fields.remove("to");
            if (fields.containsKey("time")) fields.put("time", fullTime(fields.get("time")));
            store.addMessage(kind, w == null ? f.get("account") : w.account, f.get("to"), fields);
            return Json.ok();
        }
        // the rest belong to one watch
        Store.Watch w = store.watch(f.get("account"));
        if (w == null) return Json.error("05");
        String acc = w.account;
        Map<String, String> row = new LinkedHashMap<String, String>(f.fields);
        row.remove("account");
        row.put("time", f.get("time").equals("") ? Store.now() : fullTime(f.get("time")));
        switch (what) {
            case "position": {
                String history = row.remove("history");
                if (!row.containsKey("name")) row.put("name", w.info.get("name"));
                if (!row.containsKey("location_type")) row.put("location_type", "0");
                if (!row.containsKey("radius")) row.put("radius", row.get("location_type").equals("0") ? "0" : "100");
                row.put("server_time", Store.now());
                store.add(acc, "position", row);
                Map<String, String> st = store.settings(acc, "status");
                st.put("location_lat", val(row, "latitude"));
                st.put("location_lon", val(row, "longitude"));
                if (history != null && !history.equals("")) {
                    store.add(acc, "history_" + history, "time", row.get("time"), "longitude", val(row, "longitude"),
                            "latitude", val(row, "latitude"), "place", val(row, "location"), "station_radius", row.get("radius"),
                            "location_type", row.get("location_type"), "note", val(row, "event"));
                }
                return Json.ok();
            }
            case "track": {
                if (!row.containsKey("location_type")) row.put("location_type", "0");
                store.add(acc, "track", row);
                Map<String, String> st = store.settings(acc, "status");
                st.put("location_lat", val(row, "latitude"));
                st.put("location_lon", val(row, "longitude"));
                if (row.containsKey("electricity")) st.put("electricity", row.get("electricity"));
                return Json.ok();
            }
            case "status": {
                Map<String, String> st = store.settings(acc, "status");
                for (String k : new ArrayList<String>(st.keySet())) putIf(st, k, f, k);
                return Json.ok();
            }
            case "history": {
                String kind = row.remove("kind");
                if (kind == null || !kind.matches("sos|fall|call|leavehome|nonmovement|geofence")) return Json.error("04");
                String when = kind.equals("call") ? f.get("start_time") : f.get("datatime");
                if (f.get("time").equals("") && !when.equals("")) row.put("time", fullTime(when));
                store.add(acc, "history_" + kind, row);
                return Json.ok();
            }
            case "reminder": {
                String kind = row.remove("kind");
                if (kind == null || !kind.matches("medic|revisit")) return Json.error("04");
                Map<String, String> r = newReminder(acc, kind);
                row.remove("time");
                r.putAll(row);
                return Json.ok("s_id", r.get("s_id"));
            }
            case "reading": {
                String kind = row.remove("kind");
                if (kind == null || !kind.matches("bp|bg|bo|steps|weight|ecg|urine|walk")) return Json.error("04");
                if (kind.equals("steps")) {
                    if (!row.containsKey("start")) row.put("start", row.get("time"));
                    else row.put("start", fullTime(row.get("start")));
                    row.put("end", row.containsKey("end") ? fullTime(row.get("end")) : row.get("start"));
                    row.put("time", row.get("start"));
                }
                if (kind.equals("bg") && !row.containsKey("unit")) row.put("unit", "0");
                if (kind.equals("walk")) {
                    String day = row.containsKey("date") ? row.get("date") : row.get("time").substring(0, 10);
                    Map<String, String> existing = null;
                    for (Map<String, String> r : store.list(acc, "walk")) if (r.get("date").equals(day)) existing = r;
                    if (existing == null) {
                        existing = store.add(acc, "walk", "date", day, "time", day + " 00:00:00", "weight", "60");
                    }
                    String hour = row.remove("hour"), steps = row.remove("steps");
                    row.remove("time");
                    row.remove("date");
                    existing.putAll(row);
                    if (hour != null) {
                        String k = String.format("h%02d", toInt(hour, 0));
                        existing.put(k, String.valueOf(toInt(existing.get(k), 0) + toInt(steps, 0)));
                    }
                    return Json.ok();
                }
                store.add(acc, kind, row);
                return Json.ok();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------- helpers

    /** Copies form field src into m[key] when it was sent with a real value (not absent or "null"). */
    private static void putIf(Map<String, String> m, String key, Form f, String src) {
        String v = f.fields.get(src);
        if (v != null && !v.equals("null")) m.put(key, v);
    }

    private static String val(Map<String, String> m, String k) {
        String v = m.get(k);
        return v == null ? "" : v;
    }

    private static String imageUrl(String base, String id) {
        return id == null ? "" : base + "/img/" + id;
    }

    static int toInt(String s, int def) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (Exception e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm" of a stored "yyyy-MM-dd HH:mm:ss" time. */
    private static String minute(String t) {
        return t == null ? "" : t.length() > 16 ? t.substring(0, 16) : t;
    }

    /** Normalises an input time to "yyyy-MM-dd HH:mm:ss" (accepts '/' as the date separator). */
    private static String fullTime(String t) {
        t = t.trim().replace('/', '-').replace('T', ' ');
        if (t.length() == 10) return t + " 00:00:00";
        if (t.length() == 16) return t + ":00";
        if (t.matches("\\d+") && t.length() > 10) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(t)));
        return t;
    }
}
