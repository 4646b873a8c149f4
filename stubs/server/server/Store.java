// Stand-in for the app's backend: the state the backend keeps, in memory. Accounts (phone users),
// watches (care targets, each with its own account, password and IMEI), which watches each
// account cares for, each watch's person info, phones, photos, settings and data lists
// (positions, tracks, readings, history, geofences, own Wi-Fi places, reminders), the messages,
// the mails the backend "sends", news, sales-demo decorations and the stored images.
// Tests read and seed this state through the public methods (all synchronized on the store).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Store {

    /** A phone user's account. */
    public static final class Account {
        public String account, password, email, name, phone;
        public boolean activated;
        /** Accounts of the watches this account cares for, in the order added. */
        public final List<String> cares = new ArrayList<String>();
        /** Push ids last sent with the login (baidu_userid, baidu_channelid, token). */
        public final Map<String, String> push = new HashMap<String, String>();
    }

    /** A watch (care target). */
    public static final class Watch {
        public String account, password, imei;
        /** Care-target type in the login list: 1 watch, 85 the type with rescue polling. */
        public int type = 1;
        /** Person info: name, phone, sex, address, personName1..3, personPhone1..3, familyName1..3,
         *  familyPhone1..3, and image ids photo, family1..3, other1..3. */
        public final Map<String, String> info = new LinkedHashMap<String, String>();
        /** Settings groups (bp, bg, bo, weight, pedometer, nonmovement, hardware, call, fall,
         *  autochange, leavehome, walking, status), each created from its defaults on first use. */
        public final Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
        /** Data lists: position, track, bp, bg, bo, steps, weight, ecg, urine, walk, geofence, wifi,
         *  medic, revisit, history_sos, history_fall, history_call, history_leavehome,
         *  history_nonmovement, history_geofence. */
        public final Map<String, List<Map<String, String>>> lists = new HashMap<String, List<Map<String, String>>>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
    /** Messages: keys kind (person, safe, system), source (watch account), to (login account or
     *  ""), time ("yyyy-MM-dd HH:mm:ss") and the fields of the reply. */
    public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    /** Read times per login account and message type ("0" system, "1" safe, "2" person). */
    public final Map<String, String> readTimes = new HashMap<String, String>();
    /** Mails sent: to, account, kind (activation, password), link/password. */
    public final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();
    /** News items: name, start_time, end_time, detail, pic (image id), url. */
    public final List<Map<String, String>> news = new ArrayList<Map<String, String>>();
    /** Sales demo: demo key -> decorations {pid, name, type0..type3 (image ids)}. */
    public final Map<String, List<Map<String, String>>> demo = new LinkedHashMap<String, List<Map<String, String>>>();
    /** Stored images by id (the id ends in .jpg or .png). */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** Every gateway packet received: type, imei, imsi, data fields, stored ("1"/"0"). */
    public final List<Map<String, String>> gatewayLog = new ArrayList<Map<String, String>>();
    private int nextId = 1;

    Store() {
        seed();
    }

    /** Back to the start state: the account test/test caring for one watch. */
    public synchronized void reset() {
        accounts.clear();
        watches.clear();
        messages.clear();
        readTimes.clear();
        mails.clear();
        news.clear();
        demo.clear();
        images.clear();
        gatewayLog.clear();
        seed();
    }

    private void seed() {
        addAccount("test", "test", "test@mail.example", "Test User", "0912000000", true);
        addWatch("watch01", "1234", "356938035643809", "0912345678", "Grandma Lin", 1);
        care("test", "watch01");
    }

    // ---------------------------------------------------------------- accounts and watches

    public synchronized Account addAccount(String account, String password, String email, String name,
            String phone, boolean activated) {
        Account a = new Account();
        a.account = account;
        a.password = password;
        a.email = email == null ? "" : email;
        a.name = name == null ? "" : name;
        a.phone = phone == null ? "" : phone;
        a.activated = activated;
        accounts.put(account, a);
        return a;
    }

    public synchronized Watch addWatch(String account, String password, String imei, String phone, String name,
            int type) {
        Watch w = new Watch();
        w.account = account;
        w.password = password;
        w.imei = imei == null ? "" : imei;
        w.type = type;
        w.info.put("name", name == null ? "" : name);
        w.info.put("phone", phone == null ? "" : phone);
        w.info.put("sex", "1");
        w.info.put("address", "");
        watches.put(account, w);
        return w;
    }

    /** Makes account care for the watch (no-op when it already does). */
    public synchronized void care(String account, String watch) {
        Account a = accounts.get(account);
        if (a != null && !a.cares.contains(watch)) a.cares.add(watch);
    }

    public synchronized void uncare(String account, String watch) {
        Account a = accounts.get(account);
        if (a != null) a.cares.remove(watch);
    }

    public synchronized Account account(String account) {
        return accounts.get(account);
    }

    /** The watch with this account or this IMEI, or null. */
    public synchronized Watch watch(String accountOrImei) {
        if (accountOrImei == null) return null;
        Watch w = watches.get(accountOrImei);
        if (w != null) return w;
        for (Watch x : watches.values()) if (!x.imei.equals("") && x.imei.equals(accountOrImei)) return x;
        return null;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    /** The password a login name (account, watch account or watch IMEI) signs with, or null. */
    public synchronized String passwordOf(String login) {
        Account a = accounts.get(login);
        if (a != null) return a.password;
        Watch w = watch(login);
        return w == null ? null : w.password;
    }

    /** Watches a login name may see: an account's cared-for watches, or a watch itself. */
    public synchronized List<Watch> caredWatches(String login) {
        List<Watch> out = new ArrayList<Watch>();
        Account a = accounts.get(login);
        if (a != null) {
            for (String acc : a.cares) {
                Watch w = watches.get(acc);
                if (w != null) out.add(w);
            }
        } else {
            Watch w = watch(login);
            if (w != null) out.add(w);
        }
        return out;
    }

    public synchronized boolean setActivated(String account, boolean activated) {
        Account a = accounts.get(account);
        if (a == null) return false;
        a.activated = activated;
        return true;
    }

    // ---------------------------------------------------------------- settings and lists

    /** The settings group of a watch (its defaults until something is saved). */
    public synchronized Map<String, String> settings(String watch, String group) {
        Watch w = watch(watch);
        if (w == null) return new LinkedHashMap<String, String>();
        Map<String, String> m = w.settings.get(group);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            String[] d = DEFAULTS.get(group);
            for (int i = 0; d != null && i + 1 < d.length; i += 2) m.put(d[i], d[i + 1]);
            w.settings.put(group, m);
        }
        return m;
    }

    /** A data list of a watch (never null for a known watch; the live list). */
    public synchronized List<Map<String, String>> list(String watch, String kind) {
        Watch w = watch(watch);
        if (w == null) return new ArrayList<Map<String, String>>();
        List<Map<String, String>> l = w.lists.get(kind);
        if (l == null) {
            l = new ArrayList<Map<String, String>>();
            w.lists.put(kind, l);
        }
        return l;
    }

    /** Adds a row (alternating keys and values) to a watch's list; "time" defaults to now. */
    public synchronized Map<String, String> add(String watch, String kind, String... kv) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return add(watch, kind, row);
    }

    public synchronized Map<String, String> add(String watch, String kind, Map<String, String> row) {
        if (!row.containsKey("time") || row.get("time").equals("")) row.put("time", now());
        List<Map<String, String>> l = list(watch, kind);
        l.add(row);
        // keep every list in time order
        l.sort((x, y) -> String.valueOf(x.get("time")).compareTo(String.valueOf(y.get("time"))));
        return row;
    }

    /** Adds a message: kind person, safe or system; source = watch account; to = login or "". */
    public synchronized Map<String, String> addMessage(String kind, String source, String to, Map<String, String> fields) {
        Map<String, String> m = new LinkedHashMap<String, String>(fields);
        m.put("kind", kind);
        m.put("source", source == null ? "" : source);
        m.put("to", to == null ? "" : to);
        if (!m.containsKey("time") || m.get("time").equals("")) m.put("time", now());
        m.put("id", String.valueOf(nextId++));
        messages.add(m);
        return m;
    }

    /** Records an outgoing mail. */
    public synchronized Map<String, String> mail(String to, String account, String kind, String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("to", to);
        m.put("account", account);
        m.put("kind", kind);
        m.put("text", text);
        m.put("time", now());
        mails.add(m);
        return m;
    }

    /** Stores an image and returns its id. */
    public synchronized String putImage(byte[] data, String ext) {
        String id = "i" + (nextId++) + "." + ext;
        images.put(id, data);
        return id;
    }

    /** Adds a news item with a made-up picture. */
    public synchronized Map<String, String> addNews(String name, String detail, String start, String end, String url) {
        Map<String, String> n = new LinkedHashMap<String, String>();
        n.put("id", String.valueOf(nextId++));
        n.put("name", name);
        n.put("detail", detail == null ? "" : detail);
        n.put("start_time", start == null || start.equals("") ? now().substring(0, 10) : start);
        n.put("end_time", end == null || end.equals("") ? now().substring(0, 10) : end);
        n.put("url", url == null ? "" : url);
        n.put("pic", putImage(picture(160, 120, new Color(0x3366cc), "png"), "png"));
        news.add(n);
        return n;
    }

    /** Adds a sales-demo decoration under a demo key, with four made-up PNG pictures (types 0-3). */
    public synchronized Map<String, String> addDemo(String demoKey, long pid, String name) {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("pid", String.valueOf(pid));
        d.put("name", name);
        int[] colors = {0xcc3333, 0x33aa33, 0x3333cc, 0xaaaa33};
        int[][] sizes = {{96, 96}, {480, 800}, {480, 60}, {240, 60}};
        for (int t = 0; t < 4; t++)
            d.put("type" + t, putImage(picture(sizes[t][0], sizes[t][1], new Color(colors[t] + (int) (pid % 16) * 8), "png"), "png"));
        List<Map<String, String>> l = demo.get(demoKey);
        if (l == null) {
            l = new ArrayList<Map<String, String>>();
            demo.put(demoKey, l);
        }
        l.add(d);
        return d;
    }

    // ---------------------------------------------------------------- helpers

    /** A plain picture of one colour with a white band, as PNG or JPEG bytes. */
    public static byte[] picture(int w, int h, Color c, String format) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillRect(0, h / 3, w, Math.max(1, h / 6));
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format.equals("jpg") ? "jpeg" : format, out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Lowercase hex SHA-256 of the UTF-8 text (the app's login hash). */
    public static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Default settings per group (what an AppGet... returns before anything is saved). */
    static final Map<String, String[]> DEFAULTS = new HashMap<String, String[]>();
    static {
        DEFAULTS.put("bp", new String[]{"bpsUplimit", "140", "bpsDownlimit", "0", "bpdUplimit", "90", "bpdDownlimit", "0"});
        DEFAULTS.put("bg", new String[]{"beforeMealUp", "130", "beforeMealDown", "70", "afterMealUp", "180",
                "afterMealDown", "70", "bedTimeUp", "140", "bedTimeDown", "70", "breakfastStart", "06:00",
                "breakfastEnd", "09:00", "lunchStart", "11:00", "lunchEnd", "14:00", "dinnerStart", "17:00",
                "dinnerEnd", "20:00"});
        DEFAULTS.put("bo", new String[]{"uplimit", "100", "downlimit", "90"});
        DEFAULTS.put("weight", new String[]{"sex", "0", "years", "65", "height", "165", "weight", "60",
                "bodyfat", "25", "weightT", "58", "bodyfatT", "22"});
        DEFAULTS.put("pedometer", new String[]{"StepRange", "60", "Distance", "3", "StepCount", "6000"});
        DEFAULTS.put("nonmovement", new String[]{"startTime", "08:00", "endTime", "18:00", "nonmovementStatus", "0",
                "weekly", "[1,2,3,4,5]"});
        DEFAULTS.put("hardware", new String[]{"Switch1", "on", "Switch2", "on", "Switch3", "on", "Switch4", "off",
                "Switch5", "on", "voiceMail", "0", "Language", "1", "Area", "20"});
        DEFAULTS.put("call", new String[]{"value1", "10", "value2", "0", "value3", "0", "value4", "0"});
        DEFAULTS.put("fall", new String[]{"FallSwitch", "off", "Level", "1", "Phone1", "", "Phone2", "", "Phone3", ""});
        DEFAULTS.put("autochange", new String[]{"statusPr", "0", "valuePr", "10", "startTimePr", "08:00",
                "endTimePr", "20:00", "weeklyPr", "[1,2,3,4,5]", "statusGps", "0", "valueGps", "10",
                "startTimeGps", "08:00", "endTimeGps", "20:00", "weeklyGps", "[1,2,3,4,5]"});
        DEFAULTS.put("leavehome", new String[]{"number", "1", "start", "", "end", "", "longitude", "", "latitude", "",
                "radius", "500", "address", "", "t1", "0", "t2", "0", "t3", "0", "t4", "0", "t5", "0", "t6", "0", "t7", "0"});
        DEFAULTS.put("walking", new String[]{"stepRange", "30"});
        DEFAULTS.put("status", new String[]{"time_on", "", "time_off", "", "off_type", "-1", "time_sync", "",
                "electricity", "0", "location_lat", "0", "location_lon", "0", "FW", "1.0.0"});
    }
}
