/*
 * Shows a list of reminder events as rows and lets the user edit them in place, writing every
 * change back into the shared list of eventDataStruct.Data before telling the EventRmindInterFace
 * callback. getView builds each row from its item: medication events (event_type 1) get seven
 * weekday buttons, and all other events show a date and a time. The row body, the on/off toggle
 * and the weekday buttons each send the row position and the whole list to the callback. A weekday
 * button's selected state stands for that day being "1" and unselected for "0", and its tag
 * carries the row position back to the shared click listeners.
 */
package com.welvizo.angelcare.event;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvizo.angelcare.EventRmindInterFace;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class eventListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Null when built with the Activity constructor; every click handler checks it, so that
     * adapter draws rows but reports nothing.
     */
    private EventRmindInterFace interFace;
    /**
     * Both constructors replace this with the caller's list object, so the caller and the adapter
     * see the same items and their edits.
     */
    private List<eventDataStruct.Data> list = new ArrayList<>();

    /**
     * The callback stays null here, so weekday clicks do nothing and row clicks are ignored, but
     * the toggle still flips on_off.
     */
    public eventListAdapter(Activity context, List<eventDataStruct.Data> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }


    public eventListAdapter(LayoutInflater layoutInflater, List<eventDataStruct.Data> list, EventRmindInterFace interFace) {
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.interFace = interFace;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no selection,
        // tag or visibility from an earlier row can carry over.
        View view = layoutInflater.inflate(R.layout.event_item, null);
        ViewHolder viewHolder = new ViewHolder(
                (RelativeLayout) view.findViewById(R.id.eventItemBox),
                (LinearLayout) view.findViewById(R.id.BtnGroup),
                (TextView) view.findViewById(R.id.eventType),
                (TextView) view.findViewById(R.id.time),
                (Button) view.findViewById(R.id.btnT7),
                (Button) view.findViewById(R.id.btnT1),
                (Button) view.findViewById(R.id.btnT2),
                (Button) view.findViewById(R.id.btnT3),
                (Button) view.findViewById(R.id.btnT4),
                (Button) view.findViewById(R.id.btnT5),
                (Button) view.findViewById(R.id.btnT6),
                (ToggleButton) view.findViewById(R.id.eventStatusToggle));

        view.setTag(viewHolder);

        // Type 1 is a medication event with weekly repeat days; every other type is treated as a
        // follow-up visit.
        if (list.get(position).event_type == 1) {//用药

            viewHolder.BtnGroup.setVisibility(View.VISIBLE);
            viewHolder.time.setText(GMTHandler.timeToString(list.get(position).getSec(), 8));
            viewHolder.eventStatusToggle.setBackgroundResource(R.drawable.btn_toggle_medic_event);

            viewHolder.arriveDateSun.setOnClickListener(clickWeekSun);
            // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSizePxS is applied as raw pixels.
            viewHolder.arriveDateSun.setTextSize(0, MyApplication.textSizePxS);
            // The second argument is true when the day is "0", which leaves the button unselected;
            // any other value, such as "1", selects it. Sunday is stored in week7 and Monday to
            // Saturday in week1 to week6.
            this.setCycleRepeat(viewHolder.arriveDateSun, list.get(position).week7.equals(FALSE), position);
            viewHolder.arriveDateMon.setOnClickListener(clickWeekMon);
            viewHolder.arriveDateMon.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateMon, list.get(position).week1.equals(FALSE), position);
            viewHolder.arriveDateTw.setOnClickListener(clickWeekTue);
            viewHolder.arriveDateTw.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateTw, list.get(position).week2.equals(FALSE), position);
            viewHolder.arriveDateThr.setOnClickListener(clickWeekWed);
            viewHolder.arriveDateThr.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateThr, list.get(position).week3.equals(FALSE), position);
            viewHolder.arriveDateFor.setOnClickListener(clickWeekThu);
            viewHolder.arriveDateFor.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateFor, list.get(position).week4.equals(FALSE), position);
            viewHolder.arriveDateFri.setOnClickListener(clickWeekFri);
            viewHolder.arriveDateFri.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateFri, list.get(position).week5.equals(FALSE), position);
            viewHolder.arriveDateSet.setOnClickListener(clickWeekSat);
            viewHolder.arriveDateSet.setTextSize(0, MyApplication.textSizePxS);
            this.setCycleRepeat(viewHolder.arriveDateSet, list.get(position).week6.equals(FALSE), position);
        } else {//复诊
            viewHolder.eventStatusToggle.setBackgroundResource(R.drawable.btn_toggle_revisit_event);
            viewHolder.eventType.setVisibility(View.VISIBLE);
            // The formatted text must contain a space: the part before the first space goes into
            // eventType and the part after it into time. Without a space, array[1] throws
            // ArrayIndexOutOfBoundsException.
            String temp = GMTHandler.timeToString(list.get(position).getSec(), 4);
            String[] array = temp.split(" ");
            viewHolder.eventType.setText(array[0].toString());
            viewHolder.time.setText(array[1].toString());
        }
        // The toggle is always set from the item, so it shows the stored on_off value each time
        // the row is drawn.
        if (!list.get(position).isOn_off()) {
            viewHolder.eventStatusToggle.setChecked(false);
        } else {
            viewHolder.eventStatusToggle.setChecked(true);
        }
        viewHolder.eventItemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interFace != null) {
                    interFace.switchToEventSet(position, list);
                }
            }
        });
        viewHolder.eventStatusToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is flipped before the callback runs, so clickEventToggle already sees
                // the new on_off value in the list.
                changeToggle(position);

                if (interFace != null) {
                    interFace.clickEventToggle(position, list);
                }
            }
        });
        return view;
    }

    /**
     * Inverts on_off for one item. Because it is called before the null check on the callback, it
     * runs even when no callback was given.
     */
    public void changeToggle(int position) {
        if (!list.get(position).isOn_off()) {
            list.get(position).setOn_off(true);
        } else {
            list.get(position).setOn_off(false);
        }
    }

    /**
     * Only appends to the shared list; notifyDataSetChanged is not called here, so the caller must
     * call it before the ListView shows the new rows.
     */
    public void add(eventDataStruct.Data common) {
        list.add(common);
    }

    public void add(List<eventDataStruct.Data> items_to_add) {
        list.addAll(items_to_add);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    class ViewHolder {
        public RelativeLayout eventItemBox;
        public LinearLayout BtnGroup;
        public TextView eventType;
        public TextView time;
        public Button arriveDateSun, arriveDateMon, arriveDateTw, arriveDateThr, arriveDateFor, arriveDateFri, arriveDateSet;
        public ToggleButton eventStatusToggle;

        public ViewHolder(RelativeLayout eventItemBox, LinearLayout BtnGroup,
                          TextView eventType, TextView time,
                          Button arriveDateSun, Button arriveDateMon, Button arriveDateTw, Button arriveDateThr, Button arriveDateFor, Button arriveDateFri, Button arriveDateSet,
                          ToggleButton eventStatusToggle) {
            this.eventItemBox = eventItemBox;
            this.BtnGroup = BtnGroup;
            this.eventType = eventType;
            this.time = time;
            this.arriveDateSun = arriveDateSun;
            this.arriveDateMon = arriveDateMon;
            this.arriveDateTw = arriveDateTw;
            this.arriveDateThr = arriveDateThr;
            this.arriveDateFor = arriveDateFor;
            this.arriveDateFri = arriveDateFri;
            this.arriveDateSet = arriveDateSet;
            this.eventStatusToggle = eventStatusToggle;
        }
    }

    /**
     * Per-day repeat flags are stored as strings: "0" is off and "1" is on.
     */
    final String FALSE = "0";
    final String TRUE = "1";
    /**
     * The seven weekday listeners differ only in which weekN setter they call. Each one reads the
     * row from the button tag, flips the button, stores the new state and then calls
     * updateMedicineRepeat.
     */
    private View.OnClickListener clickWeekSun = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString()); //按钮tag中保存的列表位置
                // Passing the current selected state makes setCycleRepeat invert it: a selected
                // button becomes unselected and an unselected one becomes selected.
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                // The state is read again after the flip. For example, a day stored as "0" is
                // drawn unselected, the click selects it, and week7 becomes "1".
                list.get(position).setWeek7(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);

            }
        }
    };
    private View.OnClickListener clickWeekMon = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek1(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };
    private View.OnClickListener clickWeekTue = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek2(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };
    private View.OnClickListener clickWeekWed = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek3(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };
    private View.OnClickListener clickWeekThu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek4(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };
    private View.OnClickListener clickWeekFri = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek5(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };
    private View.OnClickListener clickWeekSat = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interFace != null) {
                int position = Integer.parseInt(v.getTag().toString());
                setCycleRepeat(((Button) v), isRepeat((Button) v), position);
                list.get(position).setWeek6(isRepeat((Button) v) ? TRUE : FALSE);
                interFace.updateMedicineRepeat(v, position, list);
            }
        }
    };


    /**
     * The button's selected state is the only record of the day on screen; it is read both before
     * and after a click.
     */
    private boolean isRepeat(Button btn) {
        return btn.isSelected();
    }

    /**
     * Despite its name, a true isRepeat clears the selection and false sets it. Both branches
     * store the row position as an Integer tag, which the click listeners parse back with
     * toString.
     */
    private void setCycleRepeat(Button btn, boolean isRepeat, int position) {
        if (isRepeat) {
            btn.setSelected(false);
            btn.setTag(position);
        } else {
            btn.setSelected(true);
            btn.setTag(position);
        }
    }
}
