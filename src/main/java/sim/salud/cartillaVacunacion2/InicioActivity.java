package sim.salud.cartillaVacunacion2;

import android.os.Bundle;

import app.util.Neonate;
import app.util.SchemaUpgrader;

/**
 * Actividad de inicio: migra la base de datos, pide el consentimiento y abre el registro
 * del neonato o, si ya hay uno activo, su informacion.
 */
public class InicioActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SchemaUpgrader(1, this);
        BaseActivity.menuEnabled = true;
        ConsentManager.getInstance(getApplicationContext()).requestConsent(false, this, formError -> openFirstScreen());
    }

    private void openFirstScreen() {
        if (Neonate.findActive(this) == null) {
            openNewbornRegistration();
        } else {
            openScreen(PacienteInformacionActivity.class);
        }
    }
}
