/*
 * Walks the app screen by screen, starting from the manifest's launch intent, with native graphics
 * and a fixed 360 by 640 dp xhdpi screen. Each activity is built, given time to load, printed as
 * its visible texts and drawn to a PNG. The next screen is the activity that one started.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.os.Looper;
import com.welvizo.angelcare.Drive;
import com.welvizo.angelcare.IntroViewPager;
import com.welvizo.angelcare_cn_kiss.R;
import server.BackendServer;

/**
 * The start command (README): runs the app in Robolectric from the manifest's launcher against the
 * backend stand-in, lets it go as far as it goes by itself and closes the intro as a first-time user
 * does, prints what each screen shows and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend starts before any activity, so the first screen's requests already have a
        // server to reach.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        // Ends when no screen follows or after 10 screens, so two screens that keep starting each
        // other cannot loop forever.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Thirty rounds of 100 ms of real sleep plus 200 ms of looper time, about 3 s real and
            // 6 s on the main looper, so both threads and delayed posts can run.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + cls.getSimpleName());
            print(root);
            // Uses the decor view's laid-out size. Bitmap.createBitmap throws if either size is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = "target/screens/" + screen + "-" + cls.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
            // Takes the intent this activity started, which is then no longer pending.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && activity instanceof IntroViewPager) {
                Drive.topmost(root, R.id.intro_close).performClick(); // a first start: the user closes the intro
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children. Otherwise the text
        // is printed before the children, depth first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
