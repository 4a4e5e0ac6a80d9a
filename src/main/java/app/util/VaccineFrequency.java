/*
 * Maps rows of sim_mivacuna_frecuencia to VaccineFrequency objects and back, and looks up one row
 * by vaccine id and edad_medida. findByVaccineId passes a parameterised select and a throwaway
 * instance to DatabaseHelper.query, then takes the first result. fromCursor and toContentValues
 * name the same eight columns, so both must change together.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

/**
 * POJO representing vaccine frequency.
 */
public class VaccineFrequency implements DbRecord, Serializable {

    /**
     * Starts at 0 until set; toContentValues writes it even when it is still 0.
     */
    private int frequencyId = 0;
    private int vaccineId;
    private int dosisId;
    private int tipoAplicacionId;
    private int tipoEdadMedidaId;
    /**
     * Starts at 0 until fromCursor or a setter replaces it.
     */
    private int edadMedida = 0;
    /**
     * Starts at 0 and holds an integer column value, not a Date.
     */
    private int fecha = 0;
    /**
     * New objects start active at 1.
     */
    private int active = 1;

    /**
     * Returns the vaccine's row with the lowest frequency id at the given edad_medida, or null when
     * none exists.
     */
    public static VaccineFrequency findByVaccineId(Context context, int vaccineId, int edadMedida) {
        DatabaseHelper dataBase = new DatabaseHelper(context);

        // Both values are bound through ? placeholders, so the numbers are passed as text rather
        // than built into the SQL.
        String query = "select * from sim_mivacuna_frecuencia where sim_vacuna_id=? and edad_medida=? order by sim_mivacuna_frecuencia_id";
        String[] parameters = new String[]{String.valueOf(vaccineId), String.valueOf(edadMedida)};
        List<VaccineFrequency> results = (List<VaccineFrequency>) dataBase.query(query, new VaccineFrequency(), parameters);
        // An empty result list gives null. The helper is closed only after the list has been read.
        VaccineFrequency result = results.size() > 0 ? results.get(0) : null;
        dataBase.close();
        return result;
    }

    /**
     * Runs on a throwaway instance and fills fresh objects, one per row. An empty cursor gives an
     * empty list, and the cursor is closed before returning, so callers must not reuse it.
     */
    @Override
    public List fromCursor(Cursor cursor) {
        List<VaccineFrequency> frequencies = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                VaccineFrequency frequency = new VaccineFrequency();
                // Each of the getCount() iterations moves one row forward, so the cursor must
                // start before its first row, as a fresh query cursor does.
                cursor.moveToNext();
                frequency.setFrequencyId(cursor.getInt(cursor.getColumnIndex("sim_mivacuna_frecuencia_id")));
                frequency.setVaccineId(cursor.getInt(cursor.getColumnIndex("sim_vacuna_id")));
                frequency.setDosisId(cursor.getInt(cursor.getColumnIndex("dosis_id")));
                frequency.setTipoAplicacionId(cursor.getInt(cursor.getColumnIndex("tipo_aplicacion_id")));
                frequency.setTipoEdadMedidaId(cursor.getInt(cursor.getColumnIndex("tipo_edad_medida_id")));
                frequency.setEdadMedida(cursor.getInt(cursor.getColumnIndex("edad_medida")));
                // fecha is read with getInt, so the column is expected to hold a number.
                frequency.setFecha(cursor.getInt(cursor.getColumnIndex("fecha")));
                frequency.setActive(cursor.getInt(cursor.getColumnIndex("activo")));
                frequencies.add(frequency);
            }
        }
        cursor.close();
        return frequencies;

    }

    @Override
    public ContentValues toContentValues() {
        // Writes every field, including the id, under the same column names that fromCursor reads.
        ContentValues contentValues = new ContentValues();
        contentValues.put("sim_mivacuna_frecuencia_id", this.frequencyId);
        contentValues.put("sim_vacuna_id", this.vaccineId);
        contentValues.put("dosis_id", this.dosisId);
        contentValues.put("tipo_aplicacion_id", this.tipoAplicacionId);
        contentValues.put("tipo_edad_medida_id", this.tipoEdadMedidaId);
        contentValues.put("edad_medida", this.edadMedida);
        contentValues.put("fecha", this.fecha);
        contentValues.put("activo", this.active);
        return contentValues;
    }

    public int getActive() {
        return active;
    }

    public int getDosisId() {
        return dosisId;
    }

    public int getEdadMedida() {
        return edadMedida;
    }

    public int getFecha() {
        return fecha;
    }

    public int getFrequencyId() {
        return frequencyId;
    }

    public int getTipoAplicacionId() {
        return tipoAplicacionId;
    }

    public int getTipoEdadMedidaId() {
        return tipoEdadMedidaId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDosisId(int dosisId) {
        this.dosisId = dosisId;
    }

    public void setEdadMedida(int edadMedida) {
        this.edadMedida = edadMedida;
    }

    public void setFecha(int fecha) {
        this.fecha = fecha;
    }

    public void setFrequencyId(int frequencyId) {
        this.frequencyId = frequencyId;
    }

    public void setVaccineId(int vaccineId) {
        this.vaccineId = vaccineId;
    }

    public void setTipoAplicacionId(int tipoAplicacionId) {
        this.tipoAplicacionId = tipoAplicacionId;
    }

    public void setTipoEdadMedidaId(int tipoEdadMedidaId) {
        this.tipoEdadMedidaId = tipoEdadMedidaId;
    }
}
