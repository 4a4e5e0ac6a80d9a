/*
 * Fills the patient information screen from the active newborn, or sends the user to newborn
 * registration when none is active. Each field is a TextView looked up by id and set from a
 * Neonate getter. The age text is computed against the current date with three entries of the
 * FramesTime array. The photo is loaded from a file path only when a name is stored, and the ad
 * banner is attached last.
 */
package sim.salud.cartillaVacunacion2;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import app.util.AppUtils;
import app.util.Neonate;

/**
 * Muestra los datos del neonato activo.
 */
public class PacienteInformacionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paciente_informacion);
        setToolbar(findViewById(R.id.toolbar));
        Neonate neonato = Neonate.findActive(this);
        // Returning right after opening registration skips all the field fills, which would
        // otherwise read from a null newborn.
        if (neonato == null) {
            openNewbornRegistration();
            return;
        }
        // Entries 2, 1 and 3 of this array go to calculateAge in that order, so reordering the
        // resource changes which text each argument receives.
        String[] frames = getResources().getStringArray(R.array.FramesTime);
        ((TextView) findViewById(R.id.tvNombrePaciente)).setText(neonato.getName());
        ((TextView) findViewById(R.id.tvFechaNacimiento)).setText(neonato.getFormattedBirthDate());
        ((TextView) findViewById(R.id.tvEdadPaciente)).setText(Neonate.calculateAge(frames[2], frames[1], frames[3], neonato.getBirthDateText(), new Date()));
        ((TextView) findViewById(R.id.tvSexoPaciente)).setText(Neonate.getSexLabel(getResources(), neonato.getSex()));
        ((TextView) findViewById(R.id.tvTipoSangre)).setText(neonato.getBloodType());
        ((TextView) findViewById(R.id.tvLugarNacimiento)).setText(neonato.getAllergy());
        // Un orden de nacimiento en 0 no fue capturado.
        if (neonato.getApgar() > 0) {
            ((TextView) findViewById(R.id.tvOrdenNacimiento)).setText(String.valueOf(neonato.getApgar()));
        }
        // The stored image name is used directly as a file path; when it is empty, the layout's
        // own image stays.
        if (AppUtils.isNotEmpty(neonato.getImageName())) {
            ((ImageView) findViewById(R.id.ivFotoPaciente)).setImageURI(Uri.fromFile(new File(neonato.getImageName())));
        }
        LayoutAnuncio.attachAd(findViewById(R.id.layoutAnuncio));
    }
}
