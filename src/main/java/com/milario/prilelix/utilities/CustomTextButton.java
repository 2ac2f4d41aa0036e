/*
 * A Button that applies a font chosen by the TypefacedTextView typeface attribute. parseAttributes
 * reads that value, and obtaintTypeface serves it from a static per-class cache, building it
 * through createTypeface on a miss. For an "en" locale, createTypeface loads VarelaRound when
 * SolutionType.isClinical() is true and MYRIADARABIC otherwise; any other language yields null.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;

import com.milario.dryjanuary.R;

import java.util.Locale;

public class CustomTextButton extends Button {

    /**
     * Zero is the one value createTypeface handles; anything else throws IllegalArgumentException.
     */
    public static final int VAG_REGULAR = 0;

    /**
     * Shared by all CustomTextButton instances and keyed only by the attribute value.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(1);

    public CustomTextButton(final Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }

    public CustomTextButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        
  	   Locale locale = context.getResources().getConfiguration().locale;
  	   // Applied only for English here, whereas the three-argument constructor parses
  	   // unconditionally.
  	   if (locale.getLanguage().equals("en")) parseAttributes(context, attrs);
        
        
    }

    public CustomTextButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        // No language guard here, but for non-English locales createTypeface still returns null.
        parseAttributes(context, attrs);
    }

    public static Typeface createTypeface(final Context context, final int typefaceValue) {
    	Locale locale = context.getResources().getConfiguration().locale;
        Typeface typeface = null;

        switch (typefaceValue) {
            case VAG_REGULAR:
            	if (locale.getLanguage().equals("en")) {
            		if (SolutionType.isClinical() == true) {
            			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VarelaRound-Regular.otf");
            		} else {
            			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADARABIC-REGULAR.OTF");
            		}
            	}
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }

        return typeface;
    }
    
    private Typeface obtaintTypeface(final Context context, final int typefaceValue) {
        // Because get yields null both for a missing key and for a stored null, null results are
        // never reused. A stored font is reused, regardless of the locale or SolutionType at the
        // later call.
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }

        return typeface;
    }

    private void parseAttributes(final Context context, final AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // The attribute falls back to VAG_REGULAR when it is absent. The value is copied out before
        // recycle.
        int typefaceValue = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
        values.recycle();

        setTypeface(obtaintTypeface(context, typefaceValue));
    }
}
