/*
 * Restores the app's data from a backup the first time the screen starts. It extracts
 * cartillaVacunacion.zip from the encrypted archive into the backup directory, unpacks that zip in
 * the same place, moves vacuna.db to the app database path and the images to the images directory,
 * and then empties the backup directory. The progress bar steps through 25, 50, 75 and 100. The
 * steps signal failure only through showRestoreError, so restoreBackup checks the status label
 * text after each step to decide whether to go on. The toolbar stays hidden until the restore
 * succeeds or fails.
 */
package sim.salud.cartillaVacunacion2;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.UnzipParameters;
import data.AppPaths;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RestoreActivityV2 extends BaseActivity {
    /**
     * Name of the database file inside the extracted archive; it is looked for directly in the
     * backup directory, not in a subfolder.
     */
    private final String dbName="vacuna.db";
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView statusText;
    private boolean restoreStarted;

    /**
     * Empties the images directory, then moves in every file whose uppercased name contains JPG or
     * PNG anywhere, not only as the extension. If listFiles returns null for a missing directory,
     * the resulting exception is caught and reported as a restore error, as is a file that cannot
     * be moved.
     */
    private void moveImagesToDestination() {
        clearDirectory(AppPaths.imagesDir);
        final File folder = new File(BackupActivityV2.backupDir);
        try {
            File[] fList=folder.listFiles();
            for(int i=0;i<fList.length;i++){
                if(fList[i].isFile() && (fList[i].getName().toUpperCase().contains("JPG") || (fList[i].getName().toUpperCase().contains("PNG")))){
                    if(!fList[i].renameTo(new File(AppPaths.imagesDir+"/"+fList[i].getName()))) {
                        throw new IOException("No se pudo mover " + fList[i].getName());
                    }
                }
            }
        }catch (Exception e) {
            Log.d("miVacunaRestore", e.getMessage());
            showRestoreError();
        }
    }

    /**
     * Writes the exact error string that restoreBackup compares the label against, and shows the
     * toolbar. It does not stop the caller, so every caller must return after calling it.
     */
    private void showRestoreError() {
        statusText.setText(getString(R.string.error_restauraci_n_de));
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first onStart only: coming back to this screen must not restore again.
        if (restoreStarted) return;
        restoreStarted = true;
        restoreBackup();
    }

    private void restoreBackup() {
        Log.d("miVacunaRestore", "onSuccess download archivo encriptado");
        // decryptArchive only logs its own failures, so whether it worked is judged by whether a
        // file exists at zipPath.
        decryptArchive();
        File zip = new File(BackupActivityV2.zipPath);
        if(zip.exists()) {
            unzip("cartillaVacunacion.zip");
            // unzip reports failure only by calling showRestoreError, so the status label text is
            // the signal checked here.
            if(statusText.getText().equals(getString(R.string.error_restauraci_n_de))) return;
            progressBar.setProgress(50);
            File db = new File(BackupActivityV2.backupDir + "/" + dbName);
            if (db.exists()) {
                File dbDestination= new File(AppPaths.databasePath);
                // renameTo reports failure by returning false rather than throwing, so its result
                // is checked directly.
                if(!db.renameTo(dbDestination)) {
                    showRestoreError();
                    return;
                }
                moveImagesToDestination();
                if(statusText.getText().equals(getString(R.string.error_restauraci_n_de))) return;
                progressBar.setProgress(75);
                // Runs after the database and images have been moved out of the backup directory;
                // a failed move returns above and leaves the backup directory as it is.
                clearDirectory(BackupActivityV2.backupDir);
                //delete the zip files
                statusText.setText(getString(R.string.restauraci_n_terminada_con_));
                Toast.makeText(this,getString(R.string.restauraci_n_terminada_con_),Toast.LENGTH_SHORT).show();
                progressBar.setProgress(100);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                showRestoreError();
            }
        }else {
            // No archive at zipPath gets its own message, different from the one showRestoreError
            // writes.
            statusText.setText(getString(R.string.error_al_restaurar__el));
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses zip4j to extract the single entry cartillaVacunacion.zip from the password-protected
     * archive into the backup directory. If the encrypted file is absent it returns without moving
     * the progress bar, and restoreBackup then continues with whatever file is at zipPath. Any
     * exception is only logged.
     */
    private void decryptArchive() {
        try {
            File encryptedZip = new File(BackupActivityV2.encryptedZipPath);
            if(!encryptedZip.exists()) return;
            progressBar.setProgress(25);
            ZipFile fileZip = new ZipFile(BackupActivityV2.encryptedZipPath, "ZIP_PASSWORD_PLACEHOLDER".toCharArray());

            UnzipParameters unzipParameters = new UnzipParameters();
            fileZip.extractFile("cartillaVacunacion.zip", BackupActivityV2.backupDir, unzipParameters);
        } catch (Exception e) {
            Log.d("miVacunaRestore", e.getMessage());
        }
    }
    /**
     * Streams every entry of backupDir/file_zip into backupDir, keeping each entry's relative
     * path. Any exception, or an entry that resolves outside backupDir, shows the restore error
     * and stops; entries already written stay on disk.
     */
    public void unzip(String file_zip){
        int size;
        int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(BackupActivityV2.backupDir + "/" + file_zip))) {
            //create target location folder if not exist
            File folder = new File(BackupActivityV2.backupDir);
            if(!folder.exists()) {
                folder.mkdir();
            }
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                File entryFile=new File(BackupActivityV2.backupDir, ze.getName());
                Log.d("miVacunaRestore", "file unzip : "+ entryFile.getAbsoluteFile());
                // Canonical paths resolve .. segments and links, so an entry named ../x is
                // compared after it has been resolved.
                String canonicalPath=entryFile.getCanonicalPath();
                String canonicalDestination=new File(BackupActivityV2.backupDir).getCanonicalPath();
                //Path traversal protection
                if(!canonicalPath.startsWith(canonicalDestination)) {
                    showRestoreError();
                    return;
                }
                // Entry names can include subfolders, so the parent folders are created before the
                // file is opened.
                new File(entryFile.getParent()).mkdirs();
                try (FileOutputStream fout = new FileOutputStream(entryFile)) {
                    // read returns -1 at the end of the current entry, which ends this loop;
                    // getNextEntry then moves on to the next entry.
                    while ((size = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, size);
                    }
                }
            }
            zin.closeEntry();
            Log.d("miVacunaRestore","Done");

        } catch(Exception e) {
            Log.d("miVacunaRestore", e.getMessage());
            showRestoreError();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        toolbar=findViewById(R.id.toolbarMain);
        setToolbar(toolbar);
        toolbar.setVisibility(View.INVISIBLE);
        progressBar=findViewById(R.id.pb_cargarImagen);
        progressBar.setMax(100);
        TextView mensaje=findViewById(R.id.tv_restore_backup);
        statusText=findViewById(R.id.tv_status_restore);
        mensaje.setText(getString(R.string.restaurando_aplicacion));
    }
}
