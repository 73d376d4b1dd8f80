package com.bralenex.ithermie;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.List;

/**
 * 闹钟提醒管理
 */
public class ReminderManager {
    private Context mContext;

    public ReminderManager(Context ctx){
        mContext = ctx;
    }

    /**
     * Cancels each user's alarm: the same broadcast intent and request code that updateReminders
     * sets. Exceptions from the cancel are ignored.
     */
    private void cancelReminders(List<User> users){

        final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        for(User u:users){
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            intent.setAction(AlarmReceiver.ACTION_ALARM);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) u.ID, intent, 0);

            try{
                alarmManager.cancel(pendingIntent);
            }
            catch(Exception e){}
        }
    }

    /**
     * Reschedules from scratch. Only users whose reminder time is still in the future get an
     * alarm, and each alarm wakes the device. Always returns true.
     */
    public boolean updateReminders(RecordDB database){
        List<User> users = database.getUsers();
        cancelReminders(users);

        final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        for(User u:users){
            if(u.Reminder != null && now.before(u.Reminder)){
                Intent intent = new Intent(mContext, AlarmReceiver.class); // 提醒广播接收器
                // The action, id and name extras are what the receiver gets when the alarm fires.
                // The user's id is the request code, so each user has an alarm of their own, and
                // FLAG_UPDATE_CURRENT puts this user's current name into it.
                intent.setAction(AlarmReceiver.ACTION_ALARM);
                intent.putExtra(AlarmReceiver.KEY_ID, u.ID);
                intent.putExtra(AlarmReceiver.KEY_NAME, u.getFullname());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) u.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, u.Reminder.getTimeInMillis(), pendingIntent);
            }
        }

        return true;
    }
}
