/*
 * Records weight and height measurements for the active neonate and lists them in a table. The age
 * is entered as an amount plus a unit chosen in the spinner, and computeAgeInDays converts it to
 * days from the birth date. That day count is stored, used to sort the table and used to reject a
 * second active record with the same age. Edit and delete icons carry the record id as a label;
 * findRowById looks it up in rows, which populateTable refills on every rebuild. idEnEdicion
 * decides whether a save inserts or updates, and deleting only marks a record inactive.
 */
package sim.salud.cartillaVacunacion2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import database.DatabaseHelper;
import card.IdLabel;
import app.util.AppUtils;
import app.util.Neonate;
import app.util.SimTextView;
import app.util.Somatometry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sim.salud.cartillaVacunacion2.widget.ImageViewSim;

public class SomatometriaActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView guardar;
    private ImageView limpiar;
    private EditText peso;
    private EditText talla;
    private EditText edad;
    private Spinner tipoMedida;
    private TableLayout tabla;
    /**
     * Records currently shown. populateTable sets this list and findRowById reads it, so edit and
     * delete act on the data from the last rebuild.
     */
    private List<Somatometry> rows;
    private Neonate neonato;
    /**
     * Id of the record loaded into the form for editing; 0 means the next save inserts a new
     * record. existEdad also uses it to exclude that record.
     */
    private int idEnEdicion;

    /**
     * Rebuilds the table from scratch: a header, then one row per active record ordered by
     * edad_dia. It also replaces rows, which findRowById searches.
     */
    private void populateTable(DatabaseHelper databaseHelper,int neonato_id) {
        String sql= "select * from sim_somatometria where sim_neonato_id=? and activo=1 order by edad_dia";
        String[] sqlParams={String.valueOf(neonato_id)};
        tabla.removeAllViews();
        TableRow row = createHeaderRow();
        tabla.addView(row);
         rows=(List<Somatometry>) databaseHelper.query(sql,new Somatometry(),sqlParams);
         for(Somatometry somatometry : rows){
             row=new TableRow(context);
             // The unit label is the measurement_type array entry at the stored ageType position;
             // for example, age 3 with ageType 1 shows 3 followed by the array's second entry.
             String edad=String.valueOf(somatometry.getAge()) + " " + SomatometriaActivity.getMeasureTypes(getResources()).get(somatometry.getAgeType());
             SimTextView ageCell=new SimTextView(context);
             ageCell.setTextColor(ContextCompat.getColor(context, android.R.color.black));
             ageCell.setSimObject(somatometry);
             ageCell.setText(edad);
             row.addView(ageCell);
             // A TextView has no layout params until addView creates them, so the height is set
             // after adding; MATCH_PARENT makes each cell fill the row's height.
             ageCell.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
             TextView cell=createCell(String.valueOf(somatometry.getWeight()));
             row.addView(cell);
             cell.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
             cell=createCell(String.valueOf(somatometry.getHeight()));
             row.addView(cell);
             cell.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;

             LinearLayout linearLayout=new LinearLayout(context);
             linearLayout.setOrientation(LinearLayout.HORIZONTAL);
             ImageViewSim editIcon=new ImageViewSim(context,null);
             editIcon.getImageView().setImageResource(R.drawable.ic_edit);

             // The IdLabel carries the icon's drawable, which onClick uses to tell delete from
             // edit, and the record id as text, which findRowById parses.
             editIcon.setImagenDatoSim(new IdLabel(R.drawable.ic_edit, String.valueOf(somatometry.getSomatometryId())));
             editIcon.setOnClickListener(this);
             ImageViewSim deleteIcon=new ImageViewSim(context,null);
             deleteIcon.getImageView().setImageResource(R.drawable.ic_delt);
             deleteIcon.setImagenDatoSim(new IdLabel(R.drawable.ic_delt, String.valueOf(somatometry.getSomatometryId())));
             deleteIcon.setOnClickListener(this);
             linearLayout.addView(editIcon);
             linearLayout.addView(deleteIcon);
             row.addView(linearLayout);
             tabla.addView(row);
         }
    }
    /**
     * True if another active record of this neonate has the same age in days. Excluding
     * idEnEdicion lets an edited record keep its own age.
     */
    private boolean existEdad() {
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        String sql="select * from sim_somatometria where sim_neonato_id=? and sim_somatometria_id<>? and edad_dia=? and activo=1" ;
        int dias=AppUtils.parseIntSafe(edad.getText().toString());
        // Ages are compared in days, so 1 week and 7 days count as the same age.
        long diasEdad=computeAgeInDays(neonato,tipoMedida.getSelectedItemPosition(),dias);
        String[] sqlParams={String.valueOf(neonato.getNeonateId()),String.valueOf(idEnEdicion),String.valueOf(diasEdad)};
        List<Somatometry> item=(List<Somatometry>) databaseHelper.query(sql,new Somatometry(),sqlParams);
        databaseHelper.close();
        if(item.size()>0)return true;
        return false;
    }

    /**
     * Adds dias units to the birth date according to tipoMedida (0 weeks, 1 months, 2 years, 3
     * days) and returns the distance in days. For example, a birth on Jan 31 plus 1 month gives
     * Feb 28 in a non-leap year, so the result is 28. Any other tipoMedida adds nothing and gives
     * 0, and Math.abs turns a negative count into the same positive number of days.
     */
    public static long computeAgeInDays(Neonate neonato, int tipoMedida, int dias) {
        java.util.Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(neonato.getBirthDate());
		 if( tipoMedida== 2) {//años
			birthDate.add(Calendar.YEAR, dias);
		}
		if( tipoMedida== 1) { // mes
			birthDate.add(Calendar.MONTH, dias);
		}
		if( tipoMedida== 0) { // semana
			birthDate.add(Calendar.WEEK_OF_YEAR, dias);
		}
		if( tipoMedida== 3) { // dia
			birthDate.add(Calendar.DAY_OF_YEAR, dias);
		}
		// 1000*60*60*24 = 86,400,000 ms per day, which fits in an int. The days are rounded, so a
		// week across a one-hour clock shift (167 h) still yields 7.
		return Math.round(Math.abs( (neonato.getBirthDate().getTime() - birthDate.getTime().getTime() ) / ( 1000.0 * 60 * 60 * 24) ));
    }
    private TextView createCell(String measure){
        TextView measurement=new TextView(context);
        measurement.setTypeface(null, Typeface.BOLD);
        measurement.setBackgroundResource(R.drawable.border);
        measurement.setText(String.valueOf(measure));
        AppUtils.applyTextStyle(measurement, context);
        return measurement;
    }
     /**
      * Returns a new, modifiable list of the measurement_type strings, which is indexed by the
      * stored ageType position.
      */
     public static List getMeasureTypes(Resources rs) {
        String[] measures= rs.getStringArray(R.array.measurement_type);
        List<String> list = new ArrayList<String>();
        java.util.Collections.addAll(list, measures);
         return list;
    }
     /**
      * The header has three cells; the fourth column, which holds the edit and delete icons, has
      * no header.
      */
     private TableRow createHeaderRow(){
        TableRow row=new TableRow(context);
        // The colon is removed from the shared label strings before they are used as column
        // titles.
        TextView col=createCell(  getString(R.string.edad).replace(":", ""));
        col.setBackgroundResource(R.drawable.green_single_square);
        row.addView(col);
        col=createCell(  getString(R.string.peso).replace(":", ""));
        col.setBackgroundResource(R.drawable.green_single_square);
        row.addView(col);
        col=createCell(  getString(R.string.talla).replace(":", ""));
        col.setBackgroundResource(R.drawable.green_single_square);
        row.addView(col);
        return row;
    }

    /**
     * Matches by record id parsed from the label. Returns null for an empty
     * label or when no row matches.
     */
    private Somatometry findRowById(String id){
        for(Somatometry somatometry : rows) {
            if (AppUtils.isNotEmpty(id)){
                if(somatometry.getSomatometryId()==AppUtils.parseIntSafe(id)) return somatometry;
            }
        }
        return null;
    }
    private void setupSpinner() {
        // Spinner element
        tipoMedida = (Spinner) findViewById(R.id.spTipoMedida);
        // Spinner click listener
        tipoMedida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                String item = (String) tipoMedida.getSelectedItem();
                }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * The spinner selection is left as it is. Resetting idEnEdicion makes the next save an insert.
     */
    private void clearFields() {
        talla.setText("");
        peso.setText("");
        edad.setText("");
        idEnEdicion=0;
    }
    /**
     * Checks the age, then duplicate age, then height, then weight, and stops at the first
     * failure. For a duplicate it passes an empty value along with the duplicate message, and the
     * form is rejected only if validateField returns false for that value.
     */
    private boolean validateForm(){
        if(!AppUtils.validateField(context,edad,getString(R.string.defina_la_dosis_de), edad.getText().toString())) return false;
        if(existEdad()) {
            boolean  result= AppUtils.validateField(context,edad, getString(R.string.este_paciente_ya_tiene), "" );
            if(!result) return false;
        }
        if(!AppUtils.validateField(context,talla,getString(R.string.escriba_la_talla_actual),talla.getText().toString())) return false;
        if(!AppUtils.validateField(context,peso,getString(R.string.escriba_el_peso),peso.getText().toString())) return false;

    return true;
    }
    @Override
    public void onClick(View v) {
        if(v.equals(guardar)) {
            if(!validateForm()) return;
            DatabaseHelper databaseHelper=new DatabaseHelper(context);
            Somatometry medicion=new Somatometry();
            medicion.setNeonatoId(neonato.getNeonateId());
            medicion.setCaptureDate(AppUtils.toCompactInt(new Date()));
            medicion.setWeight(AppUtils.parseFloatSafe(peso.getText().toString()));
            medicion.setHeight(AppUtils.parseFloatSafe(talla.getText().toString()));
            medicion.setAgeType(tipoMedida.getSelectedItemPosition());
            medicion.setAge(AppUtils.parseIntSafe(edad.getText().toString()));
            // The day count is stored so that populateTable can sort by edad_dia and existEdad can
            // compare ages; the long result is cast to int.
            medicion.setAgeDays((int)SomatometriaActivity.computeAgeInDays(neonato, medicion.getAgeType(),medicion.getAge() ));
            long result=0;
            if(idEnEdicion==0) {
               result= databaseHelper.insert("sim_somatometria",medicion);
            }
            else{
                medicion.setSomatometryId(idEnEdicion);
                result= databaseHelper.update("sim_somatometria", medicion,String.valueOf(idEnEdicion));
            }
            // The form and table reset only when the insert or update reports a positive result;
            // otherwise the entered values stay for another try.
            if(result>0){
                idEnEdicion=0;
                clearFields();
                populateTable(databaseHelper, neonato.getNeonateId());
            }
            databaseHelper.close();
        }else
        if(v.equals(limpiar)) {
            clearFields();
        }else{
            // Any other click target is one of the edit or delete icons that populateTable
            // created.
            if (v instanceof ImageViewSim) {
                ImageViewSim imageView = (ImageViewSim)v;

                if (AppUtils.isNotEmpty(imageView.getImagenDatoSim().getLabel())) {
                    final Somatometry record =  findRowById(imageView.getImagenDatoSim().getLabel());
                    if (record != null) {

                        if (imageView.getImagenDatoSim().getId()==R.drawable.ic_delt) {
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.est_seguro_de_eliminar))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DatabaseHelper databaseHelper=new DatabaseHelper(context);
                                            // Deletion only sets activo to 0. populateTable and
                                            // existEdad both filter on activo=1, so the record
                                            // disappears from the table and no longer blocks its
                                            // age.
                                            record.setActive(0);
                                            databaseHelper.update("sim_somatometria",record,String.valueOf(record.getSomatometryId()));
                                            populateTable(databaseHelper,neonato.getNeonateId());
                                            databaseHelper.close();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancelar), null)
                                    .show();
                        } else {
                            // Loads the record into the form; the next save then updates this id
                            // instead of inserting a new record.
                            idEnEdicion=record.getSomatometryId();
                             edad.setText(String.valueOf(record.getAge()));
                             talla.setText(String.valueOf(record.getHeight()));
                             peso.setText(String.valueOf(record.getWeight()));
                             tipoMedida.setSelection(record.getAgeType());

                        }
                    }
                }

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_somatometria);
        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setToolbar(toolbar);
        context=this;
        guardar=(ImageView)findViewById(R.id.ivGuardaSomatometria);
        limpiar=(ImageView)findViewById(R.id.ivLimpiarSomatometria);
        peso=(EditText)findViewById(R.id.etPesoSomatometria);
        talla=(EditText)findViewById(R.id.etTallaSomatometria);
        edad=(EditText) findViewById(R.id.etEdadSomatometria);
        // Every later step uses this neonate's id and birth date.
        neonato=Neonate.findActive(this);
        // When the weight unit string is not KG, the weight field accepts signed decimals;
        // otherwise the input type from the layout is kept.
        if(!getString(R.string.u_medida).toUpperCase().equals("KG"))peso.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        guardar.setOnClickListener(this);
        limpiar.setOnClickListener(this);
        setupSpinner();
        LinearLayout banner=findViewById(R.id.banner_ads);
        tabla=(TableLayout)findViewById(R.id.tlSomatometria);
        DatabaseHelper db= new DatabaseHelper(context);
        populateTable(db, neonato.getNeonateId());
        db.close();
        LayoutAnuncio.attachAd(banner);
    }


}
