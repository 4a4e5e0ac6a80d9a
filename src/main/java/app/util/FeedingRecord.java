/*
 * Maps rows with the five columns sim_alimentacion_id, sim_neonato_id, fecha_prescripcion,
 * alimentacion and activo to FeedingRecord objects and back. fromCursor reads every row of a
 * cursor into a new list, and toContentValues writes the same columns back. Both methods must
 * change together when a column is added.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedingRecord implements DbRecord, Serializable {

    private String feeding;
    private int prescriptionDate;
    private int feedingId;
    private int neonateId;
    /**
     * New records start active at 1 unless setActive or fromCursor replaces the value.
     */
    private int active = 1;

    /**
     * Runs on a throwaway instance and builds fresh objects, ignoring this one's fields. It calls
     * moveToNext once per row, so the cursor must sit before its first row. An empty cursor gives
     * an empty list. The cursor is closed before returning, so callers must not read it
     * afterwards.
     */
    @Override
    public List fromCursor(Cursor cursor) {
        List<FeedingRecord> records = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                FeedingRecord record = new FeedingRecord();
                cursor.moveToNext();
                record.setFeedingId(cursor.getInt(cursor.getColumnIndex("sim_alimentacion_id")));
                record.setNeonateId(cursor.getInt(cursor.getColumnIndex("sim_neonato_id")));
                // The prescription date is held as an integer column value, not as a Date.
                record.setPrescriptionDate(cursor.getInt(cursor.getColumnIndex("fecha_prescripcion")));
                record.setFeeding(cursor.getString(cursor.getColumnIndex("alimentacion")));
                record.setActive(cursor.getInt(cursor.getColumnIndex("activo")));
                records.add(record);
            }
        }
        cursor.close();
        return records;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The id is written along with the data, and the column names here must match those read
        // in fromCursor.
        values.put("sim_alimentacion_id", this.feedingId);
        values.put("sim_neonato_id", this.neonateId);
        values.put("fecha_prescripcion", this.prescriptionDate);
        values.put("alimentacion", this.feeding);
        values.put("activo", this.active);
        return values;
    }

    public String getFeeding() {
        return feeding;
    }

    public int getPrescriptionDate() {
        return prescriptionDate;
    }

    public int getFeedingId() {
        return feedingId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setFeeding(String feeding) {
        this.feeding = feeding;
    }

    public void setPrescriptionDate(int prescriptionDate) {
        this.prescriptionDate = prescriptionDate;
    }

    public void setFeedingId(int feedingId) {
        this.feedingId = feedingId;
    }

    public void setNeonateId(int neonateId) {
        this.neonateId = neonateId;
    }
}
