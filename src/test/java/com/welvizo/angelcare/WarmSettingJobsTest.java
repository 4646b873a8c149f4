package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.welvizo.angelcare_cn_kiss.R;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WarmSettingJobsTest {
    @Test
    public void explore() {
        BackendServer server = Drive.server();
        Activity a = Drive.launch();
        System.out.println("A " + a);
        a = Drive.next(a);
        System.out.println("B " + a);
        if (a instanceof IntroViewPager) {
            Drive.topmost(a.getWindow().getDecorView(), R.id.intro_close).performClick();
            a = Drive.next(a);
        }
        System.out.println("C " + a);
        Drive.click(a, R.id.btn_test_account);
        System.out.println("services " + Drive.runServices());
        Drive.idle();
        a = Drive.next(a);
        System.out.println("D " + a);
        System.out.println("services " + Drive.runServices());
        Drive.idle();
        System.out.println(Drive.texts(a.getWindow().getDecorView()));
    }
}
