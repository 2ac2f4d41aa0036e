/*
 * Pages through a list of BAC readings with one AlcoChartBACFragment per reading, passing every
 * fragment the same chart height.
 */
package com.milario.prilelix.chart.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.milario.prilelix.pam.model.UserAlcometerBACModel;

import java.util.List;

public class AlcoChartBACAdapter  extends FragmentPagerAdapter {

    List<UserAlcometerBACModel> bacList=null;
    
    // Defined chart height
    int chartHeight=0;

    // Paramaterized constructor
    public AlcoChartBACAdapter(FragmentManager fm, List<UserAlcometerBACModel> bacList, int chartHeight) {
        super(fm);
        this.bacList=bacList;
        this.chartHeight=chartHeight;
    }

    @Override
    public int getCount() {
        // bacList must not be null; its size sets the number of pages.
        return bacList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets the reading at its position. newInstance also overwrites the height field
        // that all instances of the fragment class share.
        return AlcoChartBACFragment.newInstance(bacList.get(position),chartHeight);
    }

}
