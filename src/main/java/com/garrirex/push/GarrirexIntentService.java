/*
 * Handles intents forwarded by GarrirexBroadcastReceiver. It reads a message type string through
 * a.a and logs the error and deletion types. For the "gcm" type it parses the "message" extra as
 * JSON. processMessage ignores payloads whose data.pkgv is not 55. It then branches on the integer
 * type: 1 posts a word notification, 3 stores key-to-package pairs, and 4 stores an all_number
 * string; type 2 and other types do nothing. The receiver's wake lock is released at the end of
 * each handled intent.
 */
package com.garrirex.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bokay.learn.language.arabic.free.R;
import com.google.android.gms.b.a;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.PreferencesWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GarrirexIntentService extends IntentService {
    

    private NotificationManager notificationManager;

    public GarrirexIntentService() {
        super("GcmIntentService");
    }

   
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        a.a(this);
        String messageType = a.a(intent);
        // An empty bundle skips all processing but still reaches the wake-lock release below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type.
             */
            if ("send_error".equals(messageType)) {
                
            	logReceived("Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                
            	logReceived("Deleted messages on server: " + extras.toString());

            }else if ("gcm".equals(messageType))
            {
            	String message = extras.getString("message");
            	
            	Log.i("GcmIntentService", "Message: "+message);
            	
            	// An empty or missing message string is skipped before any JSON parsing.
            	if (!TextUtils.isEmpty(message))
            	{
            		processMessage(message);
            	}
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GarrirexBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static void logReceived(String strReceived)
    {
    	Log.i("GcmIntentService", "Received: " +strReceived);
    }
    
    
    private void processMessage(String message)
    {
    	// A missing key, a wrong value type or malformed JSON throws into the catch at the end, so
    	// the message is dropped with nothing shown or stored.
    	try {
			JSONObject jsonObject = new JSONObject(message);
			
			int type = jsonObject.getInt("type");
			
			JSONObject data = jsonObject.getJSONObject("data");
			
			int pkgv = data.getInt("pkgv");
			
			if (pkgv!= 55)
			{
				return;
			}
			
			
			
			switch (type) {
			
				case 1:
				{
					PreferencesWrapper preferencesWrapper = new PreferencesWrapper(this);
					// A notification is posted only when the set_show_notification setting is on;
					// otherwise the type 1 payload is read no further.
					if(preferencesWrapper.getBoolean("set_show_notification")){
					String catid ,dailyWordId,msg,foreignText;
					boolean vibrate;
					
						 dailyWordId = data.getString("senid");
						 catid = data.getString("catid");
						 msg= data.getString("loc");
						 foreignText = data.getString("forg");
						 vibrate = preferencesWrapper.getBoolean("set_notification_vibrate");
			    	
			    	
					 	
						    notificationManager = (NotificationManager) this
				            .getSystemService(Context.NOTIFICATION_SERVICE);
							
							// Tapping the notification opens WordDetailView with the word id, the
							// category id and a source marker of 1. NEW_TASK is needed because a
							// service has no task of its own.
							Intent intent = new Intent(this,WordDetailView.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("word_detail_id", dailyWordId);
							
							// CAT ID IF NEEDED!
							intent.putExtra("daily_cat_id", catid);
		    			
			    			intent.putExtra("daily_intent_from", 1);
			    			
			    			
			    			
							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
							// replaces its extras, so tapping opens the most recently received
							// word.
							PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		
							// build notification
							
							NotificationCompat.Builder mBuilder =
								        new NotificationCompat.Builder(this)
								        .setSmallIcon(R.drawable.ic_launcher)
								        .setContentTitle(msg)
								        .setStyle(new NotificationCompat.BigTextStyle().bigText(foreignText))
								        .setAutoCancel(true)
								        .setContentText(foreignText);
							
							if (vibrate){
								// Off/on durations in milliseconds: wait 500, vibrate 1000, pause
								// 500, vibrate 1000.
								mBuilder.setVibrate(new long[] { 500, 1000, 500, 1000 });
							}
		        	mBuilder.setContentIntent(pIntent);
			        // The fixed id 1 makes each new word notification replace the previous one.
			        notificationManager.notify(1, mBuilder.build());
					}
			        
				}
				
					break;
					
					case 2:
					
					break;
					
					case 3:
					{
						PreferencesWrapper preferences = new PreferencesWrapper(this);
						JSONArray appsArray = data.getJSONArray("apps");
						
						// Each element needs string "key" and "pkg" fields. The package is saved
						// under its key, so a repeated key keeps the last value.
						for (int i=0;i<appsArray.length();i++)
						{
							JSONObject appKeyObj  =appsArray.getJSONObject(i);
							String appKey = appKeyObj.getString("key");
							String pkg = appKeyObj.getString("pkg");
							
							preferences.putString(appKey, pkg);
						}
					}
						break;
						
						case 4:
						{
							PreferencesWrapper preferences = new PreferencesWrapper(this);
							preferences.putString("all_number", data.getString("all"));
						}
						
						break;
						
			
			default:
				break;
			}
			
		} catch (Exception e) {
			
			
		}
    }
}
