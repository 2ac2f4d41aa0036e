package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.CheckBox;

import com.milario.dryjanuary.R;

import java.util.Locale;

/**
 * A {@link android.widget.TextView} that supports a custom font(s). The font to use is specified via
 * the `typeface' attribute in XML. See {@link #VAG_REGULAR} and {@link #VAG_BOLD} for the possible
 * values.
 * <p>
 * Only fonts from `assets/fonts` should be used. The font name is expected to be specified as a
 * filename in {@link Typeface#createFromAsset(android.content.res.AssetManager, String)}.
 * 
 */
public class TypefacedCheckBox extends CheckBox {

	/**
	 * The value for `typeface' XML attribute that maps to Varela Round Regular.
	 */
	public static final int VAG_REGULAR = 0;
	/**
	 * The value for `typeface' XML attribute for bold; it also maps to Varela Round Regular.
	 */
	public static final int VAG_BOLD = 1;

	/**
	 * Cached per code across all instances so each asset loads once. Null results are recomputed
	 * on each lookup. Locale is not part of the key, so an "en" font stays cached after a language
	 * change. There is no locking, so main-thread use is expected.
	 */
	private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(2);

	public TypefacedCheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Avoids loading assets in the layout editor preview.
		if (isInEditMode()) {
			return;
		}

		// No language check here, unlike the two-argument constructor. createTypeface still yields
		// null outside "en".
		parseAttributes(context, attrs);
	}

	public TypefacedCheckBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return;
		}

		// The custom font is applied only for language "en".
		if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
			parseAttributes(context, attrs);
		}
	}

	/**
	 * No custom font is ever applied by this constructor.
	 */
	public TypefacedCheckBox(final Context context) {
		super(context);

		if (isInEditMode()) {
			return;
		}
	}

	public static Typeface createTypeface(final Context context, final int typefaceCode) {
		final Locale locale = context.getResources().getConfiguration().locale;
		final String assetPath;
		switch (typefaceCode) {
		case VAG_REGULAR:
			if (!locale.getLanguage().equals("en")) {
				return null;
			}
			assetPath = "fonts/VarelaRound-Regular.otf";
			break;
		// Bold maps to the regular file as well.
		case VAG_BOLD:
			if (!locale.getLanguage().equals("en")) {
				return null;
			}
			assetPath = "fonts/VarelaRound-Regular.otf";
			break;
		default:
			// Codes other than 0 and 1 are rejected.
			throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceCode);
		}
		return Typeface.createFromAsset(context.getAssets(), assetPath);
	}

	private static Typeface obtaintTypeface(final Context context, final int typefaceCode) {
		Typeface typeface = mTypefaces.get(typefaceCode);
		if (typeface == null) {
			typeface = createTypeface(context, typefaceCode);
			mTypefaces.put(typefaceCode, typeface);
		}
		return typeface;
	}

	private void parseAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		// Reads the typeface attribute of TypefacedTextView as the code, and falls back to regular
		// when it is absent.
		final int typefaceCode = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
		values.recycle();

		setTypeface(obtaintTypeface(context, typefaceCode));
	}

}
