/*
 * Lists trigger solutions as rows whose checkboxes edit the selectedValues list passed in, so the
 * caller reads the choice from that same list. It keeps the solution list ending with a
 * QUESTION_OTHERS entry, appending one with a fresh uuid and createdByUser set when the last
 * item's text differs. It strips the checkbox container from that entry's row. Exceptions are
 * logged and the row is returned anyway.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milario.prilelix.models.TriggerSolution;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: TriggerSolutions adapter class for selected triggerSolutions
 */
class TriggersSolutionsSelectAdapter extends ArrayAdapter<TriggerSolution> {

	/**
	 * Private Variable declarations.
	 */
	private Context context;
	private ArrayList<TriggerSolution> selectedTriggerSolutions;
	private ArrayList<TriggerSolution> triggerSolutions;

	/**
	 * Initiates Trigger solutions adapter.
	 * @param context
	 * @param values
	 * @param selectedValues
	 */
	public TriggersSolutionsSelectAdapter(Context context,
			List<TriggerSolution> values, List<TriggerSolution> selectedValues) {
		super(context, R.layout.ac_triggers_row, values);
		this.context = context;
		this.triggerSolutions = (ArrayList<TriggerSolution>) values;
		// Both lists are kept by reference and must be ArrayLists, otherwise these casts throw.
		this.selectedTriggerSolutions = (ArrayList<TriggerSolution>) selectedValues;
	}

	/* (non-Javadoc)
	 * Adapter getView method
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.ac_triggers_row, parent, false);
		try {
			final TriggerSolution item = getItem(position);
			TextView tv_triggerRQues = (TextView) rowView.findViewById(R.id.tv_triggerQues);
			tv_triggerRQues.setTextColor(Color.rgb(156, 156, 156));
			tv_triggerRQues.setText(item.getSolution());

			CheckBox cb_TriggerSelected = (CheckBox) rowView
					.findViewById(R.id.cb_triggerSelected);
			// The checked state is set before the listener is attached, so restoring a checked row
			// does not add the item to the selection a second time.
			cb_TriggerSelected
					.setChecked((selectedTriggerSolutions.contains(item)));
			cb_TriggerSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// Membership is decided by TriggerSolution's equality through
								// contains and remove.
								selectedTriggerSolutions.add(item);
							} else {
								selectedTriggerSolutions.remove(item);
							}

						}
					});

			if (!triggerSolutions
					.get(triggerSolutions.size() - 1)
					.getSolution()
					.equalsIgnoreCase(
							context.getString(R.string.QUESTION_OTHERS))) {

				TriggerSolution newTriggerSolution = new TriggerSolution(
						CurrentStatus.generateUuid(context),
						context.getString(R.string.QUESTION_OTHERS));
				newTriggerSolution.setCreatedByUser(true);

				// This is the adapter's own backing list, so the appended entry becomes the last
				// row after notifyDataSetChanged.
				triggerSolutions.add(newTriggerSolution);

				notifyDataSetChanged();
			}

			if (item.getSolution().equals(
					context.getString(R.string.QUESTION_OTHERS))) {
				RelativeLayout rlTRow = (RelativeLayout) rowView
						.findViewById(R.id.rlTRow);

				rlTRow.removeView(rowView.findViewById(R.id.rlTRCBcontainer));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
