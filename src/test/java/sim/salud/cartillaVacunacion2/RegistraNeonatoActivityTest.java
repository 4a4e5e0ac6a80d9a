/*
 * Exercises RegistraNeonatoActivity: a valid form saves an active newborn and opens
 * PacienteInformacionActivity, each invalid field stops the save with its own alert, a camera shot
 * is copied into the app's photo folder, and the photo buttons request the camera permission or
 * open the gallery. Fields are typed into directly; the birth date goes through the three spinners
 * of a DateSpinnerView. Results are read back through Neonate.findActive and sim_neonato queries.
 * The static RegistraNeonatoActivity.currentPhotoPath is shared with the activity: the test sets
 * it before calling onActivityResult, and the @After method clears it.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.Neonate;
import app.vaccine.reminder.DateSpinnerView;
import data.AppPaths;
import database.DatabaseHelper;

/** Registering a newborn. */
@RunWith(RobolectricTestRunner.class)
public class RegistraNeonatoActivityTest {
    /**
     * Taken from the clock, so the chosen year stays in the past and LAST_YEAR + 2 stays in the
     * future: with a current year Y, Y - 1 has passed and Y + 1 has not.
     */
    private static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;

    @After
    public void clearPhotoPath() {
        // The static path would otherwise carry one test's photo into later tests in the same JVM.
        RegistraNeonatoActivity.currentPhotoPath = null;
    }

    @Test
    public void goodFormSavesActiveNewbornAndOpensPatientInfo() {
        // TestApp.start returns the intent that opens this registration screen.
        Intent registration = TestApp.start();
        TestApp.addNewborn("Ana", "20200101", 1); // an older newborn, active until the save
        RegistraNeonatoActivity screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, registration).setup().get();

        text(screen, R.id.neonato_nombres, "Luis");
        // Month is 1-based here; setDate turns it into the spinner position 2.
        setDate(screen, 15, 3, LAST_YEAR);
        ((Spinner) screen.findViewById(R.id.spinner_sexo)).setSelection(0);
        ((Spinner) screen.findViewById(R.id.spinner_tipo_sangre)).setSelection(6); // O+
        text(screen, R.id.neonato_lugar_nacimiento, "Puebla");
        text(screen, R.id.neonato_orden, "2");
        screen.findViewById(R.id.btn_guardar_registro).performClick();

