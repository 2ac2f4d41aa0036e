/*
 * Debounces selections from the unit list. Each selection schedules a ScheduledUnitSelectTask on
 * the owner's unitSelectExecutor 100 ms later, and any earlier pending task is cancelled first.
 */
package com.milario.prilelix.pam.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.concurrent.TimeUnit;

class ScheduledUnitSelectListener implements AdapterView.OnItemSelectedListener {

    final ACEasyAddDrinksFragment owner;

    ScheduledUnitSelectListener(ACEasyAddDrinksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (owner.unitSelectFuture != null) {
            // cancel the pending task, so that only the last of rapid selections is applied
            owner.unitSelectFuture.cancel(true);
        }
        // The future is stored on the owner so that the next selection can cancel it. For example,
        // picking units 1 and then 3 within 100 ms applies only 3.
        owner.unitSelectFuture = owner.unitSelectExecutor.schedule(new ScheduledUnitSelectTask(this, position), 100L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
