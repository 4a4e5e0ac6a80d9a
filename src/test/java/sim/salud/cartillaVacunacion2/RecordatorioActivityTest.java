/*
 * Drives RecordatorioActivity under Robolectric against the database that TestApp sets up. The
 * first test fills the form with a fixed start time, previews the dose table, and saves. It then
 * checks the sim_recordatorio and sim_recordatorio_alarma row counts and the trigger times held by
 * the AlarmManager shadow. The same activity is then used for a save with an empty name and a save
 * of a custom type. The second test inserts reminders of two types through saveReminder and opens
 * the activity with a type extra to see which list tab shows them. setUp must run first, since the
 * newborn it adds supplies the id that saveReminder attaches reminders to.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.ReminderAlarm;
import app.util.ReminderRecord;
import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;

/** Reminders (form, preview, save with alarms, required fields, list tabs per type). */
@RunWith(RobolectricTestRunner.class)
public class RecordatorioActivityTest {
    /**
     * Id returned by TestApp.addNewborn in setUp; saveReminder links every stored reminder to this
     * newborn.
     */
    private int neonateId;

    @Before
    public void setUp() {
        // The app is started before the newborn is added, so the row goes into the database the
        // activity later reads.
        TestApp.start();
        neonateId = TestApp.addNewborn("Ana", "20240105", 1);
    }

    @Test
    public void previewAndSaveReminderSchedulesOneAlarmPerDoseTime() {
        Application app = (Application) TestApp.context();
        // The notification permission is granted before the activity is built, so saving runs with
        // it already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RecordatorioActivity activity = Robolectric.buildActivity(RecordatorioActivity.class).setup().get();
        // Tab "tab1" hosts the reminder form that the rest of the test fills in.
        assertTrue(fragment(activity, "tab1") instanceof app.vaccine.reminder.ReminderFragment);

        // Start on 15 June 2030 at 08:30: every 8 hours for 2 days.
        Calendar start = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so getTimeInMillis matches alarm times that the
        // form builds from date, hour and minute only.
        start.clear();
        start.set(2030, Calendar.JUNE, 15, 8, 30);
        fillForm(activity, "Paracetamol", start);

        // The preview builds the schedule table without writing anything, which the zero count
        // below confirms.
        activity.findViewById(R.id.ic_visualizarHorario).performClick();
        TableLayout table = activity.findViewById(R.id.tbHorario);
        // Three rows 8 hours apart, the third wrapping past midnight to 00:30.
        assertEquals(3, table.getChildCount());
        assertEquals("08:30", cellText(table, 0));
        assertEquals("16:30", cellText(table, 1));
        assertEquals("00:30", cellText(table, 2));
        assertEquals(0, count("sim_recordatorio"));

        // Saving stores one reminder row plus its alarm rows and schedules the alarms.
        activity.findViewById(R.id.ic_grabarLote).performClick();
        assertEquals(1, count("sim_recordatorio"));
        // Six alarms for 2 days at 3 times a day (24 / 8), which is why expected runs i from 0 to
        // 5; the last is 40 hours after the start, 00:30 two days later.
        assertEquals(6, count("sim_recordatorio_alarma"));
        List<Long> expected = new ArrayList<>();
        List<Long> scheduled = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // The L suffix makes i * 8 * 3600_000L a long, so the millisecond offset cannot
            // overflow an int.
            expected.add(start.getTimeInMillis() + i * 8 * 3600_000L);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            scheduled.add(alarm.getTriggerAtMs());
        }
        // The shadow's order of scheduled alarms is not relied on; both lists end up in ascending
        // time order before they are compared.
        scheduled.sort(null);
        assertEquals(expected, scheduled);

