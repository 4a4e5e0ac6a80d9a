/*
 * Runs a one-time database upgrade as soon as an instance is constructed. migrate opens the
 * database and looks for the sim_actualiza_sistema table in sqlite_master; that table is the
 * marker showing the upgrade already ran. If the marker is missing, createTables runs inside one
 * transaction. createTables creates the marker table and a frequency table, rebuilds
 * sim_somatometria so that talla is stored as REAL, records the upgrade as a row in the marker
 * table, and creates a view that converts the percentile data.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import database.DatabaseHelper;

public class SchemaUpgrader {
    private void createTables(DatabaseHelper h, Context ctx){

        //crea tabla update
        String query = "CREATE TABLE `sim_actualiza_sistema` (" +
                "`sim_actualiza_sistema_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "`fecha_actualiza`INTEGER NOT NULL," +
                "`activo`INTEGER NOT NULL " +
                ")";

        h.getDatabase().execSQL(query);

        //copia tabla de somatometria
        query = "CREATE TABLE `tmp_sim_somatometria` (" +
                "`sim_somatometria_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "`sim_neonato_id`INTEGER NOT NULL,"+
                "`fecha_captura`INTEGER NOT NULL,"+
                "`tipo_edad`INTEGER NOT NULL,"+
                "`edad`INTEGER NOT NULL,"+
                "`peso`REAL NOT NULL,"+
                "`talla`REAL NOT NULL,"+
                "`edad_dia`INTEGER,"+
                "`activo`INTEGER NOT NULL "+
                ")";

        // SQLite cannot change a column's type in place, so sim_somatometria is rebuilt in four
        // steps. A copy with talla declared REAL is created, the rows are copied into it, the old
        // table is dropped, and the copy is renamed.
        h.getDatabase().execSQL(query);

        query = "CREATE TABLE `sim_mivacuna_frecuencia` (\n" +
                "\t`sim_mivacuna_frecuencia_id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`sim_vacuna_id`\tINTEGER NOT NULL,\n" +
                "\t`dosis_id`\tINTEGER NOT NULL,\n" +
                "\t`tipo_aplicacion_id`\tINTEGER NOT NULL,\n" +
                "\t`tipo_edad_medida_id`\tINTEGER,\n" +
                "\t`edad_medida`\tINTEGER,\n" +
                "\t`fecha`\tINTEGER,\n" +
                "\t`activo`\tINTEGER NOT NULL\n" +
                ")";

        h.getDatabase().execSQL(query);

        // Columns are listed in the new table's order. CAST turns talla values stored as text or
        // integer into REAL. The ids are copied as they are, so every row keeps its key.
        query = "INSERT INTO  tmp_sim_somatometria SELECT sim_somatometria_id,sim_neonato_id,fecha_captura,tipo_edad,edad,peso,CAST(talla as REAL),edad_dia,activo FROM sim_somatometria";

        h.getDatabase().execSQL(query);

        // The drop must come before the rename, because the copy takes the old table's name.
        query = "DROP TABLE `sim_somatometria`";

        h.getDatabase().execSQL(query);

        query = "ALTER TABLE `tmp_sim_somatometria` RENAME TO `sim_somatometria`";

        h.getDatabase().execSQL(query);

        // Written inside the same transaction as the schema changes, so a later failure rolls this
        // row back as well.
        SystemUpdateRecord record = new SystemUpdateRecord();

        record.setSystemId(1);
        record.setUpdateDate(20201018);
        record.setActive(1);

        h.insert("sim_actualiza_sistema", record);

        // For tipo 0, m and the percentile columns are divided by 2.54 (centimetres to inches).
        // For tipo 1 or 2 they are multiplied by 2.205 (kilograms to pounds). valor is divided by
        // 2.54 only for tipo 2, and the original valor stays available as valor_centimetros.
        // Columns l and s pass through unchanged, and any other tipo gives NULL in the converted
        // columns because the CASE has no ELSE. Example: m = 50.8 with tipo 0 becomes 20.
        query = "CREATE VIEW sim_percentil_ingles as \n" +
                "select sim_percentil_id," +
                        "case when tipo==2 then valor/2.54 else valor end as valor,tipo,sexo,l,\n" +
                        "case when tipo==0 then m/2.54 \n" +
                        "     when tipo==1 or tipo==2 then m*2.205 \n" +
                        "end as m,\n" +
                        "s, \n" +
                        "case when tipo==0 then p01/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p01*2.205 \n" +
                        "end as p01  \n" +
                        ",\n" +
                        "case when tipo==0 then p1/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p1*2.205 \n" +
                        "end as p1,\n" +
                        "case when tipo==0 then p3/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p3*2.205 \n" +
                        "end as p3,\n" +
                        "\n" +
                        "case when tipo==0 then p5/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p5*2.205 \n" +
                        "end as p5,\n" +
                        "case when tipo==0 then p10/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p10*2.205 \n" +
                        "end as p10,\n" +
                        "case when tipo==0 then p15/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p15*2.205 \n" +
                        "end as p15,\n" +
                        "case when tipo==0 then p25/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p25*2.205 \n" +
                        "end as p25,\n" +
                        "case when tipo==0 then p50/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p50*2.205 \n" +
                        "end as p50,\n" +
                        "case when tipo==0 then p75/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p75*2.205 \n" +
                        "end as p75,\n" +
                        "case when tipo==0 then p85/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p85*2.205 \n" +
                        "end as p85,\n" +
                        "case when tipo==0 then p90/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p90*2.205 \n" +
                        "end as p90,\n" +
                        "case when tipo==0 then p95/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p95*2.205 \n" +
                        "end as p95,\n" +
                        "case when tipo==0 then p97/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p97*2.205 \n" +
                        "end as p97,\n" +
                        "case when tipo==0 then p99/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p99*2.205 \n" +
                        "end as p99,\n" +
                        "case when tipo==0 then p999/2.54 \n" +
                        "     when tipo==1 or tipo==2 then p999*2.205 \n" +
                        "end as p999,  valor as valor_centimetros \n" +
                        "from sim_percentil";
        h.getDatabase().execSQL(query);
    }
    /**
     * All the work happens during construction, so creating an instance is what runs the upgrade.
     */
    public SchemaUpgrader(int schemaVersion, Context ctx){
        this.migrate(schemaVersion, ctx );
    }

    private void migrate(int schemaVersion, Context ctx){
        DatabaseHelper h = new DatabaseHelper(ctx);

        h.open();

        // Matches the marker table by exact name. Any row found means the upgrade has already run
        // on this database.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='sim_actualiza_sistema'";

        Cursor cursor = h.getDatabase().rawQuery(query,null);

        // With the marker present, the method closes everything and returns, so the upgrade runs
        // at most once per database.
        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            h.close();
            return;
        }
        cursor.close();

        // One transaction: a failing statement leaves no marker table, so the next start migrates
        // again.
        h.getDatabase().beginTransaction();
        // If createTables throws, setTransactionSuccessful is skipped, and endTransaction in the
        // finally block rolls back every statement. The exception still propagates out of the
        // constructor.
        try {
            createTables(h,ctx);
            h.getDatabase().setTransactionSuccessful();
        } finally {
            h.getDatabase().endTransaction();
        }

        h.close();
    }
}
