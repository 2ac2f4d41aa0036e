/*
 * Runs on the executor thread after the debounce delay, and hands the chosen position to the UI
 * thread in a ScheduledItemSelectUiTask.
 */
package com.milario.prilelix.pam.activity;

class ScheduledItemSelectTask implements Runnable {

    final ScheduledItemSelectListener listener;
    final int position;

    ScheduledItemSelectTask(ScheduledItemSelectListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // Assumes the fragment is still attached, since getActivity is used to reach the UI
        // thread.
        listener.owner.getActivity().runOnUiThread(new ScheduledItemSelectUiTask(this));
    }
}
