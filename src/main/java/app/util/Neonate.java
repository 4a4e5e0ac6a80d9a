/*
 * Maps rows of the sim_neonato table to Neonate objects and back: fromCursor turns a query cursor
 * into a list, and toContentValues turns one object into column values for DatabaseHelper writes.
 * The static finders and updateActiveStatus each open their own DatabaseHelper, run one query or a
 * batch of updates, and close it before returning. The birth date is kept as text in the
 * AppUtils.dateFormatCompact pattern and parsed only when a Date or display string is asked for; a
 * parse failure gives null or an empty string rather than an exception. Sex and blood type are
 * stored as numbers and turned into labels by indexing lists from RegistraNeonatoActivity.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.RegistraNeonatoActivity;

public class Neonate implements DbRecord, Serializable {
    private int id=0;
    private String name;
    private String birthDate;
    private int sex;
    private int apgar;
    private int bloodTypeId;
    /**
     * New records start active. updateActiveStatus later leaves only the row whose id equals
     * activeId with activo=1.
     */
    private int active=1;
    private String imageName;
    private String allergy;

    /**
     * The stored sex value is used directly as a list index, so a value outside the list's range
     * makes List.get throw IndexOutOfBoundsException.
     */
    public static String getSexLabel(Resources res, int position){
        List<String> items=RegistraNeonatoActivity.getGeneros(res);
        return items.get(position);
    }

    /**
     * The id is passed as text to dbHelper.query; only the first returned record is kept, and null
     * comes back when the list is empty.
     */
    public static Neonate findById(Context context, int neonatoId){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        String query=""+neonatoId;
        List<Neonate> records=(List<Neonate>) dbHelper.query("sim_neonato",new Neonate(),query,"1");
        Neonate item=null;
        if(records.size()>0) {
            item=records.get(0);
        }
        dbHelper.close();
        return item;
    }

    /**
     * Same shape as findById but passes "-1" where an id would go; the first returned record wins,
     * or null if none.
     */
    public static Neonate findActive(Context context){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        String query="-1";
        List<Neonate> records=(List<Neonate>) dbHelper.query("sim_neonato",new Neonate(),query,"1");
        Neonate item=null;
        if(records.size()>0) {
            item=records.get(0);
        }
        dbHelper.close();
        return item;
    }

    // Marks only the neonate with the given id as active
    public static void updateActiveStatus(Context context, int activeId){
        DatabaseHelper dbHelper= new DatabaseHelper(context);
        List<Neonate> records=(List<Neonate>) dbHelper.query("sim_neonato",new Neonate(),"-1",null);
        for(Neonate curRecord:records){
            if(curRecord.getNeonateId()!=activeId){
                curRecord.setActive(0);
            }else{
                curRecord.setActive(1);
            }
            // The row's own id, as text, selects the row that dbHelper.update rewrites with all of
            // this record's values.
            String where=String.valueOf(curRecord.getNeonateId());
            dbHelper.update("sim_neonato",curRecord,where);
        }
        dbHelper.close();
    }

    /**
     * Returns an empty string when fechaNacimiento does not match the compact pattern, because the
     * ParseException is caught and textoEdad keeps its initial value; the three label strings are
     * passed unchanged to AgeCalculator.formatDiff.
     */
    public static String calculateAge(String anioString, String mesesString, String diasString, String fechaNacimiento, Date targetDate){
        String textoEdad="";
        // A fresh SimpleDateFormat per call means no formatter instance is shared between calls or
        // threads.
        DateFormat compactFormat = new SimpleDateFormat(AppUtils.dateFormatCompact);
        Date birthDate=null;
        try {
            birthDate = compactFormat.parse(fechaNacimiento);
            textoEdad=AgeCalculator.formatDiff(birthDate,targetDate,anioString,mesesString,diasString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return textoEdad;
    }

    public Neonate() {
    }

    public int getNeonateId() {
        return id;
    }

    public void setId(int id){
        this.id=id;
    }

    /**
     * The loop runs getCount times and calls moveToNext before each read, so it expects a cursor
     * still positioned before its first row; rows already passed would be missed.
     */
    @Override
    public List fromCursor(Cursor c) {
        List itemResult= new ArrayList();
        Neonate rowItem;
        if(c!=null && c.getCount()>0){
            for (int i = 0; i < c.getCount(); i++) {
                rowItem= new Neonate();
                c.moveToNext();
                rowItem.setId(c.getInt(c.getColumnIndex("sim_neonato_id")));
                rowItem.setName(c.getString(c.getColumnIndex("nombre")));
                rowItem.setBirthDate(c.getString(c.getColumnIndex("fecha_nac")));
                rowItem.setSex(c.getInt(c.getColumnIndex("sexo")));
                rowItem.setApgar(c.getInt(c.getColumnIndex("apgar")));
                rowItem.setBloodTypeId(c.getInt(c.getColumnIndex("sim_tipo_sangre_id")));
                rowItem.setActive(c.getInt(c.getColumnIndex("activo")));
                rowItem.setImageName(c.getString(c.getColumnIndex("nombre_imagen")));
                rowItem.setAllergy(c.getString(c.getColumnIndex("alergia")));
                itemResult.add(rowItem);
            }
        }
        // The cursor is closed here, so callers must not read from it after this returns.
        c.close();
        return itemResult;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("sim_neonato_id",id);
        values.put("nombre",name);
        values.put("fecha_nac",birthDate);
        values.put("sexo",sex);
        values.put("apgar",apgar);
        values.put("sim_tipo_sangre_id",bloodTypeId);
        values.put("activo",active);
        values.put("nombre_imagen",imageName);
        values.put("alergia",allergy);
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDateText() {
        return birthDate;
    }
    /**
     * Parses the compact text and reformats it in the device locale's DEFAULT date style; returns
     * null when the stored text does not parse.
     */
    public String getFormattedBirthDate() {
        DateFormat localeFormat = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.getDefault());
        DateFormat compactFormat = new SimpleDateFormat(AppUtils.dateFormatCompact);
        Date date = null;
        String formattedDate=null;
        try {
            date = compactFormat.parse(birthDate);
            formattedDate = localeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Returns null when the stored text does not match the compact pattern.
     */
    public Date getBirthDate() {
        DateFormat compactFormat = new SimpleDateFormat(AppUtils.dateFormatCompact);
        Date date = null;
        try {
            date = compactFormat.parse(birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getApgar() {
        return apgar;
    }

    public void setApgar(int apgar) {
        this.apgar = apgar;
    }

    public int getBloodTypeId() {
        return bloodTypeId;
    }
    /**
     * bloodTypeId is used as a position in the list from getTiposSanguineos and the element is
     * cast to String.
     */
    public String getBloodType(){
        return (String) RegistraNeonatoActivity.getTiposSanguineos().get(bloodTypeId);
    }
    public void setBloodTypeId(int bloodTypeId) {
        this.bloodTypeId = bloodTypeId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }
}
