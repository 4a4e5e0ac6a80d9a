/*
 * Maps somatometry rows between a database cursor and ContentValues by fixed column names: weight,
 * height, age fields and capture date, each linked to a neonato id. fromCursor turns every row
 * into a fresh instance and closes the cursor. toContentValues writes one instance back under the
 * same names, so both methods must change together with the schema. The remaining methods are
 * plain accessors.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Somatometry implements DbRecord, Serializable {
    private int active;
    private int age;
    private int ageDays;
    private int ageType;
    private int captureDate;
    private float height;
    private int neonatoId;
    private int somatometryId;
    private float weight;

    public Somatometry() {
        // New records start with id 0 and active 1; fromCursor overwrites both with the stored
        // values.
        this.somatometryId = 0;
        this.active = 1;
    }

    @Override // app.util.DbRecord
    public List fromCursor(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            // One moveToNext runs per pass, before reading, so the cursor must start before its
            // first row. Each row yields a new object and leaves this instance unchanged.
            for (int row = 0; row < cursor.getCount(); row++) {
                Somatometry somatometry = new Somatometry();
                cursor.moveToNext();
                somatometry.setSomatometryId(cursor.getInt(cursor.getColumnIndex("sim_somatometria_id")));
                somatometry.setNeonatoId(cursor.getInt(cursor.getColumnIndex("sim_neonato_id")));
                // Weight and height are read as floats and the rest as ints, matching the types
                // written in toContentValues.
                somatometry.setWeight(cursor.getFloat(cursor.getColumnIndex("peso")));
                somatometry.setHeight(cursor.getFloat(cursor.getColumnIndex("talla")));
                // The capture date is stored and read as an int, not as text the way the
                // ReminderAlarm dates are.
                somatometry.setCaptureDate(cursor.getInt(cursor.getColumnIndex("fecha_captura")));
                somatometry.setActive(cursor.getInt(cursor.getColumnIndex("activo")));
                somatometry.setAgeType(cursor.getInt(cursor.getColumnIndex("tipo_edad")));
                somatometry.setAge(cursor.getInt(cursor.getColumnIndex("edad")));
                somatometry.setAgeDays(cursor.getInt(cursor.getColumnIndex("edad_dia")));
                arrayList.add(somatometry);
            }
        }
        // The cursor is closed even when it had no rows, and in that case the list is empty;
        // callers must not use the cursor afterwards.
        cursor.close();
        return arrayList;
    }

    @Override // app.util.DbRecord
    public ContentValues toContentValues() {
        // The order of the puts differs from the order fromCursor reads in; ContentValues is keyed
        // by name, so only the names must match.
        ContentValues contentValues = new ContentValues();
        // The id is written too, so a fresh instance puts 0 in sim_somatometria_id.
        contentValues.put("sim_somatometria_id", this.somatometryId);
        contentValues.put("sim_neonato_id", this.neonatoId);
        contentValues.put("fecha_captura", this.captureDate);
        contentValues.put("tipo_edad", this.ageType);
        contentValues.put("edad", this.age);
        contentValues.put("edad_dia", this.ageDays);
        contentValues.put("peso", this.weight);
        contentValues.put("talla", this.height);
        contentValues.put("activo", this.active);
        return contentValues;
    }

    public int getAge() {
        return this.age;
    }

    public int getAgeDays() {
        return this.ageDays;
    }

    public float getWeight() {
        return this.weight;
    }

    public int getSomatometryId() {
        return this.somatometryId;
    }

    public float getHeight() {
        return this.height;
    }

    public int getAgeType() {
        return this.ageType;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgeDays(int ageDays) {
        this.ageDays = ageDays;
    }

    public void setCaptureDate(int captureDate) {
        this.captureDate = captureDate;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setNeonatoId(int neonatoId) {
        this.neonatoId = neonatoId;
    }

    public void setSomatometryId(int somatometryId) {
        this.somatometryId = somatometryId;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }
}
