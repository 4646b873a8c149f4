/*
 * Shows a time-of-day picker dialog with three wheels (AM/PM, a 12-hour wheel, minutes) and passes
 * the chosen time to a caller-supplied callback as epoch milliseconds. onStart picks one of three
 * layouts by matching the title against string resources. Three titles get a per-minute wheel and
 * the secondClick handlers. The medication title adds seven weekday toggle buttons and a
 * five-minute wheel. Every other title gets a plain five-minute picker. A scroll listener copies
 * the wheel positions into the cur*Index fields, the click handlers turn those fields into a time
 * on today's date, and a callback's boolean result decides whether the dialog closes.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class TimePickerDialog extends Dialog {

    private static final String TAG = "TimePickerDialog";

    /**
     * Receives the picked time in milliseconds; returning true dismisses the dialog, false keeps
     * it open so the user can keep editing.
     */
    public static interface onClickListener {
        public boolean onClick(long timeMill);
    }

    /**
     * Confirm callback for the medication layout; also receives the data object taken from the
     * constructor's bundle, with the same true-closes rule.
     */
    public static interface onClickMedicListener {
        public boolean onClick(long timeMill, eventDataStruct.Data data);
    }

    public static final String KEY_TITLE = "title";
    public static final String KEY_TIMEMILL = "datetime";

    private Context context = null;

    /**
     * The cur*Index fields hold wheel positions, not clock values: apm follows Calendar.AM_PM (0
     * or 1), hour runs 0..11 with 0 labelled "12", and the minute index is either the minute
     * itself or minute/5 depending on the layout.
     */
    String[] apmStr = null;
    int curApmIndex;
    private WheelView apm = null;
    String[] hourStr;
    int curHourIndex;
    private WheelView hour = null;
    String[] minuteStr;
    int curMinuteIndex;
    private WheelView minute = null;

    private onClickListener clickCancelListener = null;
    private onClickListener clickConfirmListener = null;
    private onClickMedicListener clickMedicConfirmListener = null;
    /**
     * Set only by the medication constructor; its week1..week7 strings hold TRUE or FALSE and seed
     * the seven weekday buttons.
     */
    private eventDataStruct.Data data = null;
    private final String FALSE = "0";
    private final String TRUE = "1";

    /**
     * Assigned only in the medication layout; t1..t7 are wired in order to
     * clickWeekSun..clickWeekSat and mirror data.week1..week7.
     */
    Button t1;
    Button t2;
    Button t3;
    Button t4;
    Button t5;
    Button t6;
    Button t7;

    /**
     * Written into each weekday button's tag and read back by the weekday click handlers.
     */
    private int list_position = 0;

    /**
     * Must equal one of the resource strings exactly to get the special layouts; anything else
     * falls to the default branch.
     */
    String title = "";

    /**
     * Sets only the context; title stays empty, so onStart takes the default branch, and calendar
     * stays null.
     */
    public TimePickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Starts the wheels at the current time.
     */
    public TimePickerDialog(Context context, String title, onClickListener cencelEvent, onClickListener confirmEvent) {
        this(context, title, cencelEvent, confirmEvent, System.currentTimeMillis());
    }

    /**
     * Holds only the initial time; onStart reads it once to position the wheels, and the results
     * are always built from fresh Calendar instances.
     */
    Calendar calendar = null;

    /**
     * Always uses the CustomDialogTheme1 style regardless of caller; confirm goes to
     * clickConfirmListener.
     */
    public TimePickerDialog(Context context, String title, onClickListener cencelEvent, onClickListener confirmEvent, long timeMill) {
        super(context, R.style.CustomDialogTheme1);
        MyApplication.log(TAG, "in constructor");
        this.context = context;
        this.title = title;
        this.clickCancelListener = cencelEvent;
        this.clickConfirmListener = confirmEvent;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
    }

    /**
     * The bundle must carry an eventDataStruct.Data under the key "data"; a null bundle throws
     * here, and a different type fails the cast. Confirm goes to clickMedicConfirmListener while
     * clickConfirmListener stays null.
     */
    public TimePickerDialog(Context context, String title, onClickListener cencelEvent, onClickMedicListener confirmEvent, long timeMill, int list_position, Bundle bundle) {
        super(context, R.style.CustomDialogTheme1);
        data = (eventDataStruct.Data) bundle.getSerializable("data");
        MyApplication.log(TAG, "in constructor");
        this.context = context;
        this.title = title;
        this.clickCancelListener = cencelEvent;
        this.clickMedicConfirmListener = confirmEvent;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
    }

    /**
     * Rebuilds the whole content view each time the dialog starts, so the wheels, buttons and
     * listeners are fresh objects per show.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.log(TAG, "in onStart");
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Width is 90% of MyApplication.screenSizePxS in pixels; the attributes object is edited
        // and then written back for it to take effect.
        lp.width = (int) (MyApplication.screenSizePxS * 0.9F);
        this.getWindow().setAttributes(lp);

        // These three titles use a 60-step minute wheel, so they must route through
        // secondClickConfirm/secondClickCancel, which use the minute index without scaling.
        if (title.equals(context.getString(R.string.sport_info)) || title.equals(context.getString(R.string.tracking_with_interval)) || title.equals(context.getString(R.string.fence_timepicker))) {
            setContentView(R.layout.dialog_select_time);
            setTextSize(R.id.date_title, MyApplication.textSizePxL);
            setTextSize(R.id.date_sub_title, MyApplication.textSizePxL);
            setTextSize(R.id.button_yes, MyApplication.textSizePxM);
            setTextSize(R.id.button_no, MyApplication.textSizePxM);
            findViewById(R.id.button_yes).setOnClickListener(secondClickConfirm);
            findViewById(R.id.button_no).setOnClickListener(secondClickCancel);

            setTitle(title);

            apmStr = context.getResources().getStringArray(R.array.ampm);
            apm = (WheelView) findViewById(R.id.apm);
            apm.setAdapter(new ArrayWheelAdapter<String>(apmStr, 2));
            // Not cyclic, so scrolling past PM does not wrap back to AM.
            apm.setCyclic(false);

            hour = (WheelView) findViewById(R.id.hour);
            // Index 0 is labelled "12" because Calendar.HOUR reports 12 o'clock as 0; e.g. 12:30
            // PM gives AM_PM 1 and HOUR 0, shown as "12".
            hourStr = new String[12];
            for (int i = 0; i < 12; i++) {
                if (i == 0) hourStr[i] = "12" + context.getString(R.string.unit_hour);
                else hourStr[i] = i + context.getString(R.string.unit_hour);
            }
            hour.setAdapter(new ArrayWheelAdapter<String>(hourStr, hourStr.length));
            hour.setCyclic(true);

            minute = (WheelView) findViewById(R.id.minute);
            // One entry per minute, so the index equals the minute value.
            minuteStr = new String[60];
            for (int i = 0; i < 60; i++) minuteStr[i] = i + context.getString(R.string.unit_minute);
            minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr, minuteStr.length));
            minute.setCyclic(true);

            // Example: 3:47 PM seeds apm 1, hour 3, minute 47.
            curApmIndex = calendar.get(Calendar.AM_PM);
            curHourIndex = calendar.get(Calendar.HOUR);
            curMinuteIndex = calendar.get(Calendar.MINUTE);

            // Whenever any wheel settles, all three positions are re-read, so the fields always
            // hold the last settled state; a button pressed mid-scroll uses the previous values.
            OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    curApmIndex = apm.getCurrentItem();
                    curHourIndex = hour.getCurrentItem();
                    curMinuteIndex = minute.getCurrentItem();
                }
            };
            apm.addScrollingListener(scrollListener);
            hour.addScrollingListener(scrollListener);
            minute.addScrollingListener(scrollListener);

            // initWheel reads the cur*Index fields when it runs, so they must be seeded before
            // this post.
            handler.postDelayed(initWheel, 100);
        } else if (title.equals(context.getString(R.string.ramind_medic_time))) {
            setContentView(R.layout.dialog_select_time_medic);
            t1 = (Button)findViewById(R.id.btnT1);
            // The tag starts as a String; setCycleRepeat replaces it with an Integer, and the
            // click handlers parse toString() so both forms work.
            t1.setTag(""+list_position);
            t1.setOnClickListener(clickWeekSun);
            t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            // A stored TRUE means repeat, which leaves the button unselected.
            setCycleRepeat(t1, data.week1.equals(TRUE), list_position);


            t2 = (Button)findViewById(R.id.btnT2);
            t2.setTag(""+list_position);
            t2.setOnClickListener(clickWeekMon);
            t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t2, data.week2.equals(TRUE), list_position);


            t3 = (Button)findViewById(R.id.btnT3);
            t3.setTag(""+list_position);
            t3.setOnClickListener(clickWeekTue);
            t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t3, data.week3.equals(TRUE), list_position);


            t4 = (Button)findViewById(R.id.btnT4);
            t4.setTag(""+list_position);
            t4.setOnClickListener(clickWeekWed);
            t4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t4, data.week4.equals(TRUE), list_position);


            t5 = (Button)findViewById(R.id.btnT5);
            t5.setTag(""+list_position);
            t5.setOnClickListener(clickWeekThu);
            t5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t5, data.week5.equals(TRUE), list_position);


            t6 = (Button)findViewById(R.id.btnT6);
            t6.setTag(""+list_position);
            t6.setOnClickListener(clickWeekFri);
            t6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t6, data.week6.equals(TRUE), list_position);


            t7 = (Button)findViewById(R.id.btnT7);
            t7.setTag(""+list_position);
            t7.setOnClickListener(clickWeekSat);
            t7.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
            setCycleRepeat(t7, data.week7.equals(TRUE), list_position);

            setTextSize(R.id.date_title, MyApplication.textSizePxL);
            setTextSize(R.id.date_sub_title, MyApplication.textSizePxL);
            setTextSize(R.id.button_yes, MyApplication.textSizePxM);
            setTextSize(R.id.button_no, MyApplication.textSizePxM);

            findViewById(R.id.button_yes).setOnClickListener(clickConfirm);
            findViewById(R.id.button_no).setOnClickListener(clickCancel);

            setTitle(title);

            // Only this layout sets the subtitle.
            setSubTitle(context.getString(R.string.xml_leavehome_repeat));

            apmStr = context.getResources().getStringArray(R.array.ampm);
            apm = (WheelView) findViewById(R.id.apm);
            apm.setAdapter(new ArrayWheelAdapter<String>(apmStr, 2));
            apm.setCyclic(false);

            hour = (WheelView) findViewById(R.id.hour);
            hourStr = new String[12];
            for (int i = 0; i < 12; i++) {
                if (i == 0)
                    hourStr[i] = "12" + context.getString(R.string.unit_hour);
                else
                    hourStr[i] = i + context.getString(R.string.unit_hour);
            }

            hour.setAdapter(new ArrayWheelAdapter<String>(hourStr, hourStr.length));
            hour.setCyclic(true);

            minute = (WheelView) findViewById(R.id.minute);
            // Twelve five-minute steps labelled 0, 5, ..., 55.
            minuteStr = new String[12];
            for (int i = 0; i < 12; i++)
                minuteStr[i] = (i * 5) + context.getString(R.string.unit_minute);
            minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr, minuteStr.length));
            minute.setCyclic(true);

            curApmIndex = calendar.get(Calendar.AM_PM);
            curHourIndex = calendar.get(Calendar.HOUR);
            // Integer division rounds down to the step: 3:47 PM seeds index 9, which
            // getNowTimeMill turns back into 45 minutes.
            curMinuteIndex = calendar.get(Calendar.MINUTE) / 5;

            OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    curApmIndex = apm.getCurrentItem();
                    curHourIndex = hour.getCurrentItem();
                    curMinuteIndex = minute.getCurrentItem();
                }
            };
            apm.addScrollingListener(scrollListener);
            hour.addScrollingListener(scrollListener);
            minute.addScrollingListener(scrollListener);

            handler.postDelayed(initWheel, 100);
        } else {
            setContentView(R.layout.dialog_select_time);
            setTextSize(R.id.date_title, MyApplication.textSizePxL);
            setTextSize(R.id.date_sub_title, MyApplication.textSizePxL);
            setTextSize(R.id.button_yes, MyApplication.textSizePxM);
            setTextSize(R.id.button_no, MyApplication.textSizePxM);
            findViewById(R.id.button_yes).setOnClickListener(clickConfirm);
            findViewById(R.id.button_no).setOnClickListener(clickCancel);

            setTitle(title);

            apmStr = context.getResources().getStringArray(R.array.ampm);
            apm = (WheelView) findViewById(R.id.apm);
            apm.setAdapter(new ArrayWheelAdapter<String>(apmStr, 2));
            apm.setCyclic(false);

            hour = (WheelView) findViewById(R.id.hour);
            hourStr = new String[12];
            for (int i = 0; i < 12; i++) {
                if (i == 0) hourStr[i] = "12" + context.getString(R.string.unit_hour);
                else hourStr[i] = i + context.getString(R.string.unit_hour);
            }
            hour.setAdapter(new ArrayWheelAdapter<String>(hourStr, hourStr.length));
            hour.setCyclic(true);

            minute = (WheelView) findViewById(R.id.minute);
            minuteStr = new String[12];
            for (int i = 0; i < 12; i++) minuteStr[i] = (i * 5) + context.getString(R.string.unit_minute);
            minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr, minuteStr.length));
            minute.setCyclic(true);

            curApmIndex = calendar.get(Calendar.AM_PM);
            curHourIndex = calendar.get(Calendar.HOUR);
            curMinuteIndex = calendar.get(Calendar.MINUTE) / 5;

            OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    curApmIndex = apm.getCurrentItem();
                    curHourIndex = hour.getCurrentItem();
                    curMinuteIndex = minute.getCurrentItem();
                }
            };
            apm.addScrollingListener(scrollListener);
            hour.addScrollingListener(scrollListener);
            minute.addScrollingListener(scrollListener);

            handler.postDelayed(initWheel, 100);
        }
    }

    /**
     * Cancel also reports the currently chosen time, scaled for the five-minute wheel; with no
     * listener the dialog simply closes.
     */
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickCancelListener != null) {
                if (clickCancelListener.onClick(getNowTimeMill())) dismiss();
            } else dismiss();
        }
    };

    /**
     * The plain listener wins if set; the medication listener is asked only when it is null, and
     * with neither the dialog just closes.
     */
    private View.OnClickListener clickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickConfirmListener != null) {
                if (clickConfirmListener.onClick(getNowTimeMill())) dismiss();
            } else {
                if (clickMedicConfirmListener!=null){
                    if (clickMedicConfirmListener.onClick(getNowTimeMill(),data)) dismiss();
                }else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Same as clickCancel but for the per-minute layouts.
     */
    private View.OnClickListener secondClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickCancelListener != null) {
                if (clickCancelListener.onClick(getSecondNowTimeMill())) dismiss();
            } else dismiss();
        }
    };

    /**
     * Same precedence as clickConfirm, using the unscaled minute index.
     */
    private View.OnClickListener secondClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickConfirmListener != null) {
                if (clickConfirmListener.onClick(getSecondNowTimeMill())) dismiss();
            } else {
                if (clickMedicConfirmListener!=null){
                    if (clickMedicConfirmListener.onClick(getSecondNowTimeMill(),data)) dismiss();
                }else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Any exception is swallowed, e.g. a missing id in the inflated layout, so that view just
     * keeps its default size.
     */
    private void setTextSize(int id, int size) {
        try {
            TextView tv = ((TextView) findViewById(id));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } catch (Exception e) {
        }
    }

    /**
     * Assumes the current layout has date_title; otherwise this throws.
     */
    private void setTitle(String title) {
        ((TextView) findViewById(R.id.date_title)).setText(title);
    }

    private void setSubTitle(String title) {
        ((TextView) findViewById(R.id.date_sub_title)).setText(title);
    }

    /**
     * Starts from the current moment, so the date is today and milliseconds are kept from now;
     * only AM/PM, hour, minute and seconds are replaced. Example: apm 1, hour 3, index 9 gives
     * 15:45:00 today, even if that is already past.
     */
    private long getNowTimeMill() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.AM_PM, curApmIndex);
        calendar.set(Calendar.HOUR, curHourIndex);
        calendar.set(Calendar.MINUTE, curMinuteIndex*5);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Uses the minute index as the minute itself, matching the 60-entry wheel of the first layout.
     */
    private long getSecondNowTimeMill() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.AM_PM, curApmIndex);
        calendar.set(Calendar.HOUR, curHourIndex);
        calendar.set(Calendar.MINUTE, curMinuteIndex);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Only logs; all view setup happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.log(TAG, "in onCreate");
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the dialog, so the
     * wheel runnables run there.
     */
    Handler handler = new Handler();

    // Moves each wheel off its value, then scrolls it back so the current time is animated into place
    Runnable initWheel = new Runnable() {
        @Override
        public void run() {
            // Snapshots the target positions before the wheels are moved, so the restore step
            // returns to the original values even if the fields change in between.
            final int _curApmIndex = curApmIndex;
            final int _curHourIndex = curHourIndex;
            final int _curMinuteIndex = curMinuteIndex;
            // Steps each wheel one position ahead with wrap-around so it always differs from the
            // target, e.g. minute index 11 of 12 becomes 0 and PM becomes AM.
            apm.setCurrentItem((curApmIndex + 1) % apmStr.length, false);
            hour.setCurrentItem((curHourIndex + 1) % hourStr.length, false);
            minute.setCurrentItem((curMinuteIndex + 1) % minuteStr.length, false);
            // After another 100 ms, animates each wheel back to its snapshot position.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    apm.setCurrentItem(_curApmIndex, true);
                    hour.setCurrentItem(_curHourIndex, true);
                    minute.setCurrentItem(_curMinuteIndex, true);
                }
            }, 100);
        }
    };


    /**
     * Writes the weekday button states into data as TRUE/FALSE. It does nothing unless data is set
     * and the medication layout has created all seven buttons. No handler in this class calls it,
     * so data reaches onClickMedicListener updated only if this runs first, such as from inside
     * that callback.
     */
    public void setWeekChange() {
        if (data != null) {
            if (t1 != null && t2 != null && t3 != null && t4 != null && t5 != null && t6 != null && t7 != null) {
                data.setWeek1(isRepeat(t1)?TRUE:FALSE);
                data.setWeek2(isRepeat(t2)?TRUE:FALSE);
                data.setWeek3(isRepeat(t3)?TRUE:FALSE);
                data.setWeek4(isRepeat(t4)?TRUE:FALSE);
                data.setWeek5(isRepeat(t5)?TRUE:FALSE);
                data.setWeek6(isRepeat(t6)?TRUE:FALSE);
                data.setWeek7(isRepeat(t7)?TRUE:FALSE);
            }
        }
    }
    /**
     * Toggles the button's repeat state and rewrites its tag; a tag that fails to parse leaves the
     * button unchanged and only prints the error in debug builds.
     */
    private View.OnClickListener clickWeekSun= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    // The tag may be the String set in onStart or the Integer set by
                    // setCycleRepeat; toString() yields digits either way.
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t2.
     */
    private View.OnClickListener clickWeekMon= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t3.
     */
    private View.OnClickListener clickWeekTue= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t4.
     */
    private View.OnClickListener clickWeekWed= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t5.
     */
    private View.OnClickListener clickWeekThu= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t6.
     */
    private View.OnClickListener clickWeekFri= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same toggle as clickWeekSun, for t7.
     */
    private View.OnClickListener clickWeekSat= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null&&v.getTag()!=null) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    setCycleRepeat(((Button) v), !isRepeat(((Button) v)), position);
                } catch (NumberFormatException e) {
                    if (MyApplication.inDebug) e.printStackTrace();
                }
            }
        }
    };

    // A selected button marks a day that does not repeat
    private void setCycleRepeat(Button btn, boolean repeat, int position) {
        // Both branches store the position as an Integer tag, which the click handlers read back.
        if (repeat) {
            btn.setSelected(false);
            btn.setTag(position);

        } else {
            btn.setSelected(true);
            btn.setTag(position);
        }
    }

    /**
     * The inverse of setCycleRepeat: an unselected button reads as repeating, so the toggle
     * handlers flip it by passing the negation.
     */
    private boolean isRepeat(Button btn) {
        return !btn.isSelected();
    }
}
