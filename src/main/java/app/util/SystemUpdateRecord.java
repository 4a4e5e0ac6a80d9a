/*
 * Maps rows with the columns sim_actualiza_sistema_id, fecha_actualiza and activo to
 * SystemUpdateRecord objects and back. It has setters only, so its fields are read out only
 * through toContentValues.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemUpdateRecord implements DbRecord, Serializable {

    private int systemId;
    private int updateDate;
    /**
     * Defaults to 0, while FeedingRecord and VaccineFrequency start active at 1.
     */
    private int active;

    /**
     * Moves the cursor forward once per row, so it must start before the first row. An empty
     * cursor gives an empty list, and the cursor is closed before returning.
     */
    @Override
    public List fromCursor(Cursor cursor) {
        List<SystemUpdateRecord> records = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                SystemUpdateRecord record = new SystemUpdateRecord();
                cursor.moveToNext();
                record.setSystemId(cursor.getInt(cursor.getColumnIndex("sim_actualiza_sistema_id")));
                // The update date is held as an integer, not as a Date.
                record.setUpdateDate(cursor.getInt(cursor.getColumnIndex("fecha_actualiza")));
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
        values.put("sim_actualiza_sistema_id", this.systemId);
        values.put("fecha_actualiza", this.updateDate);
        values.put("activo", this.active);
        return values;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setUpdateDate(int updateDate) {
        this.updateDate = updateDate;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }
}
