/*
 * Debounces selections from the item list. Each selection schedules a ScheduledItemSelectTask on
 * the owner's itemSelectExecutor 100 ms later, and any earlier pending task is cancelled first.
 */
package com.milario.prilelix.pam.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.concurrent.TimeUnit;

class ScheduledItemSelectListener implements AdapterView.OnItemSelectedListener {

    final ACEasyAddDrinksFragment owner;

    ScheduledItemSelectListener(ACEasyAddDrinksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (owner.itemSelectFuture != null) {
            // cancel the pending task, so that only the last of rapid selections is applied
            owner.itemSelectFuture.cancel(true);
        }
        // The future is stored on the owner so that the next selection can cancel it. For example,
        // picking 2 and then 5 within 100 ms applies only 5.
        owner.itemSelectFuture = owner.itemSelectExecutor.schedule(new ScheduledItemSelectTask(this, position), 100L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
