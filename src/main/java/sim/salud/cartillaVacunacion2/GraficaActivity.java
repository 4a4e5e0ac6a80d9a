/*
 * Draws weight-for-age and height-for-age charts for the active newborn. onCreate picks the
 * percentile table from the unit string and loads the newborn's active measurements. createChart
 * then fills one GraficaView per measure type with percentile rows and (months, value) points.
 * GraficaView only reads those two lists when drawing, fitting curves and points into one shared
 * frame. One DatabaseHelper serves both createChart calls and is closed only after both charts
 * exist.
 */
package sim.salud.cartillaVacunacion2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.Neonate;
import app.util.Somatometry;
import database.DatabaseHelper;

/**
 * Graficas de crecimiento del neonato activo: sus medidas sobre las curvas de percentiles
 * (3, 15, 50, 85 y 97) de su sexo, peso y talla para la edad en meses.
 */
public class GraficaActivity extends BaseActivity {
    /**
     * These values of the tipo column select the height or the weight rows of the percentile
     * table; TIPO_PESO also makes the points use getWeight instead of getHeight.
     */
    private static final int TIPO_TALLA = 0;
    private static final int TIPO_PESO = 1;
    /**
     * Average days per month (365.25 / 12), used to turn an age in days into months on the x axis;
     * 61 days gives about 2.0 months.
     */
    private static final float DIAS_POR_MES = 30.4375f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafica);
        setToolbar(findViewById(R.id.toolbar));
        // The result is used without a null check, so an active newborn must exist when this
        // screen opens.
        Neonate neonato = Neonate.findActive(this);
        // Fuera de KG se usan las curvas convertidas a libras y pulgadas.
        String tabla = getString(R.string.u_medida).toUpperCase().equals("KG") ? "sim_percentil" : "sim_percentil_ingles";
        DatabaseHelper db = new DatabaseHelper(this);
        // Only active rows are loaded, sorted by age in days, so the points are added in age
        // order.
        List<Somatometry> medidas = db.query("select * from sim_somatometria where sim_neonato_id=? and activo=1 order by edad_dia",
                new Somatometry(), new String[]{String.valueOf(neonato.getNeonateId())});
        LinearLayout layout = findViewById(R.id.layoutGraficas);
        layout.addView(createChart(db, tabla, TIPO_PESO, neonato.getSex(), medidas, getString(R.string.grafica_peso_edad)));
        layout.addView(createChart(db, tabla, TIPO_TALLA, neonato.getSex(), medidas, getString(R.string.grafica_talla_edad)));
        db.close();
    }

    private GraficaView createChart(DatabaseHelper db, String tabla, int tipo, int sexo, List<Somatometry> medidas, String titulo) {
        GraficaView grafica = new GraficaView(this, titulo + " - " + getString(R.string.grafica_meses));
        // The table name is concatenated because SQL cannot bind table names, and tabla only ever
        // holds one of the two fixed names above. Index 0 is the age and indices 1 to 5 are the
        // five percentiles. Rows come sorted by age, so consecutive rows join into curve segments.
        Cursor c = db.getDatabase().rawQuery("select valor, p3, p15, p50, p85, p97 from " + tabla + " where tipo=? and sexo=? order by valor",
                new String[]{String.valueOf(tipo), String.valueOf(sexo)});
        while (c.moveToNext()) {
            // Each row is copied into an array sized by the column count, six here.
            float[] fila = new float[c.getColumnCount()];
            for (int i = 0; i < fila.length; i++) {
                fila[i] = c.getFloat(i);
            }
            grafica.percentiles.add(fila);
        }
        c.close();
        for (Somatometry medida : medidas) {
            // With the weight chart, a measurement of 3.5 at 0 days becomes the point (0, 3.5).
            float valor = tipo == TIPO_PESO ? medida.getWeight() : medida.getHeight();
            grafica.medidas.add(new float[]{medida.getAgeDays() / DIAS_POR_MES, valor});
        }
        // Each chart is full width and 300dp tall, so the two charts stack inside the vertical
        // layout.
        grafica.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getResources(), 300)));
        return grafica;
    }

    /**
     * Dibuja las curvas (edad en x, valor en y) y las medidas como puntos azules.
     */
    static class GraficaView extends View {
        /**
         * Rows of [age, p3, p15, p50, p85, p97] and pairs of [months, value]; these fields are
         * package-private so createChart can fill them directly.
         */
        final List<float[]> percentiles = new ArrayList<>();
        final List<float[]> medidas = new ArrayList<>();
        private final String titulo;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GraficaView(Context context, String titulo) {
            super(context);
            this.titulo = titulo;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without percentile rows there is no x range, so nothing is drawn, not even the
            // title.
            if (percentiles.isEmpty()) {
                return;
            }
            float margen = 40;
            // The x range comes from the first and last rows because the rows are sorted by age.
            // The y range covers every percentile column except index 0, which holds the age.
            float minX = percentiles.get(0)[0], maxX = percentiles.get(percentiles.size() - 1)[0];
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (float[] fila : percentiles) {
                for (int i = 1; i < fila.length; i++) {
                    minY = Math.min(minY, fila[i]);
                    maxY = Math.max(maxY, fila[i]);
                }
            }
            // Measurements can push maxX further out and widen the y range, so a point past the
            // last curve age or outside the curves still lands inside the frame.
            for (float[] medida : medidas) {
                maxX = Math.max(maxX, medida[0]);
                minY = Math.min(minY, medida[1]);
                maxY = Math.max(maxY, medida[1]);
            }
            // Math.max(1, …) keeps the divisor non-zero when a range collapses; with a width of
            // 1000, margen 40 and ages 0 to 60, escalaX is (1000 - 80) / 60 ≈ 15.3 px per month.
            float escalaX = (getWidth() - 2 * margen) / Math.max(1, maxX - minX);
            float escalaY = (getHeight() - 2 * margen) / Math.max(1, maxY - minY);
            paint.setColor(Color.BLACK);
            paint.setTextSize(28);
            canvas.drawText(titulo, margen, margen - 10, paint);
            canvas.drawLine(margen, getHeight() - margen, getWidth() - margen, getHeight() - margen, paint);
            canvas.drawLine(margen, margen, margen, getHeight() - margen, paint);
            // The y axis is labelled only at its rounded extremes, drawn in the left margin
            // starting at x 0.
            canvas.drawText(String.valueOf(Math.round(minY)), 0, getHeight() - margen, paint);
            canvas.drawText(String.valueOf(Math.round(maxY)), 0, margen + 20, paint);
            // Colours mirror around the median: red for p3 and p97, orange for p15 and p85, and
            // green for p50.
            int[] colores = {Color.RED, Color.rgb(255, 140, 0), Color.rgb(0, 150, 0), Color.rgb(255, 140, 0), Color.RED};
            paint.setStrokeWidth(3);
            // Columns 1 to 5 each become a polyline through consecutive rows; y is subtracted from
            // the bottom edge because canvas y grows downward.
            for (int p = 1; p < percentiles.get(0).length; p++) {
                paint.setColor(colores[(p - 1) % colores.length]);
                for (int i = 1; i < percentiles.size(); i++) {
                    float[] a = percentiles.get(i - 1), b = percentiles.get(i);
                    canvas.drawLine(margen + (a[0] - minX) * escalaX, getHeight() - margen - (a[p] - minY) * escalaY,
                            margen + (b[0] - minX) * escalaX, getHeight() - margen - (b[p] - minY) * escalaY, paint);
                }
            }
            paint.setColor(Color.BLUE);
            for (float[] medida : medidas) {
                // Each measurement is a filled circle of radius 8 px at its scaled position.
                canvas.drawCircle(margen + (medida[0] - minX) * escalaX, getHeight() - margen - (medida[1] - minY) * escalaY, 8, paint);
            }
        }
    }
}
