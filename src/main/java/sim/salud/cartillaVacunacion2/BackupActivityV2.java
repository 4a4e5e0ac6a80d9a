/*
 * Shows the final backup status from the boolean extra "estatusBackup". A true value shows the
 * success notice with a full progress bar; a false value, or no extras at all, shows a warning
 * with the bar at a quarter. The static paths name the working backup folder and the plain and
 * encrypted archives that the backup flow writes there.
 */
package sim.salud.cartillaVacunacion2;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import data.AppPaths;

public class BackupActivityV2 extends BaseActivity {
    /**
     * All three paths are fixed when the class loads, from whatever AppPaths.rootDir holds at that
     * moment.
     */
    public static String backupDir = (AppPaths.rootDir + "/backup");
    public static String encryptedZipPath = (backupDir + "/cartillaVacunacionEncry.zip");
    private ProgressBar progressBar;
    private TextView statusText;
    private Toolbar toolbar;
    public static String zipPath = (backupDir + "/cartillaVacunacion.zip");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_v2);
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setToolbar(this.toolbar);
        this.progressBar = (ProgressBar) findViewById(R.id.progressIndicador);
        this.progressBar.setMax(100);
        TextView title = (TextView) findViewById(R.id.tituloRespaldoTextView);
        this.statusText = (TextView) findViewById(R.id.respaldoTextView);
        title.setText(getString(R.string.simTituloSwitchRespaldo));
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.getBoolean("estatusBackup")) {
            this.statusText.setText(getString(R.string.simAdvertenciaRespaldo));
            this.progressBar.setProgress(25);
            return;
        }
        this.statusText.setText(getString(R.string.simNoticeRespaldoSuccess));
        this.progressBar.setProgress(100);
    }
}
