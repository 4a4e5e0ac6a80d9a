/*
 * Tests the about, terms and manual screens: clicks and menu items should start ACTION_VIEW
 * intents for the expected addresses. The store menu item must stay hidden until the install is
 * ten days old, and the banner must show after consent. assertView takes the next started intent
 * off the activity's shadow, so each click is checked right after it; setInstalledDaysAgo moves
 * the install time in the shadow package manager before a screen is built, and storeItem reads the
 * toolbar menu after pending looper work has run.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.util.AppUtils;

/** Info screens and menu links, and the banner after consent. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Developer page that several different links are expected to open.
     */
    private static final String DEVELOPER = "https://play.google.com/store/apps/developer?id=Example+Developer";

    @Test
    public void aboutLinksOpenTheirPages() {
        TestApp.start();
        AcercaDeAboutActivity about = Robolectric.buildActivity(AcercaDeAboutActivity.class).setup().get();

        about.findViewById(R.id.flaticonCredit).performClick();
        assertView("http://www.flaticon.com/", about);
        // Three views each open the developer page; each click's intent is taken before the next
        // click.
        for (int id : new int[]{R.id.url, R.id.contactText, R.id.logoAcercaDe}) {
            about.findViewById(id).performClick();
            assertView(DEVELOPER, about);
        }
    }

    @Test
    public void menuOpensManualAndLinks() {
        TestApp.start();
        TerminosActivity terms = Robolectric.buildActivity(TerminosActivity.class).setup().get();
        assertEquals(terms.getString(R.string.termino_clasico),
                ((TextView) terms.findViewById(R.id.tvTerminoContinuarRegistro)).getText().toString());

        // true means the screen handled the menu item.
        assertTrue(terms.onOptionsItemSelected(new RoboMenuItem(R.id.userManual)));
        Intent manualIntent = shadowOf(terms).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), manualIntent.getComponent().getClassName());
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, manualIntent).setup().get();
        assertEquals(manual.getString(R.string.manual_usuario),
                ((TextView) manual.findViewById(R.id.tvManual)).getText().toString());

        manual.onOptionsItemSelected(new RoboMenuItem(R.id.puntuaApp));
        assertView(DEVELOPER, manual);
        // The default locale is set to es-MX for the video link and restored in finally so later
        // tests in the same JVM see the old default.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "MX"));
            manual.onOptionsItemSelected(new RoboMenuItem(R.id.convivenciaDrogas));
            assertView("https://youtu.be/Swxu002ge1U", manual);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void storeItemShowsAfterTenDays() {
        TestApp.start();
        Context ctx = TestApp.context();
        long day = AppUtils.MILLIS_PER_DAY;
        // Nine days old hides the store item; ten days shows it.
        setInstalledDaysAgo(ctx, 9, day);
        assertFalse(storeItem(Robolectric.buildActivity(TerminosActivity.class).setup().get()).isVisible());

        setInstalledDaysAgo(ctx, 10, day);
        TerminosActivity terms = Robolectric.buildActivity(TerminosActivity.class).setup().get();
        MenuItem store = storeItem(terms);
        assertTrue(store.isVisible());
        // The store item, found by R.id.exit_option, opens the market page for this package.
        terms.onOptionsItemSelected(store);
        assertView("market://details?id=" + ctx.getPackageName(), terms);
    }

    @Test
    public void bannerShownAfterConsent() throws Exception {
        // Consent is cleared before start so the launch goes through the consent step again.
        TestApp.forgetConsent();
        TestApp.start();

        TerminosActivity terms = Robolectric.buildActivity(TerminosActivity.class).setup().get();

        LinearLayout banner = terms.findViewById(R.id.banner_ads);
        // After consent the banner area holds a single TextView with the advertising label.
        assertEquals(1, banner.getChildCount());
        assertEquals(terms.getString(R.string.publicidad), ((TextView) banner.getChildAt(0)).getText().toString());
    }

    /**
     * Takes the next started intent, so a second call sees the following one; if nothing was
     * started the intent is null and the call fails.
     */
    private static void assertView(String url, Activity from) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(url, sent.getDataString());
    }

    /**
     * Sets the install time to days and a half before now, e.g. 10.5 days for days = 10, so the
     * whole-day count stays at days even if a little time passes; days * day is computed as long.
     */
    private static void setInstalledDaysAgo(Context ctx, int days, long day) {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * day - day / 2;
    }

    /** The store item of the screen's toolbar menu, as onCreateOptionsMenu left it. */
    private static MenuItem storeItem(TerminosActivity screen) {
        // Runs pending main-looper work first so the menu is in the state onCreateOptionsMenu left
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbarMain);
        return toolbar.getMenu().findItem(R.id.exit_option);
    }
}
