package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.welvizo.angelcare_cn_kiss.R;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
    @Test
    public void explore() {
        BackendServer server = Drive.server();
        server.store().addAccount("nurse", "pw1", "n@example.com", "Nurse", "", true);
        server.store().care("nurse", "watch01");
        server.store().add("watch01", "medic", "team", "A", "hour", "7", "min", "5", "week1", "1", "week2", "0", "week3", "0", "week4", "0", "week5", "0", "week6", "0", "week7", "1", "on_off", "Y", "s_id", "1");
        Activity a = Drive.launch();
        a = Drive.next(a);
        if (a instanceof IntroViewPager) {
            Drive.topmost(a.getWindow().getDecorView(), R.id.intro_close).performClick();
            a = Drive.next(a);
        }
        System.out.println("C " + a);
        Drive.click(a, R.id.btn_normal_login);
        a = Drive.next(a);
        System.out.println("D " + a);
        Drive.type(a, R.id.user_input_account, "nurse");
        Drive.type(a, R.id.user_input_password, "pw1");
        Drive.click(a, R.id.btn_login);
        System.out.println("services " + Drive.runServices());
        Drive.idle();
        a = Drive.next(a);
        System.out.println("E " + a);
        System.out.println("services " + Drive.runServices());
        View grid = Drive.topmost(a.getWindow().getDecorView(), R.id.gridView);
        View b = grid.findViewWithTag("7");
        System.out.println("btn " + Drive.texts(b));
        b.performClick();
        Drive.idle(2000);
        System.out.println(Drive.texts(a.getWindow().getDecorView()));
        System.out.println("requests " + server.requests);
    }
}
