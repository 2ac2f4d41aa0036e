package com.milario.prilelix.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * this class helps for changing layout background, text color, UI Elements colors.
 *
 * it uses the nested Theme enum for choosing the layout background color, text color and image color.
 * changes can be limited to included view ids, and views can be left out with the exclusion list:
 * a view is changed only if it is included (or the inclusion list is empty) and it is not in the exclusion list.
 */
public class ViewGroupThemeChanger {
    /**
     * Must be an Activity for the methods that look up views or post to the UI thread.
     */
    Context context;

    int backgroundColor;
    int titleTextColor;
    int buttonColor;

    Typeface typeface;

    List<Integer> exclusions;

    private List<Integer> inclusions;

    public ViewGroupThemeChanger(Context context)
    {
        // context is set first because setTheme reads resources from it.
        this.context = context;
        setTheme(null);
        setExclusions(null);
        setInclusions(null);
    }

    public ViewGroupThemeChanger(Context context, Theme theme)
    {
        this.context = context;
        setTheme(theme);
        setInclusions(null);
        setExclusions(null);
    }

    public ViewGroupThemeChanger(Context context, Theme theme, List<Integer> excludes)
    {
        this.context = context;
        setTheme(theme);
        setInclusions(null);
        setExclusions(excludes);
    }

    public ViewGroupThemeChanger(Context context, Theme theme,
                                 List<Integer> excludes,
                                 List<Integer> includes)
    {
        this.context = context;
        setTheme(theme);
        setExclusions(excludes);
        setInclusions(includes);
    }

    public ViewGroupThemeChanger(Context context, List<Integer> excludes)
    {
        this.context = context;
        setTheme(null);
        setInclusions(null);
        setExclusions(excludes);
    }

    public ViewGroupThemeChanger(Context context,
                                 List<Integer> excludes,
                                 List<Integer> includes)
    {
        this.context = context;
        setTheme(null);
        setExclusions(excludes);
        setInclusions(includes);
    }

    /**
     * finds the layout with the given id in the activity and changes the colors inside it.
     * @param groupViewId id of the layout
     */
    public void changeColorInsideLayout(int groupViewId)
    {
        // The context is cast to Activity, and the id must name a ViewGroup in its current layout.
        changeColorInsideLayout((ViewGroup) ((Activity) context).findViewById(groupViewId));
    }

