package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.Neonate;
import data.AppPaths;
import database.DatabaseHelper;

/** A backup made through the screens restores the data and photos it saved. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void backupThenRestoreBringsBackDataAndPhotos() throws Exception {
        TestApp.start();
        // BackupActivityV2 fixes its paths when its class loads, which may have been in an earlier
        // test with another data dir: point them at this test's data dir as a fresh start would.
        BackupActivityV2.backupDir = AppPaths.rootDir + "/backup";
        BackupActivityV2.encryptedZipPath = BackupActivityV2.backupDir + "/cartillaVacunacionEncry.zip";
        BackupActivityV2.zipPath = BackupActivityV2.backupDir + "/cartillaVacunacion.zip";

        int id = TestApp.addNewborn("Ana", "20240105", 1);
        File photo = new File(AppPaths.photoDir, "neo_1.jpg");
        Files.write(photo.toPath(), "foto".getBytes(StandardCharsets.UTF_8));

        // Backup: confirm in BackupRestoreActivity, then ComparteBackup zips, encrypts and shares.
        Intent share = confirm(R.string.respaldar);
        assertEquals(ComparteBackup.class.getName(), share.getComponent().getClassName());
        ActivityController<ComparteBackup> comparteScreen = Robolectric.buildActivity(ComparteBackup.class, share).setup();
        ComparteBackup comparte = comparteScreen.get();
        ShadowActivity.IntentForResult chooser = shadowOf(comparte).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("sim.salud.cartillaVacunacion2.fileprovider", shared.getAuthority());
        assertEquals("/backup/cartillaVacunacionEncry.zip", shared.getPath());
        assertTrue(new File(comparte.getExternalFilesDir(null), "backup/cartillaVacunacionEncry.zip").isFile());

        // Back from the chooser: the screen starts again without a second backup, and the status
        // screen shows success at 100.
        shadowOf(comparte).clearNextStartedActivities();
        comparteScreen.pause().stop().restart().start();
        assertNull(shadowOf(comparte).getNextStartedActivityForResult());
        shadowOf(comparte).receiveResult(chooser.intent, 0, null);
        Intent status = shadowOf(comparte).getNextStartedActivity();
        assertEquals(BackupActivityV2.class.getName(), status.getComponent().getClassName());
        assertTrue(status.getBooleanExtra("estatusBackup", false));
        BackupActivityV2 done = Robolectric.buildActivity(BackupActivityV2.class, status).setup().get();
        assertEquals(done.getString(R.string.simNoticeRespaldoSuccess),
                ((TextView) done.findViewById(R.id.respaldoTextView)).getText().toString());
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.progressIndicador)).getProgress());

        // Change the data after the backup.
        Neonate neonate = Neonate.findActive(TestApp.context());
        neonate.setName("Cambiado");
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        db.update("sim_neonato", neonate, String.valueOf(id));
        db.close();
        assertTrue(photo.delete());

        // Restore: confirm, pick the shared archive, and RestoreActivityV2 puts it back.
        Intent pick = confirm(R.string.restaurar);
        assertEquals(SeleccionBackup.class.getName(), pick.getComponent().getClassName());
        ActivityController<SeleccionBackup> seleccionScreen = Robolectric.buildActivity(SeleccionBackup.class, pick).setup();
        SeleccionBackup seleccion = seleccionScreen.get();
        ShadowActivity.IntentForResult picker = shadowOf(seleccion).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Coming back from the picker does not open it again.
        shadowOf(seleccion).clearNextStartedActivities();
        seleccionScreen.pause().stop().restart().start();
        assertNull(shadowOf(seleccion).getNextStartedActivityForResult());
        shadowOf(seleccion).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(shared));
        Intent restore = shadowOf(seleccion).getNextStartedActivity();
        assertEquals(RestoreActivityV2.class.getName(), restore.getComponent().getClassName());

        // A database or a photo that cannot be moved into place is an error, and the backup stays
        // for the next try.
        String error = TestApp.context().getString(R.string.error_restauraci_n_de);
        assertEquals(error, restoreStatus(restore, "databasePath"));
        assertEquals(error, restoreStatus(restore, "imagesDir"));
        // A restore that worked is not run again when its screen comes back.
        ActivityController<RestoreActivityV2> restoreScreen = Robolectric.buildActivity(RestoreActivityV2.class, restore).setup();
        restoreScreen.pause().stop().restart().start();
        RestoreActivityV2 restored = restoreScreen.get();
        assertEquals(restored.getString(R.string.restauraci_n_terminada_con_),
                ((TextView) restored.findViewById(R.id.tv_status_restore)).getText().toString());
        assertEquals("Ana", Neonate.findActive(TestApp.context()).getName());
        assertEquals("foto", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
    }

    /** Runs a restore with the AppPaths field pointing into a missing folder; returns its status. */
    private static String restoreStatus(Intent restore, String field) throws Exception {
        ActivityController<RestoreActivityV2> screen = Robolectric.buildActivity(RestoreActivityV2.class, restore).create();
        AppPaths.class.getField(field).set(null, "/sin/carpeta/" + field);
        String status = ((TextView) screen.start().get().findViewById(R.id.tv_status_restore)).getText().toString();
        AppPaths.init(TestApp.context());
        return status;
    }

    /** Clicks the BackupRestoreActivity button with the text, answers yes, returns the screen opened. */
    private static Intent confirm(int buttonText) {
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        findButton(activity.getWindow().getDecorView(), activity.getString(buttonText)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
