/*
 * A TextView that, outside the layout editor, sets its font from an XML typeface attribute when
 * the device language is English, choosing between two asset fonts by SolutionType.isiGoDry().
 * Both attribute constructors check the language before parseAttributes, which reads the attribute
 * value and passes it to obtaintTypeface, which serves a class-wide cache or calls createTypeface.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.milario.dryjanuary.R;

import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class TypefacedTextView extends TextView
{
	public static final int VAG_REGULAR = 0;
	public static final int VAG_BOLD = 1;
	/**
	 * Kept apart from the TypefacedEditText cache and shared by all instances of this class, keyed
	 * by the typeface constant.
	 */
	private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(2);
	
	public TypefacedTextView(Context context)
	{
		super(context);
		// This constructor never applies a font, in the editor preview or at runtime.
		if (isInEditMode()) return;

	}
	
	public TypefacedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (isInEditMode()) return;


		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;
		String lang = loc.getLanguage();

		 // Only a language code of "en" applies the attribute font; any region, such as "en_AU",
		 // still matches.
		 if(lang.equals("en"))
		parseAttributes(context, attrs);
	}
	
	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (isInEditMode()) return;


		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;
		String lang = loc.getLanguage();

		if(lang.equals("en"))
			parseAttributes(context, attrs);
	}

	/**
	 * Public and static, so other code can get the same font without going through the cache; each
	 * call reads the asset again.
	 */
	static public Typeface createTypeface(Context context, int typefaceValue) {
		Typeface typeface;



		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;
		String lang = loc.getLanguage();

		switch (typefaceValue)
        {
			case VAG_REGULAR:
                if(lang.equals("en"))
                {
                    // When SolutionType.isiGoDry() returns true, mvboli.ttf is loaded, otherwise
                    // VarelaRound-Regular.otf.
                    if (SolutionType.isiGoDry())
                    {
                        typeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/mvboli.ttf");
                    }
                    else
                    {
                        typeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/VarelaRound-Regular.otf");
                    }
                }
                else
                    typeface = null;


				break;
			// Same choice as VAG_REGULAR, so the two constants give identical fonts.
			case VAG_BOLD:
                if(lang.equals("en"))
                {
                    if (SolutionType.isiGoDry())
                    {
                        typeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/mvboli.ttf");
                    }
                    else
                    {
                        typeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/VarelaRound-Regular.otf");
                    }
                }
                else
                    typeface = null;

                break;
			default:
				throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
		}

		return typeface;
	}

	/**
	 * Once a non-null font is cached for a key, it is returned even if the current language is no
	 * longer English; a cached null is created again.
	 */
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
		// A missing attribute gives VAG_REGULAR (0); a value such as 2 makes createTypeface throw
		// IllegalArgumentException during inflation.
		int typeface = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
		values.recycle();
		setTypeface(obtaintTypeface(context, typeface));
	}
}
