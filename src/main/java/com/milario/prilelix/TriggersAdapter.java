/*
 * Renders triggers as rows with a checkbox bound to each trigger's selected flag. While drawing
 * any row it makes sure the shared list ends with an ADD_YOUR_OWN entry, appending a user-created
 * trigger with a fresh uuid when the last item's text differs. That entry's row has its checkbox
 * container removed. Any exception is logged and the row is still returned.
 */
package com.milario.prilelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: triggers adapter class for triggers rows in list
 */
class TriggersAdapter extends ArrayAdapter<Trigger> {

	/**
	 * Private Variable declarations.
	 */
	private Context context;
	private List<Trigger> triggers;

	/**
	 * Initiates triggers adapter.
	 *
	 * @param context
	 * @param values
	 */
	public TriggersAdapter(Context context, List<Trigger> values) {
		super(context, R.layout.ac_triggers_row, values);
		this.context = context;

		// The same list object is handed to ArrayAdapter, so triggers appended here become adapter
		// items; callers must pass an ArrayList.
		this.triggers = (ArrayList<Trigger>) values;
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
			final Trigger item = getItem(position);
			TypefacedTextView tv_triggerRQues = (TypefacedTextView) rowView.findViewById(R.id.tv_triggerQues);

			CheckBox cb_TriggerSelected = (CheckBox) rowView
					.findViewById(R.id.cb_triggerSelected);
			// The listener is set before setChecked; for an already selected trigger the resulting
			// checked event finds isSelected true and returns without change.
			cb_TriggerSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if (isChecked) {
						if (item.isSelected()) {
							return;
						} else {
							item.setSelected(true);
						}
					} else {
						item.setSelected(false);
					}

				}
			});
			cb_TriggerSelected.setChecked(item.isSelected());

			tv_triggerRQues.setText(item.getTrigger());

			// Make sure the list always ends with the "add your own" entry.
			if (!triggers
					.get(triggers.size() - 1)
					.getTrigger()
					.equalsIgnoreCase(
							context.getString(R.string.ADD_YOUR_OWN))) {

				// Example: a list ending in "Stress" gets ADD_YOUR_OWN appended on the first
				// getView, and later calls see it last and add nothing.
				Trigger newTrigger = new Trigger(
						CurrentStatus.generateUuid(context), context.getString(R.string.ADD_YOUR_OWN));
				newTrigger.setCreatedByUser(true);
				triggers.add(newTrigger);
				notifyDataSetChanged();
			}

			if (item.getTrigger()
					.equals(context.getString(R.string.ADD_YOUR_OWN))) {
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
