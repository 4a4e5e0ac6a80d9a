/*
 * Drives SomatometriaActivity for a newborn whose birth date is the base for every age in days.
 * save fills age, unit, height and weight, clicks the save icon and idles the looper so posted
 * work and alerts appear. rows() lists every sim_somatometria row, inactive ones included, so a
 * soft delete shows as activo 0 while the row stays. The screen's table has a header as row 0,
 * weight and height in columns 1 and 2, and edit and delete icons in column 3, which clickIcon and
 * cell use.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import database.DatabaseHelper;

/** Growth records (add, edit, soft delete, required age, duplicate age). */
@RunWith(RobolectricTestRunner.class)
public class SomatometriaActivityTest {
    /**
     * Built afresh in setUp for each test, on the newborn added there.
     */
    private SomatometriaActivity activity;

    @Before
    public void setUp() {
        TestApp.start();
        // Born on the first of a month, so 2 months of age comes to 61 days and 3 months to 92.
        TestApp.addNewborn("Ana", "20240601", 0);
        // As the menu opens it (BaseActivity.openScreen).
        Intent intent = new Intent(TestApp.context(), SomatometriaActivity.class).putExtras(new Bundle());
        activity = Robolectric.buildActivity(SomatometriaActivity.class, intent).setup().get();
    }

    /**
     * talla is height and peso is weight; the order differs from rows(), which prints peso before
     * talla.
     */
    private void save(String age, int unit, String talla, String peso) {
        ((EditText) activity.findViewById(R.id.etEdadSomatometria)).setText(age);
        ((Spinner) activity.findViewById(R.id.spTipoMedida)).setSelection(unit);
        ((EditText) activity.findViewById(R.id.etTallaSomatometria)).setText(talla);
        ((EditText) activity.findViewById(R.id.etPesoSomatometria)).setText(peso);
        activity.findViewById(R.id.ivGuardaSomatometria).performClick();
        // Lets posted UI work run, including any alert the save raises.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of sim_somatometria as "id peso talla edad_dia activo". */
    private String rows() {
        // Reads inactive rows too, so soft deletes stay visible in the result.
        DatabaseHelper db = new DatabaseHelper(activity);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.getDatabase().rawQuery(
                "select sim_somatometria_id, peso, talla, edad_dia, activo from sim_somatometria", null)) {
            while (c.moveToNext()) {
                // getFloat makes "6" read as 6.0, the form the expected strings use.
                out.append(c.getInt(0)).append(' ').append(c.getFloat(1)).append(' ')
                        .append(c.getFloat(2)).append(' ').append(c.getInt(3)).append(' ')
                        .append(c.getInt(4)).append(';');
            }
        }
        db.close();
        return out.toString();
    }

    private TableLayout table() {
        return activity.findViewById(R.id.tlSomatometria);
    }

    private String cell(int row, int column) {
        return ((TextView) ((TableRow) table().getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** The edit (0) or delete (1) icon of a table row. */
    private void clickIcon(int row, int icon) {
        // Column 3 of a data row is a LinearLayout holding the edit icon (child 0) and the delete
        // icon (child 1).
        LinearLayout icons = (LinearLayout) ((TableRow) table().getChildAt(row)).getChildAt(3);
        icons.getChildAt(icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditAndDeleteKeepWeightAndHeightApart() {
        // 2 months after 1 June 2024 is 1 August: 61 days.
        save("2", 1, "60", "6");
        // Unit 1 with age 2 is stored as 61 days, with weight and height each in its own column.
        assertEquals("1 6.0 60.0 61 1;", rows());
        // Row 0 is the header, so one record gives two rows.
        assertEquals(2, table().getChildCount());
        // The weight header is the peso string without its colon.
        assertEquals(activity.getString(R.string.peso).replace(":", ""), cell(0, 1));
        assertEquals("6.0", cell(1, 1));
        assertEquals("60.0", cell(1, 2));

        // Edit loads each value back into its own field; saving updates the same row.
        clickIcon(1, 0);
        EditText peso = activity.findViewById(R.id.etPesoSomatometria);
        assertEquals("6.0", peso.getText().toString());
        assertEquals("60.0", ((EditText) activity.findViewById(R.id.etTallaSomatometria)).getText().toString());
        // The age field shows the 2 months as entered, not the 61 stored days, with the unit
        // spinner back on position 1.
        assertEquals("2", ((EditText) activity.findViewById(R.id.etEdadSomatometria)).getText().toString());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spTipoMedida)).getSelectedItemPosition());
        peso.setText("6.5");
        activity.findViewById(R.id.ivGuardaSomatometria).performClick();
        // Still id 1: saving in edit mode updated the row instead of inserting a new one.
        assertEquals("1 6.5 60.0 61 1;", rows());
        assertEquals("6.5", cell(1, 1));

        // Delete asks first; accepting deactivates the row and drops it from the table.
        clickIcon(1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row stays with activo 0 and leaves the table, which keeps only its header.
        assertEquals("1 6.5 60.0 61 0;", rows());
        assertEquals(1, table().getChildCount());
    }

    @Test
    public void clearLeavesEditModeSoTheNextSaveAddsARow() {
        save("2", 1, "60", "6");
        clickIcon(1, 0);
        activity.findViewById(R.id.ivLimpiarSomatometria).performClick();
        // 3 months after 1 June 2024 is 1 September: 92 days.
        save("3", 1, "62", "6.8");
        // The cleared form inserts id 2 and leaves row 1 as it was.
        assertEquals("1 6.0 60.0 61 1;2 6.8 62.0 92 1;", rows());
    }

    @Test
    public void refusesDuplicateAgeInDaysAndEmptyAge() {
        save("2", 1, "60", "6");
        // 61 days is the same age as 2 months for this birth date.
        save("61", 3, "61", "6.2");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.este_paciente_ya_tiene),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // An empty age is refused with its own message.
        save("", 1, "61", "6.2");
        assertEquals(activity.getString(R.string.defina_la_dosis_de),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither refused save wrote a row.
        assertEquals("1 6.0 60.0 61 1;", rows());

        // A deleted record no longer blocks its age.
        clickIcon(1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only active rows block an age: with row 1 soft-deleted, 61 days is accepted and stored
        // as id 2.
        save("61", 3, "61", "6.2");
        assertEquals("1 6.0 60.0 61 0;2 6.2 61.0 61 1;", rows());
    }
}
