// Stand-in for the measurement gateway (TCP port 5152) that the app's Bluetooth sync uploads
// meter readings to (definition/Gateway packets). Frame: 02 AA 55 | length L (2 bytes, big-endian,
// whole frame) | type (0x33 BG, 0x34 WT, 0x36 BP) | IMEI as packed BCD (8 bytes: the IMEI
// right-padded with '0' to 16 digits) | IMSI (16 bytes, '#'-padded) | data | 55 AA 03.
// It reads 5 bytes, then L-5 more, stores the reading for the watch with that IMEI and answers one
// byte 0x06, then closes. A frame it cannot use (bad framing, unknown type or IMEI) is logged
// and the connection is closed without a reply, which the app treats as a failed upload.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GatewayListener implements Runnable {
    public static final int PORT = 5152;
    private final Store store;
    private final ServerSocket socket;
    /** When false the gateway reads packets but never answers (a "no reply" gateway). */
    public volatile boolean replies = true;

    GatewayListener(Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("gateway.example"), PORT));
        Thread t = new Thread(this, "stub-gateway");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "stub-gateway-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // socket closed
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            DataInputStream din = new DataInputStream(in);
            byte[] head = new byte[5];
            din.readFully(head);
            int len = ((head[3] & 0xff) << 8) | (head[4] & 0xff);
            if ((head[0] & 0xff) != 0x02 || (head[1] & 0xff) != 0xAA || (head[2] & 0xff) != 0x55 || len < 5 + 1 + 16 + 3) {
                return;
            }
            byte[] rest = new byte[len - 5];
            din.readFully(rest);
            boolean stored = handle(rest, len);
            if (stored && replies) {
                OutputStream out = s.getOutputStream();
                out.write(0x06);
                out.flush();
            }
        } catch (IOException e) {
            // short or broken frame: no reply
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Parses the frame after its first 5 bytes; true when a reading was stored. */
    private boolean handle(byte[] b, int len) {
        int n = b.length;
        if ((b[n - 3] & 0xff) != 0x55 || (b[n - 2] & 0xff) != 0xAA || (b[n - 1] & 0xff) != 0x03) return false;
        int type = b[0] & 0xff;
        int dataLen = type == 0x34 ? 27 : (type == 0x33 || type == 0x36) ? 10 : -1;
        if (dataLen < 0) return false;
        int imeiLen = len - 9 - 16 - dataLen;
        if (imeiLen <= 0) return false;
        StringBuilder imei = new StringBuilder();
        for (int i = 0; i < imeiLen; i++) imei.append((b[1 + i] >> 4) & 0x0f).append(b[1 + i] & 0x0f);
        while (imei.length() < 16) imei.insert(0, '0');
        String imsi = new String(b, 1 + imeiLen, 16, StandardCharsets.ISO_8859_1).replace("#", "");
        int d = 1 + imeiLen + 16;
        String time = String.format("%04d-%02d-%02d %02d:%02d:%02d", u2(b, d), u1(b, d + 2), u1(b, d + 3),
                u1(b, d + 4), u1(b, d + 5), u1(b, d + 6));

        Map<String, String> log = new LinkedHashMap<String, String>();
        log.put("type", String.format("0x%02X", type));
        log.put("imei", imei.toString());
        log.put("imsi", imsi);
        log.put("time", time);
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("time", time);
        String kind;
        if (type == 0x36) {
            kind = "bp";
            row.put("systolic", String.valueOf(u1(b, d + 7)));
            row.put("diastolic", String.valueOf(u1(b, d + 8)));
            row.put("heartbeat", String.valueOf(u1(b, d + 9)));
        } else if (type == 0x33) {
            kind = "bg";
            row.put("bloodglucose", String.valueOf(u2(b, d + 8) / 10.0));
            row.put("unit", "0");
        } else {
            kind = "weight";
            row.put("userCode", String.valueOf(u1(b, d + 7)));
            row.put("height", String.valueOf(u1(b, d + 8)));
            row.put("sex", String.valueOf(u1(b, d + 9)));
            row.put("age", String.valueOf(u1(b, d + 10)));
            row.put("weight", String.valueOf(u2(b, d + 11)));        // tenths of kg, as the app reads it
            row.put("body_fat", String.valueOf(u2(b, d + 13)));      // tenths of %
            row.put("bmi", String.valueOf(u2(b, d + 15) / 10.0));
            row.put("bmr", String.valueOf(u2(b, d + 17) / 10.0));
            row.put("vat", String.valueOf(u1(b, d + 19)));
            row.put("bone", String.valueOf(u1(b, d + 20)));
            row.put("muscle", String.valueOf(u2(b, d + 21) / 10.0));
            row.put("bodyWater", String.valueOf(u2(b, d + 23) / 10.0));
            row.put("water", String.valueOf(u2(b, d + 25) / 10.0));
        }
        log.put("kind", kind);
        log.putAll(row);
        synchronized (store) {
            Store.Watch w = null;
            for (Store.Watch x : store.watches.values()) {
                if (x.imei.equals("")) continue;
                String padded = x.imei;
                while (padded.length() < 16) padded += "0";
                if (padded.equals(imei.toString())) {
                    w = x;
                    break;
                }
            }
            log.put("watch", w == null ? "" : w.account);
            log.put("stored", w == null ? "0" : "1");
            store.gatewayLog.add(log);
            if (w == null) return false;
            store.add(w.account, kind, row);
            return true;
        }
    }

    private static int u1(byte[] b, int i) {
        return b[i] & 0xff;
    }

    private static int u2(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }
}
