/*
 * Defines the callbacks a host activity provides to the home-page and chart fragments. Through it
 * they control the title bar, progress and alert dialogs, and paging, and they read switch
 * settings and file streams. MainPageFragment casts its activity to this type in onAttach and
 * calls setPageTitle and setRightBtn on each start.
 */
package com.welvizo.angelcare;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public interface MainPageInterface {
    void onActiveAreaMapTypeChange();

    void hideProgressDialog();

    void showProgressDialog(String title, String Message);
    
    void showAlertDialog(String title, String Message);

    int getSwitchCodeFamily_1();

    int getSwitchCodeFamily_2();

    int getSwitchCodeFamily_3();

    int getSwitchCodeUser();

    int getSwitchShowOffPhoto_1();

    int getSwitchShowOffPhoto_2();

    int getSwitchShowOffPhoto_3();

    void shouldUpdate(boolean shouldUpdate);

    void takeCamera(int Photo);

    void setPage(int photo);

    void setNowFragment(Fragment measureChartFragment);

    void onPositionRescueMapTypeChange();

    /**
     * MainPageFragment calls this with 0, an empty title and a null listener.
     */
    void setRightBtn(int resId, String strTitle, View.OnClickListener onClickListener);

	void setPageTitle(String pageTitle);

    void setHeaderTitle(String string);

	void setSearch(int action_SearchNameAsc, View.OnClickListener onClickListener);
	
	void ClickNewsInfo();
	
	void ClickNewsInfo(String title ,String labelName, String newsDate, String newsCon, Bitmap bitmap, String infoUrl);

    ContextWrapper getContextWrapper();

    /**
     * Both stream methods declare IOException, so each caller has to handle a failed open or read.
     */
    FileOutputStream getOutPut(String path, int mode) throws IOException;

    InputStream getFile(String path) throws IOException;
}
