/*
 * Posts a reminder notification when a broadcast with the REMINDER action arrives, and tapping the
 * notification opens MainActivity. A partial wake lock is held from the start of handling until
 * the notification has been posted. The user id from the extras is used as the notification id, so
 * a later reminder for the same user replaces the earlier one.
 */
package com.bralenex.ithermie.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.bralenex.ithermie.MainActivity;
import com.bralenex.ithermie.R;

/**
 * Posts a reminder notification when receive an alarm.
 * </p>
 * Extras must have the receiver name(KEY_NAME) and receiver id(KEY_ID).
 * */
public class AlarmReceiver extends BroadcastReceiver {
	public static final String ACTION_ALARM = "REMINDER";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(ACTION_ALARM)) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			wl.acquire();

			// A missing id falls back to 0, and that becomes the notification id.
			long userID = intent.getLongExtra(KEY_ID, 0);
			String name = intent.getStringExtra(KEY_NAME);
			
			Intent resultIntent = new Intent(context, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one
			// PendingIntent, which is updated in place rather than duplicated.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context,
					0,
					resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Time to take measure for " + name);
			
			builder.setContentIntent(resultPendingIntent);
			// DEFAULT_ALL turns on the default sound, vibration and lights.
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			
			NotificationManager notifyMgr = 
			        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The long id is narrowed to int, so ids that differ only above the low 32 bits share
			// one notification slot.
			notifyMgr.notify((int) userID, builder.build());
			wl.release();
		}
	}
}
