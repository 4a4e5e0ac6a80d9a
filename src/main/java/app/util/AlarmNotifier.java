/*
 * Builds a vaccine reminder for one neonate-vaccine record as soon as the object is constructed.
 * The constructor calls createNotification once and keeps the context but not the returned
 * ReminderNotification. createNotification looks up the record, then uses its neonate id and
 * vaccine id to find the neonate and the vaccine. It then composes a title and text from string
 * resources and those names.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.VacunaAlarmaActivity;
import database.DatabaseHelper;

public class AlarmNotifier implements Serializable {

    private static final String TAG = "AlarmNotifier";
    private Context context;

    public AlarmNotifier(Context context, int neonateVaccineId) {
        this.context = context;
        this.createNotification(context, neonateVaccineId);
    }

    /**
     * Returns null when the record, neonate or vaccine is missing, or when any step throws. The
     * finally block reaches dataBase.close() on every path.
     */
    private ReminderNotification createNotification(Context context, int neonateVaccineId) {

        DatabaseHelper dataBase = null;
        try {
            dataBase = new DatabaseHelper(context);

            NeonateVaccine neonateVaccine = NeonateVaccine.findById(context, neonateVaccineId);
            if (neonateVaccine == null) {
                return null;
            }
            Neonate neonate = Neonate.findById(context, neonateVaccine.getNeonateId());
            if (neonate == null) {
                return null;
            }
            Vaccine currentVaccine = Vaccine.findById(context, neonateVaccine.getVaccineId());
            if (currentVaccine == null) {
                return null;
            }

            String reminderTitle =  context.getResources().getString(R.string.notification_title);
            // The text joins four parts with single spaces: the content string, the vaccine name,
            // the neonate string and the neonate's name, as in "<content> <vaccine name> <neonate
            // label> <neonate name>".
            String reminderText = context.getString(R.string.notification_content) + " " + currentVaccine.getVaccineName() + " "
                    + context.getString(R.string.notification_content_neonato) + " " + neonate.getName();

            // The stored record's id goes first and the requested id goes last as text, with an
            // empty string between the text and the context, and VacunaAlarmaActivity as the
            // activity class.
            return new ReminderNotification(neonateVaccine.getNeonateVaccineId(), reminderTitle,
                    reminderText, "", context,
                    VacunaAlarmaActivity.class, String.valueOf(neonateVaccineId));
        } catch (Exception exception) {
            Log.d(TAG, "Error al crear notificacion y timbrado", exception);
            return null;
        } finally {
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

}
