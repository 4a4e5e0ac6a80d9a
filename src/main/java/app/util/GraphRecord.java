/*
 * Maps rows with the columns sim_grafica_id and valor to GraphRecord objects and back, so
 * fromCursor and toContentValues must name the same two columns.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphRecord implements DbRecord, Serializable {

    private int graphId;
    private int value;

    /**
     * Reads each row, starting before the first, into a new object and returns an empty list for
     * an empty cursor. It closes the cursor, so the caller must not use it afterwards.
     */
    @Override
    public List fromCursor(Cursor cursor) {
        List<GraphRecord> records = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                GraphRecord record = new GraphRecord();
                cursor.moveToNext();
                record.setGraphId(cursor.getInt(cursor.getColumnIndex("sim_grafica_id")));
                record.setValue(cursor.getInt(cursor.getColumnIndex("valor")));
                records.add(record);
            }
        }
        cursor.close();
        return records;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("sim_grafica_id", this.graphId);
        values.put("valor", this.value);
        return values;
    }

    public int getValue() {
        return value;
    }

    public void setGraphId(int graphId) {
        this.graphId = graphId;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
