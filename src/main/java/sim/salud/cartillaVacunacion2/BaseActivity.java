/*
 * Serves as the shared base activity: on creation it records the screen size in pixels and the
 * whole days since first install, and keeps a static reference to the first activity created.
 * Toolbar menu choices are routed to other screens through openScreen or openNewbornRegistration.
 * Both go through startActivityAndFinish, so the current screen closes each time another opens.
 * Menu handling acts only while the static menuEnabled flag is true.
 */
package sim.salud.cartillaVacunacion2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.util.NeonateSelectDialog;
import data.AppPaths;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/********************************************************************
 *  Actividad Base que debe ser extendida por las actividades de la
 *  aplicaci\u00F3n, de esta manera cualquier actividad heredar\u00E1
 *  las funcionalidades que se agreguen a esta
 *******************************************************************/
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the default display metrics. Both stay zero until then.
     */
    protected int screenWidth;
    protected int screenHeight;

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Shared by every subclass. While false, onOptionsItemSelected returns false for every item
     * without acting.
     */
    public static boolean menuEnabled;

    /**
     * Only the first instance to run onCreate is stored, and it is never cleared here. The
     * menuCerrar branch finishes it along with the current screen.
     */
    public static AppCompatActivity firstActivity;
    /**
     * Set to this in onCreate, so getContext returns null before then.
     */
    private android.content.Context context;

    /**
     * Computed once per onCreate, so it does not advance while a screen stays open across a day
     * change.
     */
    protected long elapsedDays;

    /**
     * Boolean que indica que se modificar\u00E1 un neonato
     */
    private boolean modifyNewborn;

    /**
     * Creates the directory if it is missing, using a single-level mkdir, then deletes each direct
     * child. File.delete fails silently on non-empty subdirectories. If list() returns null, for
     * example when the directory could not be made, the resulting exception is caught and logged.
     */
    protected void clearDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        try{
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }catch(Exception e){
            Log.d(TAG,e.getMessage());
        }

    }

    public Context getContext(){
        return context;
    }

    /**
     * If no installed app handles ACTION_VIEW for the URI, startActivity throws
     * ActivityNotFoundException.
     */
    protected void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Usa la barra de herramientas del layout como ActionBar de la actividad
     */
    protected void setToolbar(Toolbar toolbar){
        setSupportActionBar(toolbar);
    }

    /**
     * Finishing after starting means the new screen replaces this one, so Back does not return
     * here.
     */
    public void startActivityAndFinish(Intent intent){
        startActivity(intent);
        finish();
    }

    /**
     * The extras bundle is always attached, even when empty. The "modificaNeonato" extra is added
     * only after the modificaNeo menu item sets modifyNewborn. PhotoActivity.initPhotoHelper
     * checks for this extra to choose the ImagePickerView mode.
     */
    public void openScreen(Class screen){
        Intent intent = new Intent(this, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        if(modifyNewborn) {
            extras.putSerializable("modificaNeonato", true);
        }
        intent.putExtras(extras);
        startActivityAndFinish(intent);
    }

    /**
     * Passes "esRegistroNuevo", the other extra that PhotoActivity.initPhotoHelper checks for when
     * choosing the ImagePickerView mode.
     */
    protected void openNewbornRegistration(){
        Intent intent = new Intent(getContext().getApplicationContext(),RegistraNeonatoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putSerializable("esRegistroNuevo",true);
        intent.putExtras(extras);
        startActivityAndFinish(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Assigned first, so getContext is usable by any later call in this or a subclass's
        // onCreate.
        context = this;
        AppPaths.init(getApplicationContext());
        // A later instance never replaces the stored one, even after the first has finished.
        if(firstActivity == null){
            firstActivity = this;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Reset on every creation, so the modify extra is sent only by the screen whose menu
        // selected it.
        modifyNewborn = false;
        elapsedDays = computeElapsedDays();
    }

    /**
     * Integer division truncates. For example, a difference of 2.5 times MILLIS_PER_DAY yields 2.
     * If reading the install time fails, the error is logged and 0 is returned.
     */
    private long computeElapsedDays(){
        Date today = new Date(System.currentTimeMillis());
        long diff = 0L;
        try{
            long miliseconds = today.getTime() - AppUtils.getFirstInstallTime(this);
            diff = miliseconds / AppUtils.MILLIS_PER_DAY;
        }catch(Exception e){
            AppUtils.logError(getClass(),e);
        }

        return diff;
    }

    /**
     * Obtiene el menú de opciones en la barra de herramientas
     * a partir del archivo menu_options.xml
     * @param menu el menu de la barra de herramientas
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        // When the check is false, the exit item keeps whatever visibility the menu resource gives
        // it.
        if (AppUtils.isTenOrMore(elapsedDays)) {
            menu.findItem(R.id.exit_option).setVisible(true);
        }
        return true;
    }

    /**
     * Atiende las opciones de menu seleccionadas de la barra de herramientas
     * @param item Una opcion de menu
     * @return true si la opcion fue atendida; false si el menu esta deshabilitado
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched branch returns true, except exit_option and menuCerrar, which fall through
        // to the super call at the end.
        if (BaseActivity.menuEnabled) {
            int id = item.getItemId();
            if (id == R.id.acercaDe) {
                openScreen(AcercaDeAboutActivity.class);
                return true;
            }
            if (id == R.id.registraNeo) {
                openNewbornRegistration();
                return true;
            }
            if (id == R.id.modificaNeo) {
                modifyNewborn = true;
                openScreen(RegistraNeonatoActivity.class);
                return true;
            }
            if(id == R.id.selectNeo){
                // The item's action view is passed to the dialog. It may be null if the menu
                // resource defines none.
                new NeonateSelectDialog(context,item.getActionView(),this);
                return true;
            }
            if(id == R.id.puntuaApp){
                openUrl("https://play.google.com/store/apps/developer?id=Example+Developer");
                return true;
            }
            if(id == R.id.convivenciaDrogas){
                // The upper-cased language code is matched against five values. Any other language
                // gets the same video as EN.
                String lan = Locale.getDefault().getLanguage().toUpperCase();
                if (lan.equals("EN")) {
                    openUrl("https://youtu.be/wYzIfZcGkBk");
                } else if (lan.equals("ES")) {
                    openUrl("https://youtu.be/Swxu002ge1U");
                } else if (lan.equals("FR")) {
                    openUrl("https://youtu.be/zcRNTUqo9Jg");
                } else if (lan.equals("IT")) {
                    openUrl("https://youtu.be/joq3LFaav2c");
                } else if (lan.equals("PT")) {
                    openUrl("https://youtu.be/jEAhlW-Lvv8");
                } else {
                    openUrl("https://youtu.be/wYzIfZcGkBk");
                }
                return true;
            }
            if(id == R.id.userManual){
                openScreen(ManualActivity.class);
                return true;
            }
            if(id == R.id.terminos){
                openScreen(TerminosActivity.class);
                return true;
            }
            if (id == R.id.menuIp) {
                openScreen(PacienteInformacionActivity.class);
                return true;
            }
            if (id == R.id.menuVac) {
                openScreen(VacunaActivity.class);
                return true;
            }
            if (id == R.id.menuGraf) {
                openScreen(GraficaActivity.class);
                return true;
            }
            if (id == R.id.menuAli) {
                openScreen(AlimentacionActivity.class);
                return true;
            }
            if (id == R.id.menuSom) {
                openScreen(SomatometriaActivity.class);
                return true;
            }
            if (id == R.id.menuRep) {
                openScreen(RecetaActivity.class);
                return true;
            }
            // After opening the Play Store, control drops to the super call at the end instead of
            // returning true.
            if (id == R.id.exit_option) {
                AppUtils.openPlayStore(this);
            } else {
                if (id == R.id.menuRecordatorio) {
                    openScreen(RecordatorioActivity.class);
                    return true;
                }
                if (id == R.id.menuSeguridad) {
                    openScreen(BackupRestoreActivity.class);
                    return true;
                }
                if (id == R.id.configuracion) {
                    openScreen(ConfiguraActivity.class);
                    return true;
                } else {
                    if (id == R.id.menuCerrar) {
                        // Launches the home screen, finishes both this screen and firstActivity,
                        // then ends the process with System.exit. The firstActivity field is
                        // non-null here because onCreate always sets it before any menu exists.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();
                        firstActivity.finish();
                        System.exit(0);
                    }
                }
            }
        } else {
            return false;
        }
        // Reached by unmatched item ids and by the two fall-through branches, letting
        // AppCompatActivity handle items such as home navigation.
        return super.onOptionsItemSelected(item);
    }

}
