/*
 * Three Robolectric tests reach screens by the same steps the running app takes and check what
 * those screens leave behind. The first checks that the camera fragment copies its config files,
 * that the port it logs matches the config, and that its video starts. The second checks that the
 * demo dialog downloads four decoration pictures into the cache and later deletes them. The third
 * checks that each intro page's close button leads to the welcome screen. Drive supplies the
 * backend, login, waiting and launching; asset and read turn both sides of a file comparison into
 * UTF-8 strings.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import com.welvizo.angelcare_cn_kiss.R;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import sales.demo.changepic.util.demoDialogHandler;
import server.BackendServer;

/** Parts no menu reaches, each run from the route that creates it: IP camera, sales demo, intro pages. */
@RunWith(RobolectricTestRunner.class)
public class DormantPartsTest {

    /**
     * Only the cached preferences are dropped here; the other statics that Drive.freshProcess
     * resets (Gooson, the database helper, the push ids) keep whatever an earlier test left.
     */
    @Before
    public void freshProcess() {
        PrefConstant.sp = null; // a new process reads this app's preferences again
    }

    @Test
    public void cameraCopiesItsConfigStartsTheProxyAndPlaysTheStream() throws Exception {
        Drive.server();
        MainPageActivity main = (MainPageActivity) Drive.login();
        // The grid cell is inflated and given the camera label here rather than found on screen;
        // clickGridButton then receives it as if it had been tapped.
        View button = main.getLayoutInflater().inflate(R.layout.item_grid_button, null);
        ((TextView) button.findViewById(R.id.item_text)).setText(R.string.btn_menu_ipcam);
        main.clickGridButton(button);
        Drive.settle(1000);

        // The fragment is looked up by its class name used as the tag.
        Fragment camera = main.getSupportFragmentManager().findFragmentByTag(IPcamFragment.class.getName());
        String config = asset("RtspProxyConfig.ini");
        // Both copies must match the bundled assets byte for byte once decoded, so a partial or
        // stale copy fails here.
        assertEquals(config, read(new File(main.getFilesDir(), "RtspProxyConfig.ini")));
        assertEquals(asset("vcmc.ini"), read(new File(main.getFilesDir(), "vcmc.ini")));
        // the proxy, pointed at the copied files, answers with the port they name
        List<ShadowLog.LogItem> port = ShadowLog.getLogsForTag("port");
        // "(?s)" lets ".*" span lines, and the greedy prefix captures the digits after the last
        // "port="; a config holding port=554 makes the expected message "[554]", compared with the
        // latest "port" log entry.
        assertEquals("[" + config.replaceAll("(?s).*port=(\\d+).*", "$1") + "]", port.get(port.size() - 1).msg);

        ShadowVideoView video = shadowOf((VideoView) camera.getView().findViewById(R.id.IPCamVedioView));
        assertEquals(PrefConstant.IPCAM_URI, video.getVideoURIString());
        // A null player is passed because only the listener's reaction is tested; the settle lets
        // any posted start run before the state is read.
        video.getOnPreparedListener().onPrepared(null); // the stream is ready
        Drive.settle(1000);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void salesDemoDownloadsADecorationIntoTheCacheAndClearsIt() throws Exception {
        BackendServer server = Drive.server();
        // Two decorations are seeded under the same demo key; the dialog lists them in seeding
        // order, so Summer is item 1.
        server.device("/stub/demo", "demoKey", "shop7", "pid", "3", "name", "Spring");
        server.device("/stub/demo", "demoKey", "shop7", "pid", "4", "name", "Summer");
        EasyLoginActivity welcome = (EasyLoginActivity) Drive.welcome();
        File cache = welcome.getCacheDir();

        // The same handler is passed for both handler arguments.
        demoDialogHandler.salesDilog(welcome, welcome.handlerSet, welcome.handlerSet);
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        // find returns the first EditText in the dialog's view tree, depth-first.
        find(key.getWindow().getDecorView(), EditText.class).setText("shop7");
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Drive.settle(1000);
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Summer", list.getItems()[1].toString());
        list.clickOnItem(1);
        Drive.settle(1000);

        // each picture of the chosen decoration is in the cache under the name its readers use
        String[] files = {"app_icon.png", "app_main.png", "app_bar.png", "app_title.png"}; // types 0-3
        // Index 1 of shop7's records is Summer; its keys type0 to type3 name the images in the
        // store, and each must equal the cache file for that type.
        Map<String, String> summer = server.store().demo.get("shop7").get(1);
        for (int type = 0; type < 4; type++) {
            assertArrayEquals(files[type], server.store().images.get(summer.get("type" + type)),
                    Files.readAllBytes(new File(cache, files[type]).toPath()));
        }

        demoDialogHandler.salesDilog(welcome, welcome.handlerSet, welcome.handlerSet);
        // Reopening the dialog and pressing the negative button must delete all four pictures.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Drive.settle(1000);
        for (String file : files) assertFalse(file, new File(cache, file).exists());
    }

    @Test
    public void eachIntroPageClosesToTheWelcomeScreenAndIsNotShownAgain() throws Exception {
        Class<?>[] pages = {IntroPage1.class, IntroPage2.class, IntroPage3.class, IntroPage4.class};
        for (Class<?> page : pages) {
            // Clearing the preferences makes the launcher route show the intro, as on a first
            // start.
            Drive.app().getSharedPreferences(PrefConstant.PreferenceName, 0).edit().clear().commit(); // first start
            Activity intro = launch();
            assertTrue(intro instanceof IntroViewPager);
            // newInstance needs each page class to have a public no-argument constructor; each
            // page is added over the pager's own content.
            Fragment fragment = (Fragment) page.newInstance();
            ((FragmentActivity) intro).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
            Drive.settle(1000);

            fragment.getView().findViewById(R.id.intro_close).performClick();
            assertTrue(page.getSimpleName(), Drive.awaitNext(intro) instanceof EasyLoginActivity);
            assertTrue(intro.isFinishing());
            // A second launch, without clearing the preferences, must skip the intro and go
            // straight to the welcome screen.
            assertTrue(page.getSimpleName(), launch() instanceof EasyLoginActivity);
        }
    }

    /** The app started from the launcher: the screen the splash opens. */
    private static Activity launch() throws Exception {
        // The launcher intent comes from the package manager, so the test follows whatever the
        // manifest names as the entry screen; awaitNext fails if the splash opens nothing within
        // ten seconds.
        Intent start = Drive.app().getPackageManager().getLaunchIntentForPackage(Drive.app().getPackageName());
        Class<? extends Activity> cls = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, start).setup().visible().get();
        return Drive.awaitNext(splash);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search in child order; returns null when no view in the tree has the class.
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String asset(String name) throws Exception {
        // The whole asset is read and decoded as UTF-8, the same as read, so the two strings
        // compare equal only when the bytes match.
        try (InputStream in = Drive.app().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
