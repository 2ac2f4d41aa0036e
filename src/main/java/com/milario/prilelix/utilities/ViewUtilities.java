/*
 * Static helpers for views, units and a shared loading dialog: height animations, pixel
 * conversions, bitmap rendering, view-tree search and reflective field binding. The expand and
 * collapse animations rewrite the view's layout height on each frame and set their duration from
 * the height in dp times five, so taller views animate longer. initializeAllViews binds fields by
 * collecting view fields through ReflectionUtils, walking the tree with getAllChildren, choosing
 * the id name most similar to each field name, and assigning the found view. showLoadingDialog and
 * dismissLoadingDialog share the single static progress field, so only one dialog is tracked at a
 * time.
 */
package com.milario.prilelix.utilities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milario.dryjanuary.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface for interacting with Views of the various application Activities.
 */
public class ViewUtilities {
    
    /**
     * The one loading dialog shared by showLoadingDialog and dismissLoadingDialog; showing a new
     * one first dismisses the old one.
     */
    private static ProgressDialog progress;
    
    /**
     * Collapses a {@link View} to 0px height.
     */
    public static void collapse(final View view) {
        // The measured height is captured once, so each frame scales from the starting size, not
        // from the shrinking current one.
        final int initialHeight = view.getMeasuredHeight();
        
        Animation animation = new Animation() {
            
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // The last frame hides the view with GONE instead of setting its height to 0;
                // earlier frames shrink it linearly, e.g. 300px at time 0.5 gives 150px.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        
        // Pixels divided by density gives dp, times five gives milliseconds: 300px at density 2.0
        // is 150dp, so 750ms.
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 5));
        view.startAnimation(animation);
    }
    
    /**
     * Collapses a {@link View} to its minimum height with an animation.
     */
    public static void collapseToMinimumHeight(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        
        Animation animation = new Animation() {
            
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Frames stop changing the height once the layout height is at or below the
                // minimum height, and the final frame at time 1 is skipped.
                if (interpolatedTime != 1 && view.getLayoutParams().height > view.getMinimumHeight()) {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 5));
        view.startAnimation(animation);
    }
    
    /**
     * Converts SP dimensions to pixels.
     */
    public static float convertSpToPixels(float sp, Context context) {
        // Unlike pxFromSp, this keeps the fractional result and uses the platform conversion,
        // which applies the font scale.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        
        return px;
    }
    
    /**
     * Counting animation for a {@link android.widget.TextView}.
     * 
     * @param initialValue
     *            Initial number to count from
     * @param finalValue
     *            Final value to count to
     * @param textView
     *            TextView to change
     */
    public static void countTextView(int initialValue, int finalValue, final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update writes the current animated integer as plain text, with no
                // formatting.
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }
    
    /**
     * Dismisses a loading dialog.
     */
    public static void dismissLoadingDialog() {
        try {
            if (progress != null) {
                // The field is not cleared here; showLoadingDialog replaces it on its next call.
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts pixels to dp.
     */
    public static int dpFromPx(Resources resources, float px) {
        // Truncates toward zero: 301px at density 2.0 gives 150dp.
        return (int) (px / resources.getDisplayMetrics().density);
    }
    
    /**
     * Converts {@link Drawable} to a {@link Bitmap}.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // A drawable that already holds a bitmap returns that bitmap directly instead of
                // drawing a new one.
                return bitmapDrawable.getBitmap();
            }
        }
        
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a plain ColorDrawable, report -1 here, so
        // they fall back to a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
                                                                         // color
                                                                         // bitmap
                                                                         // will
                                                                         // be
                                                                         // created
                                                                         // of
                                                                         // 1x1
                                                                         // pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are changed to fill the bitmap, a side effect the caller's
        // drawable keeps after this returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * Expands a {@link View} with an animation.
     * 
     * @param view
     *            View to expand
     * @param targetHeight
     *            Height to expand to in dp
     */
    public static void expand(final View view, float targetHeight) {
        // The target is given in dp and turned into pixels here; 100dp at density 2.0 is 200px.
        final int finalHeight = pxFromDp(view.getResources(), targetHeight);
        
        // The height is set to 1px before the view is shown, so it grows from almost nothing
        // rather than appearing at its old size first.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        
        Animation animation = new Animation() {
            
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // The last frame sets the exact target, since the cast in the scaled branch can
                // truncate.
                view.getLayoutParams().height = interpolatedTime == 1 ? finalHeight : (int) (finalHeight * interpolatedTime);
                view.requestLayout();
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        
        // The duration follows the same rule as collapse: 200px at density 2.0 is 100dp, so 500ms.
        animation.setDuration((int) (finalHeight / view.getContext().getResources().getDisplayMetrics().density * 5));
        view.startAnimation(animation);
    }
    
    public static List<View> getAllChildren(View v) {
        return getAllChildren(v, null);
    }
    
    public static List<View> getAllChildren(View v, Class<?> requireSubclass) {
        // A breadth-first walk: the queue takes from the front and appends children at the back,
        // so shallower views come first and the root itself is the first candidate.
        List<View> visited = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();
        unvisited.add(v);
        
        while (!unvisited.isEmpty()) {
            View child = unvisited.remove(0);
            // The class filter only decides what is returned; descent still enters every
            // ViewGroup, whether or not it matched.
            if (requireSubclass == null || requireSubclass.isAssignableFrom(child.getClass()))
                visited.add(child);
            if (!(child instanceof ViewGroup))
                continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++)
                unvisited.add(group.getChildAt(i));
        }
        
        return visited;
    }
    
    public static View getClosestMatchingView(View v, String name) {
        View closestView = null;
        float highestScore = 0;
        for (View view: getAllChildren(v)) {
            // Views without a positive id are skipped. A positive id with no resource entry makes
            // getResourceEntryName throw, and the exception is not caught here.
            if (view.getId() > 0) {
                float similarity = StringTools.getSimilarity(name, v.getContext().getResources().getResourceEntryName(view.getId()));
                // Strict greater-than keeps the first view found on ties, and since the score
                // starts at 0, a name that scores nothing against every id returns null.
                if (similarity > highestScore) {
                    highestScore = similarity;
                    closestView = view;
                }
            }
        }
        
        return closestView;
    }
    
    public static String getClosestMatchingViewName(View v, String name) {
        return getClosestMatchingViewName(v, name, null);
    }
    
    /**
     * Works like getClosestMatchingView but returns the id's entry name and can limit candidates
     * to a view class.
     */
    public static String getClosestMatchingViewName(View v, String name, Class<?> requireSubclass) {
        String closestViewName = null;
        float highestScore = 0;
        for (View view: getAllChildren(v, requireSubclass)) {
            if (view.getId() > 0) {
                String viewName = v.getContext().getResources().getResourceEntryName(view.getId());
                float similarity = StringTools.getSimilarity(name, viewName);
                if (similarity > highestScore) {
                    highestScore = similarity;
                    closestViewName = viewName;
                }
            }
        }
        
        return closestViewName;
    }
    
    public static void initializeAllViews(Activity target) {
        List<Field> fields = ReflectionUtils.getViewFields(target);
        // The whole window is searched, starting at the decor view.
        initializeViews(target, (ViewGroup) target.getWindow().getDecorView(), fields);
    }
    
    public static void initializeAllViews(ViewGroup target, Object caller) {
        // Used for non-Activity holders: fields come from the caller's class, and views are
        // searched under the given ViewGroup.
        List<Field> fields = ReflectionUtils.getViewFields(caller.getClass());
        initializeViews(caller, target, fields);
    }
    
    private static void initializeView(Object parent, ViewGroup target, Field view) {
        try {
            // The field's declared type limits the candidates, so a field is only matched to views
            // of a compatible class.
            String id = getClosestMatchingViewName(target, view.getName(), view.getType());
            // getIdentifier returns 0 for an unknown name, which the check below treats as no
            // match.
            int resourceId = target.getResources().getIdentifier(id, "id", target.getContext().getPackageName());
            
            if (resourceId > 0) {
                try {
                    view.set(parent, target.findViewById(resourceId));
                } catch (IllegalAccessException ex) {
                    // When the field cannot be written directly, a setter found by ReflectionUtils
                    // is tried first; only without one is the field made accessible for the
                    // assignment and then restored.
                    Method standardSetter = ReflectionUtils.getStandardSetterForField(parent.getClass(), view.getName());
                    if (standardSetter != null) {
                        standardSetter.invoke(parent, target.findViewById(resourceId));
                    } else {
                        view.setAccessible(true);
                        view.set(parent, target.findViewById(resourceId));
                        view.setAccessible(false);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Each field is handled on its own; one that fails to bind leaves it unchanged without
     * stopping the others.
     */
    private static void initializeViews(Object parent, ViewGroup target, List<Field> views) {
        for (Field view: views) {
            initializeView(parent, target, view);
        }
    }
    
    /**
     * Checks if a {@link View} is expanded.
     */
    public static boolean isExpanded(final View view) {
        // Both a height above the minimum and a visible state are required, so a tall but hidden
        // view counts as collapsed. getHeight is zero before layout.
        return (view.getHeight() > view.getMinimumHeight() && view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE);
    }
    
    /**
     * Converts density pixels to pixels.
     */
    public static int pxFromDp(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density);
    }
    
    /**
     * Values up to 300 are looked up reflectively as a dimension resource named "_" + sdp + "sdp";
     * larger values, or a missing field, fall back to dp, so 400 becomes pxFromDp(400).
     */
    public static int pxFromSdp(Resources resources, int sdp) {
        if (sdp <= 300) {
            try {
                Field idField = R.dimen.class.getDeclaredField("_" + sdp + "sdp");
                int id = idField.getInt(idField);
                
                return (int) resources.getDimension(id);
            } catch (Exception e) {
            }
        }
        return pxFromDp(resources, sdp);
    }
    
    public static int pxFromSp(Resources resources, float sp) {
        // scaledDensity includes the user's font scale: 14sp at scaledDensity 3.0 gives 42px.
        return (int) (sp * resources.getDisplayMetrics().scaledDensity);
    }
    
    /**
     * Displays a loading dialog overlay.
     */
    public static void showLoadingDialog(Context context) {
        try {
            if (progress != null) {
                dismissLoadingDialog();
                progress = null;
            }
            
            progress = new ProgressDialog(context);
            
            // A BadTokenException from show is ignored and setup continues, so the field still
            // holds the dialog for a later dismiss.
            try {
                progress.show();
            } catch (WindowManager.BadTokenException e) {
            }
            
            progress.setCancelable(false);
            // The window background is made transparent and the content replaced by a bare
            // indeterminate spinner, so only the spinner shows over the screen;
            // setCancelable(false) blocks back-button dismissal.
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            
            progress.setContentView(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts pixels to scaled pixels.
     */
    public static int spFromPx(Resources resources, float px) {
        // Inverse of pxFromSp, truncated: 43px at scaledDensity 3.0 gives 14sp.
        return (int) (px / resources.getDisplayMetrics().scaledDensity);
    }
    
    /**
     * Toggles the visibility of a View.
     * 
     * @param targetHeight
     *            Height to expand to in dp (only used if View is expanding)
     */
    public static void toggle(final View view, float targetHeight) {
        // The choice rests on isExpanded, so a visible view already at its minimum height is
        // expanded rather than collapsed.
        if (isExpanded(view)) {
            collapse(view);
        } else {
            expand(view, targetHeight);
        }
    }
    
}