    final boolean isViewIncluded(int id){
        // An empty inclusion list includes every id; otherwise only listed ids pass. The setters
        // never leave the list null.
        if(!this.inclusions.isEmpty()){
            if(this.inclusions != null){
                if(this.inclusions.contains(id)){
                    return true;
                }else{
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * on the UI thread, sets the background color of the group and
     * changes the colors of its child views by their type.
     * @param group layout to change
     */
    public void changeColorInsideLayout(final ViewGroup group) {
        // The work is posted to the UI thread and runs later, so colors are not yet applied when
        // this method returns. Each nested group starts its own thread and is updated in a later
        // pass.
        new Thread() {
            @Override
            public void run()
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                 // If the root group is not included, nothing inside it is changed either.
                 if(isViewIncluded(group.getId()) == true){
                        if (!exclusions.contains(group.getId())) {
                            // Only a plain color background is replaced. Image or shape
                            // backgrounds are kept.
                            if (group.getBackground() instanceof ColorDrawable) {
                                group.setBackgroundColor(backgroundColor);
                            }
                        }

                        // Only direct children are handled here, and nested groups recurse below.
                        // An excluded or non-included group skips its whole subtree.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            if (isViewIncluded(group.getChildAt(i).getId()) == true) {
                            if (!exclusions.contains(group.getChildAt(i).getId())) {
                                // TextView subclasses such as EditText and Button take the text
                                // color. ImageButton is tested before its parent ImageView, though
                                // both get the same filter.
                                if (group.getChildAt(i) instanceof TypefacedTextView) {
                                    ((TypefacedTextView) group.getChildAt(i)).setTextColor(titleTextColor);
                                } else if (group.getChildAt(i) instanceof TextView) {
                                    ((TextView) group.getChildAt(i)).setTextColor(titleTextColor);
                                } else if (group.getChildAt(i) instanceof ImageButton) {
                                    ((ImageButton) group.getChildAt(i)).setColorFilter(buttonColor);
                                } else if (group.getChildAt(i) instanceof ImageView) {
                                    ((ImageView) group.getChildAt(i)).setColorFilter(buttonColor);
                                } else if (group.getChildAt(i) instanceof ViewGroup) {
                                    changeColorInsideLayout((ViewGroup) group.getChildAt(i));
                                }
                            }
                        }
                    }
                }
                    }
                });
            }
        }.start();
    }

    /**
     * changes the text color and the font of the TextViews inside the layout with the given id
     * @param groupViewId id of the layout
     * @param theme for getting textFont type
     */
    public void changeTextViewFont(int groupViewId, Theme theme) {
        changeTextViewFont((ViewGroup) ((Activity) context).findViewById(groupViewId), theme);
    }

    /**
     * changes the text color and the font of the TextViews inside the given layout
     * to the font of the given theme
     *
     * @param groupView layout to change
     * @param theme for getting textFont type
     */
    public void changeTextViewFont(final ViewGroup groupView, final Theme theme) {
        new Thread() {
            @Override
            public void run()
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                    // Unlike changeColorInsideLayout, the root's exclusion list entry is not
                    // checked here.
                    if (isViewIncluded(groupView.getId()) == true)
                    {
                        // theme must not be null, since switching on a null enum throws
                        // NullPointerException.
                        setTypeFaceForTheme(theme);
                        for (int i = 0; i < groupView.getChildCount(); i++) {
                            if (isViewIncluded(groupView.getChildAt(i).getId()) == true) {
                                if (!exclusions.contains(groupView.getChildAt(i).getId())) {
                                    if (groupView.getChildAt(i) instanceof TypefacedTextView) {
                                        ((TypefacedTextView) groupView.getChildAt(i)).setTextColor(titleTextColor);
                                        ((TypefacedTextView) groupView.getChildAt(i)).setTypeface(typeface);
                                    } else if (groupView.getChildAt(i) instanceof TextView) {
                                        ((TextView) groupView.getChildAt(i)).setTextColor(titleTextColor);
                                        ((TextView) groupView.getChildAt(i)).setTypeface(typeface);
                                    } else if (groupView.getChildAt(i) instanceof ViewGroup) {
                                        // Nested groups only get colors, not the font, so the font
                                        // reaches direct TextView children only.
                                        changeColorInsideLayout((ViewGroup) groupView.getChildAt(i));
                                    }
                                }
                            }
                        }
                    }
                    }
                });
            }
        }.start();
    }

    /**
     * adds a View id to the exclusion list
     * @param viewId
     */
    public void excludeView(int viewId) {
        exclusions.add(viewId);
    }

    /**
     * adds the id of the given View to the exclusion list
     *
     * @param view
     */
    public void excludeView(View view) {
        exclusions.add(view.getId());
    }

    /**
     * adds the ids of the given Views to the exclusion list
     *
     * @param views
     */
    public void excludeViews(List<View> views) {
        for (View element : views) {
            exclusions.add(element.getId());
        }
    }

    /**
     * Returns the live list, so changes to it affect later passes.
     */
    public List<Integer> getExclusions() {
        return exclusions;
    }

    public List<Integer> getInclusions() {
        return inclusions;
    }

    /**
     * adds a View id to the inclusion list
     * @param viewId
     */
    public void includeView(int viewId) {
        inclusions.add(viewId);
    }

    /**
     * adds the id of the given View to the inclusion list
     *
     * @param view
     */
    public void includeView(View view) {
        inclusions.add(view.getId());
    }

    /**
     * adds the ids of the given Views to the inclusion list
     * @param views
     */
    public void includeViews(List<View> views) {
        for (View element : views) {
            inclusions.add(element.getId());
        }
    }

    /**
     * sets the text, background, and images color
     * @param textColor
     * @param backgroundColor
     * @param imageColor
     */
    public void setColors(int textColor, int backgroundColor,
                          int imageColor) {
        // Parameter order is text, background, image. The image color is used as the ImageView
        // color filter.
        this.backgroundColor = backgroundColor;
        this.titleTextColor = textColor;
        this.buttonColor = imageColor;
    }

    /**
     * The given list is kept by reference, not copied. The include and exclude methods add to it,
     * so it must be modifiable. null becomes a new empty list.
     */
    public void setExclusions(List<Integer> exclusions) {
        this.exclusions = exclusions != null ? exclusions : new ArrayList<Integer>();
    }

    public void setInclusions(List<Integer> inclusions) {
        this.inclusions = inclusions != null ? inclusions : new ArrayList<Integer>();
    }

    /**
     * @param theme
     * sets the colors of the given theme; null picks the default theme
     */

    public void setTheme(Theme theme) {
        if (theme != null) {
            switch (theme) {
                // QS, Clinical and DryJanuary set no colors, so the previous values stay, which
                // are 0 on a fresh instance.
                case QS: break;
                case Clinical: break;
                case DryJanuary: break;
                case iGoDry:
                    setColors(context.getResources().getColor(R.color.igd_titleColor),
                            context.getResources().getColor(R.color.igd_bg),
                            context.getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
                    break;
                // Not reached for the four current constants. A new constant would fall back to
                // the resource-defined theme.
                default:
                    setDefaultTheme();
                    break;
            }

        } else {
            setDefaultTheme();
        }
    }

    /** sets the Theme from the kSOLUTION_TYPE_VALUE string resource */
    private void setDefaultTheme() {
        // Always calls setTheme with a non-null value, so this does not recurse again. An unknown
        // string maps to QS.
        String theType = context.getString(R.string.kSOLUTION_TYPE_VALUE);
        switch (theType) {
            case "Clinical": {
                setTheme(Theme.Clinical);
                break;
            }
            case "DryJanuary":
            {
                setTheme(Theme.DryJanuary);
                break;
            }
            case "iGoDry":
            {
                setTheme(Theme.iGoDry);
                break;
            }
            case "QS": {
                setTheme(Theme.QS);
                break;
            }
            default: {
                setTheme(Theme.QS);
                break;
            }
        }
    }

    public void setTypeFace(Typeface typeFace) {
        this.typeface = typeFace;
    }

    public void setTypeFaceForTheme(Theme theme) {

        // A new Typeface is created from assets on every call. QS and Clinical leave the field
        // unchanged.
        switch (theme) {
            case iGoDry: typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/mvboli.ttf"); break;
            case DryJanuary:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VarelaRound-Regular.otf");
                break;
            default:
                break;
        }

    }

    public enum Theme {
        QS, Clinical, iGoDry, DryJanuary
    }
}
