// Stand-in for Manuel Peinado's FadingActionBar (com.manuelpeinado.fadingactionbar, not served by
// the registry): a list screen whose first row is a header (with a layout laid over it) and whose
// action bar background is clear over the header and fades in as the header scrolls away. Only
// the members the app calls.
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public class FadingActionBarHelper {

    private int actionBarBackgroundRes;
    private int headerLayoutRes;
    private int headerOverlayLayoutRes;
    private int contentLayoutRes;
    private Drawable actionBarBackground;
    private ActionBar actionBar;
    private FrameLayout headerContainer;

    public FadingActionBarHelper actionBarBackground(int drawableRes) {
        actionBarBackgroundRes = drawableRes;
        return this;
    }

    public FadingActionBarHelper headerLayout(int layoutRes) {
        headerLayoutRes = layoutRes;
        return this;
    }

    public FadingActionBarHelper headerOverlayLayout(int layoutRes) {
        headerOverlayLayoutRes = layoutRes;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutRes) {
        contentLayoutRes = layoutRes;
        return this;
    }

    /** gives the activity's action bar the background, clear to start with */
    public void initActionBar(Activity activity) {
        actionBar = activity.getActionBar();
        if (actionBarBackgroundRes != 0) {
            actionBarBackground = activity.getResources().getDrawable(actionBarBackgroundRes, activity.getTheme()).mutate();
        }
        if (actionBar != null && actionBarBackground != null) {
            actionBar.setBackgroundDrawable(actionBarBackground);
            actionBarBackground.setAlpha(0);
        }
    }

    /** the content layout with the header (and its overlay) as the first row of its list */
    public View createView(LayoutInflater inflater) {
        View content = inflater.inflate(contentLayoutRes, null);
        headerContainer = new FrameLayout(inflater.getContext());
        inflater.inflate(headerLayoutRes, headerContainer, true);
        if (headerOverlayLayoutRes != 0) {
            inflater.inflate(headerOverlayLayoutRes, headerContainer, true);
        }
        ListView list = content instanceof ListView ? (ListView) content
                : (ListView) content.findViewById(android.R.id.list);
        if (list == null) {
            LinearLayout column = new LinearLayout(inflater.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(headerContainer);
            column.addView(content);
            return column;
        }
        list.addHeaderView(headerContainer, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                fade(firstVisibleItem);
            }
        });
        return content;
    }

    /** the further the header has scrolled under the action bar, the more opaque the bar */
    private void fade(int firstVisibleItem) {
        if (actionBarBackground == null) {
            return;
        }
        int height = headerContainer.getHeight() - (actionBar != null ? actionBar.getHeight() : 0);
        float ratio = 1f;
        if (firstVisibleItem == 0 && height > 0) {
            ratio = Math.min(Math.max(-headerContainer.getTop(), 0), height) / (float) height;
        }
        actionBarBackground.setAlpha((int) (ratio * 255));
    }
}
