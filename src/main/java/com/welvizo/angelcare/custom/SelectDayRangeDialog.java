/*
 * Lets the user pick a start day and an end day and passes both, as milliseconds, to confirm or
 * cancel listeners. onCreate inflates the layout and writes both dates into year, month and day
 * texts; onStart sizes the window and text, then wires the two day rows to each open a
 * DatePickerDialog whose confirmation writes back startTime or endTime and refreshes the texts.
 * Confirm only proceeds when startTime is earlier than endTime; otherwise it shows an alert and
 * stays open.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

public class SelectDayRangeDialog extends Dialog {
    final String TAG = "SELECT_RANGE";
    private boolean isPause = false;
    public static final String KEY_TIMEMILL_START = "millStart";
    public static final String KEY_TIMEMILL_END = "millEnd";
    long startTime = 0;
    long endTime = 0;
    Context context = null;
    String title = "";

    /**
     * Gets the current start and end milliseconds; returning true lets this dialog dismiss, false
     * keeps it open.
     */
    public interface onClickListener {
        public boolean onClick(long startTime, long endTime);
    }

    private onClickListener clickCancelListener = null;
    private onClickListener clickConfirmListener = null;

    public SelectDayRangeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public SelectDayRangeDialog(Context context, String title,
                                onClickListener cencelEvent, onClickListener confirmEvent, long startTime, long endTime) {
        super(context, R.style.CustomDialogTheme1);
        MyApplication.log(TAG, "in constructor");
        this.context = context;
        this.title = title;
        clickCancelListener = cencelEvent;
        clickConfirmListener = confirmEvent;
        this.startTime = startTime;
        this.endTime = endTime;

    }


    /**
     * Cancel also reports the current range, which may already include days picked in this dialog.
     */
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickCancelListener != null) {
                if (clickCancelListener.onClick(startTime, endTime)) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    };

    private View.OnClickListener clickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Strict comparison: equal start and end values are rejected just like an end before
            // the start, and the alert appears over this dialog, which stays open.
            if (startTime < endTime) {
                if (clickConfirmListener != null) {
                    if (clickConfirmListener.onClick(startTime, endTime)) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            } else {
                showCustomDialog(context.getString(R.string.text_alert), context.getString(R.string.text_end_time_must_latery));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, since Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.activity_select_time_range);
        // Fills the texts from the constructor's values; a value of -1 leaves those texts as the
        // layout defines them.
        setDayText(startTime, R.id.text_year_start, R.id.text_month_start, R.id.text_day_start);
        setDayText(endTime, R.id.text_year_end, R.id.text_month_end, R.id.text_day_end);

    }

    private void setTextSize(int id, TextSize textSize) {
        MyApplication.setTextSize(findViewById(id), textSize);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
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
        setClickEvent();
    }

    /**
     * Called from onStart, so the listeners are set again each time the dialog starts; each tap
     * creates a fresh DatePickerDialog seeded with the current value for that side.
     */
    private void setClickEvent() {
        findViewById(R.id.start_time_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        context.getString(R.string.text_select_start_day),
                        null, new DatePickerDialog.onClickListener() {

                    @Override
                    public boolean onClick(long timeMill) {
                        // Returning true closes the picker; the new value is what the confirm
                        // check and both listeners see next.
                        startTime = timeMill;
                        setDayText(timeMill, R.id.text_year_start, R.id.text_month_start, R.id.text_day_start);
                        return true;
                    }
                }, startTime);

                datePickerDialog.show();
            }
        });

        findViewById(R.id.end_time_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        context.getString(R.string.text_select_end_day),
                        null, new DatePickerDialog.onClickListener() {

                    @Override
                    public boolean onClick(long timeMill) {
                        endTime = timeMill;
                        setDayText(timeMill, R.id.text_year_end, R.id.text_month_end, R.id.text_day_end);
                        return true;
                    }
                }, endTime);

                datePickerDialog.show();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(clickConfirm);
        findViewById(R.id.btn_cancel).setOnClickListener(clickCancel);

    }

    /**
     * The alert has only a confirm button with no handler, so it just closes; it is shown only
     * while isPause is false.
     */
    private void showCustomDialog(String title, String msg) {
        CustomDialog customDialog = new CustomDialog(context, R.style.CustomDialogTheme1);
        customDialog.setTitle(title);
        customDialog.setMessage(msg);
        customDialog.setCenterButton(context.getString(R.string.btn_confirm), null);
        if (!isPause) {
            customDialog.show();
        }
    }

    /**
     * Skips -1; otherwise splits the milliseconds in the device time zone, adds one to the
     * zero-based month and pads month and day to two digits, so MONTH 2 with day 5 shows "03" and
     * "05".
     */
    private void setDayText(long timeInMill, int id_year, int id_month, int id_day) {
        if (timeInMill != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMill);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            ((TextView) findViewById(id_year)).setText(year + "");
            ((TextView) findViewById(id_month)).setText(String.format("%02d", month + 1));
            ((TextView) findViewById(id_day)).setText(String.format("%02d", day));
        }
    }


}
