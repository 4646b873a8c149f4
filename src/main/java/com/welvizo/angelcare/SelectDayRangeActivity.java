/*
 * Shows a dialog-styled screen where the user picks a start day and an end day, each through a
 * DatePickerActivity launched for a result, and returns both as millisecond extras with start
 * never later than end. onActivityResult stores each picked time in a field and writes its year,
 * month and day into text views. The confirm handler first requires both year texts to be numeric.
 * It then uses the stored times when both are positive, or else rebuilds them from the texts with
 * Calendar. isPause, toggled by onResume and onPause, keeps alert dialogs from appearing while the
 * screen is not in the foreground.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.view.DatePickerActivity;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

public class SelectDayRangeActivity extends Activity {
    /**
     * Extra keys under which the ordered range goes back to the caller.
     */
    public final static String KEY_TIMEMILL_START = "millStart";
    public final static String KEY_TIMEMILL_END = "millEnd";

    /**
     * Request codes that tell onActivityResult which picker has returned.
     */
    private final int CODE_DATE_START = 1;
    private final int CODE_DATE_END = 2;

    /**
     * True between onPause and onResume; every dialog path checks it, so no alert is shown while
     * the activity is in the background.
     */
    private boolean isPause = false;


    /**
     * Picked times in millis; 0 means not picked yet, and -1 means the picker result had no
     * "datetime" extra.
     */
    private long timeMillStart = 0;
    private long timeMillEnd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        this.setContentView(R.layout.activity_select_time_range);

        // Set up front so that Back, the cancel button or any other finish without a valid confirm
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    private void setTextSize(int id, TextSize fontSize) {
        MyApplication.setTextSize(findViewById(id), fontSize);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dialog width is 90% of MyApplication.screenSizePxS; for example, 1080 px gives 972 px.
        lp.width = (int) (MyApplication.screenSizePxS * 0.9f);
        getWindow().setAttributes(lp);

        setTextSize(R.id.title, GlobalTextSize.DIALOG_TITLE);
        setTextSize(R.id.text_start_time, GlobalTextSize.DIALOG_CONTENT);

        setTextSize(R.id.text_year_start, GlobalTextSize.DIALOG_CONTENT);
        setTextSize(R.id.text_month_start, GlobalTextSize.DIALOG_CONTENT);
        setTextSize(R.id.text_day_start, GlobalTextSize.DIALOG_CONTENT);

        setTextSize(R.id.text_end_time, GlobalTextSize.DIALOG_CONTENT);
        setTextSize(R.id.text_year_end, GlobalTextSize.DIALOG_CONTENT);
        setTextSize(R.id.text_month_end, GlobalTextSize.DIALOG_CONTENT);
        setTextSize(R.id.text_day_end, GlobalTextSize.DIALOG_CONTENT);

        setTextSize(R.id.btn_confirm, GlobalTextSize.BUTTON);
        setTextSize(R.id.btn_cancel, GlobalTextSize.BUTTON);
        // Runs on every onStart, but setOnClickListener replaces the earlier listener, so handlers
        // do not pile up.
        setClickEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    private void setClickEvent() {
        findViewById(R.id.start_time_day).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker(getString(R.string.select_start_time), CODE_DATE_START);
            }
        });

        findViewById(R.id.end_time_day).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker(getString(R.string.select_end_time), CODE_DATE_END);
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String startYear = ((TextView) findViewById(R.id.text_year_start)).getText().toString();
                String endYear = ((TextView) findViewById(R.id.text_year_end)).getText().toString();
                // The regex needs one or more digits, so an empty or non-numeric year text counts
                // as no day selected.
                if (!startYear.matches("[0-9]+")) {
                    if (!isPause) {
                        showCustomDialog(getString(R.string.text_alert), getString(R.string.no_select_start_time));
                    }
                } else if (!endYear.matches("[0-9]+")) {
                    if (!isPause) {
                        showCustomDialog(getString(R.string.text_alert), getString(R.string.no_select_end_time));
                    }
                } else {
                    long timeMill1, timeMill2;
                    // Exact picker times are used only when both are positive; otherwise the day
                    // is rebuilt from the texts. Calendar.set keeps the current time of day and
                    // takes a zero-based month, so the texts 2020, 3, 15 become set(2020, 2, 15).
                    if (timeMillStart > 0 && timeMillEnd > 0) {
                        timeMill1 = timeMillStart;
                        timeMill2 = timeMillEnd;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Integer.parseInt(startYear), Integer.parseInt(((TextView) findViewById(R.id.text_month_start)).getText().toString()) - 1,
                                Integer.parseInt(((TextView) findViewById(R.id.text_day_start)).getText().toString()));
                        timeMill1 = cal.getTimeInMillis();

                        cal.set(Integer.parseInt(endYear), Integer.parseInt(((TextView) findViewById(R.id.text_month_end)).getText().toString()) - 1,
                                Integer.parseInt(((TextView) findViewById(R.id.text_day_end)).getText().toString()));
                        timeMill2 = cal.getTimeInMillis();
                    }

                    // The launching intent is reused as the result, so its original extras go back
                    // together with the two range keys.
                    Intent intent = getIntent();
                    // Taking the min and the max keeps the order valid even if the user swaps the
                    // days; for example, start 200 and end 100 return start 100 and end 200.
                    intent.putExtra(KEY_TIMEMILL_START, (timeMill1 < timeMill2) ? timeMill1 : timeMill2);
                    intent.putExtra(KEY_TIMEMILL_END, (timeMill1 > timeMill2) ? timeMill1 : timeMill2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showCustomDialog(String title, String msg) {
        CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCenterButton(getString(R.string.btn_confirm), null);
        if (!isPause) {
            dialog.show();
        }
    }

    private void startDatePicker(String title, int code) {
        Intent intent = new Intent(this, DatePickerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("dir", -1);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the fields and texts unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_DATE_START:
                    // A missing extra stores -1; setDayText then skips the update, and the -1
                    // fails the positive check on confirm, which sends it to the text-based
                    // rebuild.
                    timeMillStart = data.getLongExtra("datetime", -1);
                    setDayText(timeMillStart, R.id.text_year_start, R.id.text_month_start, R.id.text_day_start);
                    break;
                case CODE_DATE_END:
                    timeMillEnd = data.getLongExtra("datetime", -1);
                    setDayText(timeMillEnd, R.id.text_year_end, R.id.text_month_end, R.id.text_day_end);
                    break;
            }
        }
    }

    private void setDayText(long timeInMill, int year, int month, int day) {
        // Adding 1 to Calendar's zero-based month gives the shown month, matching the -1 applied
        // on confirm.
        if (timeInMill != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMill);
            ((TextView) findViewById(year)).setText("" + cal.get(Calendar.YEAR));
            ((TextView) findViewById(month)).setText("" + (cal.get(Calendar.MONTH) + 1));
            ((TextView) findViewById(day)).setText("" + cal.get(Calendar.DAY_OF_MONTH));
        }
    }
}
