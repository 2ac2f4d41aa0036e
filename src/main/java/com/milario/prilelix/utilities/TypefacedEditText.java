/*
 * An EditText that, outside the layout editor, sets its font from an XML typeface attribute,
 * loading the font from app assets only when the device language is English. parseAttributes reads
 * the value, and obtaintTypeface returns it from a class-wide cache or has createTypeface load it.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.milario.dryjanuary.R;

import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class TypefacedEditText extends EditText
{
    public static final int VAG_REGULAR = 0;
    public static final int VAG_BOLD = 1;
    /**
     * Shared by every instance and keyed by VAG_REGULAR or VAG_BOLD; a stored null still counts as
     * a miss, so it is created again on the next lookup.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(2);
    
    public TypefacedEditText(Context context)
    {
        super(context);
        // isInEditMode is true in the layout editor preview, where asset loading is skipped; this
        // constructor applies no font at all.
        if (isInEditMode()) return;

    }
    
    public TypefacedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (isInEditMode()) return;


        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale loc = config.locale;
        String lang = loc.getLanguage();

        // getLanguage returns only the language code, so "en_US" and "en_GB" both match; other
        // languages keep the default font.
        if(lang.equals("en"))
            parseAttributes(context, attrs);
    }
    
    public TypefacedEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;

        // No language check here: createTypeface yields null for other languages unless an English
        // font is already cached.
        parseAttributes(context, attrs);
    }

    static public Typeface createTypeface(Context context, int typefaceValue) {
        Typeface typeface;



        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale loc = config.locale;
        String lang = loc.getLanguage();

        switch (typefaceValue) {
            case VAG_REGULAR:
                 if(lang.equals("en"))
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/VarelaRound-Regular.otf");
                else
                    typeface = null;

                break;
            // Both constants load the same asset file.
            case VAG_BOLD:     if(lang.equals("en"))
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/VarelaRound-Regular.otf");
            else
                typeface = null;

                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }

        return typeface;
    }

    private Typeface obtaintTypeface(Context context, int typeface) {
        Typeface result = mTypefaces.get(typeface);
        if (result == null) {
            result = createTypeface(context, typeface);
            mTypefaces.put(typeface, result);
        }
        return result;
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // A missing attribute gives VAG_REGULAR (0); any other value than 0 or 1 makes
        // createTypeface throw IllegalArgumentException and fails inflation.
        int typeface = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
        values.recycle();
        setTypeface(obtaintTypeface(context, typeface));
    }
}
