/*
 * Offers backup and restore, each behind a yes/no confirmation. Both buttons call
 * showConfirmDialog with their own message, and only a yes opens the matching screen:
 * ComparteBackup for backup or SeleccionBackup for restore. The tutorial button opens a video
 * page, and onCreate attaches an ad to the form layout.
 */
package sim.salud.cartillaVacunacion2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class BackupRestoreActivity extends BaseActivity {
    /**
     * isBackup alone picks the destination screen. Choosing no, or dismissing the dialog since it
     * is cancelable, does nothing.
     */
    private void showConfirmDialog(final boolean isBackup, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getString(R.string.simTituloBackup)).setMessage(message).setCancelable(true).setPositiveButton(R.string.simBtnSi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isBackup) {
                    BackupRestoreActivity.this.openScreen(ComparteBackup.class);
                } else {
                    BackupRestoreActivity.this.openScreen(SeleccionBackup.class);
                }
            }
        }).setNegativeButton(R.string.simBtnNo, null).show();
    }

    public void onBackupClick(View view) {
        showConfirmDialog(true, getString(R.string.simMensajeRespaldo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        setToolbar((Toolbar) findViewById(R.id.my_toolbar));
        LayoutAnuncio.attachAd((LinearLayout) findViewById(R.id.layFormAlimentacion));
    }

    public void onRestoreButtonClick(View view) {
        showConfirmDialog(false, getString(R.string.simMsgRestaurarRespaldo));
    }

    public void onTutorialButtonClick(View view) {
        openUrl("https://www.youtube.com/shorts/dIPOIQKstAo");
    }
}
