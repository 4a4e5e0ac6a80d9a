/*
 * Converts between sim_receta rows and Prescription objects. fromCursor turns each row of a cursor
 * into a new instance, and toContentValues turns the fields back into column values for writing.
 * The getters and setters hold the values in between.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps one row with the sim_receta columns. fromCursor and toContentValues must use the same
 * names.
 */
public class Prescription implements DbRecord, Serializable {
    private int id;
    private int neonateId;
    /**
     * Unlike the other records, this date is an int. It is read with getInt and written back
     * unchanged.
     */
    private int prescriptionDate;
    private String observations;
    private String prescriptionImage;
    /**
     * New records start active.
     */
    private int active=1;

    public Prescription() {
    }

    /**
     * Returns 0 until setId or fromCursor sets the row id.
     */
    public int getPrescriptionId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Rows are read by count with moveToNext, so the cursor must sit before its first row. An
     * empty cursor gives an empty list. The cursor is closed here, so the caller cannot reuse it.
     */
    @Override
    public List fromCursor(Cursor c) {
        List itemsResult= new ArrayList();
        Prescription rowItem;
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new Prescription();
                c.moveToNext();
                rowItem.setId(c.getInt(c.getColumnIndex("sim_receta_id")));
                rowItem.setNeonateId(c.getInt(c.getColumnIndex("sim_neonato_id")));
                rowItem.setPrescriptionDate(c.getInt(c.getColumnIndex("fecha_prescripcion")));
                rowItem.setObservations(c.getString(c.getColumnIndex("observaciones")));
                rowItem.setImageName(c.getString(c.getColumnIndex("receta_imagen")));
                // The stored activo value replaces the default of 1, so an inactive row stays
                // inactive if it is written back.
                rowItem.setActive(c.getInt(c.getColumnIndex("activo")));
                itemsResult.add(rowItem);
            }
        }
        c.close();
        return itemsResult;
    }

    /**
     * DatabaseHelper.insert drops sim_receta_id when it is 0, so SQLite assigns a new id.
     * DatabaseHelper.update matches on the id string passed to it rather than on this field.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // id has no initializer and is written even when unset, so a new record carries 0.
        values.put("sim_receta_id",id);
        values.put("sim_neonato_id",neonateId);
        values.put("fecha_prescripcion",prescriptionDate);
        values.put("observaciones",observations);
        values.put("receta_imagen",prescriptionImage);
        values.put("activo",active);
        return values;
    }

    public void setNeonateId(int neonateId) {
        this.neonateId = neonateId;
    }

    public int getPrescriptionDate() {
        return prescriptionDate;
    }

    public void setPrescriptionDate(int prescriptionDate) {
        this.prescriptionDate = prescriptionDate;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    /**
     * Returns the receta_imagen column text as stored. No file is opened or checked here.
     */
    public String getImageName() {
        return prescriptionImage;
    }

    public void setImageName(String prescriptionImage) {
        this.prescriptionImage = prescriptionImage;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
