/*
 * On the UI thread, records the debounced position, redraws the item list, then recalculates
 * through updateData.
 */
package com.milario.prilelix.pam.activity;

class ScheduledItemSelectUiTask implements Runnable {

    final ScheduledItemSelectTask task;

    ScheduledItemSelectUiTask(ScheduledItemSelectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The position is static, so every instance of the fragment shares it. It is set before
        // the redraw so the adapter sees the new value.
        ACEasyAddDrinksFragment.selectedItemPosition = task.position;
        task.listener.owner.itemAdapter.notifyDataSetChanged();
        task.listener.owner.updateData();
    }
}
