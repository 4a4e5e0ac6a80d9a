package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Base interface representing a record stored in the database.
 */
public interface DbRecord {

    /**
     * Reads the cursor's rows into a list of the implementing type.
     */
    List fromCursor(Cursor cursor);

    ContentValues toContentValues();
}