        // An empty name stops the next save with the required-field message.
        fillForm(activity, "", start);
        activity.findViewById(R.id.ic_grabarLote).performClick();
        assertEquals(activity.getString(R.string.campoOblidatorio),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Counts unchanged at 1 and 6 show the refused save wrote nothing.
        assertEquals(1, count("sim_recordatorio"));
        assertEquals(6, count("sim_recordatorio_alarma"));

        // A custom reminder (type 2) hides the repeat field: its alarm rows keep the reminder's
        // quantity of 1, not the hidden field's value.
        fillForm(activity, "Hierro", start);
        ((EditText) activity.findViewById(R.id.edtRepetir)).setText("3");
        ((Spinner) activity.findViewById(R.id.spAdmin)).setSelection(2);
        // Runs the spinner's posted selection callback, which hides the repeat field, before the
        // save reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ic_grabarLote).performClick();
        // A separate helper reads what the activity committed and is closed once the query
        // returns.
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // group_concat(distinct ...) gives "1" only when every alarm row of the Hierro reminder
        // holds quantity 1 and none holds the 3 typed into the repeat field.
        assertEquals("1", DatabaseUtils.stringForQuery(db.getDatabase(), "select group_concat(distinct a.cantidad) "
                + "from sim_recordatorio_alarma a join sim_recordatorio r using (sim_recordatorio_id) "
                + "where r.nombre_recordatorio='Hierro'", null));
        db.close();
    }

    @Test
    public void notificationTypeOpensItsListTabWithOnlyThatType() {
        saveReminder(0, "Vitamina D");
        saveReminder(1, "Toma de pecho");
        Intent intent = new Intent(TestApp.context(), RecordatorioActivity.class);
        // The type travels as the string "0", not as an int extra.
        intent.putExtra("seleccionTipoRecordatorio", "0");
        RecordatorioActivity activity =
                Robolectric.buildActivity(RecordatorioActivity.class, intent).setup().get();

        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Type 0 selects the second tab, index 1, whose fragment is tagged "tab2".
        assertEquals(1, tabHost.getCurrentTab());
        List<String> texts = new ArrayList<>();
        // Gathers every text under tab2's view, so the list rows can be searched without knowing
        // their layout.
        collectTexts(fragment(activity, "tab2").getView(), texts);
        assertTrue(texts.toString(), texts.contains("Vitamina D"));
        assertFalse(texts.toString(), texts.contains("Toma de pecho"));
    }

    /**
     * Each call overwrites every form field, so one activity can be reused for the several saves
     * of the first test.
     */
    private void fillForm(RecordatorioActivity activity, String name, Calendar start) {
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtRepetir)).setText("1");
        ((EditText) activity.findViewById(R.id.edtIntervalo)).setText("8");
        ((EditText) activity.findViewById(R.id.edtQuantity)).setText("2");
        // Pick the date through the field's date picker.
        SimEditText date = activity.findViewById(R.id.edtDate);
        // Clicking the date field shows a DialogFragment tagged "datePicker"; idling commits that
        // fragment before it is looked up by tag.
        date.getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months are 0-based like Calendar.MONTH, so the value passes through
        // unchanged.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's callback write the chosen date into the field before the
        // spinners are set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.spHour)).setSelection(start.get(Calendar.HOUR_OF_DAY));
        ((Spinner) activity.findViewById(R.id.spMinute)).setSelection(start.get(Calendar.MINUTE));
    }

    /** Stores an active reminder of the type with one alarm row, as the form does. */
    private void saveReminder(int type, String name) {
        // Writes the rows straight to the database, skipping the form, so the list test does not
        // depend on the form's scheduling.
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        ReminderRecord reminder = new ReminderRecord();
        reminder.setNeonateId(neonateId);
        reminder.setType(type);
        reminder.setName(name);
        reminder.setActive(1);
        // The insert's row id is narrowed to int and becomes the alarm row's reminder id.
        int id = (int) db.insert("sim_recordatorio", reminder);
        ReminderAlarm alarm = new ReminderAlarm();
        alarm.setReminderId(id);
        alarm.setReminderType(type);
        alarm.setReminderDate("202601010800");
        alarm.setActive(1);
        db.insert("sim_recordatorio_alarma", alarm);
        db.close();
    }

    private static Fragment fragment(RecordatorioActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Text of the first cell of the given table row.
     */
    private static String cellText(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    /**
     * Depth-first walk; the TextView test comes first, so EditTexts and Buttons are collected as
     * texts and never descended into.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * queryNumEntries counts every row in the table, whatever its activo value.
     */
    private static long count(String table) {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        long n = DatabaseUtils.queryNumEntries(db.getDatabase(), table);
        db.close();
        return n;
    }
}
