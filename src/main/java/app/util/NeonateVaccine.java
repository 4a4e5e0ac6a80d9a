/*
 * Maps rows of sim_neonato_vacuna, each linking a neonate to a vaccine and a frequency entry with
 * alarm and application dates kept as text, to NeonateVaccine objects and back. findById manages
 * its own DatabaseHelper and closes it, while findFrequencies and findByNeonateAndVaccine use a
 * helper passed in by the caller and leave it open. All three queries bind their values through ?
 * placeholders. findByNeonateAndVaccine picks its frequency table by vaccine id: ids up to 10 use
 * sim_vacuna_frecuencia joined to sim_edad_frecuencia, larger ids use sim_mivacuna_frecuencia.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

public class NeonateVaccine implements DbRecord, Serializable {
    private int id=0;
    private int vaccineId;
    private int neonateId;
    private int frequencyId;
    private int alarm;
    private String alarmDate;
    private String applicationDate;
    private int active=1;
    private String description;

    /**
     * Only rows with activo=1 are matched, so an inactive or missing id both give null; fromCursor
     * closes the cursor before the helper is closed.
     */
    public static NeonateVaccine findById(Context context, int neonatoVacunaId){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        String sql="select * from sim_neonato_vacuna where activo=1 and sim_neonato_vacuna_id=?";
        String[] args=new String[]{String.valueOf(neonatoVacunaId)};
        Cursor c=dbHelper.getDatabase().rawQuery(sql,args);
        List<NeonateVaccine> items=new NeonateVaccine().fromCursor(c);
        dbHelper.close();
        if(!items.isEmpty()){
            return items.get(0);
        }
        return null;
    }
    /**
     * Lists the frequency entries of one vaccine whose edad_meses equals edadMeses exactly, each
     * as a CodedEntry with the frequency id as code, edad_frecuencia as label and edad_meses as
     * position; an empty list means no match.
     */
    public static List findFrequencies(DatabaseHelper dbH, int vacunaId, int edadMeses){

        List itemResult= new ArrayList();
        CodedEntry rowItem;

        String sql="select vf.sim_vacuna_frecuencia_id,ef.edad_frecuencia, ef.edad_meses from \n" +
                "sim_vacuna_frecuencia vf \n" +
                "inner join sim_edad_frecuencia ef on(ef.sim_edad_frecuencia_id=vf.sim_edad_frecuencia_id) \n"+
                "where vf.sim_vacuna_id=? and ef.edad_meses=?";
        String[] args= new String[2];
        args[0]=String.valueOf(vacunaId);
        args[1]=String.valueOf(edadMeses);
        Cursor c=dbH.getDatabase().rawQuery(sql,args);
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new CodedEntry();
                c.moveToNext();
                rowItem.setCode(c.getInt(c.getColumnIndex("sim_vacuna_frecuencia_id")));
                rowItem.setLabel(c.getString(c.getColumnIndex("edad_frecuencia")));
                rowItem.setPosition(c.getInt(c.getColumnIndex("edad_meses")));
                itemResult.add(rowItem);
            }
        }
        // Only the cursor is closed; dbH stays open for the caller.
        c.close();

        return itemResult;
    }
    /**
     * Returns the neonate's records for one vaccine, optionally narrowed to one age value;
     * inactive rows are not filtered out here.
     */
    public static List findByNeonateAndVaccine(DatabaseHelper dbH, int neonatoId, int vacunaId, int edadMedida){
        List itemResult= new ArrayList();
        NeonateVaccine rowItem;

        // The join to sim_edad_frecuencia is what makes ef.edad_meses available for the age filter
        // added below.
        String sql="select nv.* from sim_neonato_vacuna nv \n" +
                "inner join sim_vacuna_frecuencia vf on(vf.sim_vacuna_frecuencia_id=nv.sim_vacuna_frecuencia_id) \n" +
                "inner join sim_edad_frecuencia ef on(ef.sim_edad_frecuencia_id=vf.sim_edad_frecuencia_id) \n"+
                "where nv.sim_neonato_id=? and  nv.sim_vacuna_id=? ";
        String[] args= new String[2];
        args[0]=String.valueOf(neonatoId);
        args[1]=String.valueOf(vacunaId);

        // Vaccine ids above 10 take their frequency row from sim_mivacuna_frecuencia and skip the
        // age join, so their age filter must use vf.edad_medida instead.
        if(vacunaId>10) {
            sql = "select nv.* from sim_neonato_vacuna nv \n" +
                    "inner join sim_mivacuna_frecuencia vf on(vf.sim_mivacuna_frecuencia_id=nv.sim_vacuna_frecuencia_id) \n" +
                    "where nv.sim_neonato_id=? and  nv.sim_vacuna_id=? ";
        }

        // Any edadMedida below 0 means no age filter and the two-argument array is kept. Example:
        // neonatoId 5, vacunaId 3, edadMedida 2 appends " and ef.edad_meses=? " with args
        // {"5","3","2"}; vacunaId 12 appends " and vf.edad_medida=? " instead.
        if(edadMedida>-1){
            if(vacunaId<=10) {
                sql +=" and ef.edad_meses=? ";
            }else{
                sql +=" and vf.edad_medida=? ";
            }
            // The array is rebuilt because the number of arguments must equal the number of ?
            // placeholders in the final SQL.
            args= new String[3];
            args[0]=String.valueOf(neonatoId);
            args[1]=String.valueOf(vacunaId);
            args[2]=String.valueOf(edadMedida);
        }

        Cursor c=dbH.getDatabase().rawQuery(sql,args);
        // Rows are mapped the same way as in fromCursor; description is not read from the cursor.
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new NeonateVaccine();
                c.moveToNext();
                rowItem.setNeonateVaccineId(c.getInt(c.getColumnIndex("sim_neonato_vacuna_id")));
                rowItem.setNeonateId(c.getInt(c.getColumnIndex("sim_neonato_id")));
                rowItem.setVaccineId(c.getInt(c.getColumnIndex("sim_vacuna_id")));
                rowItem.setFrequencyId(c.getInt(c.getColumnIndex("sim_vacuna_frecuencia_id")));
                rowItem.setAlarmDate(c.getString(c.getColumnIndex("fecha_alarma")));
                rowItem.setApplicationDate(c.getString(c.getColumnIndex("fecha_aplicacion")));
                rowItem.setAlarm(c.getInt(c.getColumnIndex("alarma")));
                rowItem.setActive(c.getInt(c.getColumnIndex("activo")));
                itemResult.add(rowItem);
            }
        }
        c.close();
        return itemResult;
    }
    public NeonateVaccine() {
    }

    public int getNeonateVaccineId() {
        return id;
    }

    public void setNeonateVaccineId(int id) {
        this.id = id;
    }

    public int getVaccineId() {
        return vaccineId;
    }

    public void setVaccineId(int vaccineId) {
        this.vaccineId = vaccineId;
    }

    public int getNeonateId() {
        return neonateId;
    }

    public void setNeonateId(int neonateId) {
        this.neonateId = neonateId;
    }

    @Override
    public List fromCursor(Cursor c) {
        List itemResult=new ArrayList();
        NeonateVaccine rowItem;
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new NeonateVaccine();
                c.moveToNext();
                rowItem.setNeonateVaccineId(c.getInt(c.getColumnIndex("sim_neonato_vacuna_id")));
                rowItem.setVaccineId(c.getInt(c.getColumnIndex("sim_vacuna_id")));
                rowItem.setNeonateId(c.getInt(c.getColumnIndex("sim_neonato_id")));
                rowItem.setFrequencyId(c.getInt(c.getColumnIndex("sim_vacuna_frecuencia_id")));
                rowItem.setAlarmDate(c.getString(c.getColumnIndex("fecha_alarma")));
                rowItem.setApplicationDate(c.getString(c.getColumnIndex("fecha_aplicacion")));
                rowItem.setAlarm(c.getInt(c.getColumnIndex("alarma")));
                rowItem.setActive(c.getInt(c.getColumnIndex("activo")));
                itemResult.add(rowItem);
            }
        }
        c.close();
        return itemResult;
    }

    @Override
    public ContentValues toContentValues() {
        // description is not written, so it never reaches the table through these values.
        ContentValues values = new ContentValues();
        values.put("sim_neonato_vacuna_id",id);
        values.put("sim_vacuna_id",vaccineId);
        values.put("sim_neonato_id",neonateId);
        values.put("sim_vacuna_frecuencia_id",frequencyId);
        values.put("fecha_alarma",alarmDate);
        values.put("fecha_aplicacion",applicationDate);
        values.put("alarma",alarm);
        values.put("activo",active);
        return values;
    }

    public void setFrequencyId(int frequencyId) {
        this.frequencyId = frequencyId;
    }

    public String getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }


}
