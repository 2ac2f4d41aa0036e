/*
 * Supplies a fragment pager with its pages and titles, and builds custom tab views that show a
 * page's title and icon in a selected (yellow) or unselected (white) style. Fragments and titles
 * live in two parallel lists that addFragment fills together, so index i in one matches index i in
 * the other, and the page count is the size of the fragment list. The tab view builders index both
 * the title list and fixed four-entry icon arrays, so fragments must be added in the same order as
 * the icons.
 */
package com.milario.prilelix.connectfriends;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Parallel to mFragmentTitleList; addFragment appends to both, which keeps page positions and
     * titles aligned.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private Context context;
    private Typeface robotoRlr = null;
    /**
     * Indexed by tab position and holding four entries, so asking for a tab view at position 4 or
     * higher throws ArrayIndexOutOfBoundsException.
     */
    private final int[] tabIcons = {
            R.drawable.dd_leaderboard_white,
            R.drawable.dd_friends_white,
            R.drawable.dd_groups_white,
            R.drawable.dd_requests_white

    };

    /**
     * Selected versions of tabIcons, at the same indexes.
     */
    private final int[] selectedTabIcons = {
            R.drawable.dd_leaderboard_yellow,
            R.drawable.dd_friends_yellow,
            R.drawable.dd_groups_yellow,
            R.drawable.dd_requests_yellow
    };

    ConnectTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Loaded once here and shared by every tab view built later, instead of reading the font
        // asset on each call.
        robotoRlr = Typeface.createFromAsset(context.getAssets(),
                "fonts/ROBOTO-REGULAR.TTF");
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int pos) {
        return mFragmentTitleList.get(pos);
    }

    /**
     * Inflates a new view on every call with no parent, so the caller has to attach it; yellow
     * text plus the yellow icon variant mark the selected tab.
     */
    public View getSelectedTabView(int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.cf_custom_tab, null);
        TextView titleTxt = (TextView) view.findViewById(R.id.tabTextView);
        titleTxt.setText(mFragmentTitleList.get(pos));
        titleTxt.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        titleTxt.setTypeface(robotoRlr);
        ImageView icon = (ImageView) view.findViewById(R.id.tabIconView);
        icon.setBackgroundResource(selectedTabIcons[pos]);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.MULTIPLY);
        return view;
    }

    /**
     * Unselected counterpart of getSelectedTabView: the title keeps the layout's own text colour
     * and the white icon set is used.
     */
    public View getTabView(int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.cf_custom_tab, null);
        TextView titleTxt = (TextView) view.findViewById(R.id.tabTextView);
        titleTxt.setText(mFragmentTitleList.get(pos));
        titleTxt.setTypeface(robotoRlr);
        ImageView icon = (ImageView) view.findViewById(R.id.tabIconView);
        icon.setBackgroundResource(tabIcons[pos]);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
        return view;
    }
}
