/*
 * Shows personal messages in a list, one row per MessagePerson in a list that the caller passes in
 * and this adapter edits in place. getView builds each row from scratch. The author line comes
 * from the service and recipient name, and the content line from the title and content. The time
 * line uses Util.getTimeStr with a date format read once from a string resource in the
 * constructor. The add and remove helpers change only the list and never call
 * notifyDataSetChanged, so the caller must refresh the view afterwards.
 */
package com.welvizo.angelcare.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.db.data.MessagePerson;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PersonListAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<MessagePerson> list = null;
    /**
     * Built once from the resource pattern and reused for every row's time text.
     */
    private SimpleDateFormat sdf = null;

    public PersonListAdapter(Context c, ArrayList<MessagePerson> t) {
        context = c;
        list = t;
        sdf = new SimpleDateFormat(context
                .getString(R.string.format_msg_person_time));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessagePerson getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends t unless list.contains finds an equal item, so equals decides what counts as a
     * duplicate. Does nothing if the list is null.
     */
    public void addItem(MessagePerson t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(t);
        }
    }

    /**
     * Uses the same duplicate check, but inserts at index 0 so the item shows at the top.
     */
    public void addFirstItem(MessagePerson t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(0, t);
        }
    }

    /**
     * Drops the last item. A null or empty list is left unchanged.
     */
    public void removeItem() {
        if (list != null) {
            if (list.size() > 0) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * Drops the item at index 0, with the same null and empty guards.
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
        // A new row is inflated on every call because convertView is not reused.
        View v = View.inflate(context, R.layout.pop_list_item_person, null);
        TextView text_author = (TextView) v.findViewById(R.id.text_author);
        TextView text_content = (TextView) v.findViewById(R.id.text_content);
        TextView text_time = (TextView) v.findViewById(R.id.text_time);

        MessagePerson data = list.get(position);
        // A view status of "0" gives the row the list_bg_readed background. Any other value keeps
        // the layout's own background.
        if (data.getViewStatus().equals("0")) {
            v.setBackgroundResource(R.drawable.list_bg_readed);
        }

        text_author.setText(String.format(
                context.getString(R.string.format_msg_person_title),
                data.getService(),
                data.getToUserName()));
        text_content.setText(String.format(
                context.getString(R.string.format_msg_person_content),
                data.getTitle(),
                data.getContent()));
        text_time.setText(Util.getTimeStr(sdf, data.getTime(), context));

        // Sizes are in pixels and come from app-wide values, so the text follows MyApplication's
        // size settings and not the layout.
        text_author.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxS);
        text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxM);
        text_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxXS);

        return v;
    }
}
