/*
 * A Gallery subclass that works out a transformation for each child while drawing. The child's
 * distance from the view's centre, divided by actionDistance and clamped to -1..1, drives a Y-axis
 * rotation, a scale and a saturation filter together. Each setter stores its value and
 * invalidates, so the next draw uses the new value.
 */
package com.milario.prilelix.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontal picker (a Gallery) whose items turn, shrink and fade the further they are from its
 * centre. An item at the action distance or beyond gets the full effect: the maximum rotation in
 * degrees, the unselected scale (shrinking towards the scale-down gravity, 0 top to 1 bottom) and
 * the unselected saturation; the unselected alpha applies to every item but the selected one.
 */
public class FancyCoverFlow extends Gallery {

    private float unselectedSaturation = 0.0f;
    private float unselectedScale = 0.75f;
    private int maxRotation = 75;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = 200;
    /**
     * One Camera is reused for every child; save and restore around each use keep one child's
     * rotation out of the next.
     */
    private final Camera camera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        // Turns on the calls to getChildStaticTransformation for the children; each of the three
        // constructors does this.
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        invalidate();
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
        invalidate();
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
        invalidate();
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
        invalidate();
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        int center = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // For example, a width of 1000 and a child centred at 600 with actionDistance 200 give
        // (600 − 500) / 200 = 0.5; items left of the centre give negative values. Math.max(1, …)
        // keeps a zero or negative distance from dividing by zero.
        float effect = Math.max(-1f, Math.min(1f, (childCenter - center) / (float) Math.max(1, actionDistance)));
        float strength = Math.abs(effect);

        Matrix matrix = t.getMatrix();
        camera.save();
        // With effect 0.5 and maxRotation 75 the child turns -37.5 degrees; the sign makes items
        // on either side turn in opposite directions.
        camera.rotateY(-maxRotation * effect);
        camera.getMatrix(matrix);
        camera.restore();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() / 2f;
        // Moves the pivot to the child's centre. The camera rotates about the origin, so without
        // this the child would swing about its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);

        // With the defaults and strength 0.5: 1 − 0.25 × 0.5 = 0.875. The centre item gives 1, and
        // strength 1 gives unselectedScale.
        float scale = 1f - (1f - unselectedScale) * strength;
        matrix.postScale(scale, scale, pivotX, child.getHeight() * scaleDownGravity);

        float saturation = 1f - (1f - unselectedSaturation) * strength;
        if (saturation < 1f) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(saturation);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // The filter on a hardware layer applies to the whole child, subviews included; a new
            // Paint and ColorMatrix are made on each call.
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else if (child.getLayerType() != View.LAYER_TYPE_NONE) {
            child.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Returning true tells Gallery to apply t to this child.
        return true;
    }
}
