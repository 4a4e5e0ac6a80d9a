/*
 * Opens the reminders screen for the active neonate as four tabs: a ReminderFragment first, then
 * three ReminderListFragment tabs that receive tipoRecordatorio 0, 1 and 2. An optional extra
 * chooses the starting tab, and the screen width is stored in the static
 * ReminderListFragment.screenWidth, where the tab sizing reads it.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;

import app.vaccine.reminder.ReminderFragment;
import app.vaccine.reminder.ReminderListFragment;
import app.util.AppUtils;
import app.util.Neonate;

public class RecordatorioActivity extends BaseActivity {
    private Neonate neonato;
    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordatorio);
        // Set the toolbar to act as the ActionBar for this Activity window
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;
        context = this;

        neonato = Neonate.findActive(RecordatorioActivity.this);

        // pestaña inicial según el tipo de recordatorio recibido
        Bundle bundle = getIntent().getExtras();
        int pestanaInicial = 0;
        if (bundle != null && bundle.get("seleccionTipoRecordatorio") != null) {

            // The reminder type is shifted by one because the first tab is not a list. Type n
            // opens tab n+1, whose argument is tipoRecordatorio n; for example "1" opens the third
            // tab.
            pestanaInicial = AppUtils.parseIntSafe(bundle.getString("seleccionTipoRecordatorio"));
            pestanaInicial++;
        }


        FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // calcula el tamaño en base a la pantalla
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Stored statically before the tabs are sized and their fragments created.
        ReminderListFragment.screenWidth = metrics.widthPixels;

        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.tab_nosys)),
                ReminderFragment.class, null);

        Bundle argsMedicamentos = new Bundle();
        argsMedicamentos.putInt("tipoRecordatorio", 0);

        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.tab_recordatorio_sys)),
                ReminderListFragment.class, argsMedicamentos);

        Bundle argsLactancia = new Bundle();
        argsLactancia.putInt("tipoRecordatorio", 1);

        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(getResources().getString(R.string.tab_listrecordatorio_sys)),
                ReminderListFragment.class, argsLactancia);

        Bundle argsCitas = new Bundle();
        argsCitas.putInt("tipoRecordatorio", 2);

        mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator(getResources().getString(R.string.tab_prechart)),
                ReminderListFragment.class, argsCitas);

        // permite cambiar el tamaño de las pestañas.

        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            View tab = mTabHost.getTabWidget().getChildTabViewAt(i);
            tv.setTextSize(11.0F);
            // Tabs default to 25% of the screen width, with 34% for the second and 20% for the
            // fourth. On a 1080 px screen that gives 270, 367, 270 and 216 px.
            tab.getLayoutParams().width = (int) Math.abs(ReminderListFragment.screenWidth * 0.25);
            if (i == 1) {
                tab.getLayoutParams().width = (int) Math.abs(ReminderListFragment.screenWidth * 0.34);

            } else if (i == 3) {
                tab.getLayoutParams().width = (int) Math.abs(ReminderListFragment.screenWidth * 0.20);

            }
        }


        // si viene de otra tab, mueve la pestaña
        if (pestanaInicial < 0 || pestanaInicial > 3) {
            pestanaInicial = 0;
        }
        mTabHost.setCurrentTab(pestanaInicial);
        LayoutAnuncio.attachAd( (LinearLayout) findViewById(R.id.layoutAnuncio));
    }// oncreate

}
