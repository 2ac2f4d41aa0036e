/*
 * An EditText whose typeface is set from the TypefacedTextView typeface attribute. parseAttributes
 * reads it, obtaintTypeface returns the static cached Typeface or asks createTypeface for one, and
 * the result goes to setTypeface. Only an "en" locale loads the MYRIADARABIC asset. Other
 * languages get null, and unknown attribute values throw.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.milario.dryjanuary.R;

import java.util.Locale;

public class CustomTextEditText extends EditText {

    public static final int VAG_REGULAR = 0;

    /**
     * Static, and therefore common to every CustomTextEditText; its key is just the attribute
     * value.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(1);

    public CustomTextEditText(final Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }

    public CustomTextEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // In layout previews the constructor stops before any font asset is read.
        if (isInEditMode()) {
            return;
        }
        
  	   Locale locale = context.getResources().getConfiguration().locale;
  	   // Outside English, this constructor ignores the attribute.
  	   if (locale.getLanguage().equals("en")) parseAttributes(context, attrs);
        
        
    }

    public CustomTextEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        // Parses even outside English; createTypeface then returns null.
        parseAttributes(context, attrs);
    }

    public static Typeface createTypeface(final Context context, final int typefaceValue) {
    	Locale locale = context.getResources().getConfiguration().locale;
        Typeface typeface = null;

        switch (typefaceValue) {
            case VAG_REGULAR:
            	if (locale.getLanguage().equals("en")) {
            		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADARABIC-REGULAR.OTF");
            	}
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }

        return typeface;
    }
    
    private Typeface obtaintTypeface(final Context context, final int typefaceValue) {
        // A null stored for a non-English context reads as absent, so it is rebuilt on later
        // calls. A font, once stored, is returned for every later context.
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }

        return typeface;
    }

    private void parseAttributes(final Context context, final AttributeSet attrs) {

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // The attribute defaults to VAG_REGULAR. The array is recycled only after the int is copied out.
        int typefaceValue = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
        values.recycle();

        setTypeface(obtaintTypeface(context, typefaceValue));
    }
}
