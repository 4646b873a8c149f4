package com.welvizo.angelcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/** Drives the app in tests as a user and its devices would: launcher, clicks, services, time. */
public final class Drive {
    /**
     * Only static helpers; no instances.
     */
    private Drive() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The backend stand-in, reset to its seed state. */
    public static BackendServer server() {
        // The store and request log are cleared here, so request counts and last-request lookups
        // in a test see only that test's traffic.
        BackendServer server = BackendServer.start();
        server.store().reset();
        server.requests.clear();
        return server;
    }

    /** The view with this id that a tap reaches: the last one drawn where several share the id. */
    public static View topmost(View root, int id) {
        // A match on the root counts only until a descendant matches, because a later match
        // replaces it. Returns null when nothing carries the id.
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View inner = topmost(((ViewGroup) root).getChildAt(i), id);
                // Children are visited in index order, which is also drawing order. The last match
                // wins, so of several views sharing an id the one drawn on top is returned.
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    public static String text(Activity activity, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All the text a view tree shows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone subtrees are skipped whole, so hidden text never shows up in the
        // result. Each text is followed by a newline.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Lets the main looper and the app's worker threads run for a while, in either looper mode. */
    public static void settle(long millis) {
        // The bound is inclusive and the step is 100 ms. For example, settle(300) runs four steps,
        // or 400 ms of looper time, and settle(0) still runs one.
        for (long t = 0; t <= millis; t += 100) {
            // In LEGACY mode, background work waits on Robolectric's scheduler until it is
            // flushed. In the other modes it runs on real threads, which is why the sleep below is
            // needed.
            if (org.robolectric.annotation.LooperMode.Mode.LEGACY == org.robolectric.shadows.ShadowLooper.looperMode())
                Robolectric.flushBackgroundThreadScheduler();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real wall time for the app's own threads: settle(1000) sleeps about 11 × 20 =
                // 220 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the services the app started (as the system would), until none is left; returns their classes. */
    public static List<String> runAllServices() {
        List<String> ran = new ArrayList<>();
        // Capped at 50 starts, so a service that keeps starting services cannot hang the test.
        // Anything still queued stays queued.
        for (int round = 0; round < 50; round++) {
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) break;
            // The intent must name a component; an implicit one fails here.
            ran.add(intent.getComponent().getClassName());
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(cls, intent).create().get();
                if (service instanceof IntentService) {
                    // IntentService.onStartCommand hands the intent to the service's own worker
                    // looper. Calling onHandleIntent directly runs the work on the test thread
                    // before this call returns.
                    Method own = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    own.setAccessible(true);
                    own.invoke(service, intent); // virtual: the service's own (or inherited) override
                } else {
                    // Flags 0 and startId 1 are used for every start.
                    service.onStartCommand(intent, 0, 1);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Unwrapped so the failure shows the service's own exception rather than the
                // reflection wrapper.
                throw new AssertionError(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Lets work the service posted run before the next queued start is read, since that
            // work may start another service.
            settle(300);
        }
        return ran;
    }

    /** The screen the given one opens within ten seconds (e.g. the splash once its logo loaded). */
    public static Activity awaitNext(Activity from) {
        // The ten seconds are wall time, not looper time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Reading the intent removes it from the shadow's queue, so each started screen is
            // opened only once.
            if (intent != null) return startSettled(intent);
            settle(100);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
    }

    /**
     * A new process, as at an app's first start: forgets the process-wide singletons an earlier test
     * left in this sandbox (Robolectric keeps app classes, and so their statics, from test to test):
     * the cached preferences, Gooson and the persons it holds, the database helper, the push ids and the debug switch.
     */
    public static void freshProcess() {
        PrefConstant.sp = null;
        com.baidu.push.example.MyPushMessageReceiver.User_ID = null;
        com.baidu.push.example.MyPushMessageReceiver.Channel_ID = null;
        // Back to the build's value, because a test can toggle this switch.
        MyApplication.inDebug = com.welvizo.angelcare_cn_kiss.BuildConfig.DEBUG;
        try {
            // Each name must match a static, non-final field of Gooson exactly. A rename makes
            // every test fail in setUp with an AssertionError.
            for (String f : new String[] {"gooson", "context", "myDB", "CurrentUserAccount", "CurrentUserPhone", "CurrentTimeStamp",
                    "CurrentUserHashData", "UserAccountArray", "UserNameArray"}) {
                java.lang.reflect.Field field = Gooson.class.getDeclaredField(f);
                field.setAccessible(true);
                field.set(null, null);
            }
            java.lang.reflect.Field db = com.welvizo.angelcare.db.Db.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen an intent names and lets it settle. */
    public static Activity open(Intent intent) {
        return startSettled(intent);
    }

    private static Activity startSettled(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the screen through resume with a visible window, so views get sizes
            // and clicks reach them. The settle lets the screen's startup work finish.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            settle(1000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The welcome screen (EasyLoginActivity), from the launcher: splash, then the intro closed if it shows. */
    public static Activity welcome() {
        // The launcher intent comes from the manifest's launcher activity; the splash opens from
        // it.
        Activity a = startSettled(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        a = awaitNext(a);
        // The intro appears only on a first run, so its presence is checked rather than assumed.
        if (a instanceof IntroViewPager) {
            // topmost, because the close id occurs more than once in the intro's tree.
            topmost(a.getWindow().getDecorView(), com.welvizo.angelcare_cn_kiss.R.id.intro_close).performClick();
            a = awaitNext(a);
        }
        return a;
    }

    /**
     * Logs in as the user does, from the launcher: splash → intro closed → welcome screen → test-account
     * button (test/test) → login service runs → the main page (MainPageActivity), which it returns.
     */
    public static Activity login() {
        Activity welcome = welcome();
        View button = welcome.findViewById(com.welvizo.angelcare_cn_kiss.R.id.btn_test_account);
        button.performClick();
        // Lets the click's posted work queue the login service before the services are run.
        settle(300);
        runAllServices();
        settle(500);
        // The main page is opened from the welcome screen itself.
        return awaitNext(welcome);
    }

    /**
     * Logs in on the login screen with an account of one's own (the test account may not save), from the
     * launcher: welcome → normal login → account and password → login service runs; returns the main page.
     */
    public static Activity loginAs(String account, String password) {
        Activity welcome = welcome();
        welcome.findViewById(com.welvizo.angelcare_cn_kiss.R.id.btn_normal_login).performClick();
        settle(300);
        Activity login = awaitNext(welcome);
        type(login, com.welvizo.angelcare_cn_kiss.R.id.user_input_account, account);
        type(login, com.welvizo.angelcare_cn_kiss.R.id.user_input_password, password);
        login.findViewById(com.welvizo.angelcare_cn_kiss.R.id.btn_login).performClick();
        settle(300);
        runAllServices();
        settle(500);
        return awaitNext(login);
    }

    /**
     * Makes URL.getContent() answer as on Android, where it is the body's InputStream whatever the type
     * (the app casts it so for pictures); the JVM's own handlers turn image/* into an ImageProducer.
     * Set once per JVM.
     */
    public static void androidUrlContent() {
        try {
            // The factory can be set only once per JVM, and a second call throws an Error. The
            // MIME type is ignored, so every content type yields the raw stream.
            java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // an earlier test set it
        }
    }

    /** Clicks the grid cell (or button) that shows this label. */
    public static void clickLabel(Activity a, String label) {
        // Throws when no visible text view shows exactly this label.
        View v = findText(a.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no " + label);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // v is the label or its nearest ancestor with a click listener. If none has one, the walk
        // ends at the decor view and the click reaches no listener.
        v.performClick();
        settle(300);
    }

    /** The shown text view whose text is this label, or null. */
    public static View findText(View root, String label) {
        // Hidden subtrees never match. The match is exact and case-sensitive, and the first match
        // in depth-first order wins, unlike topmost, where the last one wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = findText(((ViewGroup) root).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }
}
