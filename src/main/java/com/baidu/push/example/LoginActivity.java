/*
 * Declares an activity that only inherits Activity's default behaviour.
 */
package com.baidu.push.example;

import android.app.Activity;

public class LoginActivity extends Activity {

}
