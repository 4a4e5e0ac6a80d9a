package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import app.util.Prescription;
import data.AppPaths;
import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.lista.VisualizaView;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;
import sim.salud.cartillaVacunacion2.widget.ImageViewSim;
import sim.salud.cartillaVacunacion2.widget.ImageViewZoomSim;

/** Prescriptions with a photo (add, edit, soft delete, full-size and preview dialogs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecetaActivityTest.StreamImageResolver.class)
public class RecetaActivityTest {
    /**
     * Robolectric (SDK 35, legacy graphics) cannot decode an image from a file descriptor, which
     * ImageView.setImageURI(file://) tries first; without a descriptor Android decodes the same
     * file from ContentResolver.openInputStream, which Robolectric supports.
     */
    @Implements(ContentResolver.class)
    public static class StreamImageResolver extends ShadowContentResolver {
        @Implementation
        protected AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode) {
            return null;
        }
    }

    private RecetaActivity activity;

    @Before
    public void setUp() {
        TestApp.start();
        // Static edit state survives earlier tests in this JVM.
        AppUtils.editedPrescription = null;
        TestApp.addNewborn("Ana", "20240101", 0);
        // As the menu opens it (BaseActivity.openScreen adds an empty extras bundle).
        Intent intent = new Intent(TestApp.context(), RecetaActivity.class).putExtras(new Bundle());
        activity = Robolectric.buildActivity(RecetaActivity.class, intent).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** Rows of sim_receta as "id fecha text image activo". */
    private String rows() {
        DatabaseHelper db = new DatabaseHelper(activity);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.getDatabase().rawQuery(
                "select sim_receta_id, fecha_prescripcion, observaciones, receta_imagen, activo from sim_receta", null)) {
            while (c.moveToNext()) {
                out.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getString(2))
                        .append(' ').append(c.getString(3)).append(' ').append(c.getInt(4)).append(';');
            }
        }
        db.close();
        return out.toString();
    }

    private String storedImage() {
        DatabaseHelper db = new DatabaseHelper(activity);
        String image = ((Prescription) db.query("sim_receta", new Prescription(), "1", null).get(0)).getImageName();
        db.close();
        return image;
    }

    private ListView list() {
        return ((VisualizaView) activity.findViewById(R.id.lista_receta)).getListView();
    }

    private void clickCard(int imageId) {
        clickCard(0, imageId);
    }

    private void clickCard(int position, int imageId) {
        click(list().getAdapter().getView(position, null, list()).findViewById(imageId));
    }

    private File writeJpg() throws Exception {
        File jpg = new File(activity.getFilesDir(), "receta.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpg;
    }

    @Test
    public void addEditAndDeleteWithPhoto() throws Exception {
        SimEditText fecha = activity.findViewById(R.id.fecha_receta);
        click(fecha.getEditText());
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2024, 2, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        File jpg = writeJpg();
        activity.imagePicker.setRutaImagenSeleccionada(Uri.fromFile(jpg));
        EditText text = activity.findViewById(R.id.receta_input);
        text.setText("Paracetamol");
        click(activity.findViewById(R.id.btn_guardar_registro));

        // The photo is copied under the app's photo folder and that copy is stored.
        String image = storedImage();
        assertTrue(image.startsWith(AppPaths.photoDir + "/"));
        assertEquals(jpg.length(), new File(image).length());
        assertEquals("1 20240315 Paracetamol " + image + " 1;", rows());
        assertEquals(1, list().getAdapter().getCount());
        assertNull(activity.imagePicker.getRutaImagenSeleccionada());

        // The card's image opens the full-size dialog titled with the date.
        clickCard(R.id.imageLeft);
        Dialog full = ShadowDialog.getLatestDialog();
        String shown = AppUtils.formatDateLocalized(AppUtils.parseCompactDate("20240315"));
        assertEquals(activity.getString(R.string.receta_del) + " " + shown,
                ((TextView) full.findViewById(R.id.mensaje_titulo_popup)).getText().toString());
        ImageViewZoomSim photo = full.findViewById(R.id.full_imagen);
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());
        click(full.findViewById(R.id.cancelar_dialog_ok));
        assertFalse(full.isShowing());

        // Edit loads text, date and photo; saving updates the same row and keeps date and photo.
        clickCard(R.id.imageRight);
        assertEquals("Paracetamol", text.getText().toString());
        assertEquals(shown, fecha.getEditText().getText().toString());
        assertEquals(image, activity.imagePicker.getRutaImagenSeleccionada().getPath());
        text.setText("Paracetamol 5 ml");
        click(activity.findViewById(R.id.btn_guardar_registro));
        image = storedImage();
        assertTrue(image.startsWith(AppPaths.photoDir + "/"));
        assertEquals("1 20240315 Paracetamol 5 ml " + image + " 1;", rows());
        assertEquals(1, list().getAdapter().getCount());

        // Delete asks; OK deactivates the row, removes the photo and empties the list.
        clickCard(R.id.imageMiddle);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1 20240315 Paracetamol 5 ml " + image + " 0;", rows());
        assertFalse(new File(image).exists());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void aNoteWithoutPhotoShowsAndKeepsNone() throws Exception {
        // An older note with a photo (listed second) and today's note without one (listed first).
        activity.imagePicker.setRutaImagenSeleccionada(Uri.fromFile(writeJpg()));
        EditText text = activity.findViewById(R.id.receta_input);
        text.setText("Con foto");
        ((SimEditText) activity.findViewById(R.id.fecha_receta)).getFechaCalendario().set(2024, 2, 15);
        click(activity.findViewById(R.id.btn_guardar_registro));
        text.setText("Sin foto");
        click(activity.findViewById(R.id.btn_guardar_registro));

        // A row view reused for the note without a photo drops the other note's picture.
        View row = list().getAdapter().getView(1, null, list());
        row = list().getAdapter().getView(0, row, list());
        assertNull(((ImageViewSim) row.findViewById(R.id.imageLeft)).getImagenDatoSim());

        // Editing the note with the photo, then the one without, saves the latter still without.
        clickCard(1, R.id.imageRight);
        clickCard(0, R.id.imageRight);
        assertEquals("Sin foto", text.getText().toString());
        click(activity.findViewById(R.id.btn_guardar_registro));
        assertTrue(rows(), rows().endsWith(" Sin foto null 1;"));
    }

    @Test
    public void previewDialogHoldsTheImagePickerEachTime() {
        for (int i = 0; i < 2; i++) {
            click(activity.findViewById(R.id.btn_imagen_camara));
            Dialog preview = ShadowDialog.getLatestDialog();
            assertTrue(preview.isShowing());
            assertEquals(activity.getString(R.string.imagen_receta),
                    ((TextView) preview.findViewById(R.id.mensaje_titulo_popup)).getText().toString());
            TableLayout content = preview.findViewById(R.id.contenido_info_paciente);
            assertSame(activity.imagePicker, ((TableRow) content.getChildAt(0)).getChildAt(0));
            // The picture and its three buttons fit in the row the dialog gives them.
            idle();
            assertTrue(activity.imagePicker.getWidth() <= content.getChildAt(0).getWidth());
            // Closing detaches the picker so the next preview can hold it again.
            click(preview.findViewById(R.id.cancelar_dialog_ok));
            assertFalse(preview.isShowing());
            assertNull(activity.imagePicker.getParent());
        }
    }
}
