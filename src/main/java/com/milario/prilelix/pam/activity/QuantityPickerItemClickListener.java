/*
 * Applies a quantity picked in the dialog: shows it on the quantity button, stores its index on
 * the activity, and lets the quick-add button be clicked only when no quick add yet exists for
 * this drink and quantity.
 */
package com.milario.prilelix.pam.activity;

import android.content.DialogInterface;

class QuantityPickerItemClickListener implements android.content.DialogInterface.OnClickListener {

    final QuantityPickerClickListener picker;
    final CharSequence[] sequences;

    QuantityPickerItemClickListener(QuantityPickerClickListener picker, CharSequence[] sequences) {
        this.picker = picker;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The text must be set first, because the lookup below reads the quantity back from this
        // button.
        picker.quantityButton.setText(sequences[item]);
        picker.activity.selectedQuantityIndex = item;

        // disable quick add button if a quick add already exists for this drink and quantity
        int maxQ = picker.quickAddBL.getQuickAddDrinkRowIDByDrinkAndQuantity(
                picker.drink.getD_id(), picker.quantityButton.getText().toString());
        // A positive row id means a matching quick add exists. Zero or a negative result enables
        // the button.
        if (maxQ > 0) {
            picker.quickAddButton.setClickable(false);
        } else {
            picker.quickAddButton.setClickable(true);
        }

        // Closes the dialog as soon as an item is chosen, so no confirm button is needed.
        dialog.cancel();
    }
}
