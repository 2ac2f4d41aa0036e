/*
 * Supplies pages to a pager: the page count is the static totalPage, which starts at 1, position 0
 * holds the audit fragment, and any other position gets an empty Fragment.
 */
package com.milario.prilelix.user.assessment.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Class to handle no of pages of view Pager
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so any change affects every adapter instance.
     */
    public static int totalPage = 1;
    private Context _context;

    public ViewPagerAdapter(Context context, FragmentManager manager){
        super(manager);
        _context = context;
    }

    @Override
    public int getCount() {
        return totalPage;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = new Fragment();
        if (pos == 0){
            fragment = AuditActivity.newInstance(_context);
        }
        return fragment;
    }
}
