/*
 * Builds and styles Android views in code: rows, columns, square tiles, text views, buttons, check
 * boxes, images and thin separators. Each static method either creates a fresh view from a Context
 * or takes a view the caller already holds, then sets its layout params, orientation, gravity,
 * padding, weights and text style and returns that same view, so calls can be chained. Pixel sizes
 * are worked out on every call from the static CurrentStatus.displayWidth and
 * CurrentStatus.displayDensity fields, so those must hold the screen's values before any method
 * runs; nothing is cached between calls. Most methods attach LinearLayout.LayoutParams, and many
 * use a width or height of 0 with a weight, so their results only lay out as set here inside a
 * LinearLayout of the matching orientation. Many of the weights below add up to 1 in pairs or
 * groups, matching parents that set weightSum to 1.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

/**
 * Holds no fields and only static methods; every call builds a new LayoutParams object, so no two
 * views returned here ever share one, and changing one view's params later leaves the others
 * alone.
 */
public class ViewStyle {
	/**
	 * Configures the passed layout in place and returns it, replacing any layout params it had
	 * with a fixed pixel width and a height that wraps its content.
	 */
	public static LinearLayout drink_history_column_container(
			LinearLayout w) {
		int noOfColumnsInARow = 4;
		// width of one column, leaving room for the column margins
		int _w = (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 8 * noOfColumnsInARow)) / noOfColumnsInARow);
		// With displayWidth 1080 and displayDensity 3 the margin term is 3 * 8 * 4 = 96, so each
		// column is (1080 - 96) / 4 = 246 pixels wide.
		w.setLayoutParams(new LinearLayout.LayoutParams(_w,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		w.setOrientation(LinearLayout.VERTICAL);
		// A weightSum of 1 makes the weights of children in this vertical column read as fractions
		// of its height; Gravity.CENTER centres any children that leave room.
		w.setWeightSum(1f);
		w.setGravity(Gravity.CENTER);
		w.setClipChildren(true);
		return w;
	}

	///////////////////// drink hisotry assesment/////////////////////////////

	public static LinearLayout drink_history_assessment(Context context) {
		LinearLayout w = new LinearLayout(context);
		int noOfColumnsInARow = 4;
		// square tile sized to one of four columns, leaving room for the margins
		int _w = (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 9 * 6)) / noOfColumnsInARow);

		// With displayWidth 1080 and displayDensity 3: 9 * 6 * 3 = 162, (1080 - 162) / 4 gives 229
		// after the cast, and both sides become 229 - 15 = 214 pixels.
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (_w - (5 * CurrentStatus.displayDensity)),
				(int) (_w - (5 * CurrentStatus.displayDensity))));
		w.setBackgroundColor(Color.WHITE);
		w.setOrientation(LinearLayout.VERTICAL);
		// Vertical with weightSum 1, so a child such as the 0.7-weight score area from
		// drink_history_assessment_score takes 70 percent of the tile's height.
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Height 0 with weight 0.7 means the height comes only from the free space of a vertical
	 * LinearLayout parent; in a weightSum-1 parent that is 70 percent of it.
	 */
	public static RelativeLayout drink_history_assessment_score(
			Context context) {
		RelativeLayout w = new RelativeLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.7f));
		// For a RelativeLayout, gravity positions its children as a group, here in the middle of
		// the score area.
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Uses the same arithmetic as drink_history_assessment, so the image and the tile come out the
	 * same square size; a change to one formula needs the same change in the other to keep them
	 * matching.
	 */
	public static ImageView drink_history_image(Context context) {
		ImageView w = new ImageView(context);
		int noOfColumnsInARow = 4;
		// square image sized to one of four columns, leaving room for the margins
		int _w = (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 9 * 6)) / noOfColumnsInARow);

		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (_w - (5 * CurrentStatus.displayDensity)),
				(int) (_w - (5 * CurrentStatus.displayDensity))));
		w.setAdjustViewBounds(true);
		return w;
	}

	/**
	 * Full-width button 50 density units tall, which is 150 pixels at displayDensity 3.
	 */
	public static TypefacedButton assessment_score_button(Context context) {
		TypefacedButton w = new TypefacedButton(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * CurrentStatus.displayDensity)));
		// A plain color replaces the button's default background drawable, so the platform's own
		// pressed look is not shown.
		w.setBackgroundColor(context.getResources().getColor(R.color.white));
		return w;
	}

	/**
	 * Row 90 density units tall with 5-unit padding on the left and right; weightSum 1 makes child
	 * weights fractions of the width left inside that padding.
	 */
	public static LinearLayout drink_history_row_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (90 * CurrentStatus.displayDensity)));
		w.setPadding((int) (5 *CurrentStatus.displayDensity), 0, (int) (5 *CurrentStatus.displayDensity), 0);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Width 0 with weight 1 gives this layout its whole width from the parent's leftover
	 * horizontal space, which needs a horizontal LinearLayout parent to apply.
	 */
	public static LinearLayout drinkHistoryRowContainer(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Horizontal row 60 density units tall; drink_history_list_drinkinfo_left (0.38) and
	 * drink_history_list_drinkinfo_Right (0.62) add up to exactly its weightSum of 1.
	 */
	public static LinearLayout drink_history_list_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (60 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);

		return w;
	}

	/**
	 * Left part of the row taking 38 percent of its width, stacking children vertically and
	 * centring them up and down.
	 */
	public static LinearLayout drink_history_list_drinkinfo_left(
			LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.38f));
		// The layout takes its pressed and selected state from its parent, so selector drawables
		// inside it change when the whole row is pressed.
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		// Only the left edge gets padding; the right column pads only its right edge, so together
		// they inset the row's content on both outer sides.
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, 0, 0);
		return w;
	}

	/**
	 * Right part of the row taking the remaining 62 percent; unlike the left part it keeps its own
	 * drawable state instead of copying the row's.
	 */
	public static LinearLayout drink_history_list_drinkinfo_Right(
			LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.62f));
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding(0, 0, (int) (5 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Full-width separator image 2 density units tall, 6 pixels at displayDensity 3, showing the
	 * form_separator drawable.
	 */
	public static ImageView drink_history_sep(Context context) {
		ImageView w = new ImageView(context);
		int _h = (int) (2 * CurrentStatus.displayDensity);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, _h));
		w.setImageResource(R.drawable.form_separator);
		w.setAdjustViewBounds(true);
		return w;
	}

	/**
	 * Fixed 8 by 12 density unit image view with 5 units of padding on each side; no image is set,
	 * so the caller supplies one.
	 */
	public static ImageView drink_list_dimage(Context context) {
		ImageView w = new ImageView(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (8 * CurrentStatus.displayDensity), (int) (12 * CurrentStatus.displayDensity)));
		w.setPadding((int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity));
		return w;
	}

	/**
	 * Text that fills the parent's width, wraps to at most two lines and ends with an ellipsis
	 * when longer.
	 */
	public static TypefacedTextView drink_list_drink_text(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		// setTextSize with a plain float is in sp, so the size follows the user's font scale
		// setting.
		w.setTextSize(16f);
		w.setMaxLines(2);
		w.setEllipsize(TruncateAt.END);
		// Bottom padding of 5 units keeps this text apart from whatever sits below it.
		w.setPadding(0, 0, 0, (int) (5 * CurrentStatus.displayDensity));
		return w;
	}
	/**
	 * Same settings as drink_list_drink_text plus vertical centring of the text; a change to the
	 * shared settings has to be made in both methods.
	 */
	public static TypefacedTextView drink_list_drink_text_font(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		w.setTextSize(16f);
		w.setMaxLines(2);
		w.setEllipsize(TruncateAt.END);
		 w.setGravity(Gravity.CENTER_VERTICAL);
		w.setPadding(0, 0, 0, (int) (5 * CurrentStatus.displayDensity));
		return w;
	}
	
	/**
	 * Only the typeface and full-width params are set; it does not copy its parent's state, so
	 * pressing a row leaves its look unchanged.
	 */
	public static TypefacedTextView drink_list_drink_text_wo_selector(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return w;
	}

	/**
	 * Takes 80 percent of a horizontal row and lays its own children side by side as fractions of
	 * its width.
	 */
	public static LinearLayout drink_list_drinkinfo_container(
			LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		// The left padding multiplies by zero, so only the right edge is padded, by 10 density
		// units.
		w.setPadding(0 * (int)CurrentStatus.displayDensity, 0, (int) (10 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Takes 90 percent of the row; with drink_list_arraw_container_list at 0.1 the two fill a
	 * weightSum-1 row exactly.
	 */
	public static LinearLayout drink_list_drinkinfo_container_list(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.90f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		// Both side paddings multiply by zero, so this container has no padding at all.
		w.setPadding(0 * (int)CurrentStatus.displayDensity, 0, 0 * (int) (10 * CurrentStatus.displayDensity), 0);
		return w;
	}
	/**
	 * Same as drink_list_drinkinfo_container except that the left edge is also padded by 10
	 * density units.
	 */
	public static LinearLayout drink_list_drinkinfo_container_hop(
			LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int) (10 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);
		return w;
	}
	
	/**
	 * Vertical stack taking 80 percent of a horizontal row, padded 5 density units on the left and
	 * 10 on the right.
	 */
	public static LinearLayout drink_list_drinkinfo_left(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Differs from drink_list_drinkinfo_left only in its 10-unit left padding.
	 */
	public static LinearLayout drink_list_drinkinfo_left_Hop(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int) (10 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);

		return w;
	}
	/**
	 * Takes 70 percent of the row; with the 0.3 of drink_list_drinkinfo_Right_in_preferred_drinks
	 * the two fill a weightSum-1 row.
	 */
	public static LinearLayout drink_list_drinkinfo_left_Hop_in_preferred(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.7f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int) (10 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);

		return w;
	}
	
	

	/**
	 * Text that wraps its content at 16 sp and copies its parent's pressed and selected state.
	 */
	public static TypefacedTextView drink_name(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		w.setTextSize(16f);
		return w;
	}
	/**
	 * Fills its parent both ways and lays children side by side as fractions of its width.
	 */
	public static LinearLayout drink_list_in_preferred_drinks(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		// Both padding terms multiply by zero, so the layout has no side padding.
		w.setPadding(0 * (int)CurrentStatus.displayDensity, 0, 0 * (int)CurrentStatus.displayDensity, 0);

		return w;

	}

	/**
	 * White box 130 density units wide and as tall as its parent; drink_preferred_Name (90) and
	 * drink_preferred_Delete (40) add up to exactly 130, so the two fill it side by side with no
	 * gap.
	 */
	public static LinearLayout drink_preferred(Context context) {
		LinearLayout w = new LinearLayout(context);
		int _w = (int) (130 * CurrentStatus.displayDensity);
		w.setLayoutParams(new LinearLayout.LayoutParams(_w,
				LayoutParams.MATCH_PARENT));
		w.setBackgroundColor(Color.WHITE);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setGravity(Gravity.CENTER);
		return w;

	}

	/**
	 * Name label 90 density units wide; the 5-unit padding on both sides leaves 80 units for the
	 * text itself.
	 */
	public static TypefacedTextView drink_preferred_Name(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (90 * CurrentStatus.displayDensity), LayoutParams.MATCH_PARENT));
		w.setPadding((int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity),
				(int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity));
		w.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		w.setTextColor(Color.BLACK);
		// One line only; text that doesn't fit is cut at the end with an ellipsis.
		w.setSingleLine();
		w.setEllipsize(TruncateAt.END);
		return w;
	}

	/**
	 * Black block 40 density units wide and as tall as its parent, centring whatever it holds.
	 */
	public static LinearLayout drink_preferred_Delete(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * CurrentStatus.displayDensity),
				LayoutParams.MATCH_PARENT));
		w.setBackgroundColor(Color.BLACK);
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * White "X" label centred in its own bounds; no layout params are set, so the parent's default
	 * params are used when it is added.
	 */
	public static TypefacedTextView drink_preferred_Delete_txt(
			Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setGravity(Gravity.CENTER);
		w.setText("X");
		w.setTextColor(Color.WHITE);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		return w;
	}

	/**
	 * Takes 20 percent of a horizontal row and pins its content to the top right corner.
	 */
	public static LinearLayout drink_remove_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.2f));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.TOP | Gravity.RIGHT);
		return w;
	}

	/**
	 * Takes the last 20 percent of a row whose other 80 percent comes from a 0.8-weight container,
	 * and centres its children both ways.
	 */
	public static LinearLayout drink_list_drinkinfo_Right(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.2f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		return w;
	}
	/**
	 * A RelativeLayout given LinearLayout params, so it is sized as a 30 percent share of a
	 * horizontal LinearLayout parent while placing its own children by relative rules.
	 */
	public static RelativeLayout drink_list_drinkinfo_Right_in_preferred_drinks(RelativeLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.3f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		return w;
	}

	/**
	 * Takes 60 percent of the row's width while its height wraps its content.
	 */
	public static LinearLayout drink_list_drink_name(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.6f));
		w.setOrientation(LinearLayout.VERTICAL);
		return w;
	}
	/**
	 * Same settings as drink_list_drink_name; a change to one does not carry over to the other.
	 */
	public static LinearLayout drink_list_drink_name_preferred(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.6f));
		w.setOrientation(LinearLayout.VERTICAL);
		return w;
	}

	/**
	 * Takes 40 percent of the row's width, pairing with the 0.6 of drink_list_drink_name to fill a
	 * weightSum-1 row.
	 */
	public static LinearLayout drink_list_drink_info(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.4f));
		w.setOrientation(LinearLayout.VERTICAL);
		// CENTER_HORIZONTAL and RIGHT are combined here as one gravity value for the stacked
		// children.
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		return w;
	}

	/**
	 * Same settings as drink_list_drink_info, kept as a separate method.
	 */
	public static LinearLayout drink_list_drink_info_preferred(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.4f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		return w;
	}
	

	/**
	 * Narrow splitter taking 2 percent of a horizontal row's width and as tall as its parent,
	 * showing header_separator.
	 */
	public static ImageView drink_list_splitter(ImageView w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.02f));
		w.setImageResource(R.drawable.header_separator);
		return w;
	}

	/**
	 * Height share of 0.12 in a vertical parent; alco_chart_date_info (0.10), this (0.12),
	 * alco_chart_sleep_info (0.12) and alco_chart_BAC_info (0.66) add up to exactly 1.0.
	 */
	public static LinearLayout alco_chart_mood_info(LinearLayout w) {
		int _w = LayoutParams.MATCH_PARENT;
		w.setLayoutParams(new LinearLayout.LayoutParams(_w, 0, (float) 0.12));
		w.setOrientation(LinearLayout.VERTICAL);
		// 5 density units of padding on every side, 15 pixels at displayDensity 3.
		w.setPadding((int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity),
				(int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity));
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Same settings as alco_chart_mood_info, so the two rows get equal height.
	 */
	public static LinearLayout alco_chart_sleep_info(LinearLayout w) {
		int _w = LayoutParams.MATCH_PARENT;
		w.setLayoutParams(new LinearLayout.LayoutParams(_w, 0, (float) 0.12));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity),
				(int) (5 * CurrentStatus.displayDensity), (int) (5 * CurrentStatus.displayDensity));
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Takes 55 percent of a row's width, with 15 density units of padding on the left and 10 on
	 * the right.
	 */
	public static LinearLayout location_preferred(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.55f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int) (15 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Centred text in the home feed color whose size depends on the solution type.
	 */
	public static CustomTextTextView customDrinkText(Context context) {
		CustomTextTextView w = new CustomTextTextView(context);
		w.setTypeface(CustomTextTextView.createTypeface(context, CustomTextTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// When SolutionType.isClinical() returns true the text is a fixed 12 sp; otherwise it
		// comes from the home_feed dimension.
		if(SolutionType.isClinical()){
    		w.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12.0);
		}else{
			// getDimension already returns pixels scaled for the screen, so the size is passed in
			// px units to keep it from being scaled a second time.
			w.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.home_feed));
		}
		w.setTextColor(context.getResources().getColor(R.color.ac_home_feed_txt));
		w.setGravity(Gravity.CENTER);
		// Neither focusable nor focusable in touch mode; inside a list row a focusable child can
		// keep the row's own click from firing.
		w.setFocusableInTouchMode(false);
		w.setFocusable(false);
		
		return w;
	}

	/**
	 * Full-width black number text sized from the home_feed_bac dimension in pixels, not
	 * focusable.
	 */
	public static CustomNumberTextView customFeedNumberText(Context context){
		CustomNumberTextView w = new CustomNumberTextView(context);
		w.setTypeface(CustomNumberTextView.createTypeface(context, CustomNumberTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		w.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.home_feed_bac));
		w.setTextColor(context.getResources().getColor(R.color.black));
		w.setGravity(Gravity.CENTER);
		w.setFocusableInTouchMode(false);
		w.setFocusable(false);
		return w;
	}
	/**
	 * Same settings as the non-clinical branch of customDrinkText except for full width; it does
	 * not check SolutionType.
	 */
	public static CustomTextTextView customFeedText(Context context){
		CustomTextTextView w = new CustomTextTextView(context);
		w.setTypeface(CustomTextTextView.createTypeface(context, CustomTextTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		w.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.home_feed));
		w.setTextColor(context.getResources().getColor(R.color.ac_home_feed_txt));
		w.setGravity(Gravity.CENTER);
		w.setFocusableInTouchMode(false);
		w.setFocusable(false);
		return w;
	}

	/**
	 * Fills its parent both ways and lays children side by side; both padding terms multiply by
	 * zero, so there is no padding.
	 */
	public static LinearLayout add_drink_list_drinkinfo_container_list(
			LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int)(0 * CurrentStatus.displayDensity), 0, (int)(0 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Image button showing add_icon on a transparent background, so only the icon is drawn without
	 * the default button frame.
	 */
	public static ImageButton addDrinkPlusButton(Context context) {
		ImageButton w = new ImageButton(context);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The centring only applies when the button is added to a
		// RelativeLayout.
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setImageResource(R.drawable.add_icon);
		return w;
	}
	/**
	 * Same as addDrinkPlusButton but showing sleep_feed_icon.
	 */
	public static ImageButton addDrinkPlusButtonFB(Context context) {
		ImageButton w = new ImageButton(context);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setImageResource(R.drawable.sleep_feed_icon);
		return w;
	}
	/**
	 * Image that wraps its drawable and copies its parent's pressed and selected state; padding
	 * terms multiply by zero, so there is none.
	 */
	public static ImageView quickAddDrinkCategoryImage(Context context) {
		ImageView w = new ImageView(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		w.setImageResource(R.drawable.add_n);

		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);

		return w;
	}

	/**
	 * Takes 15 percent of a row's width with blue_title_bg as background, centring its content.
	 */
	public static LinearLayout quickAdd(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setBackgroundColor(context.getResources().getColor(R.color.blue_title_bg));
		return w;
	}

	/**
	 * Horizontal row 60 density units tall; quickAddDrinkImage (0.15), quickAddDrinkText (0.65)
	 * and quickAdd (0.15) add up to 0.95 of its weightSum of 1, leaving 5 percent of the width
	 * unassigned when all three are used.
	 */
	public static LinearLayout quickAddDrinkContainer(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (60 * CurrentStatus.displayDensity)));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Takes 15 percent of the row's width; padding terms multiply by zero, so there is none.
	 */
	public static LinearLayout quickAddDrinkImage(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Vertical stack taking 65 percent of the row's width, centring its children up and down.
	 */
	public static LinearLayout quickAddDrinkText(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.65f));
		w.setDuplicateParentStateEnabled(true);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);
		return w;
	}
	/**
	 * Same as quickAddDrinkText but taking 40 percent of the width instead of 65.
	 */
	public static LinearLayout quickAddDrinkTextSwipe(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.4f));
		w.setDuplicateParentStateEnabled(true);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Image button showing the star drawable, centred when its parent is a RelativeLayout, on a
	 * transparent background.
	 */
	public static ImageButton quickAddButton(Context context) {
		ImageButton w = new ImageButton(context);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setImageResource(R.drawable.star);
		return w;
	}

	public static TypefacedTextView quickAddDrinkName(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		// The name takes the full width and is cut to one line with an
		// ellipsis.
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setSingleLine();
		w.setEllipsize(TruncateAt.END);
		// A plain float size is in sp, so the name follows the user's font scale.
		w.setTextSize(16f);
		w.setTextColor(context.getResources().getColor(R.color.black));
		return w;

	}
	
	/**
	 * Square image whose side is a fraction of the screen width, larger in the clinical solution
	 * type.
	 */
	public static ImageView easyDrinkImg(Context context) {
		ImageView w = new ImageView(context);
		int _h;
		if(SolutionType.isClinical()){
    		// With displayWidth 1080 and displayDensity 3 the margin is 84, so the side is (1080 -
    		// 84) / 4.5, which gives 221 after the cast.
    		_h = (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 4.5f);
		}else{
			// With the same numbers the side is (1080 - 84) / 7, which gives 142 after the cast.
			_h = (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 7f);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_h,_h);
		// Layout gravity acts on the cross axis of the LinearLayout parent, centring the image
		// across it.
		lp.gravity = Gravity.CENTER ;
		w.setLayoutParams(lp);
		return w;
	}
	/**
	 * Vertical container that wraps its content, centres its children and takes no focus.
	 */
	public static LinearLayout easyDrinkContainer(Context context){
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setWeightSum(1);
		w.setGravity(Gravity.CENTER);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setFocusableInTouchMode(false);
		w.setFocusable(false);
		
		return w;
	}
	/**
	 * Black 16 sp header text with 5 density units of left padding.
	 */
	public static TypefacedTextView basic_text_header(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setTextColor(Color.BLACK);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, 0, 0);
		w.setTextSize(16f);
		return w;
	}
	
	/**
	 * Applies the same settings as basic_text_header to a text view the caller already has,
	 * replacing its layout params; the two methods must be changed together to look alike.
	 */
	public static TypefacedTextView basic_text_header_xml(TypefacedTextView w,Context context) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setTextColor(Color.BLACK);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, 0, 0);
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Full-width arrow 10 density units tall; layout gravity TOP only moves it when the
	 * LinearLayout parent is horizontal, since it acts on the cross axis.
	 */
	public static ImageView chartArrowUp(Context context) {
		ImageView w = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (10 * CurrentStatus.displayDensity));
		lp.gravity = Gravity.TOP;
		w.setLayoutParams(lp);
		w.setImageResource(R.drawable.arrow_up);
		return w;
	}

	/**
	 * Same as chartArrowUp but showing arrow_down and aligned to the bottom.
	 */
	public static ImageView chartArrowDown(Context context) {
		ImageView w = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (10 * CurrentStatus.displayDensity));
		lp.gravity = Gravity.BOTTOM;
		w.setLayoutParams(lp);
		w.setImageResource(R.drawable.arrow_down);
		return w;
	}

	/**
	 * Dark gray strip 40 density units tall; diaryDateStripInfo (0.63) and diaryDateStripScore
	 * (0.37) add up to exactly its weightSum of 1.
	 */
	public static LinearLayout diaryDateStrip(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * CurrentStatus.displayDensity)));
		w.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
		w.setGravity(Gravity.CENTER);
		w.setWeightSum(1f);
		w.setOrientation(LinearLayout.HORIZONTAL);
		return w;
	}

	/**
	 * Left part of the strip, taking 63 percent of its width, with content aligned left and 5
	 * density units of left padding.
	 */
	public static LinearLayout diaryDateStripInfo(Context context) {
		LinearLayout w = new LinearLayout(context);
		float _f = (float) 0.63;
		int _iK = (int) (5 * CurrentStatus.displayDensity);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, _f));
		w.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		w.setPadding(_iK, 0, 0, 0);
		w.setWeightSum(1f);
		w.setOrientation(LinearLayout.HORIZONTAL);
		return w;
	}

	/**
	 * Right part of the strip, taking 37 percent, stacking children vertically against the right
	 * edge with 5 units of right padding.
	 */
	public static LinearLayout diaryDateStripScore(Context context) {
		float _w = (float) .37;
		int pd = (int) (5 * CurrentStatus.displayDensity);
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, _w));
		w.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding(0, 0, pd, 0);
		return w;
	}

	/**
	 * White 16 sp text that wraps its content.
	 */
	public static TypefacedTextView diaryDateInfo(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextSize(16f);
		w.setTextColor(context.getResources().getColor(R.color.white));
		return w;

	}

	/**
	 * White 16 sp text spanning the full width and centred in it.
	 */
	public static TypefacedTextView diaryNoDate(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setTextSize(16f);
		w.setTextColor(context.getResources().getColor(R.color.white));
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * White 16 sp text that wraps its content.
	 */
	public static TypefacedTextView diaryScore(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextSize(16f);
		w.setTextColor(context.getResources().getColor(R.color.white));
		return w;
	}

	/**
	 * Smaller 12 sp white text, right-aligned, kept to one line and cut with an ellipsis.
	 */
	public static TypefacedTextView diaryScoreInfo(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextSize(12f);
		w.setTextColor(context.getResources().getColor(R.color.white));
		w.setGravity(Gravity.RIGHT);
		w.setSingleLine(true);
		w.setEllipsize(TruncateAt.END);
		return w;
	}

	/**
	 * Black 16 sp text with 5 density units of left padding.
	 */
	public static TypefacedTextView txt_message_subject(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextColor(Color.BLACK);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, 0, 0);
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Height share of 0.7 in a vertical parent; with message_subject at 0.3 the two fill
	 * message_content's weightSum of 1.
	 */
	public static LinearLayout message_desc(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.7f));
		return w;
	}

	/**
	 * Takes the top 30 percent of the message's height.
	 */
	public static LinearLayout message_subject(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.3f));
		return w;
	}

	/**
	 * Takes 80 percent of the row's width; message_isRead (0.1), this (0.8) and message_isFav
	 * (0.1) add up to exactly message_container's weightSum of 1.
	 */
	public static LinearLayout message_content(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Takes 10 percent of the row's width and sets nothing else.
	 */
	public static LinearLayout message_isFav(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.1f));
		return w;
	}


	/**
	 * Black 16 sp text with 5 density units of left padding, the same settings as
	 * txt_message_subject.
	 */
	public static TypefacedTextView txt_message_desc(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextColor(Color.BLACK);
		w.setPadding((int) (5 * CurrentStatus.displayDensity), 0, 0, 0);
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Row 40 density units tall with 10 units of padding on each side, centring its children up
	 * and down.
	 */
	public static LinearLayout location_list_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (40 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setPadding((int)(10 * CurrentStatus.displayDensity), 0, (int)(10 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Takes 15 percent of a row's width with 10 units of left padding, centring its content.
	 */
	public static LinearLayout preferred_location_list_cb(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setPadding((int)(10 * CurrentStatus.displayDensity), 0, 0, 0);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER);

		return w;
	}

	/**
	 * Sets no layout params, so the layout keeps whatever the caller gave it; weightSum 1 lets the
	 * 0.10, 0.12, 0.12 and 0.66 rows below fill it.
	 */
	public static LinearLayout alco_chart_day(LinearLayout w) {
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Height share of 0.10 in a vertical parent, centring its children.
	 */
	public static LinearLayout alco_chart_date_info(LinearLayout w) {
		float _f = (float) 0.10;
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, _f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Height share of 0.66, with weightSum 1 so alco_chart_drinkCount_bac_info (0.80) and
	 * alco_chart_drinkCount_info (0.20) fill it exactly.
	 */
	public static LinearLayout alco_chart_BAC_info(LinearLayout w) {
		float _f = (float) 0.66;
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, _f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Height share of 0.80; no orientation is set, so a LinearLayout's default horizontal layout
	 * applies.
	 */
	public static LinearLayout alco_chart_drinkCount_bac_info(LinearLayout w) {
		float _f = (float) 0.80;
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, _f));
		return w;
	}

	/**
	 * A RelativeLayout given LinearLayout params, taking the bottom 20 percent of the chart's
	 * height.
	 */
	public static RelativeLayout alco_chart_drinkCount_info(RelativeLayout w) {
		float _f = (float) 0.20;
		int pd = (int) (15 * CurrentStatus.displayDensity);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, _f));

		// adding 15dp padding at bottom of bac chart to show seperation between
		// two graphs
		w.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		w.setPadding(0, 0, 0, pd);
		return w;

	}

	/**
	 * Black 16 sp text centred in its own bounds.
	 */
	public static TypefacedTextView txt_alco_chart_date(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextColor(Color.BLACK);
		w.setGravity(Gravity.CENTER);
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Same style as txt_alco_chart_date but only 8 sp.
	 */
	public static TypefacedTextView txt_alco_chart_month(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextColor(Color.BLACK);
		w.setTextSize(8f);
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Text with a fixed height of 20 density units and no text color set, so the view's default
	 * color applies.
	 */
	public static TypefacedTextView txt_alco_chart_Today(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (20 * CurrentStatus.displayDensity)));
		w.setGravity(Gravity.CENTER);
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Row 80 density units tall whose children share the width as fractions of 1.
	 */
	public static LinearLayout message_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (80 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Takes 10 percent of the row's width and sets nothing else.
	 */
	public static LinearLayout message_isRead(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.1f));
		return w;
	}
	
	/**
	 * Full-width line exactly 1 pixel tall, not scaled by displayDensity; no color is set, so the
	 * caller gives it one.
	 */
	public static View listSplitter(Context c){
		View v = new View(c);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(params);
		return v;
	}

	/**
	 * The arrow is set as background rather than image, so it is stretched to the view's bounds,
	 * which wrap the drawable's own size.
	 */
	public static ImageView feedConsumptionArrowView(Context c){
		ImageView v = new ImageView(c);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		v.setBackgroundResource(R.drawable.feed_arrow_right);
		v.setFocusableInTouchMode(false);
		v.setFocusable(false);
		return v;
	}
	
	/**
	 * Full-width vertical container that wraps its content and takes no focus.
	 */
	public static LinearLayout feedConsumptionContainer(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1f);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;
	}

	/**
	 * Full-width horizontal container whose children share the width and are centred up and down;
	 * takes no focus.
	 */
	public static LinearLayout feedConsumptionContainerAll(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setWeightSum(1f);
		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;
	}
	
	/**
	 * Takes 98 percent of a horizontal row's width and stacks children vertically; takes no focus.
	 */
	public static LinearLayout feedConsumptionContainerView(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.98f));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1f);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;
	}

	/**
	 * Takes a quarter of a horizontal row's width and stacks children vertically.
	 */
	public static LinearLayout feedBACContainer(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.25f));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1f);
		return l;
	}
	
	/**
	 * Full-width header in the feed header background color with 5 density units of side padding;
	 * takes no focus.
	 */
	public static RelativeLayout feedConsupmtionHeader(Context c){
		RelativeLayout l = new RelativeLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setGravity(Gravity.CENTER);
		l.setBackgroundColor(c.getResources().getColor(R.color.ac_feed_header_bg));
		l.setPadding((int)(5*CurrentStatus.displayDensity), 0, (int)(5*CurrentStatus.displayDensity), 0);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;
	}
	
	/**
	 * Small 10 sp text placed in the bottom right of its own bounds.
	 */
	public static TypefacedTextView feedTimeSocial(Context c){
		TypefacedTextView t = new TypefacedTextView(c);
		t.setTypeface(TypefacedTextView.createTypeface(c, TypefacedTextView.VAG_REGULAR));
		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		t.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		t.setTextSize(10);
		return t;
	}
	
	/**
	 * 16 sp text padded 10 units at the sides and 1 unit above and below; no typeface is set.
	 */
	public static TypefacedTextView feedTextSocial(Context c){
		TypefacedTextView t = new TypefacedTextView(c);
		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		t.setPadding((int)(10*CurrentStatus.displayDensity), (int)(1*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(1*CurrentStatus.displayDensity));
		t.setTextSize(16);
		return t;
	}
	
	
	/**
	 * Takes 10 percent of a row's width and its full height, so the 10 sp text sits in the bottom
	 * right corner of the row.
	 */
	public static TypefacedTextView feedTime(Context c){
		TypefacedTextView t = new TypefacedTextView(c);
		t.setTypeface(TypefacedTextView.createTypeface(c, TypefacedTextView.VAG_REGULAR));
		t.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (float) ((0.10))));
		t.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		t.setTextSize(10);
		return t;
	}
	
	public static TypefacedTextView feedText(Context c){
		TypefacedTextView t = new TypefacedTextView(c);
		t.setTypeface(TypefacedTextView.createTypeface(c, TypefacedTextView.VAG_REGULAR));
		// The weight is 1 - 0.10 - 0.1 = 0.8; with feedTime at 0.10 and feed_batch_container at
		// 0.1 the three add up to 1.0.
		t.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) ((1-0.10-0.1))));
		t.setPadding((int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity));
		t.setTextSize(16);
		return t;
	}
	
	/**
	 * Takes 90 percent of a row's width with 10 units of padding all round, centring children up
	 * and down.
	 */
	public static LinearLayout feedEmotion(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.90));
		l.setPadding((int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity));
		l.setGravity(Gravity.CENTER_VERTICAL);
		return l;	
	}
	
	/**
	 * 16 sp text that wraps its content.
	 */
	public static TypefacedTextView feedEmotionText(Context c){
		TypefacedTextView t = new TypefacedTextView(c);
		t.setTypeface(TypefacedTextView.createTypeface(c, TypefacedTextView.VAG_REGULAR));
		t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		t.setTextSize(16);
		return t;
	}
	
	public static View feedEmptyVerticalView(Context c){
		View l = new View(c);
		l.setLayoutParams(new LinearLayout.LayoutParams((int) (1 * CurrentStatus.displayDensity), LayoutParams.MATCH_PARENT));
		l.setBackgroundColor(c.getResources().getColor(R.color.ac_home_feed_bg));
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;	
	}
	public static View feedEmptyHoriView(Context c){
		View l = new View(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * CurrentStatus.displayDensity)));
		l.setBackgroundColor(c.getResources().getColor(R.color.ac_home_feed_bg));
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;	
	}
	
	/**
	 * Takes half of a horizontal row's width and stacks children vertically; takes no focus.
	 */
	public static LinearLayout feedSoberityContainer(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;	
	}
	
	/**
	 * Fills its parent both ways and stacks children vertically; takes no focus.
	 */
	public static LinearLayout feeddrinkContainer(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;	
	}

	
	/**
	 * Fixed 300 density units wide, 900 pixels at displayDensity 3, whatever the screen width.
	 */
	public static LinearLayout feed_container_social(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams((int)(300 * CurrentStatus.displayDensity), LayoutParams.WRAP_CONTENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setWeightSum(1);
		return l;
	}
	
	/**
	 * Full-width horizontal container that centres its children; unlike feedContainer it leaves
	 * focusability unchanged.
	 */
	public static LinearLayout feed_container(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setWeightSum(1);
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.HORIZONTAL);
		return l;
	}
	/**
	 * Same as feed_container but not focusable, so it does not take focus inside a list row.
	 */
	public static LinearLayout feedContainer(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setWeightSum(1);
		l.setGravity(Gravity.CENTER);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setFocusableInTouchMode(false);
		l.setFocusable(false);
		return l;
	}
	
	/**
	 * Takes 10 percent of a row's width and its full height, centring its content.
	 */
	public static LinearLayout feed_batch_container(Context c){
		LinearLayout l = new LinearLayout(c);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (float) 0.1));
		l.setGravity(Gravity.CENTER);
		return l;
	}
	
	/**
	 * Plain image view with RelativeLayout params that wrap its content; no image is set.
	 */
	public static ImageView nudgeBatch(Context context) {
		ImageView btn = new ImageView(context);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(prams);
		return btn;
	}
	/**
	 * Full-width button with 10 density units of vertical padding and the nudge_button_selector
	 * background.
	 */
	public static TypefacedButton nudgeButton(Context context) {
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TypefacedButton btn = new TypefacedButton(context);
		btn.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		btn.setPadding(0, (int)(10 * CurrentStatus.displayDensity), 0,(int)(10 * CurrentStatus.displayDensity));
		btn.setLayoutParams(prams);
		btn.setBackgroundResource(R.drawable.nudge_button_selector);
		btn.setGravity(Gravity.CENTER);
		btn.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		btn.setTextSize(16);
		return btn;
	}
	/**
	 * Check box 32 by 32 density units using fb_terms_and_condition as its button drawable.
	 */
	public static CheckBox locaion_check_box_for_nudge(Context context) {
		CheckBox ch = new CheckBox(context);
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
				(int)(32 * CurrentStatus.displayDensity), (int)(32 * CurrentStatus.displayDensity));
		ch.setLayoutParams(prams);
		ch.setButtonDrawable(R.drawable.fb_terms_and_condition);
		return ch;
	}
	
	/**
	 * Fills a RelativeLayout parent, with 10 density units of padding on each side.
	 */
	public static LinearLayout servernudegContainer(Context context){
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding((int) (10 * CurrentStatus.displayDensity),(int) (10 * CurrentStatus.displayDensity), (int)(10 * CurrentStatus.displayDensity),(int) (10 * CurrentStatus.displayDensity));
		layout.setLayoutParams(prams);
		layout.setAlpha(1f);
		layout.setBackgroundColor(Color.WHITE);
		// The resource background is applied after the white color, so nudge_white_border is the
		// background the layout ends with.
		layout.setBackgroundResource(R.drawable.nudge_white_border);
		
		return layout;
	}
	public static LinearLayout nudegContainer(Context context){
		// The container fills its RelativeLayout parent.
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(prams);
		layout.setAlpha(1f);
		layout.setBackgroundColor(Color.WHITE);
		layout.setBackgroundResource(R.drawable.nudge_green_border);
		// Children are centred both ways inside the bordered container.
		layout.setGravity(Gravity.CENTER);
		return layout;
	} 

	public static LinearLayout nudgeTextContainerSingle(Context context){
		// With height 0 and weight 0.2, this pairs with the 0.8 of
		// nudgeButtonContainerSingle.
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0 , 0.2f);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(prams);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}
	/**
	 * Height share of 0.6; with nudgeButtonContainer at 0.4 the two fill a weightSum-1 vertical
	 * parent.
	 */
	public static LinearLayout nudgeTextContainer(Context context){
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0 , 0.6f);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(prams);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}
	
	/**
	 * Button fixed at 82 by 40 density units.
	 */
	public static TypefacedButton add_button_in_drink_preference(Context context) {
		TypefacedButton w = new TypefacedButton(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (82 * CurrentStatus.displayDensity), (int) (40 * CurrentStatus.displayDensity)));
		return w;
	}
	
	/**
	 * Full-width 16 sp text with 5 units of padding all round, centred.
	 */
	public static TypefacedTextView nudgeText(Context context) {
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TypefacedTextView text = new TypefacedTextView(context);
		text.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		text.setLayoutParams(prams);
		text.setTextSize(16f);
		text.setPadding((int)(5 * CurrentStatus.displayDensity), (int)(5 * CurrentStatus.displayDensity), (int)(5 * CurrentStatus.displayDensity), (int)(5 * CurrentStatus.displayDensity));
		text.setGravity(Gravity.CENTER);
		// The link mask is applied when text is set, so web addresses in text set after this call
		// become tappable links.
		text.setAutoLinkMask(Linkify.WEB_URLS);
		// Clickable so taps on the links are handled.
		text.setClickable(true);
		text.setScrollContainer(true);
		return text;
	}
	/**
	 * Time label padded 5 density units above and 10 on the right.
	 */
	public static TypefacedTextView nudgeDateTime(Context context) {
		TypefacedTextView text = new TypefacedTextView(context);
		text.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time is pinned to the right edge only when its parent is
		// a RelativeLayout.
		prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		text.setLayoutParams(prams);
		text.setPadding((int)(0 * CurrentStatus.displayDensity), (int)(5 * CurrentStatus.displayDensity), (int)(10 * CurrentStatus.displayDensity), (int)(0 * CurrentStatus.displayDensity));
		return text;
	}

	/**
	 * Height share of 0.8, placing its children at the bottom centre.
	 */
	public static LinearLayout nudgeButtonContainerSingle(Context context){
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0 , 0.8f);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(prams);
		layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		return layout;
	}
	
	/**
	 * Height share of 0.4 with 10 units of padding all round, placing its children at the bottom
	 * centre.
	 */
	public static LinearLayout nudgeButtonContainer(Context context){
		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0 , 0.4f);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(prams);
		layout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		layout.setPadding((int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity), (int)(10*CurrentStatus.displayDensity));
		return layout;
	}
	
	/**
	 * Text 16 sp, copying its parent's state, with 10 density units of left padding.
	 */
	public static TypefacedTextView loc_list_text(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		// The width is the screen width minus a fixed 50 pixels, not scaled by density: 1080 gives
		// 1030 pixels.
		w.setLayoutParams(new LinearLayout.LayoutParams((int)(CurrentStatus.displayWidth - (10*5)), LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		w.setTextSize(16f);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setPadding((int)(10 * CurrentStatus.displayDensity), 0, 0, 0);
		return w;
	}
	
	/**
	 * Full-width row that wraps its height; its padding is 10 raw pixels, not scaled by
	 * displayDensity.
	 */
	public static LinearLayout drink_list_View(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setPadding(10, 10, 10, 10);
		return w;
	}
	
	/**
	 * Configures a caller's layout as a 60-unit row; drinkListContainer builds the same row new
	 * with a white background.
	 */
	public static LinearLayout drink_list_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (60 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Same as drink_list_container but creates the layout itself and paints it white.
	 */
	public static LinearLayout drinkListContainer(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (60 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setWeightSum(1f);
		w.setBackgroundColor(context.getResources().getColor(R.color.white));
		return w;
	}
	/**
	 * Takes 20 percent of a row's width, centring its content both ways.
	 */
	public static LinearLayout drink_list_arraw_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.2f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER);
		return w;
	}
	/**
	 * Takes 10 percent of a row's width, centring its content up and down only.
	 */
	public static LinearLayout drink_list_arraw_container_list(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.1f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setGravity(Gravity.CENTER_VERTICAL);
		return w;
	}

	/**
	 * Takes 15 percent of a row's width and copies its parent's pressed and selected state.
	 */
	public static LinearLayout drinkCategoryImage(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER);
		w.setOrientation(LinearLayout.HORIZONTAL);
		return w;
	}

	/**
	 * Image button using image1 as its background; the background resource is set after the
	 * transparent color, so image1 is what is drawn.
	 */
	public static ImageButton drinkCategoryImageIcon(Context context) {
		ImageButton w = new ImageButton(context);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setBackgroundResource(R.drawable.image1);
		return w;
	}

	/**
	 * Fixed 300 density units wide and as tall as its parent, with 5 units of padding all round.
	 */
	public static LinearLayout drink_consumed_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams((int)(300 * CurrentStatus.displayDensity),
				LayoutParams.MATCH_PARENT));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setPadding((int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity));
		w.setWeightSum(1f);
		return w;
	}
	
	/**
	 * Height share of 0.8; with drink_consumed_drinkDetail_time at 0.2 the two fill a weightSum-1
	 * vertical parent.
	 */
	public static LinearLayout drink_consumed_container_header(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.8f));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setPadding((int)(5 * CurrentStatus.displayDensity),
					(int)(5 * CurrentStatus.displayDensity),
					(int)(0 * CurrentStatus.displayDensity),
					(int)(5 * CurrentStatus.displayDensity));
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Takes 65 percent of the width; with drink_consumed_drinkDetail_Image at 0.35 the two fill a
	 * weightSum-1 row.
	 */
	public static LinearLayout drink_consumed_container_info(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.65f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Takes 35 percent of a row's width and its full height.
	 */
	public static ImageView drink_consumed_drinkDetail_Image(ImageView w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.35f));
		return w;
	}

	/**
	 * Takes 80 percent of a row's width and stacks children vertically as fractions of 1.
	 */
	public static LinearLayout drink_consumed_drinkDetail_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.8f));
		w.setOrientation(LinearLayout.VERTICAL);
		w.setWeightSum(1f);
		return w;
	}

	/**
	 * Fills its parent, stacks children vertically, centres them up and down, with 5 units of left
	 * padding.
	 */
	public static LinearLayout drink_consumed_drinkDetail_container_sub(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.VERTICAL);
		w.setPadding((int)(5 * CurrentStatus.displayDensity), 0, 0, 0);
		return w;
	}

	/**
	 * Height share of 0.2, laying children side by side against the right edge.
	 */
	public static LinearLayout drink_consumed_drinkDetail_time(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.2f));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setGravity(Gravity.RIGHT);
		return w;
	}

	/**
	 * The caller's textSize goes to the plain setTextSize, so it is read as sp: 14f gives 14 sp.
	 */
	public static TypefacedTextView drink_consumed_text(TypefacedTextView w, float textSize) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		w.setTextColor(Color.BLACK);
		w.setTextSize(textSize);
		w.setPadding(0, 0, (int)(5 * CurrentStatus.displayDensity), 0);
		return w;
	}

	/**
	 * Takes 40 percent of a row's width, children side by side as fractions of 1.
	 */
	public static LinearLayout drinkName(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.4f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		return w;

	}

	/**
	 * Takes 15 percent of a row's width, centring children up and down.
	 */
	public static LinearLayout drinkQuantity(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		return w;
	}

	/**
	 * Row 40 density units tall with 5 units of padding all round, centring its children.
	 */
	public static LinearLayout drink_QUnit_container(LinearLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (40 * CurrentStatus.displayDensity)));
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity),(int)(5 * CurrentStatus.displayDensity));
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * setLines(1) fixes the height to one line and setSingleLine stops the text from wrapping.
	 */
	public static TypefacedTextView drink_Qunit_text(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER);
		w.setLines(1);
		w.setSingleLine();
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Takes 10 percent of a row's width with no padding.
	 */
	public static LinearLayout quickDrinkCategoryImage(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 0.1f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER_VERTICAL);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding(0, 0,0, 0);

		return w;
	}

	/**
	 * Takes 15 percent of a row's width, centring its content both ways; padding terms multiply by
	 * zero.
	 */
	public static LinearLayout quickSwipeImage(Context context) {
		LinearLayout w = new LinearLayout(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 0.15f));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER);
		w.setOrientation(LinearLayout.HORIZONTAL);
		w.setWeightSum(1f);
		w.setPadding((int) (0 * CurrentStatus.displayDensity), 0, (int) (0 * CurrentStatus.displayDensity), 0);

		return w;
	}

	/**
	 * Returns the passed ImageView typed as View; height 0 with weight 0.05 gives it 5 percent of
	 * a vertical parent's height.
	 */
	public static View horizontalSpliter(ImageView w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.05f));
		w.setBackgroundResource(R.drawable.form_separator);
		return w;
	}

	/**
	 * Only replaces the layout params: full width, height wrapping the content.
	 */
	public static RelativeLayout heightBG(RelativeLayout w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return w;
	}

	/**
	 * Sets no layout params, so the parent's defaults apply when it is added; one line, 16 sp,
	 * centred.
	 */
	public static TypefacedTextView height_number_text(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		w.setDuplicateParentStateEnabled(true);
		w.setGravity(Gravity.CENTER);
		w.setLines(1);
		w.setSingleLine();
		w.setTextSize(16f);
		return w;
	}

	/**
	 * Check box 20 by 20 density units using star_selector as its button drawable.
	 */
	public static CheckBox drink_favourite_star(Context context) {
		CheckBox w = new CheckBox(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int)(20 * CurrentStatus.displayDensity), (int)(20 * CurrentStatus.displayDensity)));
		w.setButtonDrawable(R.drawable.star_selector);
		return w;
	}

	/**
	 * Button 38 by 27 density units, centred in a RelativeLayout parent, with no_of_drinks_bg as
	 * background.
	 */
	public static ImageButton drink_count_button(ImageButton w) {
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				(int)(38 * CurrentStatus.displayDensity), (int)(27 * CurrentStatus.displayDensity));
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setBackgroundResource(R.drawable.no_of_drinks_bg);
		return w;
	}

	/**
	 * Black 16 sp text centred in a RelativeLayout parent.
	 */
	public static TypefacedTextView txt_drink_count(Context context) {
		TypefacedTextView w = new TypefacedTextView(context);
		w.setTypeface(TypefacedTextView.createTypeface(context, TypefacedTextView.VAG_REGULAR));
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setTextColor(Color.BLACK);
		w.setTextSize(16f);
		w.setGravity(Gravity.CENTER);
		return w;
	}

	/**
	 * Button 43 by 43 density units, centred in a RelativeLayout parent, with
	 * default_mood_selector as background.
	 */
	public static ImageButton mood_button(ImageButton w) {
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				(int)(43 * CurrentStatus.displayDensity), (int)(43 * CurrentStatus.displayDensity));
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setBackgroundResource(R.drawable.default_mood_selector);
		return w;
	}

	/**
	 * Same settings as mood_button, including the same background selector.
	 */
	public static ImageButton sleep_button(ImageButton w) {
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				(int)(43 * CurrentStatus.displayDensity), (int)(43 * CurrentStatus.displayDensity));
		prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		w.setLayoutParams(prams);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setBackgroundResource(R.drawable.default_mood_selector);
		return w;
	}

	/**
	 * Wraps its content and also has weight 0.2, so in a horizontal parent it gets its content
	 * width plus a share of any leftover width.
	 */
	public static ImageButton remove_button(ImageButton w) {
		w.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f));
		w.setBackgroundColor(Color.TRANSPARENT);
		return w;
	}

	/**
	 * Image button 40 by 40 density units with nudge_add_drink as background.
	 */
	public static ImageButton addDrink(Context context) {
		ImageButton w = new ImageButton(context);
		w.setLayoutParams(new LinearLayout.LayoutParams(
				(int)(40 * CurrentStatus.displayDensity), (int)(40 * CurrentStatus.displayDensity)));
		w.setBackgroundResource(R.drawable.nudge_add_drink);
		return w;
	}

	/**
	 * Empty view exactly 5 by 5 pixels, not scaled by displayDensity.
	 */
	public static View spacer(Context c){
		View v = new View(c);
		v.setLayoutParams(new LinearLayout.LayoutParams(5, 5));
		return v;
	}

    public static TypefacedTextView noDrinkConsumed(Context c){
        TypefacedTextView btn = new TypefacedTextView(c);
        btn.setTypeface(TypefacedTextView.createTypeface(c, TypefacedTextView.VAG_REGULAR));
        // Width is the screen width less 10 density units: 1080 minus 30 gives 1050 pixels at
        // displayDensity 3.
        btn.setLayoutParams(new LinearLayout.LayoutParams((int) (CurrentStatus.displayWidth - (10 * CurrentStatus.displayDensity)), LayoutParams.MATCH_PARENT));
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(Color.WHITE);
        btn.setText("No drink consumed");
        btn.setTextSize(16);
        return btn;
    }

	/**
	 * Fills its parent both ways with 5 density units of padding on every side.
	 */
	public static LinearLayout black_strip(LinearLayout l){
		l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setPadding((int) (5*CurrentStatus.displayDensity) , (int) (5*CurrentStatus.displayDensity), (int) (5*CurrentStatus.displayDensity), (int) (5*CurrentStatus.displayDensity));
		return l;
	}
}
