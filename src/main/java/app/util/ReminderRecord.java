/*
 * Carries one reminder between a sim_recordatorio row and app code. fromCursor builds one
 * ReminderRecord per cursor row and closes the cursor, and toContentValues writes every field back
 * under the same column names. In this code, ReminderListFragment loads a record by id through
 * DatabaseHelper.query and reads only its name.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps one row of the sim_recordatorio columns. Most fields have only setters and leave the object
 * only through toContentValues.
 */
public class ReminderRecord implements DbRecord, Serializable {
    private int id=0;
    private int neonateId;
    /**
     * Both dates are kept as text and passed through without parsing.
     */
    private String captureDate;
    private String startDate;
    private int type;
    private String reminderName;
    private int period;
    private int frequency;
    private int quantity;
    /**
     * New records start active.
     */
    private int active=1;

    public ReminderRecord() {
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads by count, calling moveToNext before each row, so the cursor must start before its
     * first row or rows are skipped. An empty cursor gives an empty list, and the cursor is closed
     * before returning.
     */
    @Override
    public List fromCursor(Cursor c) {
        List itemResult=new ArrayList();
        ReminderRecord rowItem;
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new ReminderRecord();
                c.moveToNext();
                // Records read from the database carry their real row id, unlike fresh instances,
                // which keep 0.
                rowItem.setId(c.getInt(c.getColumnIndex("sim_recordatorio_id")));
                rowItem.setNeonateId(c.getInt(c.getColumnIndex("sim_neonato_id")));
                rowItem.setCaptureDate(c.getString(c.getColumnIndex("fecha_captura")));
                rowItem.setStartDate(c.getString(c.getColumnIndex("fecha_inicio")));
                // tipo_recordatorio is the column ReminderListFragment filters on when it lists
                // reminders of one type.
                rowItem.setType(c.getInt(c.getColumnIndex("tipo_recordatorio")));
                rowItem.setName(c.getString(c.getColumnIndex("nombre_recordatorio")));
                rowItem.setPeriod(c.getInt(c.getColumnIndex("periodo")));
                rowItem.setFrequency(c.getInt(c.getColumnIndex("frecuencia")));
                rowItem.setQuantity(c.getInt(c.getColumnIndex("cantidad")));
                // The stored activo value overrides the default of 1, so writing a loaded inactive
                // record back keeps it inactive.
                rowItem.setActive(c.getInt(c.getColumnIndex("activo")));
                itemResult.add(rowItem);
            }
        }
        c.close();
        return itemResult;
    }

    /**
     * With a 0 id, DatabaseHelper.insert removes sim_recordatorio_id so SQLite assigns one.
     * DatabaseHelper.update ignores this field and matches on the id string it is given.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // id is always written, so a new record carries 0 unless setId is called first.
        values.put("sim_recordatorio_id",id);
        values.put("sim_neonato_id",neonateId);
        values.put("fecha_captura",captureDate);
        values.put("fecha_inicio",startDate);
        values.put("tipo_recordatorio",type);
        values.put("nombre_recordatorio",reminderName);
        values.put("periodo",period);
        values.put("frecuencia",frequency);
        values.put("cantidad",quantity);
        values.put("activo",active);
        return values;
    }

    public void setNeonateId(int neonateId) {
        this.neonateId = neonateId;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * ReminderListFragment shows this value as the bold heading above each reminder's alarm times.
     */
    public String getName() {
        return reminderName;
    }

    public void setName(String reminderName) {
        this.reminderName = reminderName;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
