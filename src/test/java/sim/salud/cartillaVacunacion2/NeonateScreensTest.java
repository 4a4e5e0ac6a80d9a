/*
 * Tests the newborn screens: editing the active newborn through the registration form, switching
 * the active newborn from a dialog, what the patient info screen shows, and the age text. The
 * helpers store extra fields on a newborn, build the info screen as openScreen does, and assert
 * and take the next started intent, so each navigation is checked once in order.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import app.util.Neonate;
import database.DatabaseHelper;

/** Editing the active newborn, switching newborn, and patient info. */
@RunWith(RobolectricTestRunner.class)
public class NeonateScreensTest {

    @Test
    public void editMenuFillsTheFormAndSaveUpdatesTheRow() {
        TestApp.start();
        // Place and birth order go in through setAllergy and setApgar in addFullNewborn; the form
        // shows them in its place and order fields.
        int id = addFullNewborn("Luis", "20230315", 1, 6, "Puebla", 2);
        PacienteInformacionActivity info = infoScreen();

        info.onOptionsItemSelected(new RoboMenuItem(R.id.modificaNeo));
        Intent edit = nextStarted(info, RegistraNeonatoActivity.class);
        RegistraNeonatoActivity screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, edit).setup().get();

        EditText name = screen.findViewById(R.id.neonato_nombres);
        assertEquals("Luis", name.getText().toString());
        // Spinner positions equal the stored ids: sex 1, blood type 6.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_sexo)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) screen.findViewById(R.id.spinner_tipo_sangre)).getSelectedItemPosition());
        assertEquals("Puebla", ((EditText) screen.findViewById(R.id.neonato_lugar_nacimiento)).getText().toString());
        assertEquals("2", ((EditText) screen.findViewById(R.id.neonato_orden)).getText().toString());

        name.setText("Luis Alberto");
        screen.findViewById(R.id.btn_guardar_registro).performClick();

