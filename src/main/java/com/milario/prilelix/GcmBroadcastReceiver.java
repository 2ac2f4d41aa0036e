package com.milario.prilelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver starts the service that will handle the messages received from GCM.
 */
public class GcmBroadcastReceiver 
        extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent onMessageIntent = new Intent(context, GcmIntentService.class);
        
        //Pass the message info on to the service
        onMessageIntent.putExtra("message_info", intent.getStringExtra("message_info"));

        //Start handling the GCM message.
        context.startService(onMessageIntent);
    }
}
