package com.garrirex.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GarrirexBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Sends the received intent on to GarrirexIntentService in this package;
        // startWakefulService holds a wake lock until that service calls completeWakefulIntent.
        ComponentName comp = new ComponentName(context.getPackageName(),
        		GarrirexIntentService.class.getName());
        
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
