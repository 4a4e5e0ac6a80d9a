/*
 * Shows the terms screen: it sets up the toolbar, fills the terms text view with the
 * termino_clasico string and attaches an ad to the banner layout.
 */
package sim.salud.cartillaVacunacion2;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class TerminosActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos);
        Toolbar toolbar=findViewById(R.id.toolbarMain);
        setToolbar(toolbar);
        TextView terminoClasico=findViewById(R.id.tvTerminoContinuarRegistro);
        terminoClasico.setText(getResources().getString(R.string.termino_clasico));
        LinearLayout banner= findViewById(R.id.banner_ads);

        LayoutAnuncio.attachAd(banner);

    }
}
