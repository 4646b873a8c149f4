/*
 * Hosts the app's main screen: a center area whose fragment changes, placed between a header
 * fragment and a footer fragment. Grid-button clicks, push-message launches and fragment callbacks
 * all pick the next page through changeCenterFragment, and the result is tracked in nowFragment,
 * which the broadcast receivers and footer callbacks check by type before they refresh anything.
 * The activity also starts UpdateIntentService and UpdateMsgIntentService requests for photo
 * upload and delete, logout and message fetching, and it serves measurement history from Db to the
 * chart and list fragments. onStop arms a logout timer and onResume cancels it again.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.db.data.WeightFat;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.own_position_util.GPSManager;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.GridButtonFieldFragment;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides hosting pages, the activity is the callback target for its header, footer, grid,
 * measure-record and active-record fragments. It also serves as the data source those fragments
 * reach through MeasureInterface and MainPageInterface, so a fragment never queries Db or starts a
 * service itself for the operations routed here.
 */
public class MainPageActivity extends BaseActivity implements MeasureInterface, MainPageInterface, HeaderBarFragment.HeaderBarListener, FooterBarFragment.OnFooterPageChangeListener,
        GridButtonFieldFragment.OnGridButtonClickListener, MeasureRecordsFragment.MeasureRecordsListener, ActiveRecordsFragment.ActiveRecordsListener {

    /**
     * Tag passed to every MyApplication.log call in this class and in its inner receivers.
     */
    private final String TAG = "main";

    /**
     * Action of the broadcast sent at the start of onDestroy, before either receiver is
     * unregistered.
     */
    public static final String MAIN_PAGE_ACTIVIY_CLOSE = "activity_close";

    /**
     * 開啟頁面用的Key
     */
    public static final String KEY_PAGE = "page";
    /**
     * Optional extra read in onCreate alongside KEY_PAGE. Its value is looked up with
     * Gooson.getUserIndex, and the current user is switched only when that index is above -1. An
     * unknown account leaves the current user as it was but still opens the requested page.
     */
    public static final String KEY_ACCOUNT = "account";

    public static final String KEY_ID = "alarmId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTEXT = "context";

    /**
     * 緊急救援
     */
    public static final int PAGE_POSITION_RESCUE = 5;

    /**
     * 檢測圖表
     */

    public static final int PAGE_MEASURE_BP = 1;
    /**
     * Like PAGE_MEASURE_BP, these values are compared with the KEY_PAGE extra in onCreate. The BG
     * and WT values open their chart fragments and pass them the whole launch bundle as arguments.
     */
    public static final int PAGE_MEASURE_BG = 2;
    public static final int PAGE_MEASURE_BO = 3;
    public static final int PAGE_MEASURE_WT = 4;
    /**
     * 歷史軌跡
     */
    public static final int PAGE_HISTORY_GEOFENCE = 11;
    /**
     * Shares one case with PAGE_HISTORY_GEOFENCE in onCreate. Both open HistoryRecordFragment, and
     * the two launches differ only in the bundle handed over as its arguments.
     */
    public static final int PAGE_HISTORY_ACTIVITY = 12;

    /**
     * 使用者資訊
     */
    public static final int PAGE_USER_INFO = 7;

    /**
     * 活動區域
     */
    public static final int PAGE_ACTIVE_AREA = 6;

    /**
     * 提醒事件
     */
    public static final int PAGE_EVENT = 10;

    /**
     * 歷史軌跡
     */
    public static final int PAGE_HISTORY = 9;

    /**
     * 設備狀態
     */
    public static final int PAGE_DEVICE_STATUS = 8;

    /**
     * 踢人用的
     */
    public static final int PUSH_MSG_EXPIRED_TOKEN = 21;

    /**
     * HTML rendered through Html.fromHtml as the message of the consent dialog in
     * clickWarmSettingGridButton. The text is a constant and does not come from string resources,
     * so the dialog shows the same text whatever the device locale is.
     */
    private static final String PRIVACY_POLICY_CONTENT_TW = "<HTML><BODY><h3><font color='red'>隱私權政策</font></h3>　　範例資訊股份有限公司 (以下簡稱AngelCare公司) 非常重視你的隱私權。所以我們制定了一項隱私權政策，載明我們如何收集、使用、揭露、移轉及儲存你的資料。請花一些時間熟讀我們的隱私權作法，如你有任何疑問，亦請傳達給我們。<br><h3><font color='red'>個人資料的收集與使用</font></h3>　　個人資料，即是可用以辨識或聯絡特定個人的資料。<br>　　在你與 AngelCare 公司或 AngelCare 公司的關係企業接觸時，即可能被要求提供個人資料。AngelCare 公司與其關係企業可能相互共享本項個人資料，其使用將遵守本隱私權政策。AngelCare 公司與其關係企業亦可能將個人資料與其他資料合併，用以提供並改進我們的產品、服務、內容及廣告。<br>　　有關 AngelCare 公司可能收集的個人資料類型，以及可能如何使用這類個人資料，舉例說明如下：<h3><font color='red'>我們收集什麼樣的個人資料</font></h3>　　在你使用 AngelCare 公司產品記錄您的移動位置、量測資料時，AngelCare 公司即可能收集你所提供資料，如：地址、血糖、血壓、體重、血氧、使用率，但不會額外詢問您的個人辨識資料。<h3><font color='red'>我們如何使用你的個人資料</font></h3>　　我們所收集的量測資料，在您取得特殊方案服務授權下，使我們得以通知你有關 AngelCare 公司提供給您參考建議及廣告資訊。亦可用以協助我們改進我們的服務及內容。<br>　　我們亦可能不時使用你的個人資料傳送重要通知，諸如有關購買產品或修改我們條款或政策之通知。由於本項通知訊息對你與 AngelCare 公司之互動關係十分重要，所以你無法退出不接收本項通知。<br>　　我們亦可能為內部目的使用量測及定位資料，例如：稽核、資料分析及研究等，以改進 AngelCare 公司之產品、服務及客戶溝通。<br><h3><font color='red'>非個人資料的收集與使用</font></h3>　　我們亦收集非個人資料，非個人資料即指無法直接用於相關任何特定個人之資料。我們得為任何目的收集、使用、移轉及揭露非個人資料。有關我們收集的非個人資料以及可能的使用方式，舉例說明如下：<br>　　我們可能收集的資料諸如：裝置個別識別標記、地點、時間，使我們得以更了解客戶行為，並改進我們的產品、服務及廣告。<br>　　本項資料會被彙總及用以協助我們提供更有用的資料給客戶，並了解我們那些部分的網站、產品及服務最具重要性。在本隱私權政策中，彙總的資料被認作非個人資料。<br>　　若我們合併非個人資料與個人資料，則合併資料在合併之情形下，均被認作個人資料。<br><h3><font color='red'>揭露予第三人</font></h3>　　AngelCare 公司有時可能提供特定個人資料，予配合 AngelCare 公司提供產品與服務或協助 AngelCare 公司向客戶行銷的策略性合作廠商。例如，在你購買並啟動你的AngelCare手機手鐲時，你即授權 AngelCare 公司與其電信公司交換你在啟動過程中所提供的資料，以執行服務。若你獲許得到服務，你的帳戶處理即依據 AngelCare 公司與其電信公司各自的隱私權政策。AngelCare 公司僅會分享個人資料以提供或改進我們的產品、服務及廣告，而不會分享予第三人供其用於行銷目的。<br><h3><font color='red'>服務供應商</font></h3>　　AngelCare 公司僅與提供下列服務的公司分享個人資料，諸如：資料處理、展延信用、完成客戶訂單、交付產品予你、管理及提升客戶資料、提供客戶服務、評估你對我們產品與服務的興趣、進行客戶研究或滿意度調查。該等公司有義務保護你的資料，其可能位於 AngelCare 公司營運的任何地方。<br><h3><font color='red'>其他人</font></h3>　　在有些情形下，無論是在你居住所在國之內或之外，依據法律、法律程序、訴訟、及/或公家機關或政府機構的要求，AngelCare 公司可能必須揭露你的個人資料。若我們認為基於國家安全、法律執行或其他重要公共議題之目的揭露你的資料係屬必要或適當，則我們亦可能揭露之。<br>　　若為執行我們的條款或保護我們的營運或使用者，而令我們認為揭露你的資料係屬合理必要者，則我們亦可能揭露之。此外，若發生公司重整、合併或出售情事，我們亦可能移轉任何及全部我們所收集的個人資料予相關第三人。<br><h3><font color='red'>個人資料的保護</font></h3>　　AngelCare 公司採取預防措施保護你的個人資料，包括行政上、技術上及實際上的措施，使你的個人資料免於損失、遭竊或濫用，亦免於遭受未經授權之擅自存取、揭露、變更或損毀。<br>　　AngelCare 公司的線上服務，均使用「安全套接層」(Secure Sockets Layer；SSL) 加密在所有收集個人資料的網頁。若欲從上述服務購買產品，你必須使用可啟動 SSL 的瀏覽器，諸如 Safari、Firefox、或 Internet Explorer。當你的個人資料在網際網路上傳輸時，上述措施保護你個人資料的機密性。<br><h3><font color='red'>個人資料的完整與保留</font></h3>　　AngelCare 公司讓你輕鬆維持正確、完整且最新的個人資料。我們保留你個人資料的期限，以完成本隱私權政策所載目的所必要的期間為準，但若法律要求或許可更長的期間，則不在此限。<br><h3><font color='red'>個人資料的存取</font></h3>　　你只要在 購買時填寫您的帳戶，透過審查後，將會核發您專屬帳戶資料。關於其他個人資料，我們竭盡誠摯努力提供你存取路徑，所以若資料不正確，你可要求我們改正，或倘依法或為正當商業目的 AngelCare 公司無須繼續保留資料，你亦可要求我們將之刪除。惟若你提出的要求不合理的反覆、需要不成比例的技術上努力、危害他人隱私、極度不切實際、或該要求之存取依當地法律並非規定必要者，則我們亦得拒絕處理你的要求。若有存取、改正或刪除的要求，請向AngelCare公司提出申請。<br><h3><font color='red'>位置服務</font></h3>　　為於 AngelCare 公司產品上提供以位置為基礎的服務，AngelCare 公司與其合作廠商及被授權人得收集、使用及分享精確的地點資料，包括你的 AngelCare 電腦或裝置的即時地理位置。本項資料的收集是以無法辨識你個人身分的匿名方式為之，且資料是由 AngelCare 公司與其合作廠商及被授權人使用於提供及改進以位置為基礎的產品與服務。例如，若你選擇進入軟體供應商的位置服務，則我們可能與該軟體供應商分享地理位置的資料。<br>　　AngelCare 公司提供的某些以位置為基礎的服務，例如「尋找我的 iPhone」的功能，必須要有你的個人資料，功能始能執行。<br><h3><font color='red'>第三人網站與服務</font></h3>　　AngelCare 公司的網站、產品、應用軟體及服務可能含有連結至第三人網站、產品或服務的連結。我們產品與服務亦可能使用或提供第三人產品或服務。第三人所收集的資料，可能包括諸如位置資料或詳細聯絡資料等的資料，均依據該第三人的隱私權常規為準。我們鼓勵你了解這些第三人的隱私權實施方式。<br><h3><font color='red'>我們全體對保護你隱私權的承諾</font></h3>　　為確保你的個人資料安全，我們傳遞我們的隱私權與安全準則予 AngelCare 公司員工，並在公司內嚴格執行隱私權防護措施。<br><h3><font color='red'>隱私權問題</font></h3>　　若你對 AngelCare 公司隱私權政策或資料處理有問題或疑慮，請聯絡我們。<br>　　AngelCare 公司得不時更新其隱私權政策。我們對本政策進行重大修改時，將在我們網站上張貼公告，並附上更新後的隱私權政策。<br></BODY></HTML>";

    /**
     * Starts at 999 and is replaced in onCreate by Gooson.getMapType(). The map fragment tags
     * built in this class call Gooson.getMapType() directly instead of reading this field.
     */
    int MAP_TYPE = 999;

    /**
     * Header-bar back button. Routing it through onBackPressed means the no-care-target guard
     * below applies to it just as it does to the hardware back key.
     */
    @Override
    public void clickBack() {
        MyApplication.log(TAG, "in clickBack()");
        onBackPressed();
    }

    /**
     * Back navigation is refused while the account has no care target: the user gets an alert and
     * is pushed to the care-target management page. Otherwise super.onBackPressed runs only when
     * BACK_BUTTON_IS_AVAILABLE is true, and anything it throws is printed and swallowed.
     * switchContentType also calls this method to pop the current page, so the same guard applies
     * there.
     */
    public void onBackPressed() {
        if (Gooson.getUserAccountArray().size() < 1) {
            showAlert(getString(R.string.app_name), getString(R.string.alert_no_user));
            // Stops repeated back presses from stacking one CareTargetManageFragment on top of
            // another while the user has no care target.
            if (!(nowFragment instanceof CareTargetManageFragment)) {
                showCareTargetMangementPage();
            }
        } else {
            if (BACK_BUTTON_IS_AVAILABLE) {
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builder of whichever custom dialog was last opened from a grid button. The isShowing check
     * before each new one keeps a second GPS or consent dialog from opening over a visible one.
     * Because the field is not replaced while its dialog is open, the consent dialog's confirm
     * handler reads the right checkbox through it.
     */
    private CustomDialog.Builder builder;

    /**
     * The page this activity treats as current. It is set from each changeCenterFragment result
     * and by setNowFragment and setPageTitle. It can be null, for example after the
     * measure-records title is set, and in that case every instanceof check in the receivers and
     * in onFooterBarChangePage fails and does nothing.
     */
    private Fragment nowFragment = null;
    /**
     * Created while the activity is constructed, so it posts to the main thread. onResume uses it
     * for the delayed unread-count refresh.
     */
    Handler handler = new Handler();
    /**
     * Home page fragment, created in onCreate. setPageTitle points nowFragment back at this same
     * instance whenever the home title is shown.
     */
    MainPageFragment mainPageFragment = null;

    /**
     * File path of the photo most recently chosen or taken. onActivityResult writes it just before
     * handing it to sendUploadPhotoIntent.
     */
    private String path = "";
    /**
     * MediaStore row that useCamera inserts and passes as the camera's output target.
     * onActivityResult does not read it back; camera results are found through getLatestImage
     * instead.
     */
    private Uri mPictureUri;
    /**
     * Request codes for startActivityForResult. Each photo slot has one camera code and one
     * gallery code, so onActivityResult can tell from the code alone both which slot the photo
     * belongs to and how to fetch it.
     */
    private final int REQ_CAMERA = 3;
    private final int REQ_PICK_IMAGE = 4;

    private final int FAMILY_CAMERA_1 = 5;
    private final int FAMILY_PICK_IMAGE_1 = 6;
    private final int FAMILY_CAMERA_2 = 7;
    private final int FAMILY_PICK_IMAGE_2 = 8;
    private final int FAMILY_CAMERA_3 = 9;
    private final int FAMILY_PICK_IMAGE_3 = 10;

    private final int SHOW_OFF_CAMERA_1 = 11;
    private final int SHOW_OFF_IMAGE_1 = 12;
    private final int SHOW_OFF_CAMERA_2 = 13;
    private final int SHOW_OFF_IMAGE_2 = 14;
    private final int SHOW_OFF_CAMERA_3 = 15;
    private final int SHOW_OFF_IMAGE_3 = 16;

    /**
     * Slot codes that fragments obtain from the getSwitchCode getters and pass back into
     * takeCamera. They are literal-initialized final fields, which makes them constant
     * expressions, and that is what lets showCameraDialog and useCamera use them as switch case
     * labels.
     */
    private final int user = 0;
    private final int FAMILY_1 = 1;
    private final int FAMILY_2 = 2;
    private final int FAMILY_3 = 3;

    /**
     * Show-off slots continue the numbering after the family slots. All seven codes must stay
     * distinct, or two switch cases would collide and fail to compile.
     */
    private final int SHOW_OFF_1 = 4;
    private final int SHOW_OFF_2 = 5;
    private final int SHOW_OFF_3 = 6;

    /**
     * Looks up the header fragment by id on every call and casts it, so this throws if
     * fragment_header does not hold a HeaderBarFragment. UpdateReceiver calls it when a type 36
     * fetch finishes, and onResume calls it after its delay.
     */
    private void updateMsgUnreadCountSafe() {
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).updateSafeUnread();
    }

    /**
     * Counterpart for the counter that UpdateReceiver refreshes when a type 37 fetch finishes.
     */
    private void updateMsgUnreadCountSystem() {
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).updateSystemUnread();
    }

    /**
     * Counterpart for the counter that UpdateReceiver refreshes when a type 35 fetch finishes.
     */
    private void updateMsgUnreadCountPerson() {
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).updatePersonUnread();
    }

    public int getRequestedOrientation() {
        return super.getRequestedOrientation();
    }

    /**
     * The layout is inflated before the login check, so the header and footer fragments exist for
     * the rest of this method. When this method returns early, both receivers stay null and
     * onDestroy skips unregistering them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_page);

        // Redirects to the login screen only when there is no live login and auto-login is also
        // off. With auto-login on, the main page opens even when Gooson reports no login.
        if (!Gooson.isNowLogin()) {
            if (!PrefConstant.getIsAutoLogin(this)) {
                startActivity(new Intent(this, EasyLoginActivity.class));
                finish();
                return;
            }
        }

        // Registration lasts from here until onDestroy, so pushes and update results are still
        // handled while the activity is stopped.
        registerReceiver();

        // Extras from the launching intent, or null when it had none. A null or a missing KEY_PAGE
        // skips the whole push-launch block below.
        Bundle b = getIntent().getExtras();

        // Fields start out null on every new activity instance, so a new home fragment is made
        // each time the activity is created.
        if (mainPageFragment == null) {
            mainPageFragment = new MainPageFragment();
        }

        // The home page is the only center fragment in this class placed with false as the last
        // changeCenterFragment argument; every other page passes true.
        nowFragment = changeCenterFragment(mainPageFragment, MainPageFragment.class.getName(), false);

        // Set before anything below can call showAlert, which would otherwise drop its dialog
        // while this flag is still true from its initializer.
        isPause = false;

        MAP_TYPE = Gooson.getMapType();

        // Requests the three message lists as soon as the page opens. Their completion arrives
        // later through UpdateReceiver.
        sendUpdateMsgIntent();

        /**
         * 開機時，是否由推播喚醒
         */
        if (b != null && b.containsKey(KEY_PAGE)) {

            /**
             * 切換至推播指定的帳號
             */
            if (b.containsKey(KEY_ACCOUNT)) {

                // The account switch runs before the page switch, so the page opened below, and
                // the footer, already reflect the account named in the push.
                String switchtoAccount = b.getString(KEY_ACCOUNT);

                MyApplication.log(TAG, "switch to account = [" + switchtoAccount + "]");

                int userIdx = Gooson.getUserIndex(switchtoAccount);

                if (userIdx > -1) {
                    Gooson.setCurrentUserIndex(userIdx);

                    ((FooterBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_footer)).refreshFooterPage();
                }

            }

            System.out.println("開啟推播時的type=" + b.getInt(KEY_PAGE));
            // Each page case swaps in a fresh fragment and then passes it the full launch bundle,
            // KEY_PAGE and KEY_ACCOUNT included, as its arguments. For example, KEY_PAGE = 8 opens
            // DeviceStatusFragment. Values with no case here, such as PAGE_EVENT or PAGE_HISTORY,
            // leave the home page in place.
            switch (b.getInt(KEY_PAGE)) {
                case PAGE_MEASURE_BP:
                    nowFragment = changeCenterFragment(new MeasureChartFragmentBpViewPager(), "chart", true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_MEASURE_BG:
                    nowFragment = changeCenterFragment(new MeasureChartFragmentBgViewPager(), "chart", true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_MEASURE_WT:
                    nowFragment = changeCenterFragment(new MeasureChartFragmentWt(), "chart", true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_POSITION_RESCUE:
                    // The tag includes the current map type, so a rescue map opened under one map
                    // type gets a different tag from one opened under another.
                    nowFragment = changeCenterFragment(new BaiduMapRescuePosition(), BaiduMapRescuePosition.class.getName() + Gooson.getMapType(), true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_DEVICE_STATUS:
                    nowFragment = changeCenterFragment(new DeviceStatusFragment(), DeviceStatusFragment.class.getName(), true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_USER_INFO:
                    nowFragment = changeCenterFragment(new UserInfoFragment(), UserInfoFragment.class.getName(), true);
                    nowFragment.setArguments(b);
                    break;
                case PAGE_HISTORY_GEOFENCE:
                case PAGE_HISTORY_ACTIVITY:
                    nowFragment = changeCenterFragment(new HistoryRecordFragment(), HistoryRecordFragment.class.getName(), true);
                    nowFragment.setArguments(b);
                    break;
                // Runs the same logout sequence as the expired-token case in
                // UpdateFromGcmReceiver: a service request with action 4, clearing of the
                // auto-login and test-account preferences, the end of the Gooson session, and a
                // restart at EasyLoginActivity. Here it runs after the receivers are registered
                // and the home fragment is placed.
                case PUSH_MSG_EXPIRED_TOKEN:

                    // Supplies the hash and timestamp extras, computed from the login account and
                    // the last stored password.
                    ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(this));

                    Intent closeNotificationIntent = new Intent(this, UpdateIntentService.class);
                    closeNotificationIntent.putExtra("action", 4);
                    closeNotificationIntent.putExtra("login_account",
                            Gooson.getLoginAccount());
                    closeNotificationIntent.putExtra("account", Gooson.getLoginAccount());
                    closeNotificationIntent.putExtra("hash", attr.getHashData());
                    closeNotificationIntent.putExtra("timestamp", attr.getTimeStamp());
                    closeNotificationIntent.putExtra("edit", true);
                    startService(closeNotificationIntent);

                    // Clearing auto-login means the next launch fails the check at the top of
                    // onCreate and goes straight to EasyLoginActivity.
                    PrefConstant.setIsAutoLogin(MainPageActivity.this, false);
                    PrefConstant.setTestAccount(MainPageActivity.this, false);
                    Gooson.setLoginState(false);
                    Gooson.goodbye();

                    startActivity(new Intent(MainPageActivity.this, EasyLoginActivity.class));

                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * One Intent is reused for three startService calls, and only its action extra changes between
     * them; each call sends the extras as they stand at that moment. The account extra is the
     * current care target, while the hash is built from the login account. Results come back on
     * the forground broadcast with matching types 35, 36 and 37.
     */
    private void sendUpdateMsgIntent() {

        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(this));

        Intent updateMsgIntent = new Intent(this, UpdateMsgIntentService.class);
        updateMsgIntent.putExtra("account", Gooson.getCurrentUserAccount());
        updateMsgIntent.putExtra("hash", attr.getHashData());
        updateMsgIntent.putExtra("timestamp", attr.getTimeStamp());
        updateMsgIntent.putExtra("login_account", Gooson.getLoginAccount());

        // 安全訊息
        updateMsgIntent.putExtra("action", 36);
        startService(updateMsgIntent);

        // log 訊息
        updateMsgIntent.putExtra("action", 37);
        startService(updateMsgIntent);

        // 個人訊息
        updateMsgIntent.putExtra("action", 35);
        startService(updateMsgIntent);
    }


    UpdateFromGcmReceiver gcmReceiver = null;
    UpdateReceiver updateReceiver = null;

    /**
     * Overloads Context.registerReceiver with no arguments. The action strings gcm_foreground and
     * forground are matched exactly, so senders must use the same spelling. Any exception is
     * printed only in debug builds, which can leave one or both receivers unregistered.
     */
    private void registerReceiver() {
        MyApplication.log(TAG, "in registerReceiver()");

        try {

            if (gcmReceiver == null) {
                gcmReceiver = new UpdateFromGcmReceiver();
            }
            IntentFilter filter = new IntentFilter("gcm_foreground");
            registerReceiver(gcmReceiver, filter);

            if (updateReceiver == null) {
                updateReceiver = new UpdateReceiver();
            }
            IntentFilter filter1 = new IntentFilter("forground");
            registerReceiver(updateReceiver, filter1);

        } catch (Exception e) {
            if (MyApplication.inDebug)
                e.printStackTrace();
        }
    }

    /**
     * Starts true, is cleared in onCreate, onStart and onResume, and is set again in onPause and
     * onStop. showAlert drops its dialog while this is true, and the photo methods use it to
     * decide whether a storage alert is shown now or deferred to onResume.
     */
    boolean isPause = true;

    @Override
    protected void onStart() {
        super.onStart();

        isPause = false;
    }

    /**
     * Order matters here: the logout timer armed in onStop is cancelled first, then the login
     * account and care-target list are checked, and only after both pass does the deferred storage
     * alert show and the unread-count refresh get scheduled.
     */
    @Override
    protected void onResume() {
        super.onResume();


        isPause = false;

        Gooson.closeLogoutTimeing();

        // Compares with equals, so Gooson.getLoginAccount() must not return null here. An empty
        // account sends the user to LoginActivity, not to EasyLoginActivity as onCreate does.
        if (Gooson.getLoginAccount().equals("")) {
            MyApplication.log(TAG, "沒有登入帳號資料, 直接登出");
            startActivity(LoginActivity.class);
            finish();
            return;
        } else {
            // Returning here also skips the storage alert and the unread-count refresh below until
            // a care target exists.
            if (Gooson.getUserAccountArray().size() < 1) {
                showAlert(getString(R.string.app_name), getString(R.string.alert_no_user));
                if (!(nowFragment instanceof CareTargetManageFragment)) {
                    showCareTargetMangementPage();
                }
                return;
            }
        }

        // Set by sendUploadPhotoIntent or sendDeletePhotoIntent when storage was unavailable while
        // the activity was paused. The dialog method clears it after showing.
        if (showSdcardRemovedAlert) {
            showSdcareRemovedDialog();
        }

        // All three header counters are refreshed 200 ms after each resume, in addition to the
        // per-type refresh UpdateReceiver makes when a fetch completes. The runnable is not
        // removed on pause, so it still runs if the activity leaves the foreground within that
        // delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMsgUnreadCountSafe();
                updateMsgUnreadCountSystem();
                updateMsgUnreadCountPerson();
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Each stop hands Gooson.logoutTiming an intent that reopens this activity with KEY_PAGE set
     * to PUSH_MSG_EXPIRED_TOKEN, plus the expired-token message, the login account and the type.
     * Started, that intent would run the logout branch of onCreate. onResume cancels the timer
     * through Gooson.closeLogoutTimeing.
     */
    @Override
    public void onStop() {
        super.onStop();
        isPause = true;

        Intent intent = new Intent(this, MainPageActivity.class);
        intent.putExtra(KEY_PAGE, PUSH_MSG_EXPIRED_TOKEN);

        String message = getString(R.string.gcm_message_21);
        String account = Gooson.getLoginAccount();
        int type = PUSH_MSG_EXPIRED_TOKEN;

        Gooson.logoutTiming(this, message, intent, account, type);
    }

    /**
     * The close broadcast goes out before the receivers are unregistered. Each unregister is
     * guarded because the platform throws IllegalArgumentException for a receiver that is not
     * registered, which happens when registration failed in registerReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 通知活動關閉
        sendBroadcast(new Intent().setAction(MAIN_PAGE_ACTIVIY_CLOSE));

        if (gcmReceiver != null) {
            try {
                unregisterReceiver(gcmReceiver);
            } catch (IllegalArgumentException e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            } catch (Exception e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }

        if (updateReceiver != null) {
            try {
                unregisterReceiver(updateReceiver);
            } catch (IllegalArgumentException e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            } catch (Exception e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }

    }

    /**
     * 調整 Layout 中文字的大小
     */
    public void setLayoutTextSize() {
        // 首頁 小跑者的提示訊息
        MyApplication.setTextSize(findViewById(R.id.runner), GlobalTextSize.HOME_PAGE_RUNNER);
    }

    /**
     * Forwards footer page changes to the current center fragment, but only when it implements the
     * same listener interface. With a null nowFragment, or one that does not implement it, nothing
     * happens; the prints only trace that decision.
     */
    public void onFooterBarChangePage() {
        if (nowFragment != null) {
            try {
                System.out.println(nowFragment.getClass().getName());
                System.out.println((nowFragment != null) + "");
                System.out.println((nowFragment instanceof FooterBarFragment.OnFooterPageChangeListener) + "");
                System.out.println("1  onFooterBarChangePage " + ((nowFragment == null || !(nowFragment instanceof FooterBarFragment.OnFooterPageChangeListener)) ? "false"
                        : "true"));
                if (nowFragment != null && nowFragment instanceof FooterBarFragment.OnFooterPageChangeListener) {
                    System.out.println("nowFragment = " + nowFragment);
                    ((FooterBarFragment.OnFooterPageChangeListener) nowFragment).onFooterBarChangePage();
                }
            } catch (ClassCastException e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }
    }

    @Override
    public void ClickNewsInfo() {
        nowFragment = changeCenterFragment(new newsInfoListFragment(), newsInfoListFragment.class.getName(), true);
    }

    /**
     * Opens the detail screen as a separate activity instead of a center fragment; see
     * switchToNewsInfoDetail for how the picture is passed.
     */
    @Override
    public void ClickNewsInfo(String Name, String StartTime, String EndTime, String Detail, Bitmap pic, String pic_url) {
        switchToNewsInfoDetail(Name, StartTime, EndTime, Detail, pic, pic_url);
    }

    /**
     * Decides what to do by comparing the tapped item's label text with string resources, so a
     * label must equal its resource string exactly to be recognized. Text that matches no branch
     * is ignored, and the active-records label is recognized but deliberately does nothing. Most
     * branches log an event through sendEventToGA and then swap the center fragment.
     */
    public void clickGridButton(View v) {
        String clickText = ((TextView) v.findViewById(R.id.item_text)).getText().toString();
        if (clickText.equals(getString(R.string.btn_menu_userdata))) {
            sendEventToGA("View_Main_Fragment", "Click_Care_Info");
            nowFragment = changeCenterFragment(new UserInfoFragment(), UserInfoFragment.class.getName(), true);
        } else if (clickText.equals(getString(R.string.btn_menu_measure_records))) {
            sendEventToGA("View_Main_Fragment", "Click_Measure");
            nowFragment = changeCenterFragment(new MeasureRecordsFragment(), MeasureRecordsFragment.class.getName(), true);
        } else if (clickText.equals(getString(R.string.btn_position_rescue))) {
            sendEventToGA("View_Main_Fragment", "Click_Rescue");
            nowFragment = changeCenterFragment(new BaiduMapRescuePosition(), BaiduMapRescuePosition.class.getName() + Gooson.getMapType(), true);
        } else if (clickText.equals(getString(R.string.btn_active_area))) {
            sendEventToGA("View_Main_Fragment", "Click_Move_Area");
            nowFragment = changeCenterFragment(new BaiduMapActivityArea(), BaiduMapActivityArea.class.getName() + Gooson.getMapType(), true);
        } else if (clickText.equals(getString(R.string.btn_menu_active_records))) {
            // 此按鈕不做任何動作
        } else if (clickText.equals(getString(R.string.btn_menu_fast_call))) {
            // Test accounts only get an alert; no call is placed.
            if (PrefConstant.isTestAccount(MainPageActivity.this)) {
                showAlert(getString(R.string.alert_test_account));
            } else {
                sendEventToGA("View_Main_Fragment", "Click_Fast_Call");
                // fastCallOut defaults to true, so until it is stored as false a tap calls the
                // current user's phone directly. When it is false, the user picks from every care
                // target in Db.
                SharedPreferences settings = getSharedPreferences("guider_angel_care_v2", MODE_PRIVATE);
                if (settings.getBoolean("fastCallOut", true))
                    callOut(Gooson.getCurrentUserPhone());
                else
                    showUserPhoneNumberList();
            }

        } else if (clickText.equals(getString(R.string.btn_menu_remind_event))) {
            sendEventToGA("View_Main_Fragment", "Click_Remind");
            nowFragment = changeCenterFragment(new EventRemindFragment(), EventRemindFragment.class.getName(), true);
        } else if (clickText.equals(getString(R.string.btn_menu_device_info))) {
            sendEventToGA("View_Main_Fragment", "Click_Device_State");
            nowFragment = changeCenterFragment(new DeviceStatusFragment(), DeviceStatusFragment.class.getName(), true);
        } else if (clickText.equals(getString(R.string.own_position_title))) {
            sendEventToGA("View_Main_Fragment", "Click_own_position");

            // With GPS off, a dialog offers the location settings screen instead of opening the
            // list. It is not opened again while the previous one is still showing.
            if (!GPSManager.getGpsStatus(this)) {
                if (builder == null || !builder.isShowing()) {
                    builder = new CustomDialog.Builder(this, R.style.CustomDialogTheme1);
                    final CustomDialog dialog = builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.own_position_alert_open_gps))
                            .setRightButton(getString(R.string.btn_confirm), new CustomDialogInterface.onClickListener() {
                                @Override
                                public boolean onClick() {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        MainPageActivity.this.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        // 找不到定位設定頁時改開一般設定頁
                                        intent.setAction(Settings.ACTION_SETTINGS);
                                        try {
                                            MainPageActivity.this.startActivity(intent);
                                        } catch (Exception ex2) {
                                        }
                                    }

                                    return true;
                                }
                            }).setLeftButton(getString(R.string.btn_cancel), new CustomDialogInterface.onClickListener() {
                                @Override
                                public boolean onClick() {
                                    return true;
                                }
                            }).create();
                    dialog.setCancelable(true);
                    dialog.show();
                }
            } else {
                // The position list opens only when GPSManager reports GPS on.
                nowFragment = changeCenterFragment(new OwnPositionListFragment2(), OwnPositionListFragment2.class.getName(), true);
            }
        } else if (clickText.equals(getString(R.string.btn_menu_warm_setting))) {
            sendEventToGA("View_Main_Fragment", "Click_Warm_Setting");
            nowFragment = changeCenterFragment(new WarmSettingFragment(), WarmSettingFragment.class.getName(), true);
        } else if (clickText.equals(getString(R.string.btn_menu_ipcam))) {
            nowFragment = changeCenterFragment(new IPcamFragment(), IPcamFragment.class.getName(), true);
        }
    }

    /**
     * The branch depends on whether the current user's type equals 85. Both branches open the same
     * fragments, all under the tag chart, and they differ only in the analytics label for the
     * pedometer button: Click_VS against Click_Sport. A label that matches nothing is ignored.
     */
    public void clickMeasureRecordsGridButton(View v) {
        String clickText = ((TextView) v.findViewById(R.id.item_text)).getText().toString();
        if (Gooson.getUserTypeArray().get(Gooson.getCurrentUserIndex()).equals(85)) {
            System.out.println("Gooson.getUserTypeArray().get(0) ==" + Gooson.getUserTypeArray().get(0) + "");
            if (clickText.equals(getString(R.string.btn_menu_manage_bp))) {
                sendEventToGA("View_Measure", "Click_BP");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBpViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_bg))) {
                sendEventToGA("View_Measure", "Click_BG");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBgViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_bo))) {
                sendEventToGA("View_Measure", "Click_BO");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBo(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_wt))) {
                sendEventToGA("View_Measure", "Click_Weight");
                nowFragment = changeCenterFragment(new MeasureChartFragmentWt(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_pd))) {
                sendEventToGA("View_Measure", "Click_VS");
                nowFragment = changeCenterFragment(new MeasureChartFragmentPed2(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_ec))) {
                sendEventToGA("View_Measure", "Click_ECG");
                nowFragment = changeCenterFragment(new MeasureChartFragmentEcViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_ur))) {
                sendEventToGA("View_Measure", "Click_URINE");
                nowFragment = changeCenterFragment(new MeasureChartFragmentUrViewPager(), "chart", true);
            }
        } else {
            System.out.println("Gooson.getUserTypeArray().get(0) ==" + Gooson.getUserTypeArray().get(0) + "");
            if (clickText.equals(getString(R.string.btn_menu_manage_bp))) {
                sendEventToGA("View_Measure", "Click_BP");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBpViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_bg))) {
                sendEventToGA("View_Measure", "Click_BG");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBgViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_bo))) {
                sendEventToGA("View_Measure", "Click_BO");
                nowFragment = changeCenterFragment(new MeasureChartFragmentBo(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_wt))) {
                sendEventToGA("View_Measure", "Click_Weight");
                nowFragment = changeCenterFragment(new MeasureChartFragmentWt(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_pd))) {
                sendEventToGA("View_Measure", "Click_Sport");
                nowFragment = changeCenterFragment(new MeasureChartFragmentPed2(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_ec))) {
                sendEventToGA("View_Measure", "Click_ECG");
                nowFragment = changeCenterFragment(new MeasureChartFragmentEcViewPager(), "chart", true);
            } else if (clickText.equals(getString(R.string.btn_menu_manage_ur))) {
                sendEventToGA("View_Measure", "Click_URINE");
                nowFragment = changeCenterFragment(new MeasureChartFragmentUrViewPager(), "chart", true);
            }
        }

    }

    /**
     * Each settings page gets a fixed literal tag. The position entry is the only one with a
     * precondition: the user must already have accepted the privacy text, and otherwise a consent
     * dialog is shown first.
     */
    public void clickWarmSettingGridButton(View v) {
        String clickText = ((TextView) v.findViewById(R.id.item_text)).getText().toString();
        if (clickText.equals(getString(R.string.measure_remind))) {
            sendEventToGA("View_Warm_Setting", "Click_Measure");
            nowFragment = changeCenterFragment(new WarmSettingMeasureFragment(), "WarmSettingMeasureFragment",
                    true);
        } else if (clickText.equals(getString(R.string.call_limit))) {
            sendEventToGA("View_Warm_Setting", "Click_Communicate");
            nowFragment = changeCenterFragment(new WarmSettingCallFragment(), "WarmSettingCallFragment",
                    true);
        } else if (clickText.equals(getString(R.string.hardware_setting))) {
            sendEventToGA("View_Warm_Setting", "Click_Hardware");
            nowFragment = changeCenterFragment(new WarmSettingHardwareFragment(),
                    "WarmSettingHardwareFragment", true);
        } else if (clickText.equals(getString(R.string.fall_setting))) {
            sendEventToGA("View_Warm_Setting", "Click_Fall");
            nowFragment = changeCenterFragment(new WarmSettingFallFragment(), "WarmSettingFallFragment", true);
        } else if (clickText.equals(getString(R.string.leave_home_setting))) {
            sendEventToGA("View_Warm_Setting", "Click_Leave_Home_Setting");
            nowFragment = changeCenterFragment(new WarmSettingLeaveHomeFragment(), "WarmSettingLeaveHomeFragment", true);
        } else if (clickText.equals(getString(R.string.photo_show_off))) {
            sendEventToGA("View_Warm_Setting", "Click_photo_show_off");
            nowFragment = changeCenterFragment(new WarmSettingShowOffFragment(), "WarmSettingShowOffFragment", true);
        } else if (clickText.equals(getString(R.string.geo_fence))) {
            sendEventToGA("View_Warm_Setting", "Click_geo_fence");
            nowFragment = changeCenterFragment(new WarmSettingGeoFenceFragment(), "WarmSettingGeoFence",
                    true);
        } else if (clickText.equals(getString(R.string.tracking_with_interval))) {
            sendEventToGA("View_Warm_Setting", "Click_tracking_with_interval");
            nowFragment = changeCenterFragment(new WarmSettingTrackingWithIntervalFragment(),
                    "WarmSettingTrackingWithIntervalFragment", true);
        } else if (clickText.equals(getString(R.string.warm_setting_position))) {
            sendEventToGA("View_Warm_Setting", "Click_position");

            // 已同意隱私權條款才直接進入
            if (PrefConstant.getOwnPositionProvisionIsAgree(this)) {
                nowFragment = changeCenterFragment(new OwnPositionFragment(), "OwnPositionFragment", true);

                // 確認 GPS 狀態
                LocationManager status = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

            } else {
                // Consent dialog showing PRIVACY_POLICY_CONTENT_TW with an agreement checkbox.
                // Confirming with the box checked opens the position page and stores the
                // agreement, so later taps skip this dialog. Confirming without the box checked,
                // or cancelling, just closes the dialog.
                if (builder == null || !builder.isShowing()) {
                    builder = new CustomDialog.Builder(this, R.style.CustomDialogTheme1);
                    final CustomDialog dialog = builder.setTitle(getString(R.string.app_name))
                            .setMessage(
                                    Html.fromHtml(PRIVACY_POLICY_CONTENT_TW))
                            .setCheckBox(getString(R.string.warm_setting_terms_cb_text))
                            .setRightButton(getString(R.string.btn_confirm), new CustomDialogInterface.onClickListener() {
                                @Override
                                public boolean onClick() {
                                    if (builder.checkBoxIsCheck()) {
                                        nowFragment = changeCenterFragment(new OwnPositionFragment(),
                                                "OwnPositionFragment", true);
                                        PrefConstant.setOwnPositionProvisionIsAgree(MainPageActivity.this, true);

                                        // 確認 GPS 狀態
                                        LocationManager status = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        if (status.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                                || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                        } else {
                                            startActivity(
                                                    new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }

                                    return true;
                                }
                            }).setLeftButton(getString(R.string.btn_cancel), new CustomDialogInterface.onClickListener() {
                                @Override
                                public boolean onClick() {
                                    return true;
                                }
                            }).create();
                    // Confirm starts disabled, and the confirm handler still checks the checkbox
                    // itself before acting.
                    dialog.setRightButtonEnabled(false);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Unlike the other grid handlers, this one does not ignore unmatched labels: it shows a toast
     * with the exact text, which helps when a label and its resource string drift apart.
     */
    public void clickWarmSettingMeasureGridButton(View v) {
        String clickText = ((TextView) v.findViewById(R.id.item_text)).getText().toString();
        if (clickText.equals(getString(R.string.measure_remind_bp))) {
            sendEventToGA("View_Warm_Measure", "Click_BP");
            nowFragment = changeCenterFragment(new WarmSettingMeasureBpFragment(), "WarmSettingbp", true);
        }
        else if (clickText.equals(getString(R.string.measure_remind_bg))) {
            sendEventToGA("View_Warm_Measure", "Click_BG");
            nowFragment = changeCenterFragment(new WarmSettingMeasureBgFragment(), "WarmSettingbg", true);
        }
        else if (clickText.equals(getString(R.string.measure_remind_bo))) {
            sendEventToGA("View_Warm_Measure", "Click_BO");
            nowFragment = changeCenterFragment(new WarmSettingMeasureBoFragment(), "WarmSettingbo", true);
        }
        else if (clickText.equals(getString(R.string.weight_info))) {
            sendEventToGA("View_Warm_Measure", "Click_Weight");
            nowFragment = changeCenterFragment(new WarmSettingMeasureWtFragment(), "WarmSettingwt", true);
        }
        else if (clickText.equals(getString(R.string.sport_info))) {
            sendEventToGA("View_Warm_Measure", "Click_Sport");
            nowFragment = changeCenterFragment(new WarmSettingMeasureSportFragment(), "WarmSettingsp", true);
        }
        else {
            Toast.makeText(this, "text not match [" + clickText + "]", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The active-area button here opens ActiveAreaFragment, while the active-area button in
     * clickGridButton opens the activity-area map fragment. Both tags include the map type.
     */
    public void OnActiveRecordsGridButtonClick(View v) {
        String clickText = ((TextView) v.findViewById(R.id.item_text)).getText().toString();
        if (clickText.equals(getString(R.string.btn_position_rescue))) {
            nowFragment = changeCenterFragment(new BaiduMapRescuePosition(), BaiduMapRescuePosition.class.getName() + Gooson.getMapType(),
                    true);
        } else if (clickText.equals(getString(R.string.btn_active_area))) {
            nowFragment = changeCenterFragment(new ActiveAreaFragment(), ActiveAreaFragment.class.getName() + Gooson.getMapType(), true);
        }
    }

    @Override
    public void showProgressDialog(String title, String msg) {
        showProgress(title, msg);
    }

    @Override
    public void hideProgressDialog() {
        hideProgress();
    }

    /**
     * Unlike showAlert, this shows even while paused, and it uses a local builder, so the shared
     * builder field and its isShowing guard are untouched.
     */
    @Override
    public void showAlertDialog(String title, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title).setMessage(msg).setCenterButton(getString(R.string.btn_confirm), null).create().show();
    }

    /**
     * Calls super.onBackPressed directly, bypassing the care-target guard and
     * BACK_BUTTON_IS_AVAILABLE, to pop the map under the old map type. It then pushes a fresh one
     * whose tag carries the new type.
     */
    @Override
    public void onPositionRescueMapTypeChange() {
        super.onBackPressed();
        nowFragment = changeCenterFragment(new BaiduMapRescuePosition(), BaiduMapRescuePosition.class.getName() + Gooson.getMapType(),
                true);
    }

    /**
     * Same pop-and-replace as the rescue map, for the active area.
     */
    @Override
    public void onActiveAreaMapTypeChange() {
        super.onBackPressed();
        nowFragment = changeCenterFragment(new ActiveAreaFragment(), ActiveAreaFragment.class.getName() + Gooson.getMapType(), true);
    }

    /**
     * Also skips this class's onBackPressed checks.
     */
    @Override
    public void onBackBtnPress() {
        super.onBackPressed();
    }

    /**
     * Interface callback with no effect in this activity.
     */
    @Override
    public void setPage(int page) {
    }

    @Override
    public void shouldUpdate(boolean b) {
    }

    /**
     * Switches one measurement between its chart and list pages. The ranges are first copied from
     * the outgoing fragment into showRange and showRangeChart, so the incoming page can read them.
     * The outgoing page is then popped through onBackPressed, and its counterpart is pushed. For
     * example, a MeasureListFragmentBp with CHART pops the list and pushes
     * MeasureChartFragmentBpViewPager under the tag chart. A fragment matching no branch still has
     * its ranges copied, but the page stays.
     */
    @Override
    public void switchContentType(final Fragment fragment, showType type) {
        if (type == showType.LIST) {
            // Reads nowFragment's class name, so nowFragment must be non-null whenever a list
            // switch is requested.
            System.out.println("nowFragment =====" + nowFragment.getClass().getSimpleName() + "");
            if (fragment != null && fragment instanceof MeasureChartListInterface) {
                // Going to a list saves only showRange; showRangeChart keeps its last value.
                showRange = ((MeasureChartListInterface) fragment).getShowRange();

                if(fragment instanceof MeasureChartFragmentBp) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureListFragmentBp(), "list", true);
                }
                else if (fragment instanceof MeasureChartFragmentWt) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureListFragmentWt(), "list", true);
                }
                else if (fragment instanceof MeasureChartFragmentPed2) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureListFragmentPed(), "list", true);
                }
                else if (fragment instanceof MeasureChartFragmentBo) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureListFragmentBo(), "list", true);
                }
                else if (fragment instanceof MeasureChartFragmentBg) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureListFragmentBg(), "list", true);
                }

            }
            else {
                MyApplication.log(TAG, "nowFragment not implements MeasureChartListInterface");
            }
        } else {
            if (fragment != null && fragment instanceof MeasureChartListInterface) {
                // Going to a chart saves both ranges.
                showRange = ((MeasureChartListInterface) fragment).getShowRange();
                showRangeChart = ((MeasureChartListInterface) fragment).getShowRangeChart();

                if(fragment instanceof MeasureListFragmentBp) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureChartFragmentBpViewPager(), "chart", true);
                }
                else if (fragment instanceof MeasureListFragmentWt) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureChartFragmentWt(), "chart", true);
                }
                else if (fragment instanceof MeasureListFragmentPed) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureChartFragmentPed2(), "chart", true);
                }
                else if (fragment instanceof MeasureListFragmentBo) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureChartFragmentBo(), "chart", true);
                }
                else if (fragment instanceof MeasureListFragmentBg) {
                    onBackPressed();
                    nowFragment = changeCenterFragment(new MeasureChartFragmentBgViewPager(), "chart", true);
                }
            }
            else {
                MyApplication.log(TAG, "nowFragment not implements MeasureChartListInterface");
            }

        }
    }

    @Override
    public void hideLoadingDialog() {
        hideProgress();
    }


    /**
     * Fetches the Db instance on every call and does not open or close it; each accessor below
     * delegates straight to it with the account and the start and end times.
     */
    private Db getDb() {
        return Db.getInstance(this);
    }

    @Override
    public ArrayList<WeightFat> getWeightData(String account, long startTime, long endTime) {
        return getDb().getWtFatData(account, startTime, endTime);
    }

    @Override
    public ArrayList<Pedometer> getSportData(String account, long startTime, long endTime) {
        // Passes the same account for both of getPedometerData's account arguments.
        return getDb().getPedometerData(account, account, startTime, endTime);
    }

    @Override
    public ArrayList<Pedometer> getSportDaySumData(String account, long startTime, long endTime) {
        return getDb().getPedometerDaySumData(account, startTime, endTime);
    }

    @Override
    public ArrayList<BloodPressure> getBloodPressureData(String account, long startTime, long endTime) {
        return getDb().getBpData(account, startTime, endTime);
    }

    @Override
    public ArrayList<BloodOxygen> getBloodOxygenData(String account, long startTime, long endTime) {
        return getDb().getBoData(account, startTime, endTime);
    }

    @Override
    public ArrayList<BloodGlucose> getBloodGlucoseData(String account, long startTime, long endTime) {
        return getDb().getBgData(account, startTime, endTime);
    }

    /**
     * While paused the alert is simply dropped, not deferred the way the storage alert is.
     */
    @Override
    public void showAlert(String title, String msg) {
        if (!isPause) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(title).setMessage(msg).setCenterButton(getString(R.string.btn_confirm), null).create().show();
        }
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public String getNowAccount() {
        // Returns the current care target's account, not the login account.
        return Gooson.getCurrentUserAccount();
    }

    /**
     * Stay null until the first switchContentType call. They then keep the range most recently
     * saved, which the next chart or list page reads through the getters below.
     */
    long[] showRange = null;
    long[] showRangeChart = null;

    @Override
    public long[] getShowRange() {
        return showRange;
    }

    @Override
    public long[] getShowRangeChart() {
        return showRangeChart;
    }

    /* 一鍵撥號 */
    private void callOut(String phoneNum) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } catch (Exception e) {
            if (MyApplication.inDebug)
                e.printStackTrace();
        }

    }

    /**
     * Reads every care target row and builds two parallel arrays, so the tapped item's index picks
     * the matching phone. For example, a row with name A and phone 123 becomes the item A, a line
     * break, then [123], and a tap on it calls 123. The cursor and Db are closed before the dialog
     * is shown. An empty table gives a dialog with only the cancel button.
     */
    private void showUserPhoneNumberList() {
        ArrayList<String> ListName = new ArrayList<String>();
        ArrayList<String> ListPhoneNumber = new ArrayList<String>();

        Db myDB = Db.getInstance(this);
        myDB.open();
        Cursor cursor = myDB.getAllCareTargetData();
        String username = "", phone = "";
        if (cursor.moveToFirst()) {
            do {
                username = cursor.getString(cursor.getColumnIndex("name"));
                phone = cursor.getString(cursor.getColumnIndex("phone"));
                ListName.add(username + "\n" + "[" + phone + "]");
                ListPhoneNumber.add(phone);
            } while (cursor.moveToNext());
        }
        cursor.close();
        myDB.close();

        final String[] arrayPhoneNumber = ListPhoneNumber.toArray(new String[ListPhoneNumber.size()]);
        final String[] arrayName = ListName.toArray(new String[ListName.size()]);
        new AlertDialog.Builder(this).setItems(arrayName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                sendEventToGA("Fast_Call", "Click_Item");
                dialog.dismiss();
                callOut(arrayPhoneNumber[which]);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Besides setting the header text, keeps nowFragment in step for two titles: the home title
     * points it back at mainPageFragment, and the measure-records title clears it, which disables
     * receiver refreshes and footer forwarding until a new page is set.
     */
    @Override
    public void setPageTitle(String text) {
        setHeaderTitle(text);

        if (text.equals(getString(R.string.text_home_page))) {
            nowFragment = mainPageFragment;
        } else if (text.equals(getString(R.string.btn_menu_measure_records))) {
            nowFragment = null;
        }
    }

    /**
     * The header setters look up fragment_header by id on every call, the same way the
     * unread-count methods do.
     */
    @Override
    public void setRightBtn(int drawableId, String btnText, android.view.View.OnClickListener clickEvent) {
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).setRightButton(drawableId, btnText,
                clickEvent);
    }

    public void setInfoBtn(int drawableId, android.view.View.OnClickListener clickEvent) {
        System.out.println("=====================1111111111=============");
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).setInfoButton(drawableId, clickEvent);
    }

    public void setSearch(int drawableId, android.view.View.OnClickListener clickEvent) {
        ((HeaderBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_header)).setSearchButton(drawableId, clickEvent);
    }

    /**
     * These getters expose the private slot codes, so fragments can pass the right one back into
     * takeCamera.
     */
    @Override
    public int getSwitchCodeUser() {
        return user;
    }

    @Override
    public int getSwitchCodeFamily_1() {
        return FAMILY_1;
    }

    @Override
    public int getSwitchCodeFamily_2() {
        return FAMILY_2;
    }

    @Override
    public int getSwitchCodeFamily_3() {
        return FAMILY_3;
    }

    @Override
    public int getSwitchShowOffPhoto_1() {
        return SHOW_OFF_1;
    }

    @Override
    public int getSwitchShowOffPhoto_2() {
        return SHOW_OFF_2;
    }

    @Override
    public int getSwitchShowOffPhoto_3() {
        return SHOW_OFF_3;
    }

    /**
     * Without a network, only the camera is offered, behind a warning; the gallery and delete
     * choices appear only when Util.hasNet reports a network. Either path leads to the same
     * request codes in onActivityResult.
     */
    @Override
    public void takeCamera(final int request_switch_code) {
        if (!Util.hasNet(this)) {
            new CustomDialog.Builder(this).setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.alert_no_network_upload_photo))
                    .setLeftButton(getString(R.string.btn_cancel), null).setRightButton(getString(R.string.photo_from_camera), new CustomDialogInterface.onClickListener() {

                @Override
                public boolean onClick() {
                    useCamera(request_switch_code);
                    return true;
                }
            }).create().show();
            showSdcardRemovedAlert = false;
        } else {
            showCameraDialog(request_switch_code);
        }
    }

    /**
     * The delete button is made visible for every slot except the user slot, code 0, and its
     * switch likewise has no user case. Each choice maps the slot code to its own request code or
     * delete id, and a code matching no case does nothing.
     */
    private void showCameraDialog(final int request_switch_code) {
        View view = View.inflate(this, R.layout.dialog_take_photo, null);
        Button btnDelete = (Button) view.findViewById(R.id.deleteBtn);
        btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
        if (request_switch_code != 0)
            btnDelete.setVisibility(View.VISIBLE);
        Button btnGallery = (Button) view.findViewById(R.id.galleryBtn);
        btnGallery.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
        Button btnCamera = (Button) view.findViewById(R.id.cameraBtn);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);

        new CustomDialog.Builder(this).setTitle(getString(R.string.alert_title_select_photo_way)).setView(view)
                .setButtonClickEvent(btnGallery, new CustomDialogInterface.onClickListener() {
                    @Override
                    public boolean onClick() {
                        // Gallery pick from external images; the result comes back in
                        // onActivityResult under the slot's pick code.
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        switch (request_switch_code) {
                            case user:
                                startActivityForResult(i, REQ_PICK_IMAGE);
                                break;

                            case FAMILY_1:
                                startActivityForResult(i, FAMILY_PICK_IMAGE_1);
                                break;

                            case FAMILY_2:
                                startActivityForResult(i, FAMILY_PICK_IMAGE_2);
                                break;

                            case FAMILY_3:
                                startActivityForResult(i, FAMILY_PICK_IMAGE_3);
                                break;

                            case SHOW_OFF_1:
                                startActivityForResult(i, SHOW_OFF_IMAGE_1);
                                break;

                            case SHOW_OFF_2:
                                startActivityForResult(i, SHOW_OFF_IMAGE_2);
                                break;

                            case SHOW_OFF_3:
                                startActivityForResult(i, SHOW_OFF_IMAGE_3);
                                break;
                        }
                        return true;
                    }
                }).setButtonClickEvent(btnCamera, new CustomDialogInterface.onClickListener() {
            @Override
            public boolean onClick() {
                useCamera(request_switch_code);
                return true;
            }
        }).setButtonClickEvent(btnDelete, new CustomDialogInterface.onClickListener() {
            @Override
            public boolean onClick() {
                switch (request_switch_code) {
                    case FAMILY_1:
                        // The delete ids equal the upload action numbers onActivityResult uses for
                        // the same slots: 18 to 20 for family and 47 to 49 for show-off.
                        sendDeletePhotoIntent(18);
                        break;

                    case FAMILY_2:
                        sendDeletePhotoIntent(19);
                        break;

                    case FAMILY_3:
                        sendDeletePhotoIntent(20);
                        break;

                    case SHOW_OFF_1:
                        sendDeletePhotoIntent(47);
                        break;

                    case SHOW_OFF_2:
                        sendDeletePhotoIntent(48);
                        break;

                    case SHOW_OFF_3:
                        sendDeletePhotoIntent(49);
                        break;
                }
                return true;
            }
        }).create().show();
    }

    /**
     * Inserts an empty image row titled Recipe_ followed by the current milliseconds and .jpg,
     * then asks the camera to write to it. The request code records the slot. A code matching no
     * case inserts the row but launches no camera.
     */
    private void useCamera(int request_switch_code) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Recipe_" + System.currentTimeMillis() + ".jpg");
        mPictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);

        switch (request_switch_code) {
            case user:
                startActivityForResult(intent, REQ_CAMERA);
                break;

            case FAMILY_1:
                startActivityForResult(intent, FAMILY_CAMERA_1);
                break;

            case FAMILY_2:
                startActivityForResult(intent, FAMILY_CAMERA_2);
                break;

            case FAMILY_3:
                startActivityForResult(intent, FAMILY_CAMERA_3);
                break;

            case SHOW_OFF_1:
                startActivityForResult(intent, SHOW_OFF_CAMERA_1);
                break;

            case SHOW_OFF_2:
                startActivityForResult(intent, SHOW_OFF_CAMERA_2);
                break;

            case SHOW_OFF_3:
                startActivityForResult(intent, SHOW_OFF_CAMERA_3);
                break;
        }

    }

    /**
     * Builds a BRAND/PRODUCT/DEVICE string from android.os.Build, logs it, and checks it against
     * the list. For example, BRAND generic, PRODUCT sdk and DEVICE generic give
     * generic/sdk/generic, which matches.
     */
    public boolean hasImageCaptureBug() {
        // list of known devices that have the bug
        List<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");
        devices.add("MOTO_RTHS/umts_sholes/umts_sholes");
        devices.add("MOTO_RTHS/umts_sholes/umts_sholes");

        MyApplication.logE("Index",
                "device:" + android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/" + android.os.Build.DEVICE);

        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/" + android.os.Build.DEVICE);
    }

    /**
     * Clears the back fragments before pushing the management page under the tag ct, so back
     * presses from it have no earlier page to return to.
     */
    public void showCareTargetMangementPage() {
        removeAllBackFragment();
        nowFragment = changeCenterFragment(new CareTargetManageFragment(), "ct", true);
    }

    /**
     * A result is ignored unless resultCode is RESULT_OK. Camera results locate the new photo with
     * getLatestImage; gallery results resolve the picked Uri to a file path through its DATA
     * column. The path is then uploaded with the slot's action number: 17 for the user, 18 to 20
     * for family, 47 to 49 for show-off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Takes the newest MediaStore image rather than mPictureUri.
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 17);
                }
                break;

            case REQ_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The DATA column can be null for images that have no local file, in which
                    // case the user sees a message and nothing is uploaded.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    if (path == null) {
                        showMsg(getString(R.string.btn_menu_active_99));
                    } else {
                        sendUploadPhotoIntent(path, 17);
                    }
                }
                break;

            case FAMILY_CAMERA_1:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 18);
                }
                break;

            case FAMILY_PICK_IMAGE_1:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    if (path == null) {
                        showMsg(getString(R.string.btn_menu_active_99));
                    } else {
                        sendUploadPhotoIntent(path, 18);
                    }
                }
                break;

            case FAMILY_CAMERA_2:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 19);
                }
                break;

            case FAMILY_PICK_IMAGE_2:
                if (resultCode == RESULT_OK) {
                    // The family-2 and family-3 pick paths also wrap the lookup in try, so any
                    // exception during it shows the same message.
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                        cursor.close();

                        if (path == null) {
                            showMsg(getString(R.string.btn_menu_active_99));
                        } else {
                            sendUploadPhotoIntent(path, 19);
                        }

                    } catch (Exception e) {
                        showMsg(getString(R.string.btn_menu_active_99));
                    }
                }
                break;

            case FAMILY_CAMERA_3:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 20);
                }
                break;

            case FAMILY_PICK_IMAGE_3:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                        cursor.close();

                        if (path == null) {
                            showMsg(getString(R.string.btn_menu_active_99));
                        } else {
                            sendUploadPhotoIntent(path, 20);
                        }
                    } catch (Exception e) {
                        showMsg(getString(R.string.btn_menu_active_99));
                    }
                }
                break;

            case SHOW_OFF_CAMERA_1:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 47);
                }
                break;

            case SHOW_OFF_IMAGE_1:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    sendUploadPhotoIntent(path, 47);
                }
                break;

            case SHOW_OFF_CAMERA_2:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 48);
                }
                break;

            case SHOW_OFF_IMAGE_2:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    sendUploadPhotoIntent(path, 48);
                }
                break;

            case SHOW_OFF_CAMERA_3:
                if (resultCode == RESULT_OK) {
                    path = getLatestImage();
                    sendUploadPhotoIntent(path, 49);
                }
                break;

            case SHOW_OFF_IMAGE_3:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    sendUploadPhotoIntent(path, 49);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Set when a storage alert had to wait because the activity was paused; onResume shows the
     * alert and this clears.
     */
    boolean showSdcardRemovedAlert = false;

    /**
     * Builds a new dialog on every call with a title, the message and a confirm button.
     */
    private void showMsg(String msg) {
        final CustomDialog dialog = new CustomDialog(MainPageActivity.this, R.style.CustomDialogTheme1);
        dialog.setTitle(getString(R.string.text_alert));
        dialog.setMessage(msg);
        dialog.setCenterButton(getString(R.string.btn_confirm), null);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    private void showSdcareRemovedDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.msg_cannot_read_sdcard))
                .setCenterButton(getString(R.string.btn_confirm), null).create().show();
        showSdcardRemovedAlert = false;
    }

    /**
     * There are three outcomes: no storage state shows the alert now, or defers it when paused; no
     * network shows a warning; otherwise UpdateIntentService is started with the action number and
     * the path under a slot-specific key. For example, type 19 puts the path under
     * edit_family_2_path. A type matching no case starts the service without any path extra.
     */
    private void sendUploadPhotoIntent(String photoPath, int EDIT_PHOTO_TYPE) {

        if (Environment.getExternalStorageState() == null) {
            if (isPause)
                showSdcardRemovedAlert = true;
            else
                showSdcareRemovedDialog();
        } else {

            if (!Util.hasNet(this)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.alert_no_network_upload_photo))
                        .setCenterButton(getString(R.string.btn_confirm), null).create().show();
                showSdcardRemovedAlert = false;
            } else {
                showSdcardRemovedAlert = false;

                Intent intent = new Intent(this, UpdateIntentService.class);
                intent.putExtra("action", EDIT_PHOTO_TYPE);
                // Here login_account and the hash come from the last stored login account in
                // preferences, while account is the current care target.
                String acc = PrefConstant.getLastLoginAccount(this);
                ApiAttr attr = new ApiAttr(acc, PrefConstant.getLastLoginPw(this));
                intent.putExtra("account", Gooson.getCurrentUserAccount());
                intent.putExtra("hash", attr.getHashData());
                intent.putExtra("timestamp", attr.getTimeStamp());
                intent.putExtra("login_account", acc);
                intent.putExtra("uuid", Gooson.getDeviceIMEI());
                intent.putExtra("edit", true);
                switch (EDIT_PHOTO_TYPE) {

                    case 17:
                        intent.putExtra("edit_photo_path", photoPath);
                        break;
                    case 18:
                        intent.putExtra("edit_family_1_path", photoPath);
                        break;
                    case 19:
                        intent.putExtra("edit_family_2_path", photoPath);
                        break;
                    case 20:
                        intent.putExtra("edit_family_3_path", photoPath);
                        break;
                    case 47:
                        intent.putExtra("edit_showoff_1_path", photoPath);
                        break;
                    case 48:
                        intent.putExtra("edit_showoff_2_path", photoPath);
                        break;
                    case 49:
                        intent.putExtra("edit_showoff_3_path", photoPath);
                        break;
                }

                startService(intent);
            }
        }

    }


    /**
     * Uses the same storage and network guards as the upload, then sends action 50 with the slot's
     * number as delete_id.
     */
    private void sendDeletePhotoIntent(int EDIT_PHOTO_TYPE) {
        if (Environment.getExternalStorageState() == null) {
            if (isPause)
                showSdcardRemovedAlert = true;
            else
                showSdcareRemovedDialog();
        } else {
            if (!Util.hasNet(this)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.alert_no_network_upload_photo))
                        .setCenterButton(getString(R.string.btn_confirm), null).create().show();
                showSdcardRemovedAlert = false;
            } else {
                showSdcardRemovedAlert = false;
                Intent intent = new Intent(this, UpdateIntentService.class);
                intent.putExtra("action", 50);
                String acc = PrefConstant.getLastLoginAccount(this);
                ApiAttr attr = new ApiAttr(acc, PrefConstant.getLastLoginPw(this));
                intent.putExtra("account", Gooson.getCurrentUserAccount());
                intent.putExtra("delete_id", EDIT_PHOTO_TYPE);
                intent.putExtra("hash", attr.getHashData());
                intent.putExtra("timestamp", attr.getTimeStamp());
                intent.putExtra("login_account", acc);
                intent.putExtra("uuid", Gooson.getDeviceIMEI());
                intent.putExtra("edit", true);
                startService(intent);
            }

        }
    }

    /**
     * Sorting by _ID descending puts the row with the highest id first, and its DATA column, the
     * second requested column, is returned. An empty result returns null. The cursor comes from
     * managedQuery, so the activity manages its lifecycle and it is not closed here.
     */
    protected String getLatestImage() {
        String latestImage = null;
        String[] items = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, null, MediaStore.Images.Media._ID + " desc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst(); // Take the first element from the cursor
            // only, which will contain the
            // last taken photo
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                latestImage = cursor.getString(1);
            }
        }

        return latestImage;
    }

    /**
     * Copies the item's texts and URL into a bundle for the detail activity. A picture is
     * PNG-compressed to a byte array; PNG is lossless, so the quality value 100 has no effect. A
     * missing picture is stored as a null array under Pic. Failure to find the activity is printed
     * only in debug builds.
     */
    private void switchToNewsInfoDetail(String Name, String StartTime, String EndTime, String Detail, Bitmap Pic, String url) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Name", Name);
            bundle.putString("StartTime", StartTime);
            bundle.putString("EndTime", EndTime);
            bundle.putString("Detail", Detail);
            if (Pic != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Pic.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                bundle.putByteArray("Pic", byteArray);
            } else {
                byte[] byteArray = null;
                bundle.putByteArray("Pic", byteArray);
            }
            bundle.putString("url", url);

            Intent intent = new Intent();
            intent.setClass(this, newsInfoDetailPopupActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            if (MyApplication.inDebug)
                e.printStackTrace();
        }
    }

    @Override
    public ContextWrapper getContextWrapper() {
        // Returns a new wrapper around this activity on every call.
        return new ContextWrapper(this);
    }

    @Override
    public InputStream getFile(String fileName) throws IOException {
        // Opens an asset by name; the caller owns the stream and must close it.
        return this.getAssets().open(fileName);
    }

    @Override
    public FileOutputStream getOutPut(String fileName, int i) throws IOException {
        // Opens an app-private file with the given mode, such as Context.MODE_PRIVATE; the caller
        // must close it.
        return this.openFileOutput(fileName, i);
    }

    /**
     * 根據推送內容更新畫面
     */
    private class UpdateFromGcmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles pushes only when the push account matches the expected one, ignoring case.
            // The expired-token type is compared with the login account and every other type with
            // the current care target. For example, type 21 with login account abc and push
            // account ABC matches and logs out. A null account on either side, or any other type,
            // does nothing.
            MyApplication.log(TAG, "intent=[" + intent + "]");
            String gcmAccount = intent.getStringExtra("account");

            // A missing type reads as -1, which matches no case below.
            int gcmType = intent.getIntExtra("type", -1);
            System.out.println("收到推播時的type=" + gcmType);
            // 推播的訊息
            String forAccount = gcmType == PUSH_MSG_EXPIRED_TOKEN ? Gooson.getLoginAccount() : Gooson.getCurrentUserAccount();
            if (gcmAccount != null && forAccount != null
                    && forAccount.equalsIgnoreCase(gcmAccount)) {

                switch (gcmType) {
                    case 1:
                    case 2:

                        // Device-status pushes refresh the status page only when it is the current
                        // page.
                        if (nowFragment instanceof DeviceStatusFragment) {

                            ((DeviceStatusFragment) nowFragment).refresh();
                        }

                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // 更新歷史紀錄
                        if (nowFragment instanceof MeasureListFragmentBp) {
                            ((MeasureListFragmentBp) nowFragment).refresh();
                        } else if (nowFragment instanceof MeasureChartFragmentBp) {
                            ((MeasureChartFragmentBp) nowFragment).refresh();
                        }

                        break;

                    // Type 10 refreshes either the rescue map or the history page, whichever is
                    // current.
                    case 10:

                        // 更新救援位置
                        if (nowFragment instanceof BaiduMapRescuePosition) {

                            BaiduMapRescuePosition f = ((BaiduMapRescuePosition) nowFragment);
                            f.refreshMap();
                        }
                        // 更新歷史紀錄
                        else if (nowFragment instanceof HistoryRecordFragment) {

                            HistoryRecordFragment f = ((HistoryRecordFragment) nowFragment);

                            f.initData();
                        }
                        break;

                    case PUSH_MSG_EXPIRED_TOKEN:

                        /**
                         * 通知 server 已經 logout
                         */
                        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(MainPageActivity.this));

                        Intent closeNotificationIntent = new Intent(MainPageActivity.this, UpdateIntentService.class);
                        closeNotificationIntent.putExtra("action", 4);
                        closeNotificationIntent.putExtra("login_account", Gooson.getLoginAccount());
                        closeNotificationIntent.putExtra("account", Gooson.getLoginAccount());
                        closeNotificationIntent.putExtra("hash", attr.getHashData());
                        closeNotificationIntent.putExtra("timestamp", attr.getTimeStamp());
                        closeNotificationIntent.putExtra("edit", true);
                        startService(closeNotificationIntent);

                        PrefConstant.setIsAutoLogin(MainPageActivity.this, false);
                        PrefConstant.setTestAccount(MainPageActivity.this, false);
                        Gooson.setLoginState(false);
                        Gooson.goodbye();

                        startActivity(new Intent(MainPageActivity.this, EasyLoginActivity.class));
                        finish();

                        break;
                }
            }
        }
    }

    /**
     * Waits for a finished fetch, where return_type is 1, and refreshes the one header counter
     * matching the fetch type that sendUpdateMsgIntent requested: 35, 36 or 37. Any other
     * return_type is only logged.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("MainPageActivity>KEY_UPDATE_TYPE=" + intent.getIntExtra("type", 0));
            if (intent.getIntExtra("return_type", 0) == 1) {

                MyApplication.log(TAG, "訊息更新完畢");

                switch (intent.getIntExtra("type", 0)) {
                    case 35:
                        MyApplication.log(TAG, "個人訊息更新完畢");
                        updateMsgUnreadCountPerson();
                        break;
                    case 36:
                        MyApplication.log(TAG, "安全訊息更新完畢");
                        updateMsgUnreadCountSafe();
                        break;
                    case 37:
                        MyApplication.log(TAG, "log訊息更新完畢");
                        updateMsgUnreadCountSystem();
                        break;
                    default:
                        MyApplication.log(TAG, "default");
                        break;
                }
            } else {
                MyApplication.log(TAG, "尚未更新完");
            }
        }
    }

    @Override
    public void setNowFragment(Fragment f) {
        // Lets fragments register themselves as the current page when they are shown without going
        // through this activity's click handlers.
        nowFragment = f;
    }

    public Fragment getNowFragment() {
        return nowFragment;
    }

    /**
     * Unlike the header helpers, the footer lookups check for null, so these are no-ops when no
     * footer fragment is attached.
     */
    public void lockFooter() {
        FooterBarFragment footerBarFragment = (FooterBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_footer);
        if (footerBarFragment != null) {
            footerBarFragment.lockFooter();
        }
    }

    public void unLockFooter() {
        FooterBarFragment footerBarFragment = (FooterBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_footer);
        if (footerBarFragment != null) {
            footerBarFragment.unLockFooter();
        }
    }

    /**
     * Passed to switchContentType: LIST means go to the list page, and any other value means go to
     * the chart page.
     */
    public enum showType {
        CHART, LIST
    }

}
