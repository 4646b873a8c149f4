package com.welvizo.angelcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.welvizo.angelcare_cn_kiss.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSyncTest {
    @Test
    public void probe() {
        BackendServer server = Drive.server();
        Activity a = Drive.launch();
        for (int i = 0; i < 6; i++) {
            System.out.println("SCREEN " + a.getClass().getSimpleName());
            if (a instanceof EasyLoginActivity) break;
            android.content.Intent in = shadowOf(a).getNextStartedActivity();
            if (in == null && a instanceof IntroViewPager) {
                Drive.topmost(a.getWindow().getDecorView(), R.id.intro_close).performClick();
                in = shadowOf(a).getNextStartedActivity();
            }
            if (in == null) { Drive.idle(3000); in = shadowOf(a).getNextStartedActivity(); }
            a = Drive.start(in);
        }
        Drive.click(a, R.id.btn_test_account);
        System.out.println("services " + Drive.runServices());
        Drive.idle();
        a = Drive.next(a);
        System.out.println("SCREEN " + a.getClass().getSimpleName());
        System.out.println(Drive.texts(a.getWindow().getDecorView()));
    }
}
