/*
 * When the quantity button is tapped, opens a single-choice dialog of measurement quantities with
 * the activity's current choice pre-checked. QuantityPickerItemClickListener handles the pick. It
 * reads the button, business logic object, drink and quick-add button kept here, together with the
 * same label array.
 */
package com.milario.prilelix.pam.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.dryjanuary.R;

class QuantityPickerClickListener implements View.OnClickListener {

    /**
     * These fields are final and package-visible so that QuantityPickerItemClickListener can reach
     * them.
     */
    final AddDrinkSingleTouchActivity activity;
    final TypefacedButton quantityButton;
    final QuickAddDrinksBL quickAddBL;
    final DrinkModel drink;
    final TypefacedButton quickAddButton;

    QuantityPickerClickListener(
            AddDrinkSingleTouchActivity activity, TypefacedButton quantityButton,
            QuickAddDrinksBL quickAddBL, DrinkModel drink, TypefacedButton quickAddButton) {
        this.activity = activity;
        this.quantityButton = quantityButton;
        this.quickAddBL = quickAddBL;
        this.drink = drink;
        this.quickAddButton = quickAddButton;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.SELECT_QUANTITY));
        // Rebuilt from activity.measurementUnits on every tap. The same array goes to the item
        // listener so that a chosen index maps to the label shown.
        CharSequence[] sequences = AlcoZoneHelper.setDefaultMetricList(activity.measurementUnits);

        // The pre-checked row is selectedQuantityIndex, and a value of -1 leaves no row checked.
        builder.setSingleChoiceItems(sequences, activity.selectedQuantityIndex,
                new QuantityPickerItemClickListener(this, sequences));

        builder.show();
    }
}
