/*
 * Receives broadcasts that either rebuild every stored alarm after the device boots or handle one
 * fired alarm. On boot it reads active vaccine alarms and active reminder alarms from the database
 * and schedules each through AlarmScheduler. A fired alarm carries tipoAlarma and tablaSimId
 * extras. Type 1 posts an AlarmNotifier and opens VacunaActivity. Any other positive type builds a
 * reminder notification from sim_recordatorio_alarma and sim_recordatorio that opens
 * RecordatorioActivity.
 */
package sim.salud.cartillaVacunacion2.modelo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import database.DatabaseHelper;

import app.util.AlarmNotifier;
import app.util.AlarmScheduler;
import app.util.DateHelper;
import app.util.NeonateVaccine;
import app.util.ReminderAlarm;
import app.util.ReminderRecord;
import app.util.ReminderNotification;

import java.util.List;

import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.RecordatorioActivity;
import sim.salud.cartillaVacunacion2.VacunaActivity;

public class GestionaTarea extends BroadcastReceiver {

	private static final String TAG = "GestionaTarea";
	
	/** Muestra la notificación y la acción del usuario para ir a la actividad que aplique
	 * @param context
	 * @param tablaSimId
	 * @param extras
	 */
	private void startVaccineActivity(Context context,int tablaSimId, Bundle extras)
	{		
		Log.d(TAG, "Iniciando Intent Vacuna");
		try
		{			
			// The notifier is built before the activity starts. An exception from it or from
			// startActivity is logged and dropped here instead of reaching onReceive.
			new AlarmNotifier(context, tablaSimId);
			Intent intent = new Intent(context.getApplicationContext(),VacunaActivity.class);
			// NEW_TASK is required because the start comes from the application context rather
			// than an activity. CLEAR_TASK clears the task the activity would join.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			/**
			 * Se le envía claseLlama para saber desde donde se llamó al método.
			 */
			intent.putExtra("claseLlama", "GestionaTarea");			
			// The alarm's own extras are copied after claseLlama, so a claseLlama key inside them
			// would replace the value set above.
			intent.putExtras(extras);
			context.getApplicationContext().startActivity(intent);
			Log.d(TAG,"Iniciado Timbrado");
		}
		catch(Exception ex)
		{
			Log.w(TAG, ex);
		}		
	}

	private void scheduleAllAlarms(Context context) {
		DatabaseHelper conn = new DatabaseHelper(context);
		// Recibe todas las alarmas de la bd para las vacunas
		List<NeonateVaccine> vacunas = (List<NeonateVaccine>) conn.query("select * from sim_neonato_vacuna where alarma=1 and fecha_alarma is not null and activo=1", new NeonateVaccine(), null);
		for(int n=0;n<vacunas.size();n++)
		{					
			NeonateVaccine vacuna = vacunas.get(n);
			DateHelper date = new DateHelper(vacuna.getAlarmDate());
			// Rows whose stored date does not parse are skipped rather than scheduled.
			if(date.getCalendar()==null)continue;						
			new AlarmScheduler(vacuna.getNeonateVaccineId(),date,context,
					1,
					1,
					vacuna.getNeonateVaccineId());				
		}
		// Recibe todas las alarmas de la bd para los recordatorios
		// Reminders with estatus 1 or 3 are left out.
		String[] parametros = { String.valueOf(1),String.valueOf(3)};
		List<ReminderAlarm> recordatorios = (List<ReminderAlarm>) conn.query("select * from sim_recordatorio_alarma where activo=1 and fecha_recordatorio is not null and estatus not in (?,?)", new ReminderAlarm(), parametros);							
		for(int n=0;n<recordatorios.size();n++)
		{					
			ReminderAlarm recordatorio = recordatorios.get(n);
			DateHelper date = new DateHelper(recordatorio.getReminderDate());
			if(date.getCalendar()==null)continue;						
			// Reminders are scheduled under the code from computeAlarmCode, while vaccines use
			// their row id.
			new AlarmScheduler(recordatorio.computeAlarmCode(),date,context,
					1,
					2,
					recordatorio.getAlarmId());				
		}		
		conn.close();
	}
	
	/**
	 * Muestra la alerta del recordatorio al usuario
	 * @param context
	 * @param id id del registro en sim_recordatorio_alarma
	 */
	protected void showReminderNotification(Context context,int id) {
		DatabaseHelper conn = new DatabaseHelper(context);		
		List<ReminderAlarm> recordatorios = (List<ReminderAlarm>) conn.query("select * from sim_recordatorio_alarma where sim_recordatorio_alarma_id="+id, new ReminderAlarm(), null);
		String detalle="";
		// With no alarm row for the id, nothing is shown and only the connection is closed.
		if(recordatorios.size()>0)
		{
			String[] parametros = new String[1];
			ReminderAlarm rec = recordatorios.get(0);
			parametros[0]=String.valueOf(rec.getReminderId());
			List<ReminderRecord> eventos = (List<ReminderRecord>) conn.query("select * from sim_recordatorio where sim_recordatorio_id=? and activo=1",new ReminderRecord(), parametros);
			// If the reminder itself is missing or inactive, or its type is not 0, 1 or 2, detalle
			// stays empty but the notification is still posted.
			if(eventos.size()>0)
			{				
				ReminderRecord evento = eventos.get(0);
				// Types 0 and 1 put the quantity before the reminder name; type 2 shows only its
				// label and the name.
				switch (rec.getReminderType()) {
					case 0:
						detalle=context.getString(R.string.active_reminder)+": "+context.getString(R.string.switch_medicamento)+" "+rec.getQuantity()+", "+evento.getName()+".";
						break;
					case 1:
						detalle=context.getString(R.string.active_alarm)+": "+context.getString(R.string.switch_lactancia) + " "+rec.getQuantity()+", "+evento.getName()+".";
						break;
					case 2:
						detalle=context.getString(R.string.active_doctor_appointment)+": "+evento.getName();
						break;
				}
			}
			Resources resources = context.getResources();
			String titulo = resources.getString(R.string.aplication_name);
			String templateText="";			
	        // The notification uses the same computeAlarmCode value that scheduleAllAlarms gives
	        // the reminder's alarm.
	        new ReminderNotification(
	        		recordatorios.get(0).computeAlarmCode(), 
	        		titulo,
	        		detalle,
	        		templateText,
	        		context, 
	        		RecordatorioActivity.class, 
	        		String.valueOf(rec.getReminderType()));
		}
		conn.close();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms are cleared when the device reboots, so they are rebuilt here from the database.
		// This branch needs no extras and returns before reading them.
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
		{
			Log.d(TAG, "Iniciando Alarmas");
			scheduleAllAlarms(context);			
			return;
		}
		Log.d(TAG,"Procesando Alarma");
		Bundle extras = intent.getExtras();
		if(extras==null)
		{
			Log.d(TAG," Bundle extras es null");
			return;
		}
		// getInt yields 0 for a missing key, so an alarm lacking either extra fails the positive
		// check below and is ignored.
		int tipo=extras.getInt("tipoAlarma");
		int tablaSimId=extras.getInt("tablaSimId");
		Log.d(TAG," TablaSimId="+tablaSimId);		
		Log.d(TAG," Tipo Alarma="+tipo);
		
		if(tipo<=0 || tablaSimId<=0) return;		
		// Tipo 1: alarma de vacuna; cualquier otro: recordatorio
		if(tipo==1)
			startVaccineActivity(context,tablaSimId,extras);
		else
			showReminderNotification(context, tablaSimId);
	}

}
