/*
 * A TextView that sets its font from the TypefacedTextView typeface attribute. Both attribute
 * constructors call parseAttributes only when the locale language is "en". parseAttributes reads
 * the value and asks obtaintTypeface, which keeps created fonts in a static cache and calls
 * createTypeface on a miss. createTypeface loads VarelaRound when SolutionType.isClinical() is
 * true and MYRIADARABIC otherwise, and returns null for any other language.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.milario.dryjanuary.R;

import java.util.Locale;

public class CustomTextTextView extends TextView {

    /**
     * The single attribute value createTypeface supports; other values throw
     * IllegalArgumentException.
     */
    public static final int VAG_REGULAR = 0;

    /**
     * One cache for all CustomTextTextView instances, keyed only by attribute value.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(1);

    public CustomTextTextView(final Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }

    public CustomTextTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Editor previews return here with the superclass font untouched.
        if (isInEditMode()) {
            return;
        }
        
  	   Locale locale = context.getResources().getConfiguration().locale;
  	   if (locale.getLanguage().equals("en")) parseAttributes(context, attrs);
        
        
    }

    public CustomTextTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        
        Locale locale = context.getResources().getConfiguration().locale;
    	   // Same English-only guard as the two-argument constructor.
    	   if (locale.getLanguage().equals("en")) parseAttributes(context, attrs);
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
        // Stored nulls can't be told apart from missing keys, so a null result triggers
        // createTypeface again next time. A stored font is reused no matter the locale or
        // SolutionType then.
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }

        return typeface;
    }

    private void parseAttributes(final Context context, final AttributeSet attrs) {

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // The typeface defaults to VAG_REGULAR when the attribute is absent. The int is read before
        // recycle.
        int typefaceValue = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
        values.recycle();

        setTypeface(obtaintTypeface(context, typefaceValue));
    }
}
