/*
 * Builds each list row for a trigger: its text in grey and, under it, one TextView per solution,
 * or a single prompt when it has none. After filling the row it deletes blank solutions from the
 * trigger's own list and asks for a redraw, so blank entries show for one pass only.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.models.TriggerSolution;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: triggersolutions adapter class for triggers rows in list
 */
class TriggerSolutionsAdapter extends ArrayAdapter<Trigger> {

	/**
	 * Private Variable declarations.
	 */
	private Context context;
	private ArrayList<Trigger> triggers;

	/**
	 * Initiates triggers adapter.
	 *
	 * @param context
	 * @param values
	 */
	public TriggerSolutionsAdapter(Context context, List<Trigger> values) {
		super(context, R.layout.ac_triggers_solutions_row, values);
		this.context = context;

		// The caller must pass an ArrayList, otherwise this cast throws.
		this.triggers = (ArrayList<Trigger>) values;
	}

	/* (non-Javadoc)
	 * Adapter getView method
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is not reused; every call inflates a fresh row.
		View rowView = inflater.inflate(R.layout.ac_triggers_solutions_row,
				parent, false);

		final Trigger item = getItem(position);

		TextView tv_triggerSRQues = (TextView) rowView
				.findViewById(R.id.tv_triggerSQuestion);

		tv_triggerSRQues.setText(item.getTrigger());

		tv_triggerSRQues.setTextColor(Color.rgb(156, 156, 156));

		LinearLayout llTriggersList = (LinearLayout) rowView.findViewById(R.id.llTriggerSolution);

		// A null or empty solution list gets the OVERCOME_TRIGGER text instead.
		if (item.getSolutions() == null || item.getSolutions().size() == 0) {
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setText(context.getString(R.string.OVERCOME_TRIGGER));
			llTriggersList.addView(tv);
		} else {
			for (TriggerSolution triggerSolution : item.getSolutions()) {
				TextView tv = new TextView(context);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setText(triggerSolution.getSolution());
				llTriggersList.addView(tv);
			}
		}

		// Example: solutions "Walk" and "" first render two lines; "" is then removed and
		// notifyDataSetChanged redraws the row with only "Walk". If every solution is blank, the
		// redraw shows the prompt instead.
		if (item.getSolutions() != null) {
			// Drop empty solutions through the iterator so the list can be changed while walking it.
			Iterator<TriggerSolution> solutionIterator = item.getSolutions().iterator();
			while (solutionIterator.hasNext()) {
				TriggerSolution newSolution = solutionIterator.next();

				if (newSolution.getSolution().equals("")) {

					solutionIterator.remove();
					notifyDataSetChanged();
				}
			}
		}
		return rowView;
	}
}
