/*
 * Shows the user manual layout under the shared toolbar; it reads no data and sets no listeners.
 */
package sim.salud.cartillaVacunacion2;

import android.os.Bundle;

/**
 * Muestra el manual de usuario.
 */
public class ManualActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        setToolbar(findViewById(R.id.toolbar));
    }
}
