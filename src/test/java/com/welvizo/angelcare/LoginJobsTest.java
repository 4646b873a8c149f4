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
public class LoginJobsTest {
    @Test
    public void explore() {
        BackendServer server = Drive.server();
        Activity a = Drive.login();
        System.out.println("D " + a);
        System.out.println("requests " + server.requests);
        System.out.println(Drive.texts(a.getWindow().getDecorView()));
    }
}
