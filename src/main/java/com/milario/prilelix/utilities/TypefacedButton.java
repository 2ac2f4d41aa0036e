package com.milario.prilelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;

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
public class TypefacedButton extends Button {

	/**
	 * The value for `typeface' XML attribute that maps to Varela Round Regular.
	 */
	public static final int VAG_REGULAR = 0;
	/**
	 * The value for `typeface' XML attribute for bold; it also maps to Varela Round Regular.
	 */
	public static final int VAG_BOLD = 1;

	/**
	 * Typefaces are cached per code and shared by all instances, so each asset loads once. A null
	 * result is not reused but recomputed on the next lookup. The key ignores locale, so a font
	 * cached under "en" is still returned after a language change. There is no locking, so calls
	 * are expected on the main thread.
	 */
	private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(2);

	public TypefacedButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Skips asset loading in the layout editor preview.
		if (isInEditMode()) {
			return;
		}

		// Unlike the two-argument constructor, this one skips the language check here.
		// createTypeface still returns null for non-English locales.
		parseAttributes(context, attrs);
	}

	public TypefacedButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return;
		}

		// Custom font is applied only when the language is "en".
		if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
			parseAttributes(context, attrs);
		}
	}

	/**
	 * This constructor never applies a custom font.
	 */
	public TypefacedButton(final Context context) {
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
		// Bold uses the same regular file.
		case VAG_BOLD:
			if (!locale.getLanguage().equals("en")) {
				return null;
			}
			assetPath = "fonts/VarelaRound-Regular.otf";
			break;
		default:
			// Only 0 and 1 are accepted.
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
		// The typeface attribute is read as the typeface code, defaulting to regular when
		// the attribute is unset.
		final int typefaceCode = values.getInt(R.styleable.TypefacedTextView_typeface, VAG_REGULAR);
		values.recycle();

		setTypeface(obtaintTypeface(context, typefaceCode));
	}

}
