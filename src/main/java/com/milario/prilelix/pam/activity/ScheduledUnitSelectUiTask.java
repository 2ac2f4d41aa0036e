/*
 * On the UI thread, records the debounced unit position, redraws the unit list, shows the unit
 * label with its volume, then recalculates through updateData.
 */
package com.milario.prilelix.pam.activity;

class ScheduledUnitSelectUiTask implements Runnable {

    final ScheduledUnitSelectTask task;

    ScheduledUnitSelectUiTask(ScheduledUnitSelectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The position is static and shared across instances. It is set before the redraw so the
        // adapter sees the new value.
        ACEasyAddDrinksFragment.selectedUnitPosition = task.position;
        task.listener.owner.unitAdapter.notifyDataSetChanged();
        // The int cast truncates the volume. An original value of 330.7 with values text V shows
        // as "V(330 ml)".
        task.listener.owner.unitText.setText(ACEasyAddDrinksFragment.unitList.get(task.position).getDmu_values()
                + "("
                + (int) ACEasyAddDrinksFragment.unitList.get(task.position).getDmu_original_value()
                + " ml)");
        task.listener.owner.updateData();
    }
}
