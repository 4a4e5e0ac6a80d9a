/*
 * Builds and immediately posts one system notification for a reminder; tapping it opens
 * targetActivity. The constructor stores its arguments and calls buildNotification then show, so
 * creating an instance is enough to post. show obtains the NotificationManager through
 * createChannel, which on Android 8.0 and above also registers channel "1", the same id the
 * builder uses. reminderId serves both as the notification id and as the PendingIntent request
 * code.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.RecordatorioActivity;

public class ReminderNotification {

    private int reminderId;//recordatorio id
    private String title;// title
    private String message;// text msj
    private String subtext;// subtext
    private Context context;// context
    private Class targetActivity;// intent origen
    private String reminderType;//tipo recordatorio contants

    /**
     * Constructing the object posts the notification right away.
     */
    public ReminderNotification(int idRecordatorio, String title, String msj, String subtext, Context context, Class actividadDestino, String tipoRecordatorio) {
        this.reminderId = idRecordatorio;
        this.title = title;
        this.message = msj;
        this.subtext = subtext;
        this.context = context;
        this.targetActivity = actividadDestino;
        this.reminderType = tipoRecordatorio;

        show(buildNotification());
    }

    /**
     * On API 26 and above it registers channel "1" with the app name as both name and description
     * before returning the manager; registering an existing channel id again does not fail. Older
     * versions have no channels and just get the service.
     */
    private NotificationManager createChannel(){
        NotificationManager mNotificationManager=null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1";
            CharSequence channelName = context.getString(R.string.app_name);
            String channelDescription = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel =
                    new NotificationChannel(channelId,channelName , importance);
            mChannel.setDescription(channelDescription);

            mNotificationManager =
                    context.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }else{
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return mNotificationManager;
    }

    private NotificationCompat.Builder buildNotification(){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"1");
        Intent openIntent = new Intent(context,targetActivity);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The reminder type extra is only added when the target is RecordatorioActivity and the
        // type is non-empty; other targets open without extras.
        if(targetActivity.equals(RecordatorioActivity.class) && AppUtils.isNotEmpty(reminderType)){
            Bundle bundle = new Bundle();
            bundle.putSerializable("seleccionTipoRecordatorio",reminderType);
            openIntent.putExtras(bundle);
        }

        // The reminder id is the request code, so each notification keeps its own extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, reminderId, openIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // On Android 8.0 and above the channel's importance governs sound, vibration and priority,
        // so setDefaults, setSound, setVibrate and setPriority only take effect on older versions.
        mBuilder.setSmallIcon(R.drawable.icon_neonato)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationManager.IMPORTANCE_DEFAULT)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentTitle(title)
                .setContentText(message)
                .setContentInfo(subtext)
                .setLargeIcon(null)
                .setContentIntent(pIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return mBuilder;
    }

    private void show(NotificationCompat.Builder mBuilder){
        NotificationManager mNotificationManager=createChannel();
        // A later notification with the same reminderId replaces this one instead of adding a
        // second.
        mNotificationManager.notify(reminderId,mBuilder.build());
    }
}
