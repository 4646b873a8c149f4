/*
 * Drives the image-change demo through chained dialogs. salesDilog reads a key, and its positive
 * button calls getPicListDilog. That method fetches a named list through demoApiHandler.getPicList
 * and shows the names. Picking one calls getPic with that entry's pid. getPic fetches picModels
 * and, for each one, picks the string for the current width bucket and hands it to setPic, which
 * saves it under one of four fixed file names. The clear button deletes those same four names. The
 * makeDilog overloads are standalone helpers not used by this chain.
 */
package sales.demo.changepic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.welvizo.angelcare_cn_kiss.R;

import java.util.List;

import sales.demo.changepic.struct.picListModel;
import sales.demo.changepic.struct.picModel;

/**
 * <p>換圖demo用dialog處理類別</p>
 */
public class demoDialogHandler {

    /**
     * Width buckets returned by CheckScreenSize, with 0 for the widest screens; getPic switches on
     * these values.
     */
    static final int xdpi = 0;
    static final int hdpi = 1;
    static final int mdpi = 2;
    static final int ldpi = 3;

    /**
     * Image type codes, matching picModel.type; setPic maps each one to its own file name.
     */
    final static int icon = 0;
    final static int main = 1;
    final static int bar = 2;
    final static int title = 3;

    /**
     * <p>demo输入key值dialog</p>
     *
     * @param c             Context
     * @param handler       Handler
     * @param handlerClear  Handler,點選clear用
     */
    public static void salesDilog(final Context c, final Handler handler, final Handler handlerClear) {
        // Created before the builder so both button listeners can read the key typed into it.
        final EditText et = new EditText(c);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(c.getResources().getString(R.string.change_pic_title))
                .setView(et)
                .setPositiveButton(c.getResources().getString(R.string.change_pic_down), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The text is read at click time and passed on even when empty.
                        getPicListDilog(c, et.getText().toString(), handler);
                    }
                })
                .setNegativeButton(c.getResources().getString(R.string.change_pic_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // These four names must stay the same as the ones setPic writes, or clear
                        // would leave a downloaded image behind.
                        demoApiHandler.deleteFile(c, "app_main.png");
                        demoApiHandler.deleteFile(c, "app_icon.png");
                        demoApiHandler.deleteFile(c, "app_bar.png");
                        demoApiHandler.deleteFile(c, "app_title.png");
                        // Sent after all four deletions have been requested, so the receiver runs
                        // after them.
                        handlerClear.sendEmptyMessage(1);
                    }
                })
                .setNeutralButton(c.getResources().getString(R.string.change_pic_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * <p>取得decoration list後產生爾後使用之dialog</p>
     *
     * @param c         Context
     * @param demoKey   使用者輸入demo_key
     * @param handler   Handler
     */
    public static void getPicListDilog(final Context c, String demoKey, final Handler handler) {
        // The call runs inside the click handler. The list must not be null because size() is
        // called on it; an empty list shows a dialog with only the close button.
        final List<picListModel> list = demoApiHandler.getPicList(demoKey);
        final String[] ListStr = new String[list.size()];
        // Parallel to ListStr, so the index a click reports finds the pid of the name shown at
        // that position.
        final long[] valueStr = new long[list.size()];

        /* 將取得的decoration list名稱與pid放入string array中*/
        for (int i = 0; i < list.size(); i++) {
            ListStr[i] = list.get(i).getName();
            valueStr[i] = list.get(i).getPid();
        }

        // A final copy lets the anonymous listener capture the key.
        final String demoKey2 = demoKey;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(c.getResources().getString(R.string.change_pic_piclist));
        dialog.setItems(ListStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the clicked row index, for example 2 for the third name, so valueStr[2]
                // supplies that entry's pid.
                getPic(c, demoKey2, valueStr[which], handler);
            }
        });
        dialog.setNegativeButton(c.getResources().getString(R.string.change_pic_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * <p>取得Decoration圖片下載URL,並依照解析度開始下載圖</p>
     *
     * @param c           Context
     * @param demoKey     demoKey
     * @param pid         Decoration pid
     * @param handler     Handler
     */
    public static void getPic(final Context c, String demoKey, long pid, final Handler handler) {
        List<picModel> pic = demoApiHandler.getPic(demoKey, pid);
        // Each model downloads exactly one variant. CheckScreenSize is called again for each item
        // but gives the same bucket while the width stays the same.
        for (int n = 0; n < pic.size(); n++) {
            // No default is needed because CheckScreenSize only returns 0 to 3.
            switch (CheckScreenSize(c)) {
                case xdpi:
                    setPic(c, pic.get(n).getAndroid_x(), pic.get(n).getType(), handler);
                    break;
                case hdpi:
                    setPic(c, pic.get(n).getAndroid_h(), pic.get(n).getType(), handler);
                    break;
                case mdpi:
                    setPic(c, pic.get(n).getAndroid_m(), pic.get(n).getType(), handler);
                    break;
                case ldpi:
                    setPic(c, pic.get(n).getAndroid_l(), pic.get(n).getType(), handler);
                    break;
            }
        }
    }

    /**
     * <p>設定圖片</p>
     *
     * @param c         Context
     * @param url       圖片下載URL
     * @param type      圖片類型
     * @param handler   Handler
     * @return 下載是否成功
     */
    public static boolean setPic(Context c, String url, int type, Handler handler) {
        // Starts true and changes only on a failed save or an unknown type.
        boolean flag = true;
        switch (type) {
            case icon:
                flag = demoApiHandler.downloadImage(c, url, "app_icon.png");
                break;
            case main:
                // Only the main image signals the handler. Message 1 is sent once per successfully
                // saved main-type model, and icon, bar and title saves stay silent.
                if (demoApiHandler.downloadImage(c, url, "app_main.png")) {
                    handler.sendEmptyMessage(1);
                } else {
                    flag = false;
                }
                break;
            case bar:
                flag = demoApiHandler.downloadImage(c, url, "app_bar.png");
                break;
            case title:
                flag = demoApiHandler.downloadImage(c, url, "app_title.png");
                break;
            // Unknown types return false without calling demoApiHandler.
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * <p>檢查螢幕解析度</p>
     *
     * @param c     Context
     * @return int  解析度為回傳值,xdpi:0,hdpi:1,mdpi:2,ldpi:3
     */
    public static int CheckScreenSize(Context c) {
        DisplayMetrics dm = c.getApplicationContext().getResources().getDisplayMetrics();
        // Uses the width in the current orientation, with the first matching bound winning. For
        // example, 1080 gives hdpi (1), 720 gives hdpi, 719 gives mdpi (2), and 479 gives ldpi
        // (3).
        return dm.widthPixels >= 1200 ? xdpi : (dm.widthPixels < 1200 && dm.widthPixels >= 720) ? hdpi : (dm.widthPixels < 720 && dm.widthPixels >= 480) ? mdpi : ldpi;
    }

    /**
     * <p>簡單dialog產生</p>
     *
     * @param c         Context
     * @param title     dialog標題
     */
    public static void makeDilog(Context c, String title) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(title)
                .setPositiveButton("accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
    /**
     * <p>進階dialog產生</p>
     *
     * @param c                 Context
     * @param title             dialog標題
     * @param buttonTitle       dialog按鈕標題
     * @param message           dialog內容
     * @param PositiveButton    dialog按鈕功能
     */
    public static void makeDilog(Context c, String title, String buttonTitle, String message, DialogInterface.OnClickListener PositiveButton){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTitle,PositiveButton);
        dialog.show();
    }
    /**
     * <p>進階dialog產生</p>
     *
     * @param c                 Context
     * @param title             dialog標題
     * @param buttonTitle       dialog按鈕標題
     * @param message           dialog內容
     * @param PositiveButton    dialog accept按鈕功能
     * @param NegativeButton    dialog cancel按鈕功能
     */
    public static void makeDilog(Context c, String title, String buttonTitle, String message,
                                 DialogInterface.OnClickListener PositiveButton, DialogInterface.OnClickListener NegativeButton){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTitle,PositiveButton)
                .setNegativeButton(c.getResources().getString(android.R.string.cancel),NegativeButton);
        dialog.show();
    }
}
