package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.welvizo.angelcare_cn_kiss.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {

    @Test
    public void explore() {
        BackendServer server = Drive.server();
        Activity intro = Drive.launch();
        Activity pager = Drive.next(intro);
        System.out.println("EXPLORE pager " + pager);
        Drive.topmost(pager.getWindow().getDecorView(), R.id.intro_close).performClick();
        Activity welcome = Drive.next(pager);
        System.out.println("EXPLORE welcome " + welcome);
        Drive.click(welcome, R.id.btn_test_account);
        System.out.println("EXPLORE services " + Drive.runServices());
        Drive.idle();
        Activity main = Drive.next(welcome);
        System.out.println("EXPLORE main " + main);
        Drive.idle();
        System.out.println("EXPLORE services2 " + Drive.runServices());
        Drive.idle();
        System.out.println("EXPLORE text " + Drive.texts(main.getWindow().getDecorView()));
    }
}
