/*
 * Drives the vaccination card the way a user does, against a database that the launcher has
 * prepared and that holds one active newborn. Date fields open a date picker inside a
 * DialogFragment tagged datePicker, and alarm icons open a dialog with a check box. Each helper
 * idles the main looper after a tap, so posted fragment transactions and listeners finish before
 * the asserts run. Results are read back from the newborn's Hepatitis B rows in sim_neonato_vacuna
 * through doseRows, and from Robolectric's AlarmManager shadow.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.modelo.GestionaTarea;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;

/** The vaccination card and its dose alarms. */
@RunWith(RobolectricTestRunner.class)
public class VacunaActivityTest {
    /**
     * Row id of the newborn added in setUp; doseRows filters on it.
     */
    private int neonateId;

    @Before
    public void setUp() {
        // The launcher runs first, as on a user's first start, so its setup is done before the
        // newborn is written and made active.
        TestApp.start();
        neonateId = TestApp.addNewborn("Ana", "20240115", 1);
    }

    /**
     * Each call builds and resumes a new activity, so the card is read from the database again.
     */
    private VacunaActivity open() {
        return Robolectric.buildActivity(VacunaActivity.class).setup().get();
    }

    /** Taps the field and returns the date picker it opens. */
    private DatePickerDialog pick(VacunaActivity a, SimEditText field) {
        // The tap shows the picker by committing a fragment, and findFragmentByTag finds it only
        // once the looper has been idled.
        field.getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker");
        return (DatePickerDialog) f.getDialog();
    }

