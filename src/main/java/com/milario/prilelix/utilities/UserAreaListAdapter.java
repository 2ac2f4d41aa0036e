/*
 * Shows each entry of the areas array as one row of search_area_listlist; the ids and flags arrays
 * given to the constructor are not kept.
 */
package com.milario.prilelix.utilities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milario.dryjanuary.R;

public class UserAreaListAdapter extends BaseAdapter
{

    String[] areas;

    public UserAreaListAdapter(String[] ids, String[] areas, String[] flags) {
        this.areas = areas;
    }

    @Override
    public int getCount() {
        // A null areas array makes this throw NullPointerException.
        return areas.length;
    }

    @Override
    public String getItem(int i) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call rather than reusing the recycled view passed in.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_area_listlist, viewGroup, false);
        ((TextView)view.findViewById(R.id.search_area_name)).setText(this.areas[i]);
        return view;
    }
}
