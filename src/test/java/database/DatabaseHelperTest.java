/*
 * Robolectric tests of the data layer. They cover DatabaseHelper insert, update and query on
 * sim_neonato, and the SchemaUpgrader migration of sim_somatometria with its imperial percentile
 * view. They also check that Neonate keeps a single active newborn. Two tests call
 * TestApp.start(); the migration test begins from the unprepared database. Private helpers build
 * newborn records and read column types and counts through raw SQL.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.Neonate;
import app.util.SchemaUpgrader;
import app.util.Somatometry;
import sim.salud.cartillaVacunacion2.TestApp;

/** The data layer: DatabaseHelper's rules, the SchemaUpgrader migration, the single active newborn. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void insertUpdateAndQueryRules() {
        TestApp.start();
        DatabaseHelper db = new DatabaseHelper(TestApp.context());
        // insert returns the new row's id, which is checked to be positive and different for each
        // of the two rows.
        long first = db.insert("sim_neonato", newborn("Ana", 1));
        long second = db.insert("sim_neonato", newborn("Luis", 0));
        assertTrue(first > 0);
        assertNotEquals(first, second);

        Neonate renamed = newborn("Ana Maria", 1);
        renamed.setId((int) first);
        // update is checked to return the value first holds when the id matches, and 0 for an id
        // with no row.
        assertEquals(first, db.update("sim_neonato", renamed, String.valueOf(first)));
        assertEquals(0, db.update("sim_neonato", renamed, "999"));

        Neonate rec = new Neonate();
        // Id "-1" with a null filter returns every row; the filter "1" keeps only rows with activo
        // 1, so the count drops from two to one (Ana).
        assertEquals(2, db.query("sim_neonato", rec, "-1", null).size());
        assertEquals(1, db.query("sim_neonato", rec, "-1", "1").size());
        List<Neonate> one = db.query("sim_neonato", rec, String.valueOf(first), null);
        assertEquals("Ana Maria", one.get(0).getName());
        // The inactive row is found without the filter, not with activo "1".
        assertEquals(1, db.query("sim_neonato", rec, String.valueOf(second), null).size());
        assertEquals(0, db.query("sim_neonato", rec, String.valueOf(second), "1").size());
        db.close();
    }

    @Test
    public void schemaUpgraderMakesTallaRealOnce() {
        // A fresh app without TestApp.start(): the database stands as the shipped schema made it.
        Context ctx = TestApp.context();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Before migration the height column is declared INTEGER.
        assertEquals("INTEGER", columnType(db.getDatabase(), "talla"));
        Somatometry row = new Somatometry();
        row.setNeonatoId(1);
        row.setCaptureDate(20240105);
        row.setWeight(3.5f);
        row.setHeight(50f);
        db.insert("sim_somatometria", row);
        // Two percentile rows are inserted raw at age 3 for sex 0: 9001 is weight (tipo 1) with m
        // and p50 of 10, and 9002 is length (tipo 0) with 50.8. The imperial view is checked
        // against both rows below.
        db.getDatabase().execSQL("INSERT INTO sim_percentil (sim_percentil_id, valor, tipo, sexo, m, p50) VALUES (9001, 3, 1, 0, 10, 10), (9002, 3, 0, 0, 50.8, 50.8)");
        // A failing statement (the imperial view already there) undoes the whole migration, so
        // the next start runs it again.
        db.getDatabase().execSQL("CREATE VIEW sim_percentil_ingles AS SELECT 1");
        db.close();
        // The migration throws SQLException, and talla is still INTEGER afterwards, which shows
        // the earlier steps were undone.
        assertThrows(SQLException.class, () -> new SchemaUpgrader(1, ctx));
        db = new DatabaseHelper(ctx);
        assertEquals("INTEGER", columnType(db.getDatabase(), "talla"));
        // Dropping the blocking view lets the next run go through.
        db.getDatabase().execSQL("DROP VIEW sim_percentil_ingles");
        db.close();

        new SchemaUpgrader(1, ctx);
        // After two runs, sim_actualiza_sistema holds a single row, checked below.
        new SchemaUpgrader(1, ctx); // second run: nothing to do

        db = new DatabaseHelper(ctx);
        SQLiteDatabase sql = db.getDatabase();
        assertEquals("REAL", columnType(sql, "talla"));
        // The existing row survives the column type change with its height and weight intact.
        List<Somatometry> kept = db.query("sim_somatometria", new Somatometry(), "-1", null);
        assertEquals(1, kept.size());
        assertEquals(50f, kept.get(0).getHeight(), 0.001);
        assertEquals(3.5f, kept.get(0).getWeight(), 0.001);
        assertEquals(1, count(sql, "SELECT count(*) FROM sim_actualiza_sistema"));
        // Imperial view: weight (tipo 1) in pounds, length (tipo 0) in inches.
        try (Cursor c = sql.rawQuery("SELECT m, p50 FROM sim_percentil_ingles WHERE sim_percentil_id IN (9001, 9002) ORDER BY sim_percentil_id", null)) {
            c.moveToFirst();
            // 10 kg gives 22.05 lb, a factor of 2.205, and 50.8 cm gives 20 in, dividing by 2.54.
            assertEquals(22.05, c.getDouble(0), 0.001);
            assertEquals(22.05, c.getDouble(1), 0.001);
            c.moveToNext();
            assertEquals(20.0, c.getDouble(0), 0.001);
            assertEquals(20.0, c.getDouble(1), 0.001);
        }
        db.close();
    }

    @Test
    public void onlyOneNewbornStaysActive() {
        TestApp.start();
        Context ctx = TestApp.context();
        int ana = TestApp.addNewborn("Ana", "20240105", 1);
        int luis = TestApp.addNewborn("Luis", "20230310", 0);
        // The newborn added last is the one findActive returns.
        assertEquals(luis, Neonate.findActive(ctx).getNeonateId());

        // After the switch, a query filtered by activo "1" returns only Ana.
        Neonate.updateActiveStatus(ctx, ana);

        DatabaseHelper db = new DatabaseHelper(ctx);
        List<Neonate> active = db.query("sim_neonato", new Neonate(), "-1", "1");
        db.close();
        assertEquals(1, active.size());
        assertEquals(ana, active.get(0).getNeonateId());
    }

    private static Neonate newborn(String name, int active) {
        Neonate n = new Neonate();
        n.setName(name);
        n.setBirthDate("20240105");
        n.setActive(active);
        return n;
    }

    private static String columnType(SQLiteDatabase sql, String column) {
        try (Cursor c = sql.rawQuery("SELECT type FROM pragma_table_info('sim_somatometria') WHERE name=?", new String[]{column})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static int count(SQLiteDatabase sql, String query) {
        try (Cursor c = sql.rawQuery(query, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
