package com.welvizo.angelcare.bluetooth;

import android.util.Log;
import android.view.View;

import java.util.Calendar;

/**
 * Oserio weight / body-fat scale over the serial link. Frames in both directions:
 * <pre>
 *   EB 90 02 | CMD | LEN | DATA[LEN] | SUM | 03      SUM = low byte of CMD + LEN + all DATA
 * </pre>
 * Two-byte values are big-endian; tenths are sent as whole numbers (62.5 kg as 625).
 * <ol>
 * <li>app 0x0A handshake (no data); scale 0x40 handshake result</li>
 * <li>app 0x18 time: year-2000, month, day, hour, minute, second; scale 0x50 time set</li>
 * <li>app 0x44 user: user code 1-4, height cm, sex (0 male, 1 female), age; the scale answers
 * with 0x50 (no stored data for this user) or with its records</li>
 * <li>scale 0x42 record: index (1-based), count, year-2000, month, day, hour, minute, second,
 * weight x10 (2), fat % x10 (2), BMI x10 (2), BMR kcal (2), visceral fat, bone, muscle %,
 * body-water %, water %; app 0x42 with the index as acknowledgement. The record whose
 * index equals the count ends the transfer.</li>
 * </ol>
 */
public class OserioWtFatFragment extends BluetoothChatFragment {

    /**
     * Data bytes of one 0x42 record: index and count (2), time (6), four two-byte values (8) and
     * five single bytes (5), 21 in all. Shorter records are ignored.
     */
    static final int RECORD_LENGTH = 21;

    @Override
    public void sendFirstCmd() {
        baos.reset();
        SEND_SYNC_TIME = false;
        RECIEVE_SYNC_TIME = false;
        SEND_HAND_SHAKE = true;
        writeCmd(frame(cmd_0A));
    }

    @Override
    public boolean checkRecieveData() {
        if (baos == null) return false;
        byte[] buf = baos.toByteArray();
        int pos = 0;
        boolean handled = false;
        // Seven bytes is a frame with no data at all.
        while (buf.length - pos >= 7) {
            if (buf[pos] != cmd_0 || buf[pos + 1] != cmd_1 || buf[pos + 2] != cmd_2) {
                pos++;
                continue;
            }
            int len = buf[pos + 4] & 0xFF;
            // With LEN 2 at pos 0, the sum is at 7 and the end byte at 8, so nine bytes must have
            // arrived.
            int end = pos + 5 + len + 1; // index of the end byte
            if (end >= buf.length) break; // frame not complete yet
            int sum = 0;
            for (int i = pos + 3; i < pos + 5 + len; i++) sum += buf[i] & 0xFF;
            // Only one byte is skipped on a bad end byte or sum, so a false header in noise cannot
            // hide a real frame after it.
            if (buf[end] != cmd_last || (byte) sum != buf[end - 1]) {
                pos++;
                continue;
            }
            byte[] data = new byte[len];
            System.arraycopy(buf, pos + 5, data, 0, len);
            handleFrame(buf[pos + 3], data);
            pos = end + 1;
            handled = true;
        }
        baos.reset();
        baos.write(buf, pos, buf.length - pos);
        return handled;
    }

    /**
     * Each data int is cut to its low byte, so values must be 0-255.
     */
    byte[] frame(byte cmd, int... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = cmd_0;
        f[1] = cmd_1;
        f[2] = cmd_2;
        f[3] = cmd;
        f[4] = (byte) data.length;
        int sum = (cmd & 0xFF) + data.length;
        for (int i = 0; i < data.length; i++) {
            f[5 + i] = (byte) data[i];
            sum += data[i] & 0xFF;
        }
        f[f.length - 2] = (byte) sum;
        f[f.length - 1] = cmd_last;
        return f;
    }

    private void handleFrame(byte cmd, byte[] d) {
        Log.d(TAG, "Oserio frame cmd=" + (cmd & 0xFF) + " len=" + d.length);
        if (cmd == cmd_handShakeResult) {
            RECIEVE_HAND_SHAKE_RESULT = true;
            Calendar c = Calendar.getInstance();
            SEND_SYNC_TIME = true;
            // Calendar months are 0-based, hence the +1.
            writeCmd(frame(cmd_18, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        } else if (cmd == cmd_SyncTimeReuslt && SEND_SYNC_TIME && !RECIEVE_SYNC_TIME) {
            // The time-set and no-data replies are both 0x50 in the protocol above. This flag
            // makes the first one count as time set, so a later one reaches the no-data branch.
            RECIEVE_SYNC_TIME = true;
            TIME_SET = true;
            SEND_SYNC_USER_INFO = true;
            writeCmd(frame(cmd_userInfo, getUserCodeCmd(), getUserTall() / 10, getUserGender(),
                    getUserYears()));
        } else if (cmd == cmd_userNoHistoryData && SEND_SYNC_USER_INFO) {
            RECIEVE_SYNC_USER_INFO = true;
            finishSession();
        } else if (cmd == cmd_userHistoryData && SEND_SYNC_USER_INFO && d.length >= RECORD_LENGTH) {
            RECIEVE_SYNC_USER_INFO = true;
            RECIEVE_HISTORY = true;
            int idx = d[0] & 0xFF;
            int count = d[1] & 0xFF;
            recieveIndex = idx;
            // The arguments do not follow byte order: fat (10), BMI (12), visceral fat (16), BMR
            // (14), then weight (8).
            uploadHistoryData(idx,
                    2000 + (d[2] & 0xFF), d[3] & 0xFF, d[4] & 0xFF,
                    d[5] & 0xFF, d[6] & 0xFF, d[7] & 0xFF,
                    getUserTall() / 10, getUserGender(), getUserYears(),
                    word(d, 10) / 10f, word(d, 12) / 10f, d[16] & 0xFF, word(d, 14),
                    word(d, 8) / 10f, getUserWeight() / 10f,
                    d[17] & 0xFF, d[18] & 0xFF, d[19] & 0xFF, d[20] & 0xFF);
            SEND_HISTORY_RECIEVE_RESULT = true;
            writeCmd(frame(cmd_userHistoryData, idx));
            // Using >= also ends the transfer if the index passes the count.
            if (idx >= count) {
                RECIEVE_HISTORY_RESULT_OK = true;
                finishSession();
            }
        }
    }

    /**
     * Big-endian: bytes 02 71 give 625, which is 62.5 kg as a weight.
     */
    private static int word(byte[] d, int i) {
        return ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
    }

    // The link is left open (BluetoothChatFragment's timer treats a dropped link within its ten
    // seconds as a failed connection); the fragment's onDestroy stops it.
    private void finishSession() {
        RECIEVE_SHUT_DOWN = true;
        progress_connection.setVisibility(View.GONE);
    }
}
