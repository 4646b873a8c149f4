/*
 * Lists news items fetched from a server. Each onResume calls initData, which empties the list and
 * posts to listHandler. initData then starts a thread that asks ApiHandler for the news list and
 * posts again once listData holds the result. The handler was created in onCreateView on the main
 * thread, and each time it runs it builds a new newsInfoAdapter over the current listData and sets
 * it on the ListView. A row click reaches newsInfoListInterface, which forwards that item's fields
 * to the host activity through the MainPageInterface taken in onAttach.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.newsinfo.newsInfoAdapter;
import com.welvizo.angelcare.newsinfo.newsInfoStruct;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class newsInfoListFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener
{
    public static final String TAG = "newsInfoListFragment";
    private Activity activity = null;
    /**
     * Set by the cast in onAttach. It stays null if the activity does not implement
     * MainPageInterface.
     */
    private MainPageInterface listener = null;
    private ListView list;
    private newsInfoAdapter adapter;
    private Handler listHandler;

    /**
     * initData replaces this list rather than editing it, and the handler reads whichever list the
     * field holds when it runs.
     */
    private List<newsInfoStruct.Data> listData = new ArrayList<newsInfoStruct.Data>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_newsinfolist_page, container, false);

        // Both the empty post and the post after loading arrive here. The message content is not
        // read.
        listHandler = new Handler()
        {
            @Override
            public void handleMessage(final Message msg)
            {
                // The click callback reads the listData field at click time, so it indexes the
                // list held then rather than the one the adapter was built with.
                adapter = new newsInfoAdapter(inflater, listData, new newsInfoListInterface()
                {
                    @Override
                    public void onClickItem(int position)
                    {
                        // The event label includes the position, for example "Click_Item_2".
                        sendEventToGA("View_Event_Message", "Click_Item_" + position);
                        listener.ClickNewsInfo(listData.get(position).getName(), listData.get(position).getStartTime(), listData.get(position).getEndTime(), listData.get(position).getDetail(), listData.get(position).getPic(), listData.get(position).getUrl());
                    }
                });
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };

        list = (ListView) v.findViewById(R.id.list);
        // The divider is fully transparent and has height 0, so rows sit directly against each
        // other.
        list.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        list.setDividerHeight(0);
        setAction();
        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        MyApplication.log(TAG, "onAttach");
        try
        {
            this.activity = activity;
            // The cast throws ClassCastException if the activity lacks the interface. The
            // exception is caught and logged only in debug mode, which leaves listener null.
            this.listener = (MainPageInterface) activity;
        }
        catch (ClassCastException e)
        {
            if (MyApplication.inDebug)
            {
                MyApplication.log(getClass().getName(), "class[" + activity.toString() + "]must implements MainPageInterface");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.log(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MyApplication.log(TAG, "onActivityCreated");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (listener != null)
        {
            // The header title is set on every start, and only when a host listener exists.
            listener.setHeaderTitle(getString(R.string.text_title_newsInfo));
        }
        MyApplication.log(TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the news list on every resume.
        initData();
        MyApplication.log(TAG, "onResume");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MyApplication.log(TAG, "onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        MyApplication.log(TAG, "onStop");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MyApplication.log(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MyApplication.log(TAG, "onDestroy");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        MyApplication.log(TAG, "onDetach");
    }

    @Override
    public void onFooterBarChangePage()
    {

    }

    private void setAction()
    {

    }

    public void initData()
    {
        // Replacing the list and posting first shows an empty list right away while the request runs.
        listData = new ArrayList<newsInfoStruct.Data>();
        // listHandler already exists because onCreateView runs before onResume.
        listHandler.sendEmptyMessage(1);
        new Thread()
        {
            public void run()
            {
                // The activity field is set in onAttach. While it is null, the request is skipped
                // and the list stays empty.
                if (activity != null)
                {
                    newsInfoStruct returnData = ApiHandler.getNewsInfoList(getActivity(), PrefConstant.getLastLoginAccount(getActivity()), Gooson.getCurrentUserAccount(), PrefConstant.getLastLoginPw(getActivity()));
                    // listData is replaced from the worker thread. The following post makes the
                    // main thread build an adapter over the new list.
                    listData = returnData.getData();
                    listHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Callback that the adapter calls with the position of the clicked row.
     */
    public interface newsInfoListInterface
    {
        void onClickItem(int position);
    }
}
