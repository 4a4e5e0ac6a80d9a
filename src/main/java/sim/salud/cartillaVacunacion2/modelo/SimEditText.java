/*
 * A date field for one vaccine dose of one neonate: tapping the text opens a date picker. In
 * ACTION_SAVE mode the picked date is written to sim_neonato_vacuna as the application date, the
 * alarm flag is cleared and the cell is marked as applied. The dialog's negative button undoes
 * this by clearing the date and showing the alarm button again. Callers set the vaccine id, age in
 * months and an activity, then call bindData, which loads any stored record and shows its date and
 * alarm time. showDatePicker and both handlers then work on that shared simNeonatoVacuna.
 */
package sim.salud.cartillaVacunacion2.modelo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import database.DatabaseHelper;

import app.util.AlarmScheduler;
import app.util.AppUtils;
import app.util.DateHelper;
import app.util.DatePickerFragment;
import app.util.Neonate;
import app.util.NeonateVaccine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sim.salud.cartillaVacunacion2.R;

public class SimEditText extends LinearLayout implements View.OnClickListener, 
	DatePickerDialog.OnDateSetListener {  
	
	 private Context context;
	 private final View rootView;
	 private java.text.DateFormat dateFormat; 
	 private SimpleDateFormat simpleDateFormat; 
	 private Activity actividad;
	 /**
	  * Chooses what a picked date does: ACTION_SAVE stores it and attaches the clearing handler,
	  * while any other value only shows it.
	  */
	 private int tipoAccionOk; 	 
	 /*Objeto que contiene informacion del neonato*/
	 private Neonate simNeonato;
	 /*Is the vaccine id*/
	 private int simVacunaId;
	 /*Is the frequency id*/
	 private int simVacunaFrecuenciaId;
	 /*Edad en meses donde aplica la vacuna o edad en meses a vacunar*/
	 private int edadParaVacunar;
	 /**
	  * The dose record shared by bindData, the picker and the clearing handler; its row id decides
	  * between insert and update.
	  */
	 private NeonateVaccine simNeonatoVacuna;
	 public static int ACTION_NONE=1;
	 public static int ACTION_SAVE=2;
	 private Calendar fechaCalendario;
	 private EditText editText;
	 private ImageView btnAlarma;
	 /**
	  * Attached to the picker only in ACTION_SAVE mode. Just the negative button acts; positive
	  * and other buttons do nothing here.
	  */
	 DialogInterface.OnClickListener  
	 	negativeClickListener = new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog,
	        					int which) {

	            switch (which){
	            case DialogInterface.BUTTON_NEGATIVE:	            	
		            DatabaseHelper conn = new DatabaseHelper(context);
		            // With no record loaded nothing is written, though the connection is still
		            // opened and closed.
		            if(simNeonatoVacuna!=null){
		            	simNeonatoVacuna.setApplicationDate(null);
		            	simNeonatoVacuna.setAlarm(0);
		            	long rowId=conn.update("sim_neonato_vacuna",
		            		  simNeonatoVacuna,
		            		  String.valueOf(simNeonatoVacuna.getNeonateVaccineId()));
		            	// Only after the row is updated does the cell go back to empty: text
		            	// cleared, background removed, and the alarm button shown with its plain
		            	// icon.
		            	if(rowId>0){		            		
		            		editText.setText("");
		            		rootView.setBackgroundResource(0);
		            		if(btnAlarma!=null){
		            			btnAlarma.setVisibility(View.VISIBLE);
		            			btnAlarma.setImageResource(R.drawable.alarm);
		            		}
		            		DateHelper alarmaFecha = new DateHelper(simNeonatoVacuna.getAlarmDate());
		        			new AlarmScheduler(simNeonatoVacuna.getNeonateVaccineId(), 
		        						alarmaFecha, 
		        						getContext(), 
		        						2, 
		        						1,
		        						simNeonatoVacuna.getNeonateVaccineId());        			
		            	}	
		            }
	            	conn.close();
		            break;
	            case DialogInterface.BUTTON_POSITIVE:
	            	break; 
	            default:
	            	break;
	            }
	        }
	    };
	public SimEditText(Context context, AttributeSet atributos) {
		super(context,atributos);
        this.context=context;
        
		// dateFormat is used only by the class-level onDateSet; the picker's own listener formats
		// through AppUtils.
		dateFormat = DateFormat.getDateInstance(java.text.DateFormat.SHORT,Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        
        rootView = LayoutInflater.from(context).inflate(R.layout.edittext_fecha, this);	        
        editText = (EditText) findViewById(R.id.editText1);
        editText.setTextSize(13);      
        editText.setOnClickListener(this);
        // Saving is the default mode. fechaCalendario starts at the current moment and is what
        // showDatePicker hands to the picker.
        tipoAccionOk = SimEditText.ACTION_SAVE;
        
        fechaCalendario= Calendar.getInstance();               
    }
	 
	@Override
	public void onClick(View v) {
		showDatePicker();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendario = Calendar.getInstance();
		calendario.set(year, monthOfYear, dayOfMonth);            
        editText.setText(dateFormat.format(calendario.getTime()));
	}
	

	public Activity getActividad() {
		return actividad;
	}

	public ImageView getBtnAlarma() {
		return btnAlarma;
	}

	public int getEdadParaVacunar() {
		return edadParaVacunar;
	}

	public EditText getEditText() {
		return editText;
	}

	public Calendar getFechaCalendario() {
		return fechaCalendario;
	}

	/**
	 * Formats fechaCalendario with the yyyyMMdd pattern: eight digits giving year, month and day.
	 * Returns null if formatting throws.
	 */
	public String getFechayyyyMMdd(){
		String result=null;
		try{
			java.util.Date date = fechaCalendario.getTime();
			result = simpleDateFormat.format(date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public Neonate getSimNeonato() {
		return simNeonato;
	}

	public NeonateVaccine getSimNeonatoVacuna() {
		return simNeonatoVacuna;
	}

	public int getSimVacunaFrecuenciaId() {
		return simVacunaFrecuenciaId;
	}

	public int getSimVacunaId() {
		return simVacunaId;
	}

	public int getTipoAccionOk() {
		return tipoAccionOk;
	}

	public void setActividad(Activity actividad) {
		this.actividad = actividad;
	}

	public void setBtnAlarma(ImageView btnAlarma) {
		this.btnAlarma = btnAlarma;
	}

	public void setEdadParaVacunar(int edadParaVacunar) {
		this.edadParaVacunar = edadParaVacunar;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setFechaCalendario(Calendar fechaCalendario) {
		this.fechaCalendario = fechaCalendario;
	}	

	public void setSimNeonatoVacuna(NeonateVaccine simNeonatoVacuna) {
		this.simNeonatoVacuna = simNeonatoVacuna;
	}

	public void setSimVacunaFrecuenciaId(int simVacunaFrecuenciaId) {
		this.simVacunaFrecuenciaId = simVacunaFrecuenciaId;
	}

	public void setSimVacunaId(int simVacunaId) {
		this.simVacunaId = simVacunaId;
	}
	
	public void setText(String text){
		editText.setText(text);
	}

	public void setTipoAccionOk(int tipoAccionOk) {
		this.tipoAccionOk = tipoAccionOk;
	}
	
	/**
	 * Muestra el selector de la fecha de aplicación de la vacuna
	 */
	public void showDatePicker(){
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Starting from the current instant and setting only year, month and day keeps the
				// present time of day. monthOfYear is zero-based, like Calendar.MONTH.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);						
				if(tipoAccionOk==SimEditText.ACTION_SAVE)
				{
					DatabaseHelper conn = new DatabaseHelper(context);
					// A new record needs simNeonato, which bindData sets, plus the vaccine
					// and frequency ids. Without a prior bindData this throws
					// NullPointerException. A record stored since bindData (the alarm dialog) is
					// taken, so the dose keeps one row.
					List<NeonateVaccine> stored=NeonateVaccine.findByNeonateAndVaccine(conn,
							simNeonato.getNeonateId(), simVacunaId, edadParaVacunar);
					if(stored.size()>0) simNeonatoVacuna=stored.get(0);
					if(simNeonatoVacuna==null)
					{
						simNeonatoVacuna= new NeonateVaccine();
						simNeonatoVacuna.setNeonateId(simNeonato.getNeonateId());
						simNeonatoVacuna.setVaccineId(simVacunaId);
						simNeonatoVacuna.setFrequencyId(simVacunaFrecuenciaId);
						simNeonatoVacuna.setApplicationDate(String.valueOf(AppUtils.toCompactInt(c.getTime())));			
		        		simNeonatoVacuna.setAlarm(0);	             
					}
					else
					{       		        		          	          		
		        		simNeonatoVacuna.setApplicationDate(String.valueOf(AppUtils.toCompactInt(c.getTime())));
		        		simNeonatoVacuna.setAlarm(0);	             
					}		            
					// A record id of 0 means the dose was never stored, so it is inserted.
					// Otherwise the existing row is updated by its id.
					long rowId=0;
		            if (simNeonatoVacuna.getNeonateVaccineId()==0)
		            	rowId=conn.insert("sim_neonato_vacuna", simNeonatoVacuna);
		            else
		            	rowId=conn.update("sim_neonato_vacuna",
		            		  simNeonatoVacuna,
		            		  String.valueOf(simNeonatoVacuna.getNeonateVaccineId()));
		            // A positive result counts as success and is written back as the record id
		            // before the alarm is rescheduled and the cell is marked applied.
		            if(rowId>0){
		            	simNeonatoVacuna.setNeonateVaccineId((int)rowId);
		            	DateHelper alarmaFecha = new DateHelper(simNeonatoVacuna.getAlarmDate());
						new AlarmScheduler(simNeonatoVacuna.getNeonateVaccineId(), alarmaFecha, context, 2,
								1, 0);
		            	rootView.setBackgroundResource(R.color.active_cell_field);		            	
		            	if(btnAlarma!=null) btnAlarma.setVisibility(View.INVISIBLE);		            	
		            }		            
		            conn.close();
				}
				// These two steps run in every mode and even when the save failed, so the field
				// shows the picked date either way.
				fechaCalendario.setTime(c.getTime());
				editText.setText(AppUtils.formatDateLocalized(c.getTime()));			
			}			
		};
		
		DialogInterface.OnClickListener onClickListener=null;
		// Outside ACTION_SAVE the picker gets a null negative-button listener, so the clearing
		// handler is not attached.
		if(tipoAccionOk==SimEditText.ACTION_SAVE)
			onClickListener=negativeClickListener;
		// The cast requires actividad to be a FragmentActivity, set through setActividad
		// beforehand.
		DatePickerFragment.newInstance(onDateSetListener,onClickListener,fechaCalendario)
			.show(((FragmentActivity)this.actividad).getSupportFragmentManager(),"datePicker");
	}
	
	public void bindData(DatabaseHelper dbHelper,
								 Neonate neonato,
								 TextView txtNotificacion)
	{		
		simNeonato=neonato;
		List<NeonateVaccine> neonatoVacunas;		
		neonatoVacunas=NeonateVaccine.findByNeonateAndVaccine(dbHelper, 
												   			simNeonato.getNeonateId(), 
												   			simVacunaId, edadParaVacunar);
		// If no row matches, a record already held in simNeonatoVacuna is kept.
		if (neonatoVacunas.size()>0) simNeonatoVacuna=neonatoVacunas.get(0);
        // A record counts as stored only with a positive id. Its application date, if it parses,
        // is then shown and the cell marked applied.
        if (simNeonatoVacuna != null && simNeonatoVacuna.getNeonateVaccineId()>0)
        {        					
			Date fecha = AppUtils.parseCompactDate(simNeonatoVacuna.getApplicationDate());
			if(fecha!=null){
				editText.setText(AppUtils.formatDateLocalized(fecha));
				rootView.setBackgroundResource(R.color.active_cell_field);
				if(btnAlarma!=null) btnAlarma.setVisibility(View.INVISIBLE);
			}
			// An alarm flag of 1 shows the alarm date with a zero-padded time, e.g. hour 9 and
			// minute 5 give " 09:05". It also switches the button to the alarmy icon.
			if(simNeonatoVacuna.getAlarm()==1)
			{
				Date date = DateHelper.parseDateTimeCompact(simNeonatoVacuna.getAlarmDate());				
				String szFecha = AppUtils.formatDateLocalized(date);
				if (date!=null)
				{
					Calendar c = Calendar.getInstance();	        			
					c.setTime(date);
					int hour=c.get(Calendar.HOUR_OF_DAY);
					int min=c.get(Calendar.MINUTE);
					szFecha+=" "+(hour<10?"0":"")+hour+":"+(min<10?"0":"")+min;
					txtNotificacion.setText(szFecha);        			
				}
				if(btnAlarma!=null)	btnAlarma.setImageResource(R.drawable.alarmy);        			
			}
        }
        /*Sin vacuna aplicada: se obtiene la frecuencia para poder insertar el registro*/
        else if(simVacunaId<=10)
        	simVacunaFrecuenciaId=queryFrecuenciaId(dbHelper);       		
	}

	/**
	 * Returns the frequency id of the first sim_vacuna_v row for this vaccine and age in months,
	 * or 0 when none matches.
	 */
	private int queryFrecuenciaId(DatabaseHelper dbHelper) {
		String query="select sim_vacuna_frecuencia_id from sim_vacuna_v" +
		"        where sim_vacuna_id=? and edad_meses=?";
		String[] parametros = {String.valueOf(simVacunaId),String.valueOf(edadParaVacunar)};
		Cursor cursor = dbHelper.getDatabase().rawQuery(query, parametros);		
		int frecuenciaId=0;
		if(cursor!=null&&cursor.getCount()>0) {
			// moveToNext moves from before the first row onto the first row, which getInt then
			// reads.
			cursor.moveToNext();
			frecuenciaId=cursor.getInt(cursor.getColumnIndex("sim_vacuna_frecuencia_id"));
		}
		cursor.close();
		return frecuenciaId;
	}
}
