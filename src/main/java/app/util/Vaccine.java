/*
 * Maps vaccine rows between a cursor and ContentValues by fixed column names: name, prevented
 * disease, colour and active flag. It also offers a lookup by id. findById opens a DatabaseHelper,
 * queries sim_vacuna with the id and a new Vaccine instance, and takes the first record returned.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vaccine implements DbRecord, Serializable {
    private String color;
    /**
     * This field is read and written through getPreventedDisease and setPreventedDisease, and
     * stored under enfermedad_previene.
     */
    private String enfermedadPrevenida;
    private String vaccineName;
    private int vaccineId = 0;
    private int active = 1;

    /**
     * Creates and closes its own helper on every call, so no database handle outlives the lookup.
     */
    public static Vaccine findById(Context context, int vaccineId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        StringBuilder sb = new StringBuilder();
        // The id is passed as its decimal text, so 12 becomes "12".
        sb.append(vaccineId);
        List list = databaseHelper.query("sim_vacuna", new Vaccine(), sb.toString(), null);
        // Takes the first record when several come back, and returns null when none do.
        Vaccine vaccine = list.size() > 0 ? (Vaccine) list.get(0) : null;
        databaseHelper.close();
        return vaccine;
    }

    @Override // app.util.DbRecord
    public List fromCursor(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            // Each pass calls moveToNext before reading, so the cursor must start before its first
            // row; every row becomes a new Vaccine.
            for (int row = 0; row < cursor.getCount(); row++) {
                Vaccine vaccine = new Vaccine();
                cursor.moveToNext();
                vaccine.setVaccineId(cursor.getInt(cursor.getColumnIndex("sim_vacuna_id")));
                vaccine.setVaccineName(cursor.getString(cursor.getColumnIndex("vacuna")));
                vaccine.setPreventedDisease(cursor.getString(cursor.getColumnIndex("enfermedad_previene")));
                vaccine.setColor(cursor.getString(cursor.getColumnIndex("color")));
                vaccine.setActive(cursor.getInt(cursor.getColumnIndex("activo")));
                arrayList.add(vaccine);
            }
        }
        // The cursor is closed even with zero rows, and those give an empty list.
        cursor.close();
        return arrayList;
    }

    @Override // app.util.DbRecord
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sim_vacuna_id", this.vaccineId);
        contentValues.put("vacuna", this.vaccineName);
        contentValues.put("enfermedad_previene", this.enfermedadPrevenida);
        contentValues.put("color", this.color);
        // A fresh instance writes id 0 and active 1.
        contentValues.put("activo", this.active);
        return contentValues;
    }

    public int getActive() {
        return this.active;
    }

    public String getColor() {
        return this.color;
    }

    public String getPreventedDisease() {
        return this.enfermedadPrevenida;
    }

    public int getVaccineId() {
        return this.vaccineId;
    }

    public String getVaccineName() {
        return this.vaccineName;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPreventedDisease(String preventedDisease) {
        this.enfermedadPrevenida = preventedDisease;
    }

    public void setVaccineId(int vaccineId) {
        this.vaccineId = vaccineId;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }
}
