/*
 * Tests the launcher. From an empty app, starting must migrate the schema, ask consent, turn the
 * menu on and open registration as a new record; with an active newborn, InicioActivity must open
 * the patient information screen instead.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.DatabaseHelper;

/** The launcher migrates the schema, asks consent, turns the menu on and opens the first screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    @Test
    public void emptyAppMigratesAsksConsentAndOpensRegistration() throws Exception {
        Context ctx = TestApp.context();
        // Static state may come from earlier tests in this JVM: put it back to "never started".
        BaseActivity.menuEnabled = false;
        TestApp.forgetConsent();

        // TestApp.start() returns the intent the launcher opened.
        Intent opened = TestApp.start();

        assertEquals(RegistraNeonatoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("esRegistroNuevo"));
        assertTrue(BaseActivity.menuEnabled);
        assertTrue(ConsentManager.getInstance(ctx).canRequestAds());
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Migration leaves exactly one row in sim_actualiza_sistema; try-with-resources closes the
        // cursor.
        try (Cursor c = db.getDatabase().rawQuery("SELECT count(*) FROM sim_actualiza_sistema", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        db.close();
    }

    @Test
    public void activeNewbornOpensPatientInformation() {
        TestApp.start();
        TestApp.addNewborn("Ana", "20240105", 1);

        InicioActivity inicio = Robolectric.buildActivity(InicioActivity.class).setup().get();

        // The newborn added after start makes the launcher skip registration.
        Intent opened = shadowOf(inicio).getNextStartedActivity();
        assertEquals(PacienteInformacionActivity.class.getName(), opened.getComponent().getClassName());
    }
}
