/*
 * Calls GestionaTarea.onReceive directly, either with the boot broadcast or with intents built
 * like the ones the app schedules. Those intents carry esAlarma, a tipoAlarma of 1 for a
 * sim_neonato_vacuna dose row or 2 for a sim_recordatorio_alarma row, and the row id as
 * tablaSimId. Each test first writes the rows the receiver reads through DatabaseHelper.insert. It
 * then checks what the receiver produced through Robolectric's shadows: posted notifications,
 * started activities and alarms scheduled with AlarmManager.
 */
package sim.salud.cartillaVacunacion2.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.util.NeonateVaccine;
import app.util.ReminderAlarm;
import app.util.ReminderRecord;
import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.RecordatorioActivity;
import sim.salud.cartillaVacunacion2.TestApp;
import sim.salud.cartillaVacunacion2.VacunaActivity;

/** What the GestionaTarea receiver does when an alarm or the boot broadcast arrives. */
@RunWith(RobolectricTestRunner.class)
public class GestionaTareaTest {
    private Context ctx;
    private int neonateId;

    @Before
    public void setUp() {
        TestApp.start();
        ctx = TestApp.context();
        neonateId = TestApp.addNewborn("Ana", "20240115", 1);
    }

    /** Stores a Hepatitis B (vaccine 2, frequency 3) dose alarm under the row id (0: a new one); returns its row id. */
    private int storeVaccineAlarm(int rowId) {
        NeonateVaccine v = new NeonateVaccine();
        // A nonzero rowId is written as the row's own id, which the boot test uses to choose that
        // id; alarma 1 together with a stored alarm date marks the dose as one to schedule.
        v.setNeonateVaccineId(rowId);
        v.setNeonateId(neonateId);
        v.setVaccineId(2);
        v.setFrequencyId(3);
        v.setAlarm(1);
        v.setAlarmDate("203001011000");
        DatabaseHelper db = new DatabaseHelper(ctx);
        int id = (int) db.insert("sim_neonato_vacuna", v);
        db.close();
        return id;
    }

    /** Stores a reminder of the given type with one pending alarm time; returns the alarm id. */
    private int storeReminderAlarm(int type) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        ReminderRecord r = new ReminderRecord();
        r.setNeonateId(neonateId);
        r.setType(type);
        r.setName("Paracetamol");
        r.setQuantity(5);
        ReminderAlarm alarm = new ReminderAlarm();
        // The reminder row is written first so that its id can go on the alarm row. The alarm
        // row's id is returned, since that is what tablaSimId holds for type 2.
        alarm.setReminderId((int) db.insert("sim_recordatorio", r));
        alarm.setReminderType(type);
        alarm.setReminderDate("203001011200");
        int id = (int) db.insert("sim_recordatorio_alarma", alarm);
        db.close();
        return id;
    }

    /** The intent AlarmScheduler puts in its PendingIntent. */
    private Intent alarmIntent(int type, int tableId) {
        return new Intent(ctx, GestionaTarea.class).putExtra("esAlarma", true)
                .putExtra("tipoAlarma", type).putExtra("tablaSimId", tableId);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void vaccineAlarmNotifiesAndOpensCardWithAlarmDialog() {
        int id = storeVaccineAlarm(0);
        // The receiver both posts a notification and starts the card itself, marking the start
        // with the claseLlama extra.
        new GestionaTarea().onReceive(ctx, alarmIntent(1, id));

        assertEquals(1, notifications().size());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VacunaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("GestionaTarea", started.getStringExtra("claseLlama"));

        // The card opened by the alarm shows the alarm dialog with that dose's row.
        Robolectric.buildActivity(VacunaActivity.class, started).setup();
        // Building the card with the started intent is what makes it open the alarm dialog, which
        // ShadowDialog then returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TableLayout table = dialog.findViewById(R.id.tblAlerta);
        assertEquals(2, table.getChildCount()); // header + one alarm
        TableRow row = (TableRow) table.getChildAt(1);
        // Column 1 holds the name of vaccine 2 and column 2 the newborn's name.
        assertEquals("Hepatitis B", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("Ana", ((TextView) row.getChildAt(2)).getText().toString());
    }

    @Test
    public void reminderAlarmNotificationOpensItsReminderTab() {
        int id = storeReminderAlarm(1);
        new GestionaTarea().onReceive(ctx, alarmIntent(2, id));

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // The reminder screen is reached through the notification's content intent, not a started
        // activity; the tab extra is the reminder type as a string.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(RecordatorioActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("seleccionTipoRecordatorio"));
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).contains("Paracetamol"));
        // No screen opens by itself for a reminder.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A later reminder of another type opens its own tab.
        new GestionaTarea().onReceive(ctx, alarmIntent(2, storeReminderAlarm(2)));
        // Two notifications are present afterwards, so the second did not replace the first; the
        // tabs are sorted because the shadow's order is not relied on.
        List<String> tabs = new ArrayList<>();
        for (Notification n : notifications()) {
            tabs.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("seleccionTipoRecordatorio"));
        }
        tabs.sort(null);
        assertEquals(List.of("1", "2"), tabs);
    }

    /** Scheduled alarms as "tipoAlarma:tablaSimId", sorted. */
    private List<String> scheduled() {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        List<String> fired = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            fired.add(i.getIntExtra("tipoAlarma", 0) + ":" + i.getIntExtra("tablaSimId", 0));
        }
        // Sorting makes the comparison independent of the order in which alarms were scheduled.
        fired.sort(null);
        return fired;
    }

    @Test
    public void bootReschedulesEveryStoredAlarm() {
        // With a reminder alarm id of 1, the vaccine row gets id 21, and the expected list is 1:21
        // then 2:1, which matches sorted string order.
        int reminderRow = storeReminderAlarm(0);
        // The vaccine row's id equals the reminder alarm's request code (its id + 20).
        int vaccineRow = storeVaccineAlarm(reminderRow + 20);
        // The boot intent carries only its action, so the receiver must find the stored alarms in
        // the database.
        new GestionaTarea().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(List.of("1:" + vaccineRow, "2:" + reminderRow), scheduled());
    }
}