    private static void press(DatePickerDialog picker, int button) {
        // The button's listener may post work to the main thread; idling runs that work before the
        // caller reads the database or the views.
        picker.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newborn's Hepatitis B rows in sim_neonato_vacuna as "frequency|applied|alarm[|set]". */
    private String doseRows() {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // The query has no order by, so expected strings with two rows follow the order in which
        // SQLite returns them.
        Cursor c = db.getDatabase().rawQuery("select sim_vacuna_frecuencia_id, fecha_aplicacion, alarma, "
                + "fecha_alarma from sim_neonato_vacuna where sim_neonato_id=? and sim_vacuna_id=2",
                new String[]{String.valueOf(neonateId)});
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // A null applied date is appended as the text null, and a null alarm date adds
            // nothing. So a cleared dose with its alarm off reads 3|null|0; and one whose alarm
            // date was stored reads 3|null|0|set;.
            sb.append(c.getInt(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2))
                    .append(c.isNull(3) ? "" : "|set").append(';');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    @Test
    public void cardShowsDueDatesAndStoresAppliedDose() {
        VacunaActivity a = open();
        // Hepatitis B at 2 months: born 15 Jan 2024, due 15 Mar 2024.
        TextView due = a.findViewById(R.id.vaccine2Age2Date);
        // The expected text goes through the same AppUtils formatter, so the assert holds in any
        // locale.
        assertEquals(AppUtils.formatDateLocalized(new GregorianCalendar(2024, Calendar.MARCH, 15).getTime()),
                due.getText().toString());

        SimEditText field = a.findViewById(R.id.vaccine2Age2Field);
        DatePickerDialog picker = pick(a, field);
        // updateDate changes only the picker; the date is stored in compact form, here 20240320,
        // when the positive button runs.
        picker.updateDate(2024, Calendar.MARCH, 20);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // Frequency 3 is Hepatitis B at 2 months in the shipped schema.
        assertEquals("3|20240320|0;", doseRows());
        // While the dose has an applied date its alarm icon is hidden; clearing the date later
        // shows the icon again.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.vaccine2Age2Alarm).getVisibility());

        // A second pick updates the same row.
        picker = pick(a, field);
        picker.updateDate(2024, Calendar.MARCH, 22);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3|20240322|0;", doseRows());

        // A picker open when the screen is recreated (rotation) comes back at its date.
        ActivityController<VacunaActivity> rotated = Robolectric.buildActivity(VacunaActivity.class).setup();
        // A controller is kept so that recreate can be called on it; the picker is opened on this
        // instance and its day is read before the rebuild.
        int day = pick(rotated.get(), rotated.get().findViewById(R.id.vaccine2Age2Field)).getDatePicker().getDayOfMonth();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // tagged DialogFragment in the new instance; idling lets its dialog be created.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (DatePickerDialog) ((DialogFragment) rotated.get().getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The restored picker must show the day the old one showed, not a fresh default.
        assertEquals(day, picker.getDatePicker().getDayOfMonth());

        // Reopening the card shows the stored date in the field.
        VacunaActivity again = open();
        SimEditText shown = again.findViewById(R.id.vaccine2Age2Field);
        assertEquals(AppUtils.formatDateLocalized(new GregorianCalendar(2024, Calendar.MARCH, 22).getTime()),
                shown.getEditText().getText().toString());

        // The negative button clears the date.
        picker = pick(again, shown);
        // The negative button clears the applied date but keeps the row and its frequency 3.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3|null|0;", doseRows());
        assertEquals("", shown.getEditText().getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.vaccine2Age2Alarm).getVisibility());
    }

    @Test
    public void inactiveVaccineRowIsHidden() {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // sim_vacuna is changed before the card opens, so the card builds its rows from the activo
        // flag: vaccine 3's row is gone and vaccine 2's stays.
        db.getDatabase().execSQL("update sim_vacuna set activo=0 where sim_vacuna_id=3");
        db.close();
        VacunaActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.fId3).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fId2).getVisibility());
    }

    @Test
    public void doseAlarmIsScheduledAndCancelled() {
        VacunaActivity a = open();
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // An applied date picked and cleared ("Quitar fecha") first.
        SimEditText field = a.findViewById(R.id.vaccine2Age2Field);
        // Accepting the picker's initial date and then clearing it leaves a row with no applied
        // date, so the alarm icon is visible and can be tapped.
        press(pick(a, field), DialogInterface.BUTTON_POSITIVE);
        press(pick(a, field), DialogInterface.BUTTON_NEGATIVE);

        // Without the notification permission, accept asks for it and schedules nothing.
        Dialog d = setAlarm(a.findViewById(R.id.vaccine2Age2Alarm), true);
        // The returned dialog shows whether accept closed it; here it stays open while the
        // permission is requested.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertTrue(d.isShowing());
        d.dismiss();

        // Granting the permission on the application shadow lets the next accept pass the
        // activity's permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertFalse(setAlarm(a.findViewById(R.id.vaccine2Age2Alarm), true).isShowing());
        // Turning the alarm on writes alarma 1 and an alarm date on the existing frequency 3 row.
        assertEquals("3|null|1|set;", doseRows());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The scheduled PendingIntent targets GestionaTarea. tipoAlarma 1 marks a vaccine dose
        // alarm, and tablaSimId carries the row id, checked against the only sim_neonato_vacuna
        // row.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(GestionaTarea.class.getName(), fired.getComponent().getClassName());
        assertEquals(1, fired.getIntExtra("tipoAlarma", 0));
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        assertEquals(DatabaseUtils.longForQuery(db.getDatabase(), "select sim_neonato_vacuna_id from sim_neonato_vacuna", null),
                fired.getIntExtra("tablaSimId", 0));
        db.close();

        // Turning the alarm off sets alarma 0 and cancels the scheduled alarm, but the stored
        // alarm date stays, so |set remains.
        assertFalse(setAlarm(a.findViewById(R.id.vaccine2Age2Alarm), false).isShowing());
        assertEquals("3|null|0|set;", doseRows());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // A dose's applied date picked after its alarm was set goes to the alarm's row.
        setAlarm(a.findViewById(R.id.vaccine2Age6Alarm), true);
        // The vaccine2Age6 alarm just set created a frequency 4 row. Picking its applied date
        // updates that same row rather than adding one, and sets alarma back to 0.
        DatePickerDialog picker = pick(a, a.findViewById(R.id.vaccine2Age6Field));
        picker.updateDate(2024, Calendar.JULY, 20);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3|null|0|set;4|20240720|0|set;", doseRows());
    }

    @Test
    public void customDoseAlarmIsStoredWithItsOwnDose() {
        // The permission is granted up front, so accepting the alarm dialog schedules the alarm
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // Vaccine 11 and its two doses are written straight to the tables, and the card builds a
        // row for them when it opens.
        db.getDatabase().execSQL("insert into sim_vacuna (sim_vacuna_id, vacuna, enfermedad_previene, color, activo) "
                + "values (?, ?, ?, ?, ?)", new Object[]{11, "Dengue", "Fiebre", "#FF0000", 1});
        String dose = "insert into sim_mivacuna_frecuencia (sim_vacuna_id, dosis_id, tipo_aplicacion_id, "
                + "tipo_edad_medida_id, edad_medida, fecha, activo) values (?, ?, ?, ?, ?, ?, ?)";
        db.getDatabase().execSQL(dose, new Object[]{11, 0, 1, 1, 3, 0, 1});
        db.getDatabase().execSQL(dose, new Object[]{11, 0, 1, 1, 9, 0, 1});
        db.close();

        // Dose 2 (9 months) of the card's last row.
        TableLayout table = open().findViewById(R.id.tblVacuna);
        // Child 3 of the row holds the dose blocks, and child 1 of those is the second dose. Its
        // alarm icon is child 1 of that block's child 1, so these indices break if the card's
        // layout changes.
        LinearLayout dates = (LinearLayout) ((TableRow) table.getChildAt(table.getChildCount() - 1)).getChildAt(3);
        setAlarm(((LinearLayout) ((LinearLayout) dates.getChildAt(1)).getChildAt(1)).getChildAt(1), true);

        db = new DatabaseHelper(TestApp.context());
        // Expects frequency 2, which is the second inserted dose if the new doses got ids 1 and 2;
        // only one vaccine 11 row exists for longForQuery to read.
        assertEquals(2, DatabaseUtils.longForQuery(db.getDatabase(), "select sim_vacuna_frecuencia_id from "
                + "sim_neonato_vacuna where sim_vacuna_id=11", null));
        db.close();
    }

    /** Taps an alarm icon, sets the dialog's check box, accepts and returns the dialog. */
    private Dialog setAlarm(View icon, boolean on) {
        // Only the check box in the dialog's first table row is set, and the tests treat that row
        // as the tapped dose.
        icon.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TableRow row = (TableRow) ((TableLayout) d.findViewById(R.id.tabla_vacuna)).getChildAt(0);
        ((CheckBox) row.getChildAt(0)).setChecked(on);
        d.findViewById(R.id.aceptar).performClick();
        // Idling runs the work that accept posts, such as scheduling, before the caller checks the
        // alarm shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }
}
