/*
 * Runs a one-shot reminder. Each SetAlarm call replaces any pending alarm with one due 15 minutes
 * later. When the alarm fires, onReceive shows a notification saying no push arrived, unless a
 * push was recorded in the last 15 minutes or no CTP statuses are stored.
 */
package com.vallenor.ctpcontrolmobile.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.util.Calendar;

public class Alarm extends BroadcastReceiver 
{
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		long currtime = System.currentTimeMillis();
		long lastTime = App.getLatestPushTime(context);
		// Integer division turns the gap into whole minutes, so 14 min 59 s since the last push
		// gives 14 and suppresses the notification.
		long between = (currtime-lastTime)/1000;
		between = between/60;
		if(between<15)
			return;
		if(KodakSession.loadCTPStatusList(context).size()<=0)
			return;

		Calendar calendar = Calendar.getInstance();
    	  
		App.ShowNotification(context
					, context.getString(R.string.app_name),
					context.getString(R.string.you_didnt_get_notifications), calendar.getTimeInMillis(),999, "", true);
    }

    public void SetAlarm(Context context) 
    {
    	try
    	{
		  PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), 0);
	      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	      // The cancel uses the same request code 0 and the same component intent as below, so at
	      // most one reminder is pending; 15*60*1000 is 900000 ms.
	      alarmManager.cancel(pendingIntent);
    	}
    	catch(Exception e){}
    	
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(15*60*1000), pi);
    }
}
