/*
 * Runs on the executor thread after the debounce delay, and hands the chosen unit position to the
 * UI thread in a ScheduledUnitSelectUiTask.
 */
package com.milario.prilelix.pam.activity;

class ScheduledUnitSelectTask implements Runnable {

    final ScheduledUnitSelectListener listener;
    final int position;

    ScheduledUnitSelectTask(ScheduledUnitSelectListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // Assumes the fragment is still attached, since getActivity is used to reach the UI
        // thread.
        listener.owner.getActivity().runOnUiThread(new ScheduledUnitSelectUiTask(this));
    }
}
