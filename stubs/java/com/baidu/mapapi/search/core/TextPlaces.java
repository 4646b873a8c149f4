// Part of the stand-in for the Baidu search SDK (no SDK counterpart; nothing leaves the machine).
// The searches answer from their input: an address text made from coordinates, and a position
// read from a text: its first two numbers when they are a valid latitude and longitude, else a
// position in China derived from the text's CRC-32. Answers are posted to the main looper, as the
// SDK answers later, so a listener set after the request still gets them.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class TextPlaces {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TextPlaces() {
    }

    public static String address(LatLng p) {
        return String.format(Locale.US, "Lat %.6f, Lng %.6f", p.latitude, p.longitude);
    }

    /** The position a text names, or null for an empty text. */
    public static LatLng place(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        if (m.find()) {
            double lat = Double.parseDouble(m.group());
            if (m.find()) {
                double lng = Double.parseDouble(m.group());
                if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    return new LatLng(lat, lng);
                }
            }
        }
        long a = crc(text), b = crc(text + "#");
        return new LatLng(20 + (a % 3000000) / 100000.0, 100 + (b % 2200000) / 100000.0);
    }

    private static long crc(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
