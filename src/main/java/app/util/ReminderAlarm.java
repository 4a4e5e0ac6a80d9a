/*
 * Maps reminder alarm rows between a database cursor and ContentValues using fixed column names,
 * so both directions must change together with the table schema. fromCursor reads every row of a
 * cursor into new instances, and toContentValues writes one instance's fields back under the same
 * names. computeAlarmCode derives a code from alarmId. The remaining methods are plain accessors.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reminder alarm mapped to and from database columns by name. A new instance starts with active 1
 * and alarmId 0.
 */
public class ReminderAlarm implements DbRecord, Serializable {
    /**
     * Dates are held as strings exactly as stored in their columns, and no parsing happens here.
     */
    private String appliedDate;
    private int quantity;
    private int reminderId;
    private int active = 1;
    private int status;
    private String reminderDate;
    private int alarmId = 0;
    private int reminderType;

    @Override // app.util.DbRecord
    public List fromCursor(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        // A zero-row cursor skips the loop, so the list comes back empty.
        if (cursor != null && cursor.getCount() > 0) {
            // Each pass calls moveToNext before reading, so the cursor must start before its first
            // row; a cursor that has already moved would skip rows.
            for (int row = 0; row < cursor.getCount(); row++) {
                // Builds a new object for each row, and the fields of the instance fromCursor is
                // called on are never touched.
                ReminderAlarm reminder = new ReminderAlarm();
                cursor.moveToNext();
                // Each column is looked up by name on every row; a name that is absent from the
                // cursor gives index -1.
                reminder.setReminderId(cursor.getInt(cursor.getColumnIndex("sim_recordatorio_id")));
                reminder.setAlarmId(cursor.getInt(cursor.getColumnIndex("sim_recordatorio_alarma_id")));
                reminder.setAppliedDate(cursor.getString(cursor.getColumnIndex("fecha_aplicado")));
                reminder.setReminderDate(cursor.getString(cursor.getColumnIndex("fecha_recordatorio")));
                reminder.setStatus(cursor.getInt(cursor.getColumnIndex("estatus")));
                reminder.setQuantity(cursor.getInt(cursor.getColumnIndex("cantidad")));
                reminder.setActive(cursor.getInt(cursor.getColumnIndex("activo")));
                reminder.setReminderType(cursor.getInt(cursor.getColumnIndex("tipo_recordatorio")));
                arrayList.add(reminder);
            }
        }
        // The cursor is closed here on the caller's behalf, so it cannot be used after this call.
        cursor.close();
        return arrayList;
    }

    @Override // app.util.DbRecord
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // Writes the alarm id and the active flag as currently set, so a fresh instance writes 0
        // and 1 for them.
        contentValues.put("sim_recordatorio_alarma_id", this.alarmId);
        contentValues.put("sim_recordatorio_id", this.reminderId);
        // Strings are put as they are, so a null date is stored as SQL NULL.
        contentValues.put("fecha_recordatorio", this.reminderDate);
        contentValues.put("fecha_aplicado", this.appliedDate);
        contentValues.put("estatus", this.status);
        contentValues.put("cantidad", this.quantity);
        contentValues.put("activo", this.active);
        contentValues.put("tipo_recordatorio", this.reminderType);
        return contentValues;
    }

    // Alarm ids are offset by 20; -1 when no alarm is set
    public int computeAlarmCode() {
        // For example, alarmId 5 gives 25, while 0 or -3 give -1.
        int code = this.alarmId;
        if (code <= 0) {
            return -1;
        }
        return code + 20;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getStatus() {
        return this.status;
    }

    public String getReminderDate() {
        return this.reminderDate;
    }

    public int getAlarmId() {
        return this.alarmId;
    }

    public int getReminderId() {
        return this.reminderId;
    }

    public int getReminderType() {
        return this.reminderType;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAppliedDate(String appliedDate) {
        this.appliedDate = appliedDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }
}
