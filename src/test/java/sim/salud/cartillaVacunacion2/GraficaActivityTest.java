/*
 * Tests the growth chart with one girl who has one active and one inactive measurement. It checks
 * the percentile rows and measurement points held by the two GraficaView children, weight first
 * and length second, then lays out and draws both into a bitmap to show drawing does not throw.
 */
package sim.salud.cartillaVacunacion2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.Somatometry;
import database.DatabaseHelper;

/** The growth chart draws the active newborn's measurements over her sex's percentiles. */
@RunWith(RobolectricTestRunner.class)
public class GraficaActivityTest {

    /**
     * Inserts one sim_somatometria row; age type 3 with age and ageDays both in days, and activo 0
     * marking a deleted measurement.
     */
    private static void addMeasurement(int neonateId, int ageDays, float peso, float talla, int activo) {
        Somatometry s = new Somatometry();
        s.setNeonatoId(neonateId);
        s.setAgeType(3);
        s.setAge(ageDays);
        s.setAgeDays(ageDays);
        s.setWeight(peso);
        s.setHeight(talla);
        s.setActive(activo);
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        db.insert("sim_somatometria", s);
        db.close();
    }

    @Test
    public void chartsGirlMeasurementsOverGirlPercentiles() {
        TestApp.start();
        // Sex code 1, which the percentile comments below treat as girls.
        int girl = TestApp.addNewborn("Eva", "20240101", 1);
        addMeasurement(girl, 183, 7.5f, 66f, 1);
        // A deleted measurement is not drawn.
        addMeasurement(girl, 300, 9f, 72f, 0);

        Intent intent = new Intent(TestApp.context(), GraficaActivity.class).putExtras(new Bundle());
        GraficaActivity activity = Robolectric.buildActivity(GraficaActivity.class, intent).setup().get();
        LinearLayout layout = activity.findViewById(R.id.layoutGraficas);
        // Two children: weight-for-age at index 0 and length-for-age at index 1.
        assertEquals(2, layout.getChildCount());
        GraficaActivity.GraficaView peso = (GraficaActivity.GraficaView) layout.getChildAt(0);
        GraficaActivity.GraficaView talla = (GraficaActivity.GraficaView) layout.getChildAt(1);

        // Weight-for-age, girls (tipo 1, sexo 1): 0..24 months; p50 at birth is 3.2 kg (boys 3.3).
        assertEquals(25, peso.percentiles.size());
        // Each percentile row is the month followed by five values, with p50 at index 3.
        assertArrayEquals(new float[]{0f, 2.4f, 2.8f, 3.2f, 3.7f, 4.2f}, peso.percentiles.get(0), 1e-4f);
        assertEquals(24f, peso.percentiles.get(24)[0], 1e-4f);
        assertEquals(1, peso.medidas.size());
        // The x value is age in months, days divided by 30.4375 (365.25 / 12): 183 days gives
        // about 6.01. Only the active measurement is there, so the list has one point.
        assertArrayEquals(new float[]{183 / 30.4375f, 7.5f}, peso.medidas.get(0), 1e-4f);

        // Length-for-age, girls: p50 at birth 49.1 cm.
        assertEquals(25, talla.percentiles.size());
        assertEquals(49.1f, talla.percentiles.get(0)[3], 1e-4f);
        assertEquals(1, talla.medidas.size());
        assertArrayEquals(new float[]{183 / 30.4375f, 66f}, talla.medidas.get(0), 1e-4f);
        // Both charts draw (curves and points) without failing.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            // Each view gets a 400 by 300 layout before drawing so it has a size to draw into.
            layout.getChildAt(i).layout(0, 0, 400, 300);
            layout.getChildAt(i).draw(new Canvas(bitmap));
        }
    }
}
