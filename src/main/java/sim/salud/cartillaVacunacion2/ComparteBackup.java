/*
 * Builds and shares an encrypted backup of the app's files. On the first onStart, runBackupFlow
 * zips the backup info file and every file in the backup folder into a plain archive. It then adds
 * that archive to a new AES-encrypted zip, copies the result into the app's external files folder
 * and offers it through a share chooser with a FileProvider URI. Each step only logs its errors,
 * so success is judged by the files each step leaves behind. Any failure opens BackupActivityV2
 * with estatusBackup set to false, and this screen finishes.
 */
package sim.salud.cartillaVacunacion2;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import data.AppPaths;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ComparteBackup extends BaseActivity {
    private static final String TAG = ComparteBackup.class.getSimpleName();
    /**
     * The flag lives only in this instance, so a recreated activity starts the flow again.
     */
    private boolean backupStarted;

    private void addFileToZip(ZipOutputStream zos, String file) {
        // The file is streamed in 8192-byte chunks, and the entry takes only the name after the
        // last slash, so the archive has no folders.
        byte[] data = new byte[8192];
        try (FileInputStream fi = new FileInputStream(file);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fi, 8192)) {
            zos.putNextEntry(new ZipEntry(file.substring(file.lastIndexOf("/") + 1)));
            while (true) {
                int count = bufferedInputStream.read(data, 0, 8192);
                if (count == -1) {
                    break;
                }
                zos.write(data, 0, count);
            }
        } catch (Exception e) {
            // A missing or unreadable file is only logged and skipped, so the archive can lack it
            // without zipFiles noticing.
            Log.d(TAG, e.getMessage());
        }
    }

    private void clearBackupFolder() {
        // Creates the backup folder when it is missing, then deletes every plain file in it and
        // leaves any subfolders.
        File folder = new File(BackupActivityV2.backupDir);
        if (!folder.exists()) {
            folder.mkdir();
        }
        try {
            File[] files = folder.listFiles();
            int len = files.length;
            for (int i = 0; i < len; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void handleBackupFile(File encryptedFile) {
        if (!encryptedFile.exists()) {
            reportFailure();
        } else {
            shareBackupFile(encryptedFile);
        }
    }

    private void createZipBackup() {
        // Any old plain archive is removed first, so the existence check after zipping reflects
        // this run only.
        new File(BackupActivityV2.zipPath).delete();
        // The source list is gathered before clearBackupFolder empties BackupActivityV2.backupDir,
        // where the new archive is then written.
        String[] files = listBackupFiles();
        if (files == null) {
            reportFailure();
            return;
        }
        clearBackupFolder();
        zipFiles(files, BackupActivityV2.zipPath);
        if (!new File(BackupActivityV2.zipPath).exists()) {
            reportFailure();
        }
    }

    private void shareBackupFile(File encryptedFile) {
        try {
            // The encrypted archive is copied into the app's external files folder, and the
            // FileProvider URI is built from that copy; the working backup folder is emptied only
            // after the copy exists.
            String outputDir = getExternalFilesDir(null) + "/backup";
            File sharedFile = new File(outputDir + "/cartillaVacunacionEncry.zip");
            SeleccionBackup.copyUriToFile(getContext(), outputDir, Uri.fromFile(encryptedFile), sharedFile);
            if (!sharedFile.exists()) {
                reportFailure();
                return;
            }
            clearDirectory(BackupActivityV2.backupDir);
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", sharedFile);
            sharedFile.setReadable(true, false);
            Intent sharingIntent = new Intent("android.intent.action.SEND");
            sharingIntent.putExtra("android.intent.extra.STREAM", uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.setDataAndType(uri, "application/zip");
            // Each setType replaces the earlier type and, as Android's Intent defines it, also
            // clears the data URI, so the file travels only in the stream extra with type
            // application/octet-stream.
            sharingIntent.setType(getContentResolver().getType(uri));
            sharingIntent.setType("application/octet-stream");
            Intent chooser = Intent.createChooser(sharingIntent, "envio");
            chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)) {
                // Flag 3 combines the read and write URI grants, and it is given to every app that
                // can answer the chooser, since the receiving app is not known in advance.
                grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
            }
            startActivityForResult(chooser, 1);
        } catch (Exception ex) {
            reportFailure();
        }
    }

    private String[] listBackupFiles() {
        String[] f = null;
        try {
            File[] fileList = new File(AppPaths.backupFolder).listFiles();
            // Slot 0 always holds the backup info file, and folder entry i goes to slot i + 1; for
            // example, two files and one subfolder give four slots, with one left null.
            if (fileList.length > 0) {
                f = new String[(fileList.length + 1)];
                f[0] = AppPaths.backupInfoFile;
            } else {
                f = new String[1];
                f[0] = AppPaths.backupInfoFile;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    f[i + 1] = AppPaths.backupFolder + "/" + fileList[i].getName();
                }
            }
        } catch (Exception e) {
            // A null listing throws at the length check, so f stays null, which createZipBackup
            // reports as a failure.
            Log.d(TAG, e.getMessage());
        }
        return f;
    }

    private void reportFailure() {
        openStatusScreen(false);
    }

    private void openStatusScreen(boolean success) {
        Bundle bundle = new Bundle();
        // The flag closes any screens above BackupActivityV2 if it is already in the task, and the
        // result travels as the boolean "estatusBackup" extra that screen reads.
        Intent myIntent = new Intent(getContext().getApplicationContext(), BackupActivityV2.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bundle.putSerializable("estatusBackup", success);
        myIntent.putExtras(bundle);
        startActivityAndFinish(myIntent);
    }

    /**
     * Runs on the first onStart. Each step is judged by whether its output file exists, because the
     * steps only log their exceptions.
     */
    private void runBackupFlow() {
        createZipBackup();
        if (!new File(BackupActivityV2.zipPath).exists()) {
            reportFailure();
            return;
        }
        // Encryption reads the plain archive at zipPath and writes to encryptedZipPath, the file
        // the next check looks for.
        encryptZip();
        File encryptedFile = new File(BackupActivityV2.encryptedZipPath);
        if (encryptedFile.exists()) {
            handleBackupFile(encryptedFile);
        } else {
            reportFailure();
        }
    }

    private void encryptZip() {
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setEncryptFiles(true);
        // The plain archive becomes a single AES-encrypted entry, compressed at the higher level.
        zipParameters.setCompressionLevel(CompressionLevel.HIGHER);
        zipParameters.setEncryptionMethod(EncryptionMethod.AES);
        try {
            new ZipFile(BackupActivityV2.encryptedZipPath, "ZIP_PASSWORD_PLACEHOLDER".toCharArray()).addFile(new File(BackupActivityV2.zipPath), zipParameters);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void zipFiles(String[] files, String zipFile) {
        // Closing the stream completes the archive. On an error the partial zip is deleted, so the
        // backup reports failure. Empty slots (entries that are not files) are skipped.
        try (FileOutputStream dest = new FileOutputStream(zipFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            for (String file : files) {
                if (file == null) {
                    continue;
                }
                Log.v("Compress", "Adding: " + file);
                addFileToZip(out, file);
            }
        } catch (Exception e) {
            new File(zipFile).delete();
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the share chooser, is handled here, and its result code picks which
        // status the final screen shows.
        if (requestCode != 1) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            openStatusScreen(true);
        } else {
            openStatusScreen(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_v2);
        ((ProgressBar) findViewById(R.id.progressIndicador)).setMax(25);
        ((TextView) findViewById(R.id.tituloRespaldoTextView)).setText(getString(R.string.simTituloSwitchRespaldo));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result for request 1 starts runBackupFlow directly, without the backupStarted
        // check that onStart uses.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            runBackupFlow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the share chooser starts this screen again; the backup runs only once.
        if (backupStarted) {
            return;
        }
        backupStarted = true;
        runBackupFlow();
    }
}
