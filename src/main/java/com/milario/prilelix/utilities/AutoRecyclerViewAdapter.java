/*
 * A RecyclerView adapter that inflates one layout per item and fills its plain TextViews by
 * reflection. For each child view with an id, the resource entry name after the first underscore
 * is the key into methodForData, whose value names a getter; that getter is invoked on the item
 * and its CharSequence result becomes the text. Subclasses finish each row in
 * afterOnBindViewHolder, which runs after the reflective pass. The list given to the constructor
 * is kept and changed in place by load and loadMore, each followed by a full refresh.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AutoRecyclerViewAdapter extends RecyclerView.Adapter<AutoRecyclerViewAdapter.AutoRecyclerViewHolder> {

    private int resourceId;
    private List<?> objects;
    private Map<String, String> methodForData;

    public AutoRecyclerViewAdapter(int resourceId, List<?> objects, Map<String, String> methodForData) {
        super();
        // A null list becomes an empty list, so load, loadMore and binding always have a list to
        // work on.
        if(objects == null){
            objects = new ArrayList<>();
        }
        this.methodForData = methodForData;
        this.resourceId = resourceId;
        this.objects = objects;
    }

    public abstract void afterOnBindViewHolder(AutoRecyclerViewHolder holder, int position);

    public Object getItemAt(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemCount() {
        if(objects == null){
            return 0;
        }
        return objects.size();
    }

    /**
     * Replaces the whole contents; loadMore below appends instead, as used for paging.
     */
    public void load(List list) {
        objects.clear();
        objects.addAll(list);
        notifyDataSetChanged();
    }

    public void loadMore(List list) {
        objects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AutoRecyclerViewHolder holder, int position) {
        Object object = objects.get(position);

        Context context = holder.itemView.getContext();

        Map<String, String> mfd = methodForData;
        if(mfd != null) {
            List<View> views = ViewUtilities.getAllChildren(holder.itemView);
            for (View v : views) {
                // Any exception for one view, such as a missing key, missing getter or non-text
                // return value, is printed and the loop moves on to the next view.
                try {
                    if (v.getId() != View.NO_ID) {
                        String resName = context.getResources().getResourceEntryName(v.getId());

                        // Example: an id named "txt_name" gives the key "name"; with no
                        // underscore, indexOf returns -1 and the whole entry name is used.
                        String columnName = resName.substring(resName.indexOf("_")+1);

                        // Exact class match, so TextView subclasses such as Button or EditText are
                        // left untouched.
                        if(v.getClass().getName().equals(TextView.class.getName())) {
                            String methodName = mfd.get(columnName);
                            Method method = ReflectionUtils.getMethod(object.getClass(), methodName);
                            ((TextView) v).setText(((CharSequence) method.invoke(object)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs for every row, even when methodForData is null.
        afterOnBindViewHolder(holder, position);
    }

    @Override
    public AutoRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);

        return new AutoRecyclerViewHolder(v);
    }

    public class AutoRecyclerViewHolder extends RecyclerView.ViewHolder {

        public AutoRecyclerViewHolder(View itemView) {
            super(itemView);

        }
    }
}
