package com.milario.prilelix.pam.drinklist;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.milario.prilelix.pam.model.DrinkCategoryModel;
import com.milario.prilelix.pam.model.DrinkListByCategoryModel;

import java.util.List;

/**
 * The drink search pages: one DrinkListFragment per drink category, in the order of the category
 * list. The lists are the caller's and are read live, so notifyDataSetChanged rebuilds the pages
 * from the drinks the caller has stored since.
 */
public class ViewPagerDrinkAdapter extends FragmentStatePagerAdapter {

    private final Activity activity;
    private final List<DrinkCategoryModel> categories;
    private final List<DrinkListByCategoryModel> cachedLists;
    private final boolean shareToFacebook;

    public ViewPagerDrinkAdapter(FragmentManager fm, Activity activity, List<DrinkCategoryModel> categories,
                                 List<DrinkListByCategoryModel> cachedLists, boolean shareToFacebook) {
        super(fm);
        this.activity = activity;
        this.categories = categories;
        this.cachedLists = cachedLists;
        this.shareToFacebook = shareToFacebook;
    }

    @Override
    public Fragment getItem(int position) {
        return new DrinkListFragment(categories.get(position).getDc_id(), cachedLists, shareToFacebook);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * Every page is made again on notifyDataSetChanged, so it shows the newly stored drinks.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
