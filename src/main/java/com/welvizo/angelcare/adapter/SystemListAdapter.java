/*
 * Shows system messages that describe who edited what, one row per MessageSystem. getView chooses
 * the text by device locale. Chinese locales fill one format string with the editor name, the
 * action text from getActionStr, the edited name and the function text from getFunctionStr. Every
 * other locale takes a whole sentence from getFunctionStrEN by function code, with the two names
 * inserted. Both paths turn numeric codes held as strings into resource text. Unknown codes give
 * an undefined text on the Chinese path and an empty string on the other. The add and remove
 * helpers edit the caller's list without notifying the view.
 */
package com.welvizo.angelcare.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.db.data.MessageSystem;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SystemListAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<MessageSystem> list = null;
    /**
     * Uses the same time format resource as the safety message list.
     */
    private SimpleDateFormat sdf = null;

    public SystemListAdapter(Context c, ArrayList<MessageSystem> t) {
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
    public MessageSystem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends t unless an equal item is already present. A null list is ignored.
     */
    public void addItem(MessageSystem t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(t);
        }
    }

    /**
     * Uses the same duplicate check, but inserts at index 0.
     */
    public void addFirstItem(MessageSystem t) {
        if (list != null) {
            if (!list.contains(t))
                list.add(0, t);
        }
    }

    /**
     * Removes the last item when the list is non-empty.
     */
    public void removeItem() {
        if (list != null) {
            if (list.size() > 0) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * Removes the first item when the list is non-empty.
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
        View v = View.inflate(context, R.layout.pop_list_item_system,
                null);
        TextView text_content = (TextView) v.findViewById(R.id.text_content);
        TextView text_time = (TextView) v.findViewById(R.id.text_time);

        MessageSystem data = list.get(position);
        // An isRead value of "0" gives the row the list_bg_readed background.
        if (data.getIsRead().equals("0")) {
            v.setBackgroundResource(R.drawable.list_bg_readed);
        }

        // Locale.equals compares language, country and variant exactly, so only zh, zh_CN and
        // zh_TW take the Chinese path. Another variant such as zh_HK falls to the else branch.
        Locale nowLoc = context.getResources().getConfiguration().locale;
        if (nowLoc.equals(Locale.CHINESE)
                || nowLoc.equals(Locale.CHINA)
                || nowLoc.equals(Locale.TAIWAN)
                || nowLoc.equals(Locale.TRADITIONAL_CHINESE)) {

            // The format receives four arguments in this order: editor name, action text, edited
            // name, function text.
            text_content
                    .setText(String.format(
                            context.getString(R.string.format_msg_system_content),

                            data.getEditorName(),
                            getActionStr(data.getEdit_action()),
                            data.getEditedName(),
                            getFunctionStr(data.getEdit_function())));

        } else {
            // The English branch parses the function code directly; a code that is not a number
            // gets an empty text, as codes outside the known range do.
            try {
                // On this path the function code alone picks the sentence, and the action code is
                // not used.
                text_content.setText(getFunctionStrEN(
                        Integer.parseInt(data.getEdit_function()),
                        data.getEditorName(),
                        data.getEditedName()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                text_content.setText("");
            }
        }
        // Time comes from the edit time, formatted with the shared sdf.
        text_time
                .setText(Util.getTimeStr(sdf, data.getEdit_time(), context));

        text_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxM);
        text_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MyApplication.textSizePxXS);

        return v;
    }

    /**
     * Maps action codes 0, 1 and 2 to the remove, update and add texts. Any other number,
     * non-numeric text or null makes parseInt fail or miss every case, which gives the undefined
     * text. For example, "2" gives the add text and "x" gives the undefined text.
     */
    private String getActionStr(String code) {
        try {
            switch (Integer.parseInt(code)) {
                case 0:
                    return context.getString(R.string.msg_system_action_remove);
                case 1:
                    return context.getString(R.string.msg_system_action_update);
                case 2:
                    return context.getString(R.string.msg_system_action_add);
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return context.getString(R.string.msg_system_action_undefined);
    }

    /**
     * Maps function codes 0 through 12 to the matching msg_system_type texts. Numbers outside that
     * range, non-numeric text and null all end at the undefined text.
     */
    private String getFunctionStr(String code) {
        try {
            switch (Integer.parseInt(code)) {
                case 0:
                    return context.getString(R.string.msg_system_type0);
                case 1:
                    return context.getString(R.string.msg_system_type1);
                case 2:
                    return context.getString(R.string.msg_system_type2);
                case 3:
                    return context.getString(R.string.msg_system_type3);
                case 4:
                    return context.getString(R.string.msg_system_type4);
                case 5:
                    return context.getString(R.string.msg_system_type5);
                case 6:
                    return context.getString(R.string.msg_system_type6);
                case 7:
                    return context.getString(R.string.msg_system_type7);
                case 8:
                    return context.getString(R.string.msg_system_type8);
                case 9:
                    return context.getString(R.string.msg_system_type9);
                case 10:
                    return context.getString(R.string.msg_system_type10);
                case 11:
                    return context.getString(R.string.msg_system_type11);
                case 12:
                    return context.getString(R.string.msg_system_type12);

                default:
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return context.getString(R.string.msg_system_type_undefined);
    }

    /**
     * For codes 0 through 12, builds the full sentence by formatting header_notification_sys_N
     * with the editor and edited names as arguments. Any other code, for example 13 or -1, returns
     * the empty default.
     */
    private String getFunctionStrEN(int functionCode,
                                    String editorName,
                                    String editedUserName) {
        String ret = "";

        switch (functionCode) {
            case 0:
                ret = context.getString(R.string.header_notification_sys_0,
                        editorName,
                        editedUserName);
                break;
            case 1:
                ret = context.getString(R.string.header_notification_sys_1,
                        editorName,
                        editedUserName);
                break;
            case 2:
                ret = context.getString(R.string.header_notification_sys_2,
                        editorName,
                        editedUserName);
                break;
            case 3:
                ret = context.getString(R.string.header_notification_sys_3,
                        editorName,
                        editedUserName);
                break;
            case 4:
                ret = context.getString(R.string.header_notification_sys_4,
                        editorName,
                        editedUserName);
                break;
            case 5:
                ret = context.getString(R.string.header_notification_sys_5,
                        editorName,
                        editedUserName);
                break;
            case 6:
                ret = context.getString(R.string.header_notification_sys_6,
                        editorName,
                        editedUserName);
                break;
            case 7:
                ret = context.getString(R.string.header_notification_sys_7,
                        editorName,
                        editedUserName);
                break;
            case 8:
                ret = context.getString(R.string.header_notification_sys_8,
                        editorName,
                        editedUserName);
                break;
            case 9:
                ret = context.getString(R.string.header_notification_sys_9,
                        editorName,
                        editedUserName);
                break;
            case 10:
                ret = context.getString(R.string.header_notification_sys_10,
                        editorName,
                        editedUserName);
                break;
            case 11:
                ret = context.getString(R.string.header_notification_sys_11,
                        editorName,
                        editedUserName);
                break;
            case 12:
                ret = context.getString(R.string.header_notification_sys_12,
                        editorName,
                        editedUserName);
                break;

            default:
                break;
        }

        return ret;
    }
}
