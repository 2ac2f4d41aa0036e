/*
 * Seek bar that replaces its thumb with an enlarged copy and draws extra text on the canvas. It
 * draws the current progress above the thumb, min and max labels, and an optional centred title.
 * The constructor reads colours, title, min and a font asset path from XML attributes and builds
 * the marker once. onDraw then reuses those fields on every frame. The setters only store values,
 * so changes show at the next redraw.
 */
package com.milario.prilelix.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.milario.dryjanuary.R;

/**
 * A custom {@link AppCompatSeekBar}, which shows the currently selected value in the seek bar.<br>
 * <br>
 * The thumb is also replaced by a scaled marker 
 */
public class SeekBarWithMarker extends AppCompatSeekBar {

	private Paint           paint;
	/**
	 * Original thumb scaled without filtering to 75 by 125 dp.
	 */
	private Bitmap          markerThumb;
	private BitmapDrawable  markerDrawable;
	/**
	 * Feeds only the left limit label, because the thumb and text positions use getMax and
	 * getProgress alone.
	 */
	private int             min;
	private Typeface        font;
	private String          title;
	private int             limitsColor;
	private int             markerTextColor;
	private int             titleColor;
	/**
	 * Kept apart from paint so title size and colour never disturb the progress and limit text
	 * settings.
	 */
	private TextPaint       textPaint = new TextPaint();

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SeekBarWithMarker (Context context) {
		// Passes the platform seekBarStyle as the default style attribute.
		this(context, null, android.R.attr.seekBarStyle);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SeekBarWithMarker (Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SeekBarWithMarker (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout preview all setup is skipped, leaving paint and the marker null; onDraw
		// returns early there too.
		if (isInEditMode()) {
			return;
		}
		// read xml-attributes
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithMarker);
		this.min                = attributes.getInteger(R.styleable.SeekBarWithMarker_min, 0);
		this.title              = attributes.getString(R.styleable.SeekBarWithMarker_seekBarTitle);
		this.limitsColor        = attributes.getColor(R.styleable.SeekBarWithMarker_limitsColor, Color.BLACK);
		this.titleColor         = attributes.getColor(R.styleable.SeekBarWithMarker_titleColor, Color.BLACK);
		this.markerTextColor    = attributes.getColor(R.styleable.SeekBarWithMarker_markerTextColor, Color.BLACK);
		String fontAssetPath    = attributes.getString(R.styleable.SeekBarWithMarker_fontPath);
		// With no path, font stays null and drawing uses the default typeface.
		if (!StringTools.isEmpty(fontAssetPath)) {
			font                = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
		}
		
		paint = new Paint();
		this.markerThumb = Bitmap.createScaledBitmap(ViewUtilities.drawableToBitmap(getThumb()), 
				ViewUtilities.pxFromDp(getResources(), 75), 
				ViewUtilities.pxFromDp(getResources(), 125), 
				false);
		this.markerDrawable = new BitmapDrawable(getResources(), this.markerThumb);
		// The TypedArray must be recycled once all attributes are read.
		attributes.recycle();
	}

	public Typeface getFont() {
		return this.font;
	}

	public int getLimitsColor() {
		return this.limitsColor;
	}

	public int getMarkerTextColor() {
		return this.markerTextColor;
	}

	@Override
	public int getMin() {
		return this.min;
	}

	public String getTitle() {
		return this.title;
	}

	public int getTitleColor() {
		return this.titleColor;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}
		// The marker drawable is set again on each draw, so it stays the thumb regardless of
		// thumbs set elsewhere.
		setThumb(this.markerDrawable);
		int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		// getMax() must not be 0. The pixels per step are a float quotient, e.g. 500 px with max 7
		// gives about 71.4 px per step, so progress 3 lands at about 214.3 px.
		float rangePx = (float) availableWidth / getMax() * getProgress();
		// Integer division happens before widening, e.g. paddings 16 and 17 give 16, not 16.5.
		float initialPadding = (getPaddingLeft() + getPaddingRight()) / 2;
		
		// draw the current progress above the thumb
		float x = rangePx + initialPadding - ViewUtilities.pxFromDp(getResources(), 16);
		float y = getHeight() / 4.0f - ViewUtilities.pxFromDp(getResources(), 3);
		paint.setColor(getMarkerTextColor());
		paint.setTextSize(ViewUtilities.pxFromSp(getResources(), 16));
		paint.setTypeface(this.font);
		canvas.drawText(
				String.valueOf(getProgress()), 
				x + paint.measureText(String.valueOf(getProgress())), 
				y, 
				paint);
		
		// draw limits text
		paint.setColor(getLimitsColor());
		// Limits share a baseline at two thirds of the height, e.g. 100 px in a 150 px view. The
		// title reuses this y.
		y = getHeight() / 1.5f;
		x = getPaddingLeft();
		canvas.drawText(String.valueOf(getMin()), x, y, paint);
		// The max label is centred on the right padding edge by subtracting half its width; the
		// min label starts at the left padding.
		x = getWidth() - getPaddingRight();
		canvas.drawText(String.valueOf(getMax()), x - paint.measureText(String.valueOf(getMax())) / 2.0f, y, paint);
		
		// draw title
		x = (getWidth() - (getPaddingLeft() + getPaddingRight())) / 2.0f;
		if (!StringTools.isEmpty(this.title)) {
			this.textPaint.setColor(getTitleColor());
			this.textPaint.setTextSize(ViewUtilities.pxFromSp(getResources(), 14));
			// The layout width is the title's measured width, so a single-line title gets one
			// line.
			StaticLayout titleLayout = new StaticLayout(
					this.title, 
					this.textPaint, 
					(int)this.textPaint.measureText(this.title), 
					Layout.Alignment.ALIGN_CENTER, 
					1.0f, 
					0.0f, 
					false);
			canvas.save();
			// A multi-line title is moved left by a quarter of its measured width, e.g. 50 px for
			// 200 px.
			if (this.title.contains("\n")) {
				canvas.translate(x - this.textPaint.measureText(this.title) / 4.0f, y);
			} else {
				canvas.translate(x, y);
			}
			titleLayout.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Used from the next onDraw; no invalidate is triggered.
	 */
	public void setFont (Typeface font) {
		this.font = font;
	}

	public void setLimitsColor (int limitsColor) {
		this.limitsColor = limitsColor;
	}

	public void setMarkerTextColor (int markerTextColor) {
		this.markerTextColor = markerTextColor;
	}

	/**
	 * Only stores the value and does not call the superclass setter.
	 */
	@Override
	public void setMin (int min) {
		this.min = min;
	}
	
	public void setTitle (String title) {
		this.title = title;
	}
	
	public void setTitleColor (int titleColor) {
		this.titleColor = titleColor;
	}

}
