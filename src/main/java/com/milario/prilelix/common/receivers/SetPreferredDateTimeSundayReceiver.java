package com.milario.prilelix.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milario.prilelix.utilities.NudgeFunctions;

/**
 * This Receiver is used for two things
 * 1. Enabling Timezone Sync in Android phones 
 * 2. Populating the informative nudge for the user's preferred date/time
 */

public class SetPreferredDateTimeSundayReceiver extends BroadcastReceiver {

	public SetPreferredDateTimeSundayReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both calls share one try. If the time zone sync throws, the informative nudge is skipped
		// and the error is only printed.
		try {
			new NudgeFunctions().timeZomeSync(context);
			new NudgeFunctions().informativeNudgeForPreferredDateTime(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
