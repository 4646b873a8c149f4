package sales.demo.changepic.util;

import android.content.Context;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import sales.demo.changepic.struct.picListModel;
import sales.demo.changepic.struct.picModel;

/**
 * <p>換圖demo用網路與檔案處理類別</p>
 * Blocking calls to the backend (on the app's base address) and to the picture URLs it returns;
 * pictures are saved in the cache directory, where the header and the login screen look for them.
 */
public class demoApiHandler {
    private static final String TAG = "demoApiHandler";

    /**
     * Posted with demoKey; replies [{"status":"0","msg":"","Data":[{"pid":1,"name":"..."}]}].
     */
    public static final String URL_DEMO_PIC_LIST = "/API/AppGetDemoPicList.html";
    /**
     * Posted with demoKey and pid; replies [{"status":"0","msg":"","Data":[{"type":0..3,
     * "ios":"..","ios_5":"..","android_l":url,"android_m":url,"android_h":url,"android_x":url}]}].
     */
    public static final String URL_DEMO_PIC = "/API/AppGetDemoPic.html";

    /**
     * In seconds: multiplied by 1000 for HttpURLConnection, which takes milliseconds, and passed
     * unchanged to Util.doPost.
     */
    private static final int TIMEOUT = 30;

    /**
     * <p>刪除快取中的圖檔</p>
     *
     * @return true when the file is gone
     */
    public static boolean deleteFile(Context c, String fileName) {
        File file = new File(c.getCacheDir(), fileName);
        // An absent file counts as deleted, so clearing twice still returns true.
        return !file.exists() || file.delete();
    }

    /**
     * <p>取得decoration list</p>
     *
     * @return the decorations of the key, empty when none or on failure
     */
    public static List<picListModel> getPicList(String demoKey) {
        List<picListModel> list = new ArrayList<picListModel>();
        JSONArray data = post(URL_DEMO_PIC_LIST, "demoKey=" + encode(demoKey));
        // A null Data array, from a failed post or a non-zero status, leaves the list empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                // Missing fields become pid 0 and name "".
                list.add(new picListModel(item.optLong("pid"), item.optString("name")));
            }
        }
        return list;
    }

    /**
     * <p>取得Decoration的圖片下載URL</p>
     *
     * @return one entry per picture type, empty when none or on failure
     */
    public static List<picModel> getPic(String demoKey, long pid) {
        List<picModel> list = new ArrayList<picModel>();
        JSONArray data = post(URL_DEMO_PIC, "demoKey=" + encode(demoKey) + "&pid=" + pid);
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                // A missing type becomes -1 and missing URLs become "".
                list.add(new picModel(item.optString("ios"), item.optString("ios_5"),
                        item.optString("android_l"), item.optString("android_m"),
                        item.optString("android_h"), item.optString("android_x"),
                        item.optInt("type", -1)));
            }
        }
        return list;
    }

    /**
     * <p>下載圖片到快取</p>
     *
     * @return 下載是否成功
     */
    public static boolean downloadImage(Context c, String url, String fileName) {
        // A null or empty URL fails before the cache is touched, so any existing picture stays.
        if (url == null || url.equals("")) {
            return false;
        }
        File file = new File(c.getCacheDir(), fileName);
        // The body goes to a .part file and is renamed only after it is fully written, so readers
        // of fileName never see half a picture.
        File part = new File(c.getCacheDir(), fileName + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT * 1000);
            conn.setReadTimeout(TIMEOUT * 1000);
            // Any status other than 200 fails before a .part file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buff = new byte[8192];
                int len;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // The download succeeds only if this rename does.
            return part.renameTo(file);
        } catch (Exception e) {
            if (MyApplication.inDebug) e.printStackTrace();
            // A failed transfer removes the partial file and leaves fileName as it was.
            part.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Posts to the app's base address and returns the reply's Data array, or null unless the
     * status is "0".
     */
    private static JSONArray post(String path, String content) {
        String url = PrefConstant.getAddress(MyApplication.getAppContext()) + path;
        String result = Util.doPost("", url, content, TIMEOUT);
        MyApplication.log(TAG, "reply [" + result + "]");
        try {
            // The reply is a JSON array; only its first object's status and Data are used.
            JSONObject obj = new JSONArray(result).getJSONObject(0);
            if (obj.optString("status").equals("0")) {
                return obj.optJSONArray("Data");
            }
        } catch (Exception e) {
            if (MyApplication.inDebug) e.printStackTrace();
        }
        return null;
    }

    private static String encode(String value) {
        try {
            // null is sent as an empty value rather than the text "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