        // Saving updates the row: still one row, same id and birth date, new name.
        List<Neonate> rows = allNewborns();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getNeonateId());
        assertEquals("Luis Alberto", rows.get(0).getName());
        assertEquals("20230315", rows.get(0).getBirthDateText());
        // After saving, the form opens the patient info screen.
        nextStarted(screen, PacienteInformacionActivity.class);
    }

    @Test
    public void selectMenuMakesTheCheckedNewbornActive() {
        TestApp.start();
        // Two newborns are added; the test then selects Ana, the first one.
        int ana = TestApp.addNewborn("Ana", "20220101", 1);
        TestApp.addNewborn("Beto", "20230101", 0);
        PacienteInformacionActivity info = infoScreen();

        info.onOptionsItemSelected(new RoboMenuItem(R.id.selectNeo));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TableLayout table = dialog.findViewById(R.id.table);
        // The dialog's first table row holds a RadioGroup with one button per newborn, each
        // button's id being the newborn id.
        RadioGroup group = (RadioGroup) ((TableRow) table.getChildAt(0)).getChildAt(0);
        assertEquals(2, group.getChildCount());
        group.findViewById(ana).performClick();
        dialog.findViewById(R.id.aceptar).performClick();

        assertEquals(ana, Neonate.findActive(info).getNeonateId());
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // The query with "-1" and "1" must return a single row after the switch.
        assertEquals(1, db.query("sim_neonato", new Neonate(), "-1", "1").size());
        db.close();
        nextStarted(info, PacienteInformacionActivity.class);
    }

    @Test
    public void patientInfoShowsTheActiveNewborn() {
        TestApp.start();
        TestApp.addNewborn("Ana", "20200101", 1);
        addFullNewborn("Luis", "20230315", 0, 3, "Puebla", 2);
        PacienteInformacionActivity info = infoScreen();

        String[] frames = info.getResources().getStringArray(R.array.FramesTime);
        // The expected age comes from the same function, so the test checks only its shape: three
        // numbers with frames labels 2, 1 and 3 in that order.
        String age = Neonate.calculateAge(frames[2], frames[1], frames[3], "20230315", new Date());
        assertTrue(age, age.matches("\\d+ " + frames[2] + " \\d+ " + frames[1] + " \\d+ " + frames[3]));
        assertEquals("Luis", text(info, R.id.tvNombrePaciente));
        assertEquals(AppUtils.formatDateLocalized(AppUtils.parseCompactDate("20230315")), text(info, R.id.tvFechaNacimiento));
        assertEquals(age, text(info, R.id.tvEdadPaciente));
        // Sex 0 and blood type 3 are shown as entries 0 and 3 of their string arrays.
        assertEquals(info.getResources().getStringArray(R.array.spinner_genero)[0], text(info, R.id.tvSexoPaciente));
        assertEquals(info.getResources().getStringArray(R.array.tipo_sangre)[3], text(info, R.id.tvTipoSangre));
        assertEquals("Puebla", text(info, R.id.tvLugarNacimiento));
        assertEquals("2", text(info, R.id.tvOrdenNacimiento));
    }

    @Test
    public void ageCountsTheDaysLeftInThePreviousMonth() {
        String[] frames = TestApp.context().getResources().getStringArray(R.array.FramesTime);
        // Fixed seen date, so the expected text does not depend on today.
        Date seen = AppUtils.parseCompactDate("20261217");
        // Same month, later birth day: 10 days left in November plus 17.
        assertEquals("0 " + frames[2] + " 11 " + frames[1] + " 27 " + frames[3],
                Neonate.calculateAge(frames[2], frames[1], frames[3], "20251220", seen));
        // Born on the last day that the previous month has: none left, plus 17.
        assertEquals("2 " + frames[2] + " 5 " + frames[1] + " 17 " + frames[3],
                Neonate.calculateAge(frames[2], frames[1], frames[3], "20240630", seen));
    }

    @Test
    public void patientInfoWithoutActiveNewbornOpensRegistration() {
        // On an empty app start() opens registration; the clear button leads to patient info,
        // which with no active newborn sends back to registration.
        RegistraNeonatoActivity registration = Robolectric.buildActivity(RegistraNeonatoActivity.class, TestApp.start()).setup().get();
        registration.findViewById(R.id.btn_limpiar_registro).performClick();
        Intent open = nextStarted(registration, PacienteInformacionActivity.class);
        PacienteInformacionActivity info = Robolectric.buildActivity(PacienteInformacionActivity.class, open).setup().get();
        nextStarted(info, RegistraNeonatoActivity.class);
    }

    /** Inserts and activates a newborn with every field the registration form fills. */
    private static int addFullNewborn(String name, String birth, int sex, int blood, String place, int order) {
        // findActive here returns the row just added, as the later update relies on.
        int id = TestApp.addNewborn(name, birth, sex);
        Neonate neonate = Neonate.findActive(TestApp.context());
        neonate.setBloodTypeId(blood);
        neonate.setAllergy(place);
        neonate.setApgar(order);
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        db.update("sim_neonato", neonate, String.valueOf(id));
        db.close();
        return id;
    }

    /** The patient info screen as BaseActivity.openScreen opens it. */
    private static PacienteInformacionActivity infoScreen() {
        // Intent with no extras, matching how openScreen starts the screen.
        Intent intent = new Intent(TestApp.context(), PacienteInformacionActivity.class);
        return Robolectric.buildActivity(PacienteInformacionActivity.class, intent).setup().get();
    }

    private static Intent nextStarted(Activity from, Class<?> screen) {
        // Takes the next started intent; if none was started, next is null and the check fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<Neonate> allNewborns() {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // The "-1" and null arguments return every sim_neonato row, active or not.
        List<Neonate> rows = db.query("sim_neonato", new Neonate(), "-1", null);
        db.close();
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
