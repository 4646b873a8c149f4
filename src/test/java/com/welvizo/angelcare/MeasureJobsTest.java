package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.welvizo.angelcare_cn_kiss.R;

@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
    @Test
    public void explore() {
        Drive.server();
        Activity a = Drive.launch();
        System.out.println("A " + a.getClass());
        for (int i = 0; i < 4; i++) {
            android.content.Intent in = shadowOf(a).getNextStartedActivity();
            if (in == null && a instanceof IntroViewPager) {
                Drive.topmost(a.getWindow().getDecorView(), R.id.intro_close).performClick();
                in = shadowOf(a).getNextStartedActivity();
            }
            if (in == null) break;
            a = Drive.start(in);
            System.out.println("A " + a.getClass());
        }
        Drive.click(a, R.id.btn_test_account);
        System.out.println("svc " + Drive.runServices());
        Drive.idle();
        android.content.Intent in = shadowOf(a).getNextStartedActivity();
        System.out.println("next " + in);
        if (in != null) { a = Drive.start(in); System.out.println("svc " + Drive.runServices()); Drive.idle(); System.out.println(Drive.texts(a.getWindow().getDecorView())); }
    }
}
