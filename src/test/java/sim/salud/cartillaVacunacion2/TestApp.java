package sim.salud.cartillaVacunacion2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.Neonate;
import database.DatabaseHelper;

/**
 * Test helper: starts the app the way a user does and adds newborns.
 */
public final class TestApp {
    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher (paths, schema migration, consent, menu) and returns the intent of the
     * screen it opened.
     */
    public static Intent start() {
        InicioActivity inicio = Robolectric.buildActivity(InicioActivity.class).setup().get();
        return shadowOf(inicio).getNextStartedActivity();
    }

    /**
     * The consent stand-in keeps its answer for the whole JVM: forget it so the launcher asks
     * again.
     */
    public static void forgetConsent() throws Exception {
        Field status = ConsentInformation.class.getDeclaredField("consentStatus");
        status.setAccessible(true);
        status.setInt(UserMessagingPlatform.getConsentInformation(context()), ConsentInformation.ConsentStatus.UNKNOWN);
    }

    /**
     * Saves a newborn born on the compact date (yyyyMMdd), makes it the active one and returns its
     * id.
     */
    public static int addNewborn(String name, String birthDate, int sex) {
        Neonate neonate = new Neonate();
        neonate.setName(name);
        neonate.setBirthDate(birthDate);
        neonate.setSex(sex);
        DatabaseHelper db = new DatabaseHelper(context());
        int id = (int) db.insert("sim_neonato", neonate);
        db.close();
        Neonate.updateActiveStatus(context(), id);
        return id;
    }
}
