package com.welvizo.angelcare.bluetooth;

import android.util.Log;
import android.view.View;

/**
 * TaiDoc blood-pressure meter over the serial link, TaiDoc's published 8-byte frames:
 * <pre>
 *   0x51 | CMD | D0 D1 D2 D3 | 0xA3 (to the meter) or 0xA5 (from the meter) | checksum
 * </pre>
 * The checksum is the low byte of the sum of the seven bytes before it. Commands used:
 * 0x2B number of stored records (D0-D1 little-endian); 0x25 time of record N (asked with N in
 * D0-D1; the reply packs the date in D0-D1 as year-2000(7 bits) month(4) day(5), D2 minute,
 * D3 hour); 0x26 values of record N (reply D0 systolic, D1 mean pressure, D2 diastolic,
 * D3 pulse). Record 0 is the newest.
 */
public class TaidocBpFragment extends BluetoothChatFragment {

    static final byte START = (byte) 0x51;
    static final byte STOP_OUT = (byte) 0xA3;
    static final byte STOP_IN = (byte) 0xA5;
    static final byte CMD_RECORD_COUNT = (byte) 0x2B;
    static final byte CMD_RECORD_TIME = (byte) 0x25;
    static final byte CMD_RECORD_VALUE = (byte) 0x26;
    /**
     * Frames have a fixed length and no length byte.
     */
    static final int FRAME_LENGTH = 8;

    private int recordCount = 0;
    // Time of the record being read: year, month, day, hour, minute
    private int[] recordTime = null;

    @Override
    public void sendFirstCmd() {
        recordCount = 0;
        recieveIndex = 0;
        recordTime = null;
        baos.reset();
        SEND_HAND_SHAKE = true;
        // The record-count reply also serves as the handshake result.
        writeCmd(frame(CMD_RECORD_COUNT, 0, 0, 0, 0));
    }

    @Override
    public boolean checkRecieveData() {
        if (baos == null) return false;
        byte[] buf = baos.toByteArray();
        int pos = 0;
        boolean handled = false;
        while (buf.length - pos >= FRAME_LENGTH) {
            // Only the start byte, the stop byte and the checksum mark a frame. On a mismatch one
            // byte is skipped and the scan resumes.
            if (buf[pos] != START || !isFrame(buf, pos)) {
                pos++;
                continue;
            }
            handleFrame(buf[pos + 1], buf[pos + 2] & 0xFF, buf[pos + 3] & 0xFF,
                    buf[pos + 4] & 0xFF, buf[pos + 5] & 0xFF);
            pos += FRAME_LENGTH;
            handled = true;
        }
        baos.reset();
        baos.write(buf, pos, buf.length - pos);
        return handled;
    }

    private static boolean isFrame(byte[] b, int p) {
        if (b[p + 6] != STOP_IN && b[p + 6] != STOP_OUT) return false;
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += b[p + i] & 0xFF;
        return (byte) sum == b[p + 7];
    }

    static byte[] frame(byte cmd, int d0, int d1, int d2, int d3) {
        // For the count request 51 2B 00 00 00 00 A3 the sum is 0x11F, so the checksum byte is 1F.
        byte[] f = new byte[] { START, cmd, (byte) d0, (byte) d1, (byte) d2, (byte) d3, STOP_OUT, 0 };
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += f[i] & 0xFF;
        f[7] = (byte) sum;
        return f;
    }

    private void askRecord(byte cmd, int index) {
        // The index goes in D0-D1, low byte first, so 300 is sent as 2C 01.
        writeCmd(frame(cmd, index & 0xFF, (index >> 8) & 0xFF, 0, 0));
    }

    private void handleFrame(byte cmd, int d0, int d1, int d2, int d3) {
        Log.d(TAG, "TaiDoc frame cmd=" + (cmd & 0xFF) + " data=" + d0 + "," + d1 + "," + d2 + "," + d3);
        switch (cmd) {
        case CMD_RECORD_COUNT:
            RECIEVE_HAND_SHAKE_RESULT = true;
            recordCount = d0 | (d1 << 8);
            // Unless readAll is set, only record 0, the newest, is read.
            if (!readAll && recordCount > 1) recordCount = 1;
            recieveIndex = 0;
            if (recordCount == 0) {
                finishSession();
            } else {
                RECIEVE_HISTORY = true;
                askRecord(CMD_RECORD_TIME, recieveIndex);
            }
            break;
        case CMD_RECORD_TIME:
            int date = d0 | (d1 << 8);
            // Bits 9-15 of the date hold the year after 2000, bits 5-8 the month and bits 0-4 the
            // day. The hour comes from D3 and the minute from D2.
            recordTime = new int[] { 2000 + (date >> 9), (date >> 5) & 0x0F, date & 0x1F,
                    d3 & 0x1F, d2 & 0x3F };
            askRecord(CMD_RECORD_VALUE, recieveIndex);
            break;
        case CMD_RECORD_VALUE:
            // A values reply with no time reply before it is dropped. Clearing recordTime pairs
            // each time with exactly one values reply.
            if (recordTime == null) break;
            int[] t = recordTime;
            recordTime = null;
            // The mean pressure (D1) is not stored, and seconds are always 0.
            uploadHistoryDataBp(recieveIndex, t[0], t[1], t[2], t[3], t[4], 0, d0, d2, d3);
            recieveIndex++;
            if (recieveIndex < recordCount) {
                askRecord(CMD_RECORD_TIME, recieveIndex);
            } else {
                RECIEVE_HISTORY_RESULT_OK = true;
                finishSession();
            }
            break;
        default:
            break;
        }
    }

    // The link is left open (BluetoothChatFragment's timer treats a dropped link within its ten
    // seconds as a failed connection); the fragment's onDestroy stops it.
    private void finishSession() {
        RECIEVE_SHUT_DOWN = true;
        progress_connection.setVisibility(View.GONE);
    }
}
