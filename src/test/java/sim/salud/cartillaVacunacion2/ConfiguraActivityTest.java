/*
 * Tests the vaccine settings screen under Robolectric, starting each test from a fresh app with
 * one newborn born 2024-01-15 and a newly built ConfiguraActivity. Results are checked by reading
 * sim_vacuna and sim_mivacuna_frecuencia back through raw SQL, flattened to short strings. The
 * form helpers find views by position in the add dialog, so they depend on its layout order: table
 * rows 0, 1, 4 and 6 hold name, disease, dose and colour, and the save button is the last view
 * below the table. The add test follows a new vaccine from the dialog into the database and onto a
 * row of the VacunaActivity card.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import controles.DoseButton;
import dialogs.ColorPickerDialog;
import database.DatabaseHelper;

/** Vaccine settings, and the custom vaccine they add on the card. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguraActivityTest {
    /**
     * Settings screen, rebuilt in setUp for every test so no checkbox or dialog state carries
     * over.
     */
    private ConfiguraActivity activity;

    @Before
    public void setUp() {
        TestApp.start();
        // The newborn is added before the screen is built; its birth date of 2024-01-15 is the
        // base for the card's due date in the add test.
        TestApp.addNewborn("Ana", "20240115", 1);
        activity = Robolectric.buildActivity(ConfiguraActivity.class).setup().get();
    }

    /**
     * Runs the SQL and joins each row's columns with "|" and ends the row with ";", so rows (2,1)
     * and (3,0) become "2|1;3|0;". An empty result gives "", and a null column shows as "null"
     * because StringBuilder appends a null String that way.
     */
    private static String query(String sql) {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        Cursor c = db.getDatabase().rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Only the first column goes without a separator.
                sb.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            sb.append(';');
        }
        // Cursor and helper are closed before returning, since every call opens its own
        // DatabaseHelper.
        c.close();
        db.close();
        return sb.toString();
    }

    /** Opens the add form and fills name, disease and one dose by age (months); returns it. */
    private Dialog fillNewVaccine(String name, String disease, String months) {
        // The add button opens the form as a dialog, which getLatestDialog then returns.
        activity.findViewById(R.id.addBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TableLayout form = findTable(dialog.getWindow().getDecorView());
        ((EditText) ((TableRow) form.getChildAt(0)).getChildAt(1)).setText(name);
        ((EditText) ((TableRow) form.getChildAt(1)).getChildAt(1)).setText(disease);
        // Row 4's second cell is a LinearLayout whose child 0 takes the amount and child 1 is the
        // unit spinner.
        LinearLayout dose = (LinearLayout) ((TableRow) form.getChildAt(4)).getChildAt(1);
        ((EditText) dose.getChildAt(0)).setText(months);
        ((Spinner) dose.getChildAt(1)).setSelection(1); // "Meses"
        return dialog;
    }

    /** Presses the form's save button (the last view of its layout, below the table). */
    private static void save(Dialog dialog) {
        // The table's grandparent is the layout that holds the table's container and, as its last
        // child, the save button.
        ViewGroup layout = (ViewGroup) findTable(dialog.getWindow().getDecorView()).getParent().getParent();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        // Runs work the click posted to the main looper, so the database and any alert are ready
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; returns the first TableLayout met, or null when the tree
     * has none.
     */
    private static TableLayout findTable(View v) {
        if (v instanceof TableLayout) {
            return (TableLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TableLayout t = findTable(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void uncheckedVaccineIsSavedInactive() {
        // Each checkbox is tagged with its vaccine id as text, so tag "3" is vaccine 3.
        CheckBox box = activity.findViewById(R.id.table).findViewWithTag("3");
        box.setChecked(false);
        activity.findViewById(R.id.saveBtn).performClick();
        // Only the unchecked vaccine 3 turns inactive; its neighbours 2 and 4 stay at 1.
        assertEquals("2|1;3|0;4|1;", query("select sim_vacuna_id, activo from sim_vacuna where sim_vacuna_id in (2,3,4)"));
    }

    @Test
    public void addedVaccineIsStoredAndShownOnCard() {
        Dialog form = fillNewVaccine("Dengue", "Fiebre", "2");
        // Colour: touch the palette and confirm.
        ((TableRow) findTable(form.getWindow().getDecorView()).getChildAt(6)).getChildAt(1).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // A touch at (10, 100) on the palette picks some colour; the test then reads whatever
        // colorText shows instead of fixing a value.
        picker.colorPicker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Drops the alpha byte and prints six upper-case hex digits, so 0xFF12AB34 becomes
        // "#12AB34", the form the colour column is compared in.
        String color = String.format("#%06X", picker.colorText.getCurrentTextColor() & 0xFFFFFF);
        picker.okButton.performClick();
        save(form);

        // The new vaccine is expected to take id 11, the first id above 10.
        assertEquals("11|Dengue|Fiebre|" + color + "|1;", query("select sim_vacuna_id, vacuna, "
                + "enfermedad_previene, color, activo from sim_vacuna where sim_vacuna_id > 10"));
        // One dose by age (application type 1): 2, unit 1 (months), active.
        assertEquals("1|2|1|1;", query("select tipo_aplicacion_id, edad_medida, tipo_edad_medida_id, activo "
                + "from sim_mivacuna_frecuencia where sim_vacuna_id = 11"));

        // The card adds a row for it with a dose button and the due date 2 months after birth.
        VacunaActivity card = Robolectric.buildActivity(VacunaActivity.class).setup().get();
        TableLayout table = card.findViewById(R.id.tblVacuna);
        // The newly added vaccine is expected as the table's last row.
        TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
        assertTrue(((TextView) row.getChildAt(0)).getText().toString().contains("DENGUE"));
        LinearLayout dates = (LinearLayout) row.getChildAt(3);
        // Child 3 of the row holds the dates; the first date block's second child is the line with
        // the date text and the dose button.
        LinearLayout line = (LinearLayout) ((LinearLayout) dates.getChildAt(0)).getChildAt(1);
        // Birth 2024-01-15 plus the 2-month dose age gives 2024-03-15.
        assertEquals(AppUtils.formatDateLocalized(new GregorianCalendar(2024, Calendar.MARCH, 15).getTime()),
                ((TextView) line.getChildAt(0)).getText().toString());
        assertTrue(line.getChildAt(1) instanceof DoseButton);
    }

    @Test
    public void emptyNameStopsTheSave() {
        // With the name left empty the save is refused: an alert shows the required-field message
        // and neither table gets a row.
        save(fillNewVaccine("", "Fiebre", "2"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(activity.getString(R.string.obligatory_field_error), shadowOf(alert).getMessage().toString());
        // query returns "" when no row matches, which is how an empty table is asserted.
        assertEquals("", query("select * from sim_vacuna where sim_vacuna_id > 10"));
        assertEquals("", query("select * from sim_mivacuna_frecuencia"));
    }
}
