/*
 * Robolectric tests of AlimentacionActivity's feeding notes, checked both in the sim_alimentacion
 * rows and in the VisualizaView list. setUp starts a fresh app with one newborn and launches the
 * activity. Helpers drain the main looper after clicks, dump the table as "id date text active;"
 * strings, and click images inside the first card as the adapter renders it. One test takes a note
 * through add, edit and soft delete; the other shows that an empty date blocks the save.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.lista.VisualizaView;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;

/** Feeding notes (add, edit, soft delete, date required). */
@RunWith(RobolectricTestRunner.class)
public class AlimentacionActivityTest {
    private AlimentacionActivity activity;

    @Before
    public void setUp() {
        TestApp.start();
        TestApp.addNewborn("Ana", "20240101", 0);
        Intent intent = new Intent(TestApp.context(), AlimentacionActivity.class).putExtras(new Bundle());
        // setup() takes the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(AlimentacionActivity.class, intent).setup().get();
    }

    private void idle() {
        // Clicks post work to the main looper, and idling runs that work before the assertions
        // read its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save() {
        activity.findViewById(R.id.saveButton).performClick();
        idle();
    }

    /** Rows of sim_alimentacion as "id fecha text activo". */
    private String rows() {
        DatabaseHelper db = new DatabaseHelper(activity);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.getDatabase().rawQuery(
                "select sim_alimentacion_id, fecha_prescripcion, alimentacion, activo from sim_alimentacion", null)) {
            while (c.moveToNext()) {
                out.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ')
                        .append(c.getString(2)).append(' ').append(c.getInt(3)).append(';');
            }
        }
        db.close();
        return out.toString();
    }

    private ListView list() {
        return ((VisualizaView) activity.findViewById(R.id.listaAlimentacion)).getListView();
    }

    /** Clicks an image of the first card, as the list shows it. */
    private void clickCard(int imageId) {
        // getView builds a fresh card for row 0, so clicks reach the adapter's listeners without
        // the list being laid out.
        View card = list().getAdapter().getView(0, null, list());
        card.findViewById(imageId).performClick();
        idle();
    }

    @Test
    public void addEditAndDeleteNote() {
        // Pick 15 March 2024 in the date field's picker.
        SimEditText fecha = activity.findViewById(R.id.fechaAlimentacionEdit);
        fecha.getEditText().performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePicker months count from 0, so 2 is March and the date is stored as 20240315.
        dialog.updateDate(2024, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditText note = activity.findViewById(R.id.observationsEdit);
        note.setText("Leche materna");
        save();
        // The first row gets id 1 and activo 1, and the note field is cleared after the save.
        assertEquals("1 20240315 Leche materna 1;", rows());
        assertEquals(1, list().getAdapter().getCount());
        String shown = AppUtils.formatDateLocalized(AppUtils.parseCompactDate("20240315"));
        View card = list().getAdapter().getView(0, null, list());
        assertEquals(shown, ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("", note.getText().toString());

        // Edit loads the note into the form; saving updates the same row and keeps its date.
        clickCard(R.id.imageRight);
        assertEquals(shown, fecha.getEditText().getText().toString());
        assertEquals("Leche materna", note.getText().toString());
        note.setText("Leche y papilla");
        save();
        assertEquals("1 20240315 Leche y papilla 1;", rows());
        assertEquals(1, list().getAdapter().getCount());

        // Delete asks; yes deactivates the row and empties the list.
        clickCard(R.id.imageMiddle);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The delete is soft: the row stays with activo 0, and the list drops it because it shows
        // only active notes.
        assertEquals("1 20240315 Leche y papilla 0;", rows());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void emptyDateStopsTheSave() {
        ((SimEditText) activity.findViewById(R.id.fechaAlimentacionEdit)).getEditText().setText("");
        ((EditText) activity.findViewById(R.id.observationsEdit)).setText("Leche materna");
        save();
        // The alert shows the simFechaPrescripcion text, and no row is written.
        assertEquals(activity.getString(R.string.simFechaPrescripcion),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", rows());
    }
}
