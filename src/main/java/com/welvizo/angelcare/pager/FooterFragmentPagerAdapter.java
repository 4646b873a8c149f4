/*
 * Pages footer fragments, one per entry in Gooson's user account array, each built by
 * FooterFragment.newInstance from its position.
 */
package com.welvizo.angelcare.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.view.FooterFragment;

public class FooterFragmentPagerAdapter extends FragmentPagerAdapter {


    /**
     * Uses the fragment's child manager so the pages live inside the hosting fragment rather than
     * its activity.
     */
    public FooterFragmentPagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }
    public FooterFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        return FooterFragment.newInstance(position);
    }
    @Override
    public int getCount() {
        return Gooson.getUserAccountArray().size();
    }
}
