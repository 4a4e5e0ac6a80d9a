/*
 * Schedules or cancels one alarm that broadcasts to GestionaTarea. The constructor stores the id,
 * time, type and table id and acts at once: action 1 schedules, and any other value cancels. Both
 * paths build an intent with the same data Uri and use the same request code, so a cancel finds
 * the pending intent that scheduling made.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import sim.salud.cartillaVacunacion2.modelo.GestionaTarea;

public class AlarmScheduler {

    private static final String LOG_TAG = "AlarmScheduler";

    private int alarmId;
    private DateHelper alarmTime;
    private Context context;
    private int alarmType;
    private int tableId;
    public AlarmScheduler(int id, DateHelper alarmTime, Context ctx, int action, int alarmType, int tableId){
        alarmId = id;
        this.alarmTime = alarmTime;
        context = ctx;
        this.alarmType = alarmType;
        this.tableId = tableId;

        if(action == 1){
            scheduleAlarm();
        }else{
            cancelAlarm();
        }
    }

    /**
     * alarmId is the PendingIntent request code. Cancelling matches on the request code, the
     * target component and the data Uri (alarm type and id) only, because extras are ignored when
     * intents are compared. That is why cancelAlarm does not need the extras.
     */
    private void scheduleAlarm() {
        Intent intent = new Intent(context, GestionaTarea.class);
        intent.setData(Uri.parse("alarma://" + alarmType + "/" + alarmId));

        // The extras are attached only to the scheduled intent and are delivered with the
        // broadcast when the alarm fires.
        intent.putExtra("esAlarma", true);
        intent.putExtra("tipoAlarma", alarmType);
        intent.putExtra("tablaSimId", tableId);

        PendingIntent pending = null;

        // From Android 12 (API 31) a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the same
        // request code and Uri, so rescheduling the same id updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at the wall-clock time in alarmTime and does not wake a sleeping device. set()
        // is inexact on current Android, so the system may defer delivery.
        manager.set(AlarmManager.RTC, alarmTime.getTimeMillis(), pending);
    }

    private void cancelAlarm(){

        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, GestionaTarea.class);
            // This Uri must equal the one built in scheduleAlarm; otherwise getBroadcast returns a
            // different pending intent and cancel has no effect on the scheduled alarm.
            intent.setData(Uri.parse("alarma://" + alarmType + "/" + alarmId));

            PendingIntent pending = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pending = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pending = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            manager.cancel(pending);

        }catch(Exception e){
            Log.d(LOG_TAG, e.getMessage());
        }
    }
}
