/*
 * Shows safety messages, one row per MessageSafe, in a list that the caller owns and this adapter
 * edits in place. Each row shows the message content and a time built by Util.getTimeStr with a
 * date format read once in the constructor. The add and remove helpers change only the list and do
 * not notify the view.
 */
package com.welvizo.angelcare.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.db.data.MessageSafe;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SafeListAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<MessageSafe> list = null;
    /**
     * Built once from the resource pattern and shared by all rows.
     */
    private SimpleDateFormat sdf = null;

    public SafeListAdapter(Context c, ArrayList<MessageSafe> t) {
        context = c;
        list = t;
        sdf = new SimpleDateFormat(context
                .getString(R.string.format_msg_safe_time));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageSafe getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends t only if no equal item is already in the list. A null list is ignored.
     */
    public void addItem(MessageSafe t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(t);
        }
    }

    /**
     * Uses the same duplicate check, but inserts at the head.
     */
    public void addFirstItem(MessageSafe t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(0, t);
        }
    }

    /**
     * Removes the last item if there is one.
     */
    public void removeItem() {
        if (list != null) {
            if (list.size() > 0) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * Removes the first item if there is one.
     */
    public void removeFirstItem() {
        if (list != null) {
            if (list.size() > 0) {
                list.remove(0);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        View v = View.inflate(context, R.layout.pop_list_item,
                null);
        TextView text_content = (TextView) v.findViewById(R.id.text_content);
        TextView text_time = (TextView) v.findViewById(R.id.text_time);

        MessageSafe data = list.get(position);
        // An isRead value of "0" switches the row to the list_bg_readed background.
        if (data.getIsRead().equals("0")) {
            v.setBackgroundResource(R.drawable.list_bg_readed);
        }

        text_content.setText(data.getContent());
        text_time.setText(Util
                .getTimeStr(sdf, data.getMsgTimeMill(), context));

        // Content uses the large pixel size and time uses the extra-small one, both from
        // MyApplication.
        text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxL);
        text_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxXS);

        return v;
    }
}
