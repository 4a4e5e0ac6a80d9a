/*
 * Lets the user pick a zip backup with the system document picker and copies it into the backup
 * directory as cartillaVacunacionEncry.zip. If that file exists after the copy, it opens
 * RestoreActivityV2. The picker is launched once per instance from onStart, and its result arrives
 * in the resultLauncher callback, which empties the backup directory before copying.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SeleccionBackup extends BaseActivity {
    private static final String TAG = SeleccionBackup.class.getSimpleName();
    private boolean pickerLaunched;

    /**
     * The Activity Result API requires registration before the activity reaches STARTED, so the
     * launcher is created as a field initializer rather than in onStart.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick returns RESULT_CANCELED and is ignored, and this screen
                    // stays open.
                    if(result.getResultCode() == Activity.RESULT_OK) {
                        Uri uri=result.getData().getData();
                        try{
                            File backupFile=new File(BackupActivityV2.backupDir,"cartillaVacunacionEncry.zip");
                            clearDirectory(BackupActivityV2.backupDir); //try delete fisrt if exist
                            Toast.makeText(SeleccionBackup.this,getString(R.string.restaurando_aplicacion),Toast.LENGTH_LONG).show();
                            // copyUriToFile handles its own errors and deletes the partial file,
                            // so the exists check below is the only sign that the copy succeeded.
                            copyUriToFile(getContext(),BackupActivityV2.backupDir,uri,backupFile);
                            if(backupFile.exists()) openScreen(RestoreActivityV2.class);
                        }catch (Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
            }
    );
    /**
     * Copies the content behind uri into destination, creating targetDir first. mkdir creates only the last
     * path level. On any error it logs, deletes the partially written file and returns.
     */
    public static void copyUriToFile(Context context,String targetDir,Uri uri,File destination) {

        File targetFolder = new File(targetDir);
        if(!targetFolder.exists()){
            targetFolder.mkdir();
        }
        // The content resolver gives read access to the picked document. The nested
        // try-with-resources blocks close the output, the input and the descriptor in reverse
        // order.
        try (ParcelFileDescriptor pfd = context.getContentResolver().
                openFileDescriptor(uri, "r")) {

            try (InputStream inputStream =
                         new FileInputStream(pfd.getFileDescriptor())) {
                try (OutputStream output = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) > 0) {
                        output.write(buffer,0,len);
                    }
                }
            }

        }catch (Exception e){
            destination.delete();
            Log.d(TAG,e.getMessage());
        }
    }

    protected void launchFilePicker() {
        Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        // EXTRA_INITIAL_URI exists from API 26, but MediaStore.Downloads needs API 29, so the
        // start folder is set only from Q onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        }

        resultLauncher.launch(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The picker opens on the first onStart only, so coming back from it does not reopen it.
        if (pickerLaunched) return;
        pickerLaunched = true;
        launchFilePicker();
    }

}