        // The one newborn left active after the save.
        Neonate saved = Neonate.findActive(screen);
        assertEquals("Luis", saved.getName());
        // The birth date comes back in compact year-month-day form, LAST_YEAR followed by "0315".
        assertEquals(LAST_YEAR + "0315", saved.getBirthDateText());
        assertEquals(0, saved.getSex());
        assertEquals("O+", saved.getBloodType());
        // The place entered is read back through getAllergy and the order through getApgar.
        assertEquals("Puebla", saved.getAllergy());
        assertEquals(2, saved.getApgar());
        // The older newborn is still stored but no longer active, so two rows exist and only one
        // counts as active.
        assertEquals(2, allNewborns().size());
        assertEquals(1, activeNewborns().size());
        assertOpened(screen, PacienteInformacionActivity.class);
    }

    @Test
    public void invalidFormsStopTheSaveWithTheirMessage() {
        // Start and order are set valid first, so each save below fails only on the field being
        // checked, in the order the screen checks them.
        RegistraNeonatoActivity screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, TestApp.start()).setup().get();
        setDate(screen, 15, 3, LAST_YEAR);
        text(screen, R.id.neonato_orden, "2");

        // empty name
        saveExpecting(screen, R.string.error_nombre_valido);
        text(screen, R.id.neonato_nombres, "Luis");
        // 31 February does not exist
        setDate(screen, 31, 2, LAST_YEAR);
        // Months are 1-based in setDate, so this is day 31 of month 2.
        saveExpecting(screen, R.string.error_fecha_nacimiento);
        // a birth date in the future
        setDate(screen, 15, 3, LAST_YEAR + 2);
        saveExpecting(screen, R.string.error_fecha_mayor_nacimiento);
        // birth order outside 1-10
        setDate(screen, 15, 3, LAST_YEAR);
        text(screen, R.id.neonato_orden, "11");
        saveExpecting(screen, R.string.error_orden_nacimiento);

        // No newborn stored and no screen opened after four refused saves.
        assertEquals(0, allNewborns().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsCopiedAndKept() throws Exception {
        RegistraNeonatoActivity screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, TestApp.start()).setup().get();
        // the file the camera wrote into (PhotoActivity.launchCamera hands it over this way)
        File shot = new File(screen.getExternalFilesDir(null), "shot.jpg");
        // ImageIO on the JVM writes a real 4x4 JPEG, giving the copy non-empty bytes to compare.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        RegistraNeonatoActivity.currentPhotoPath = shot.getAbsolutePath();
        // There is no data intent, so the activity has to take the picture from currentPhotoPath.
        screen.onActivityResult(2, Activity.RESULT_OK, null);

        text(screen, R.id.neonato_nombres, "Luis");
        screen.findViewById(R.id.btn_guardar_registro).performClick();

        // The stored image name is a path; the checks below show it is a .jpg in AppPaths.photoDir
        // whose bytes equal the shot's, a copy rather than the camera's own file.
        File kept = new File(Neonate.findActive(screen).getImageName());
        assertEquals(new File(AppPaths.photoDir), kept.getParentFile());
        assertTrue(kept.getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(kept.toPath()));

        // Editing, a capture cancelled in the camera (its file left empty) keeps the photo.
        Intent edit = new Intent(screen, RegistraNeonatoActivity.class).putExtra("modificaNeonato", true);
        // The "modificaNeonato" extra opens the screen on the active newborn for editing.
        screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, edit).setup().get();
        // createTempFile leaves an empty file at the path, as a cancelled capture would.
        RegistraNeonatoActivity.currentPhotoPath = File.createTempFile("Foto", ".jpg", screen.getExternalFilesDir(null)).getPath();
        screen.onActivityResult(2, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btn_guardar_registro).performClick();
        // The saved image name still points at the earlier copy, and that file remains on disk.
        assertEquals(kept.getPath(), Neonate.findActive(screen).getImageName());
        assertTrue(kept.isFile());
    }

    @Test
    public void photoButtonsAskForTheCameraAndOpenTheGallery() {
        RegistraNeonatoActivity screen = Robolectric.buildActivity(RegistraNeonatoActivity.class, TestApp.start()).setup().get();
        // The camera was refused once before: it is asked for again, not started without it.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.findViewById(R.id.btnClear).performClick();
        // Only the camera permission is requested, nothing more.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The gallery offers the user's own pictures.
        screen.findViewById(R.id.btnCargaImagen).performClick();
        // The gallery request is started for a result with the external images collection as its
        // data.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(screen).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Saves, checks that the newest alert carries the given message, then dismisses it so the next
     * attempt shows its own alert.
     */
    private static void saveExpecting(Activity screen, int message) {
        screen.findViewById(R.id.btn_guardar_registro).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    private static void text(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Picks day, month (1-12) and year in the DateSpinnerView's spinners. */
    private static void setDate(Activity screen, int day, int month, int year) {
        // The DateSpinnerView is the first child of its holder; its children are, in order, the
        // day, month and year spinners.
        LinearLayout holder = screen.findViewById(R.id.neonato_data_fecha_layout);
        DateSpinnerView date = (DateSpinnerView) holder.getChildAt(0);
        ((Spinner) date.getChildAt(0)).setSelection(day - 1);
        ((Spinner) date.getChildAt(1)).setSelection(month - 1);
        Spinner years = (Spinner) date.getChildAt(2);
        // Years are found by their text because the list's first year is not fixed; a year absent
        // from the list leaves the selection alone and the assertion below fails.
        for (int i = 0; i < years.getCount(); i++) {
            if (String.valueOf(year).equals(years.getItemAtPosition(i))) {
                years.setSelection(i);
            }
        }
        assertEquals(String.valueOf(year), years.getSelectedItem());
    }

    /**
     * Checks the class of the next activity the screen started.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * Every stored newborn, active or not, as the null last argument reads.
     */
    private static List<?> allNewborns() {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        List<?> rows = db.query("sim_neonato", new Neonate(), "-1", null);
        db.close();
        return rows;
    }

    private static List<?> activeNewborns() {
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // The same query with "1" as the last argument, which the tests use as the active-only
        // count.
        List<?> rows = db.query("sim_neonato", new Neonate(), "-1", "1");
        db.close();
        return rows;
    }
}
