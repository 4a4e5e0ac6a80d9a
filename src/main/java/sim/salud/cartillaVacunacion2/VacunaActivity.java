/*
 * Builds the vaccination card screen for the active neonate and plays an alarm for vaccine
 * reminders. On creation, the table rows declared in the layout for vaccine ids 1 to 10 get date
 * labels computed from the birth date and edit fields bound to the open database. Rows whose
 * vaccine is inactive are hidden. Then one row is appended for each active vaccine with an id
 * above 10, holding one dose entry per active frequency. Taps on alarm icons and dose buttons
 * reach onClick, which opens a VaccineDateDialog with the vaccine id, an age offset and a Calendar
 * unit. When launched from a reminder, showAlarmDialog lists the active alarms and
 * startAlarmThread runs run() on a background thread; that thread and stopAlarm share mediaPlayer
 * and alarmActive under this object's monitor.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import controles.DoseButton;

import app.util.AppUtils;
import app.util.DateHelper;
import app.util.Neonate;
import app.util.NeonateVaccine;
import app.util.ReminderNotification;
import app.util.Vaccine;
import app.util.VaccineDateDialog;
import app.util.VaccineFrequency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import sim.salud.cartillaVacunacion2.modelo.SimEditText;

/**
 * Muestra la cartilla de vacunacion del neonato activo, genera la tabla con las
 * vacunas y frecuencias registradas y controla dialogos de alarma y seleccion
 * de fecha local.
 */
public class VacunaActivity extends BaseActivity implements View.OnClickListener, Runnable {

    /**
     * Log tag, used only when run() logs an interrupted sleep.
     */
    private static final String TAG = "VacunaActivity";

    /**
     * Set in onCreate from Neonate.findActive before any date label is filled. setDateText and
     * every VaccineDateDialog read its birth date, so none of them can run before onCreate assigns
     * it.
     */
    private Neonate neonate;

    /**
     * Holds this activity and is the context given to every VaccineDateDialog that onClick opens.
     */
    private Context activityContext;

    //VARIABLES PARA VACUNAS
    private int initialOne = 1;
    private int initialTwo = 2;

    /**
     * Each group of three fields belongs to one fixed row of the layout table: the alarm icon, the
     * label with the due date and the editable field. The number after "vaccine" is the vaccine id
     * passed to VaccineDateDialog and setSimVacunaId. The number after "Age" is the value passed
     * to setEdadParaVacunar.
     */
    private ImageView vaccine1Age0Alarm;
    private TextView vaccine1Age0Date;
    private SimEditText vaccine1Age0Field;

    private ImageView vaccine2Age0Alarm;
    private TextView vaccine2Age0Date;
    private SimEditText vaccine2Age0Field;

    private ImageView vaccine2Age2Alarm;
    private TextView vaccine2Age2Date;
    private SimEditText vaccine2Age2Field;

    private ImageView vaccine2Age6Alarm;
    private TextView vaccine2Age6Date;
    private SimEditText vaccine2Age6Field;

    private ImageView vaccine3Age2Alarm;
    private TextView vaccine3Age2Date;
    private SimEditText vaccine3Age2Field;

    private ImageView vaccine3Age4Alarm;
    private TextView vaccine3Age4Date;
    private SimEditText vaccine3Age4Field;

    private ImageView vaccine3Age6Alarm;
    private TextView vaccine3Age6Date;
    private SimEditText vaccine3Age6Field;

    private ImageView vaccine3Age18Alarm;
    private TextView vaccine3Age18Date;
    private SimEditText vaccine3Age18Field;

    /**
     * For this row onClick passes 48 in Calendar.MONTH, while onCreate fills the label with 4 in
     * Calendar.YEAR; both spans start at the birth date.
     */
    private ImageView vaccine4Age48Alarm;
    private TextView vaccine4Age48Date;
    private SimEditText vaccine4Age48Field;

    private ImageView vaccine5Age2Alarm;
    private TextView vaccine5Age2Date;
    private SimEditText vaccine5Age2Field;

    private ImageView vaccine5Age4Alarm;
    private TextView vaccine5Age4Date;
    private SimEditText vaccine5Age4Field;

    private ImageView vaccine5Age6Alarm;
    private TextView vaccine5Age6Date;
    private SimEditText vaccine5Age6Field;

    private ImageView vaccine6Age2Alarm;
    private TextView vaccine6Age2Date;
    private SimEditText vaccine6Age2Field;

    private ImageView vaccine6Age4Alarm;
    private TextView vaccine6Age4Date;
    private SimEditText vaccine6Age4Field;

    private ImageView vaccine6Age12Alarm;
    private TextView vaccine6Age12Date;
    private SimEditText vaccine6Age12Field;

    private ImageView vaccine7Age6Alarm;
    private TextView vaccine7Age6Date;
    private SimEditText vaccine7Age6Field;

    private ImageView vaccine7Age7Alarm;
    private TextView vaccine7Age7Date;
    private SimEditText vaccine7Age7Field;

    private ImageView vaccine7Age12Alarm;
    private TextView vaccine7Age12Date;
    private SimEditText vaccine7Age12Field;

    private ImageView vaccine8Age12Alarm;
    private TextView vaccine8Age12Date;
    private SimEditText vaccine8Age12Field;

    /**
     * onClick passes 72 months for this row, while its label is computed as 6 years after the
     * birth date.
     */
    private ImageView vaccine8Age72Alarm;
    private TextView vaccine8Age72Date;
    private SimEditText vaccine8Age72Field;

    private ImageView vaccine9Age12Alarm;
    private TextView vaccine9Age12Date;
    private SimEditText vaccine9Age12Field;

    private ImageView vaccine10Age12Alarm;
    private TextView vaccine10Age12Date;
    private SimEditText vaccine10Age12Field;

    private ScrollView scrollView;
    private HorizontalScrollView horizontalScroll;
    /**
     * True only when the launching intent carries an "esAlarma" extra holding Boolean true;
     * onCreate combines it with the "claseLlama" extra to decide whether to open the alarm dialog.
     */
    protected boolean isAlarm;
    /**
     * Table from the layout. onCreate first hides the fixed rows of inactive vaccines and then
     * appends generated rows to it, so the fixed rows always come first.
     */
    private TableLayout vaccineTable;

    //media para la alarma
    private MediaPlayer mediaPlayer;
    //boolean para almacenar la alarma y poder detenerla
    private volatile boolean alarmActive;

    /**
     * Crea la celda base de la tabla de vacunas.
     */
    private TextView createCellLabel(String text) {
        // Shared builder for the name, disease, status, due-age and date cells of the vaccine
        // table; callers often override the background or text size after it returns.
        TextView label = new TextView(this);
        label.setPadding(3, 3, 3, 3);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setTypeface(null, Typeface.BOLD);
        label.setBackgroundResource(R.drawable.border);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return label;
    }

    /**
     * Suma a la fecha de nacimiento del neonato la cantidad indicada en el
     * campo de Calendar recibido.
     */
    public static Calendar shiftBirthDate(Neonate n, int value, int field) {
        // A fresh Calendar in the default time zone starts at the birth date, and only the four
        // handled fields shift it. Any other field, including the 0 that toCalendarUnit returns
        // for an unknown id, falls through, and the birth date comes back unchanged. Example: born
        // 15 January, value 2 in MONTH gives 15 March. Calendar.add clamps the day, so born 31
        // August plus 6 months gives the last day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(n.getBirthDate());
        switch (field) {
            case Calendar.YEAR:
                calendar.add(Calendar.YEAR, value);
                break;
            case Calendar.MONTH:
                calendar.add(Calendar.MONTH, value);
                break;
            case Calendar.WEEK_OF_YEAR:
                calendar.add(Calendar.WEEK_OF_YEAR, value);
                break;
            case Calendar.DAY_OF_YEAR:
                calendar.add(Calendar.DAY_OF_YEAR, value);
                break;
        }
        // Callers take getTime() and format it, so the time of day carried over from the birth
        // date has no effect on the label.
        return calendar;
    }

    /**
     * Crea una celda destacada para las alarmas mostradas en el dialogo.
     */
    private TextView createTitleLabel(String text) {
        // Builds the cells of the alarm dialog rows. String.valueOf turns a null text into the
        // word "null" instead of throwing.
        TextView label = new TextView(this);
        label.setTypeface(null, Typeface.BOLD);
        label.setBackgroundResource(R.drawable.border);
        label.setText(String.valueOf(text));
        label.setTextSize(14);
        return label;
    }

    /**
     * Convierte las unidades guardadas en frecuencias de vacuna al campo usado
     * por Calendar.
     */
    private int toCalendarUnit(int unitId) {
        // The same stored id also indexes the FramesTime string array in onCreate, so both
        // mappings must keep the same order. Example: id 1 with a measured age of 2 gives
        // Calendar.MONTH, two months after birth. Ids outside 0 to 3 return 0, which
        // shiftBirthDate does not handle, so the date stays at birth.
        switch (unitId) {
            case 0:
                return Calendar.WEEK_OF_YEAR;
            case 1:
                return Calendar.MONTH;
            case 2:
                return Calendar.YEAR;
            case 3:
                return Calendar.DAY_OF_YEAR;
            default:
                return 0;
        }
    }

    /**
     * Construye la fila de encabezados del dialogo de alarmas.
     */
    private TableRow createTableHeaderRow() {
        // The three header cells appear in the same order that showAlarmDialog adds its row cells:
        // alarm date, vaccine name, neonate name.
        TableRow headerRow = new TableRow(this);

        TextView dateLabel = new TextView(this);
        dateLabel.setBackgroundResource(R.drawable.border1);
        dateLabel.setText(getString(R.string.labelFecha));
        headerRow.addView(dateLabel);

        TextView vaccineLabel = new TextView(this);
        vaccineLabel.setText(getString(R.string.labelVacuna));
        vaccineLabel.setBackgroundResource(R.drawable.border1);
        headerRow.addView(vaccineLabel);

        TextView neonateLabel = new TextView(this);
        neonateLabel.setText(getString(R.string.labelNeonato));
        neonateLabel.setBackgroundResource(R.drawable.border1);
        headerRow.addView(neonateLabel);

        return headerRow;
    }

    /**
     * Writes the localized birth date plus the offset into the label. Example: value 6 with
     * Calendar.MONTH on a birth date of 10 May shows 10 November.
     */
    private void setDateText(TextView target, int value, int field) {
        target.setText(AppUtils.formatDateLocalized(shiftBirthDate(neonate, value, field).getTime()));
    }

    /**
     * Construye y muestra el dialogo con las alarmas activas de vacunas. Si
     * recibe un identificador de alarma, filtra solo ese registro.
     */
    protected Dialog showAlarmDialog(Context context, int id) {
        // Clearing the flag first makes the countdown loop of a previous alarm thread exit. Only
        // startAlarmThread raises the flag again, so the check before returning starts a new alarm
        // thread.
        alarmActive = false;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alerta);

        database.DatabaseHelper helper = new database.DatabaseHelper(context);
        String query;
        String[] args;
        // A positive id restricts the query to that single reminder record. Otherwise every record
        // with alarma=1 and activo=1 is listed. Both queries sort by fecha_alarma, so the earliest
        // alarm comes first.
        if (id > 0) {
            args = new String[]{String.valueOf(id)};
            query = "select * from sim_neonato_vacuna where alarma=1 and activo=1 and sim_neonato_vacuna_id=? order by fecha_alarma";
        } else {
            args = new String[]{};
            query = "select distinct * from sim_neonato_vacuna where alarma=1 and activo=1 order by fecha_alarma";
        }

        List<NeonateVaccine> items = helper.query(query, new NeonateVaccine(), args);
        TableLayout layout = (TableLayout) dialog.findViewById(R.id.tblAlerta);
        // Padding values are raw pixels, not dp.
        layout.setPadding(22, 0, 22, 20);
        layout.addView(createTableHeaderRow());

        // These two locals cache the last neonate looked up, so sim_neonato is queried only when
        // the neonate id changes from one row to the next. Rows are sorted by alarm date, not by
        // neonate. Example: neonate ids 3, 3, 5, 3 cause lookups on rows one, three and four.
        String neonateName = "";
        int lastNeonateId = 0;

        for (NeonateVaccine v : items) {

            TableRow row = new TableRow(context);
            // The calendar starts at the current time. If the stored alarm date cannot be parsed,
            // the error is logged and the row shows the current moment instead of being skipped.
            Calendar calendar = Calendar.getInstance();
            try {

                String notificationDate = v.getAlarmDate();
                calendar.setTime(DateHelper.parseDateTimeCompact(notificationDate));
            } catch (Exception e) {
                AppUtils.logError(getClass(), e);
            }

            // Only day, month and time are shown in the first column; the year is left out.
            String alertText = AppUtils.formatDayMonthTime(calendar.getTime());

            TextView alertLabel = createTitleLabel(alertText);
            alertLabel.setPadding(2, 2, 2, 2);
            row.addView(alertLabel);

            String[] vaccineArgs = {String.valueOf((v.getVaccineId()))};
            // The first match gives the vaccine name. An alarm whose vaccine id has no sim_vacuna
            // row gives an empty list, and get(0) throws, which ends the dialog build.
            List<Vaccine> vacuna = helper.query("select * from sim_vacuna where sim_vacuna_id=?", new Vaccine(), vaccineArgs);
            String vaccineName = vacuna.get(0).getVaccineName();

            TextView vaccineLabel = createTitleLabel(vaccineName);
            vaccineLabel.setPadding(2, 2, 2, 2);
            row.addView(vaccineLabel);


            // The zero test covers the first row, where no neonate has been cached yet.
            if (lastNeonateId == 0 || lastNeonateId != v.getNeonateId()) {
                String[] neonateArgs = {String.valueOf((v.getNeonateId()))};
                List<Neonate> neonateList = helper.query("select * from sim_neonato where sim_neonato_id=?", new Neonate(), neonateArgs);
                // Both the cached id and the name come from the fetched row, so the next iteration
                // compares against the same neonate that was just shown.
                lastNeonateId = neonateList.get(0).getNeonateId();
                neonateName = neonateList.get(0).getName();
            }

            TextView neonateLabel = createTitleLabel(neonateName);
            neonateLabel.setPadding(2, 2, 2, 2);
            row.addView(neonateLabel);

            layout.addView(row);
            String notificationTitle = getResources().getString(R.string.app_name);
            // The message is built by joining the content title, the vaccine name, the
            // notification text and the neonate name, with single spaces between them.
            String notificationMessage = getString(R.string.content_title) + " " + vaccineName + " " + getString(R.string.notificacion) + " " + neonateName;
            ReminderNotification vNotification = new ReminderNotification(v.getNeonateVaccineId(), notificationTitle, notificationMessage, "", this, VacunaAlarmaActivity.class, null);
        }
        // The toast and the alarm run even when the query returns no rows; the dialog then shows
        // only its header row.
        Toast.makeText(context, getString(R.string.tick_alarma), Toast.LENGTH_LONG).show();
        ImageView ok = (ImageView) dialog.findViewById(R.id.imgOk);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        // With the cancel image hidden, the OK image is the only button in the dialog, and its
        // handler both silences the sound and hides the window.
        cancel.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound is stopped before hiding, so the flag is cleared even though the
                // dialog object stays alive.
                stopAlarm();
                dialog.hide();
            }
        });

        // Every row has already been read at this point, so the helper can be closed before the
        // sound starts.
        helper.close();


        // The flag was cleared at the top of this method, so this branch starts the sound thread.
        if (!alarmActive) {
            startAlarmThread(context);
        }

        // The window is made as wide as the screen and as tall as the table needs. This runs after
        // setContentView has given the dialog its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Inicia el hilo que mantiene sonando la alarma hasta que el usuario la
     * detiene.
     */
    protected void startAlarmThread(Context context) {
        // Each call starts a separate thread running run(). Two calls give two threads that share
        // the same mediaPlayer field. The flag is raised here, before the thread runs, so an OK
        // pressed before the player exists still stops it.
        alarmActive = true;
        new Thread(this).start();
    }

    /**
     * Detiene el sonido de alarma activo.
     */
    public synchronized void stopAlarm() {
        // Also ends the countdown in run(), and releases the player.
        alarmActive = false;
        // The null check makes repeated calls harmless. OK in the dialog and the end of run() can
        // both call this, and the second call finds no player. Because this method is synchronized
        // on the same monitor as the block in run(), a player cannot be released while it is being
        // created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Maneja los botones de alarma y de dosis abriendo el dialogo de fecha
     * correspondiente.
     */
    @Override
    public void onClick(View view) {
        // Each fixed alarm icon is tested in turn. The arguments are the context, the neonate, the
        // vaccine id, the reminder text, this activity, the age offset, the Calendar unit, the
        // date label of the row and the icon itself. All fixed rows give the offset in months.
        if (view.equals(vaccine1Age0Alarm)) {

            // An offset of 0 months makes the reminder date the birth date itself.
            new VaccineDateDialog(
                    activityContext, neonate, 1,
                    getResources().getString(R.string.tickAlertaVitaminaK),
                    this, 0, Calendar.MONTH, vaccine1Age0Date,
                    vaccine1Age0Alarm);

        } else if (view.equals(vaccine2Age0Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 2,
                    getResources().getString(R.string.tickAlertaHVB),
                    this, 0, Calendar.MONTH, vaccine2Age0Date,
                    vaccine2Age0Alarm);

        } else if (view.equals(vaccine2Age2Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 2,
                    getResources().getString(R.string.tickAlertaHVB),
                    this, 2, Calendar.MONTH, vaccine2Age2Date,
                    vaccine2Age2Alarm);

        } else if (view.equals(vaccine2Age6Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 2,
                    getResources().getString(R.string.tickAlertaHVB),
                    this, 6, Calendar.MONTH, vaccine2Age6Date,
                    vaccine2Age6Alarm);

        } else if (view.equals(vaccine3Age2Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 3,
                    getResources().getString(R.string.tickAlertaHIB),
                    this, 2, Calendar.MONTH, vaccine3Age2Date,
                    vaccine3Age2Alarm);

        } else if (view.equals(vaccine3Age4Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 3,
                    getResources().getString(R.string.tickAlertaHIB),
                    this, 4, Calendar.MONTH, vaccine3Age4Date,
                    vaccine3Age4Alarm);

        } else if (view.equals(vaccine3Age6Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 3,
                    getResources().getString(R.string.tickAlertaHIB),
                    this, 6, Calendar.MONTH, vaccine3Age6Date,
                    vaccine3Age6Alarm);

        } else if (view.equals(vaccine3Age18Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 3,
                    getResources().getString(R.string.tickAlertaHIB),
                    this, 18, Calendar.MONTH, vaccine3Age18Date,
                    vaccine3Age18Alarm);

        } else if (view.equals(vaccine4Age48Alarm)) {

            // 48 months here matches the 4 years used for this row's label in onCreate.
            new VaccineDateDialog(
                    activityContext, neonate, 4,
                    getResources().getString(R.string.tickAlertaRotavirus),
                    this, 48, Calendar.MONTH, vaccine4Age48Date,
                    vaccine4Age48Alarm);

        } else if (view.equals(vaccine5Age2Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 5,
                    getResources().getString(R.string.tickAlertaRotavirusHumano),
                    this, 2, Calendar.MONTH, vaccine5Age2Date,
                    vaccine5Age2Alarm);

        } else if (view.equals(vaccine5Age4Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 5,
                    getResources().getString(R.string.tickAlertaRotavirusHumano),
                    this, 4, Calendar.MONTH, vaccine5Age4Date,
                    vaccine5Age4Alarm);

        } else if (view.equals(vaccine5Age6Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 5,
                    getResources().getString(R.string.tickAlertaRotavirusHumano),
                    this, 6, Calendar.MONTH, vaccine5Age6Date,
                    vaccine5Age6Alarm);

        } else if (view.equals(vaccine6Age2Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 6,
                    getResources().getString(R.string.tickAlertaPCV13),
                    this, 2, Calendar.MONTH, vaccine6Age2Date,
                    vaccine6Age2Alarm);

        } else if (view.equals(vaccine6Age4Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 6,
                    getResources().getString(R.string.tickAlertaPCV13),
                    this, 4, Calendar.MONTH, vaccine6Age4Date,
                    vaccine6Age4Alarm);

        } else if (view.equals(vaccine6Age12Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 6,
                    getResources().getString(R.string.tickAlertaPCV13),
                    this, 12, Calendar.MONTH, vaccine6Age12Date,
                    vaccine6Age12Alarm);

        } else if (view.equals(vaccine7Age6Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 7,
                    getResources().getString(R.string.tickAlertaIPV),
                    this, 6, Calendar.MONTH, vaccine7Age6Date,
                    vaccine7Age6Alarm);

        } else if (view.equals(vaccine7Age7Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 7,
                    getResources().getString(R.string.tickAlertaIPV),
                    this, 7, Calendar.MONTH, vaccine7Age7Date,
                    vaccine7Age7Alarm);

        } else if (view.equals(vaccine7Age12Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 7,
                    getResources().getString(R.string.tickAlertaIPV),
                    this, 12, Calendar.MONTH, vaccine7Age12Date,
                    vaccine7Age12Alarm);

        } else if (view.equals(vaccine8Age12Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 8,
                    getResources().getString(R.string.tickAlertaInfluenza),
                    this, 12, Calendar.MONTH, vaccine8Age12Date,
                    vaccine8Age12Alarm);

        } else if (view.equals(vaccine8Age72Alarm)) {

            // 72 months here matches the 6 years used for this row's label in onCreate.
            new VaccineDateDialog(
                    activityContext, neonate, 8,
                    getResources().getString(R.string.tickAlertaInfluenza),
                    this, 72, Calendar.MONTH, vaccine8Age72Date,
                    vaccine8Age72Alarm);

        } else if (view.equals(vaccine9Age12Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 9,
                    getResources().getString(R.string.tickAlertaTriple),
                    this, 12, Calendar.MONTH, vaccine9Age12Date,
                    vaccine9Age12Alarm);

        } else if (view.equals(vaccine10Age12Alarm)) {

            new VaccineDateDialog(
                    activityContext, neonate, 10,
                    getResources().getString(R.string.tickAlertaVaricela),
                    this, 12, Calendar.MONTH, vaccine10Age12Date,
                    vaccine10Age12Alarm);

        } else if (view instanceof DoseButton) {

            // Only the generated rows of vaccines with ids above 10 use DoseButton, so this branch
            // serves the table built at the end of onCreate.
            DoseButton doseButton = (DoseButton) view;

            Vaccine vaccine;
            VaccineFrequency frequency;
            // The positions match the order in which onCreate adds to the list: the vaccine at
            // index 0 and the frequency at index 1.
            vaccine = (Vaccine) (doseButton.getLstObjecto().get(0));
            frequency = (VaccineFrequency) (doseButton.getLstObjecto().get(1));

            // Without both objects no dialog is opened and the tap is ignored.
            if (vaccine != null && frequency != null) {
                String title = vaccine.getVaccineName();
                // Example: a frequency with unit id 0 and measured age 8 opens the dialog for 8
                // weeks after birth.
                int value = frequency.getEdadMedida();
                int field = toCalendarUnit(frequency.getTipoEdadMedidaId());
                // Index 0 of the view list is the date label that onCreate placed beside this
                // button.
                TextView dateText = (TextView) (doseButton.getLstView().get(0));
                // The dose button takes the place of the alarm icon that the fixed rows pass.
                new VaccineDateDialog(
                        activityContext, neonate, vaccine.getVaccineId(),
                        title, this, value, field, dateText, doseButton
                );
            }
        }
    }

    /**
     * Inicializa referencias de controles, consulta vacunas, configura botones
     * de alarma y ejecuta el flujo de alarma cuando esta actividad se abre
     * desde una notificacion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacuna);
        // Kept so that the click handlers can hand this activity to VaccineDateDialog.
        activityContext = this;

        setToolbar(findViewById(R.id.toolbar));

        Bundle bundle = this.getIntent().getExtras();
        // The neonate must be known before any date label below is computed.
        neonate = Neonate.findActive(this);
        database.DatabaseHelper db = new database.DatabaseHelper(this);
        // A single open connection serves every bindData call and every table query below. It is
        // closed only after the last generated row is bound.
        db.open();

        // A missing bundle or a missing extra both leave isAlarm false. An extra that is present
        // but not a Boolean would fail the cast.
        if (bundle != null && bundle.getSerializable("esAlarma") != null) {
            isAlarm = ((Boolean) (bundle.getSerializable("esAlarma"))).booleanValue();
        } else {
            isAlarm = false;
        }
        //vaccine buttons
        vaccine1Age0Alarm = (ImageView) findViewById(R.id.vaccine1Age0Alarm);
        // Every fixed alarm icon uses this activity as its listener, so onClick tells them apart
        // by comparing the view against each field.
        vaccine1Age0Alarm.setOnClickListener(this);

        vaccine2Age0Alarm = (ImageView) findViewById(R.id.vaccine2Age0Alarm);
        vaccine2Age0Alarm.setOnClickListener(this);

        vaccine2Age2Alarm = (ImageView) findViewById(R.id.vaccine2Age2Alarm);
        vaccine2Age2Alarm.setOnClickListener(this);

        vaccine2Age6Alarm = (ImageView) findViewById(R.id.vaccine2Age6Alarm);
        vaccine2Age6Alarm.setOnClickListener(this);

        vaccine2Age6Alarm = (ImageView) findViewById(R.id.vaccine2Age6Alarm);
        vaccine2Age6Alarm.setOnClickListener(this);

        vaccine3Age2Alarm = (ImageView) findViewById(R.id.vaccine3Age2Alarm);
        vaccine3Age2Alarm.setOnClickListener(this);

        vaccine3Age4Alarm = (ImageView) findViewById(R.id.vaccine3Age4Alarm);
        vaccine3Age4Alarm.setOnClickListener(this);

        vaccine3Age6Alarm = (ImageView) findViewById(R.id.vaccine3Age6Alarm);
        vaccine3Age6Alarm.setOnClickListener(this);

        vaccine3Age18Alarm = (ImageView) findViewById(R.id.vaccine3Age18Alarm);
        vaccine3Age18Alarm.setOnClickListener(this);

        vaccine4Age48Alarm = (ImageView) findViewById(R.id.vaccine4Age48Alarm);
        vaccine4Age48Alarm.setOnClickListener(this);

        vaccine5Age2Alarm = (ImageView) findViewById(R.id.vaccine5Age2Alarm);
        vaccine5Age2Alarm.setOnClickListener(this);

        vaccine5Age4Alarm = (ImageView) findViewById(R.id.vaccine5Age4Alarm);
        vaccine5Age4Alarm.setOnClickListener(this);

        vaccine5Age6Alarm = (ImageView) findViewById(R.id.vaccine5Age6Alarm);
        vaccine5Age6Alarm.setOnClickListener(this);

        vaccine6Age2Alarm = (ImageView) findViewById(R.id.vaccine6Age2Alarm);
        vaccine6Age2Alarm.setOnClickListener(this);

        vaccine6Age4Alarm = (ImageView) findViewById(R.id.vaccine6Age4Alarm);
        vaccine6Age4Alarm.setOnClickListener(this);

        vaccine6Age12Alarm = (ImageView) findViewById(R.id.vaccine6Age12Alarm);
        vaccine6Age12Alarm.setOnClickListener(this);

        vaccine7Age6Alarm = (ImageView) findViewById(R.id.vaccine7Age6Alarm);
        vaccine7Age6Alarm.setOnClickListener(this);

        vaccine7Age7Alarm = (ImageView) findViewById(R.id.vaccine7Age7Alarm);
        vaccine7Age7Alarm.setOnClickListener(this);

        vaccine7Age12Alarm = (ImageView) findViewById(R.id.vaccine7Age12Alarm);
        vaccine7Age12Alarm.setOnClickListener(this);

        vaccine8Age12Alarm = (ImageView) findViewById(R.id.vaccine8Age12Alarm);
        vaccine8Age12Alarm.setOnClickListener(this);

        vaccine8Age72Alarm = (ImageView) findViewById(R.id.vaccine8Age72Alarm);
        vaccine8Age72Alarm.setOnClickListener(this);

        vaccine9Age12Alarm = (ImageView) findViewById(R.id.vaccine9Age12Alarm);
        vaccine9Age12Alarm.setOnClickListener(this);

        vaccine10Age12Alarm = (ImageView) findViewById(R.id.vaccine10Age12Alarm);
        vaccine10Age12Alarm.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.vertScroll);
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horScroll);

        //LAYOUT TABLA DE VACUNAS
        vaccineTable = (TableLayout) findViewById(R.id.tblVacuna);

        //DATE LABELS
        vaccine1Age0Date = (TextView) findViewById(R.id.vaccine1Age0Date);
        // Each date label shows the birth date shifted by the row's age, in the same unit onClick
        // uses for that icon.
        setDateText(vaccine1Age0Date, 0, Calendar.MONTH);

        vaccine2Age0Date = (TextView) findViewById(R.id.vaccine2Age0Date);
        setDateText(vaccine2Age0Date, 0, Calendar.MONTH);

        vaccine2Age2Date = (TextView) findViewById(R.id.vaccine2Age2Date);
        setDateText(vaccine2Age2Date, 2, Calendar.MONTH);

        vaccine2Age6Date = (TextView) findViewById(R.id.vaccine2Age6Date);
        setDateText(vaccine2Age6Date, 6, Calendar.MONTH);

        vaccine3Age2Date = (TextView) findViewById(R.id.vaccine3Age2Date);
        setDateText(vaccine3Age2Date, 2, Calendar.MONTH);

        vaccine3Age4Date = (TextView) findViewById(R.id.vaccine3Age4Date);
        setDateText(vaccine3Age4Date, 4, Calendar.MONTH);

        vaccine3Age6Date = (TextView) findViewById(R.id.vaccine3Age6Date);
        setDateText(vaccine3Age6Date, 6, Calendar.MONTH);

        vaccine3Age18Date = (TextView) findViewById(R.id.vaccine3Age18Date);
        setDateText(vaccine3Age18Date, 18, Calendar.MONTH);

        vaccine4Age48Date = (TextView) findViewById(R.id.vaccine4Age48Date);
        // 4 years gives the same span as the 48 months that onClick passes for this row.
        setDateText(vaccine4Age48Date, 4, Calendar.YEAR);

        vaccine5Age2Date = (TextView) findViewById(R.id.vaccine5Age2Date);
        setDateText(vaccine5Age2Date, 2, Calendar.MONTH);

        vaccine5Age4Date = (TextView) findViewById(R.id.vaccine5Age4Date);
        setDateText(vaccine5Age4Date, 4, Calendar.MONTH);

        vaccine5Age6Date = (TextView) findViewById(R.id.vaccine5Age6Date);
        setDateText(vaccine5Age6Date, 6, Calendar.MONTH);

        vaccine6Age2Date = (TextView) findViewById(R.id.vaccine6Age2Date);
        setDateText(vaccine6Age2Date, 2, Calendar.MONTH);

        vaccine6Age4Date = (TextView) findViewById(R.id.vaccine6Age4Date);
        setDateText(vaccine6Age4Date, 4, Calendar.MONTH);

        vaccine6Age12Date = (TextView) findViewById(R.id.vaccine6Age12Date);
        setDateText(vaccine6Age12Date, 12, Calendar.MONTH);

        vaccine7Age6Date = (TextView) findViewById(R.id.vaccine7Age6Date);
        setDateText(vaccine7Age6Date, 6, Calendar.MONTH);

        vaccine7Age7Date = (TextView) findViewById(R.id.vaccine7Age7Date);
        setDateText(vaccine7Age7Date, 7, Calendar.MONTH);

        vaccine7Age12Date = (TextView) findViewById(R.id.vaccine7Age12Date);
        setDateText(vaccine7Age12Date, 59, Calendar.MONTH);
        vaccine7Age12Date.setText(getString(R.string.entre_meses) + " " + vaccine7Age12Date.getText());

        vaccine8Age12Date = (TextView) findViewById(R.id.vaccine8Age12Date);
        // 1 year is the same span as the 12 months passed to this row's field and dialog.
        setDateText(vaccine8Age12Date, 1, Calendar.YEAR);

        vaccine8Age72Date = (TextView) findViewById(R.id.vaccine8Age72Date);
        // 6 years is the same span as the 72 months that onClick passes for this row.
        setDateText(vaccine8Age72Date, 6, Calendar.YEAR);

        vaccine9Age12Date = (TextView) findViewById(R.id.vaccine9Age12Date);
        setDateText(vaccine9Age12Date, 1, Calendar.YEAR);
        String mensaje = getString(R.string.anios_edad).toLowerCase();
        vaccine9Age12Date.setText(mensaje.substring(0, 1).toUpperCase() + mensaje.substring(1));

        vaccine10Age12Date = (TextView) findViewById(R.id.vaccine10Age12Date);
        setDateText(vaccine10Age12Date, 12, Calendar.MONTH);

        //EDIT TEXTS
        vaccine1Age0Field = (SimEditText) findViewById(R.id.vaccine1Age0Field);
        // The same five calls repeat for every fixed field: the activity, the vaccine id, the age,
        // the row's alarm icon, and then bindData with the shared database, the neonate and the
        // row's date label. The id and age given here match those that onClick passes for the same
        // icon.
        vaccine1Age0Field.setActividad(this);
        vaccine1Age0Field.setSimVacunaId(1);
        vaccine1Age0Field.setEdadParaVacunar(0);
        vaccine1Age0Field.setBtnAlarma(vaccine1Age0Alarm);
        vaccine1Age0Field.bindData(db, neonate, vaccine1Age0Date);

        vaccine2Age0Field = (SimEditText) findViewById(R.id.vaccine2Age0Field);
        vaccine2Age0Field.setActividad(this);
        vaccine2Age0Field.setSimVacunaId(2);
        vaccine2Age0Field.setEdadParaVacunar(0);
        vaccine2Age0Field.setBtnAlarma(vaccine2Age0Alarm);
        vaccine2Age0Field.bindData(db, neonate, vaccine2Age0Date);

        vaccine2Age2Field = (SimEditText) findViewById(R.id.vaccine2Age2Field);
        vaccine2Age2Field.setActividad(this);
        vaccine2Age2Field.setSimVacunaId(2);
        vaccine2Age2Field.setEdadParaVacunar(2);
        vaccine2Age2Field.setBtnAlarma(vaccine2Age2Alarm);
        vaccine2Age2Field.bindData(db, neonate, vaccine2Age2Date);

        vaccine2Age6Field = (SimEditText) findViewById(R.id.vaccine2Age6Field);
        vaccine2Age6Field.setActividad(this);
        vaccine2Age6Field.setSimVacunaId(2);
        vaccine2Age6Field.setEdadParaVacunar(6);
        vaccine2Age6Field.setBtnAlarma(vaccine2Age6Alarm);
        vaccine2Age6Field.bindData(db, neonate, vaccine2Age6Date);

        vaccine3Age2Field = (SimEditText) findViewById(R.id.vaccine3Age2Field);
        vaccine3Age2Field.setActividad(this);
        vaccine3Age2Field.setSimVacunaId(3);
        vaccine3Age2Field.setEdadParaVacunar(2);
        vaccine3Age2Field.setBtnAlarma(vaccine3Age2Alarm);
        vaccine3Age2Field.bindData(db, neonate, vaccine3Age2Date);

        vaccine3Age4Field = (SimEditText) findViewById(R.id.vaccine3Age4Field);
        vaccine3Age4Field.setActividad(this);
        vaccine3Age4Field.setSimVacunaId(3);
        vaccine3Age4Field.setEdadParaVacunar(4);
        vaccine3Age4Field.setBtnAlarma(vaccine3Age4Alarm);
        vaccine3Age4Field.bindData(db, neonate, vaccine3Age4Date);

        vaccine3Age6Field = (SimEditText) findViewById(R.id.vaccine3Age6Field);
        vaccine3Age6Field.setActividad(this);
        vaccine3Age6Field.setSimVacunaId(3);
        vaccine3Age6Field.setEdadParaVacunar(6);
        vaccine3Age6Field.setBtnAlarma(vaccine3Age6Alarm);
        vaccine3Age6Field.bindData(db, neonate, vaccine3Age6Date);

        vaccine3Age18Field = (SimEditText) findViewById(R.id.vaccine3Age18Field);
        vaccine3Age18Field.setActividad(this);
        vaccine3Age18Field.setSimVacunaId(3);
        vaccine3Age18Field.setEdadParaVacunar(18);
        vaccine3Age18Field.setBtnAlarma(vaccine3Age18Alarm);
        vaccine3Age18Field.bindData(db, neonate, vaccine3Age18Date);

        vaccine4Age48Field = (SimEditText) findViewById(R.id.vaccine4Age48Field);
        vaccine4Age48Field.setActividad(this);
        vaccine4Age48Field.setSimVacunaId(4);
        vaccine4Age48Field.setEdadParaVacunar(48);
        vaccine4Age48Field.setBtnAlarma(vaccine4Age48Alarm);
        vaccine4Age48Field.bindData(db, neonate, vaccine4Age48Date);

        vaccine5Age2Field = (SimEditText) findViewById(R.id.vaccine5Age2Field);
        vaccine5Age2Field.setActividad(this);
        vaccine5Age2Field.setSimVacunaId(5);
        vaccine5Age2Field.setEdadParaVacunar(2);
        vaccine5Age2Field.setBtnAlarma(vaccine5Age2Alarm);
        vaccine5Age2Field.bindData(db, neonate, vaccine5Age2Date);

        vaccine5Age4Field = (SimEditText) findViewById(R.id.vaccine5Age4Field);
        vaccine5Age4Field.setActividad(this);
        vaccine5Age4Field.setSimVacunaId(5);
        vaccine5Age4Field.setEdadParaVacunar(4);
        vaccine5Age4Field.setBtnAlarma(vaccine5Age4Alarm);
        vaccine5Age4Field.bindData(db, neonate, vaccine5Age4Date);

        vaccine5Age6Field = (SimEditText) findViewById(R.id.vaccine5Age6Field);
        vaccine5Age6Field.setActividad(this);
        vaccine5Age6Field.setSimVacunaId(5);
        vaccine5Age6Field.setEdadParaVacunar(6);
        vaccine5Age6Field.setBtnAlarma(vaccine5Age6Alarm);
        vaccine5Age6Field.bindData(db, neonate, vaccine5Age6Date);

        vaccine6Age2Field = (SimEditText) findViewById(R.id.vaccine6Age2Field);
        vaccine6Age2Field.setActividad(this);
        vaccine6Age2Field.setSimVacunaId(6);
        vaccine6Age2Field.setEdadParaVacunar(2);
        vaccine6Age2Field.setBtnAlarma(vaccine6Age2Alarm);
        vaccine6Age2Field.bindData(db, neonate, vaccine6Age2Date);

        vaccine6Age4Field = (SimEditText) findViewById(R.id.vaccine6Age4Field);
        vaccine6Age4Field.setActividad(this);
        vaccine6Age4Field.setSimVacunaId(6);
        vaccine6Age4Field.setEdadParaVacunar(4);
        vaccine6Age4Field.setBtnAlarma(vaccine6Age4Alarm);
        vaccine6Age4Field.bindData(db, neonate, vaccine6Age4Date);

        vaccine6Age12Field = (SimEditText) findViewById(R.id.vaccine6Age12Field);
        vaccine6Age12Field.setActividad(this);
        vaccine6Age12Field.setSimVacunaId(6);
        vaccine6Age12Field.setEdadParaVacunar(12);
        vaccine6Age12Field.setBtnAlarma(vaccine6Age12Alarm);
        vaccine6Age12Field.bindData(db, neonate, vaccine6Age12Date);

        vaccine7Age6Field = (SimEditText) findViewById(R.id.vaccine7Age6Field);
        vaccine7Age6Field.setActividad(this);
        vaccine7Age6Field.setSimVacunaId(7);
        vaccine7Age6Field.setEdadParaVacunar(6);
        vaccine7Age6Field.setBtnAlarma(vaccine7Age6Alarm);
        vaccine7Age6Field.bindData(db, neonate, vaccine7Age6Date);

        vaccine7Age7Field = (SimEditText) findViewById(R.id.vaccine7Age7Field);
        vaccine7Age7Field.setActividad(this);
        vaccine7Age7Field.setSimVacunaId(7);
        vaccine7Age7Field.setEdadParaVacunar(7);
        vaccine7Age7Field.setBtnAlarma(vaccine7Age7Alarm);
        vaccine7Age7Field.bindData(db, neonate, vaccine7Age7Date);

        vaccine7Age12Field = (SimEditText) findViewById(R.id.vaccine7Age12Field);
        vaccine7Age12Field.setActividad(this);
        vaccine7Age12Field.setSimVacunaId(7);
        vaccine7Age12Field.setEdadParaVacunar(12);
        vaccine7Age12Field.setBtnAlarma(vaccine7Age12Alarm);
        vaccine7Age12Field.bindData(db, neonate, vaccine7Age12Date);

        vaccine8Age12Field = (SimEditText) findViewById(R.id.vaccine8Age12Field);
        vaccine8Age12Field.setActividad(this);
        vaccine8Age12Field.setSimVacunaId(8);
        vaccine8Age12Field.setEdadParaVacunar(12);
        vaccine8Age12Field.setBtnAlarma(vaccine8Age12Alarm);
        vaccine8Age12Field.bindData(db, neonate, vaccine8Age12Date);

        vaccine8Age72Field = (SimEditText) findViewById(R.id.vaccine8Age72Field);
        vaccine8Age72Field.setActividad(this);
        vaccine8Age72Field.setSimVacunaId(8);
        vaccine8Age72Field.setEdadParaVacunar(72);
        vaccine8Age72Field.setBtnAlarma(vaccine8Age72Alarm);
        vaccine8Age72Field.bindData(db, neonate, vaccine8Age72Date);

        vaccine9Age12Field = (SimEditText) findViewById(R.id.vaccine9Age12Field);
        vaccine9Age12Field.setActividad(this);
        vaccine9Age12Field.setSimVacunaId(9);
        vaccine9Age12Field.setEdadParaVacunar(12);
        vaccine9Age12Field.setBtnAlarma(vaccine9Age12Alarm);
        vaccine9Age12Field.bindData(db, neonate, vaccine9Age12Date);

        vaccine10Age12Field = (SimEditText) findViewById(R.id.vaccine10Age12Field);
        vaccine10Age12Field.setActividad(this);
        vaccine10Age12Field.setSimVacunaId(10);
        vaccine10Age12Field.setEdadParaVacunar(12);
        vaccine10Age12Field.setBtnAlarma(vaccine10Age12Alarm);
        vaccine10Age12Field.bindData(db, neonate, vaccine10Age12Date);


        //ARMAR TABLA
        List<Vaccine> vacunas = db.query("select * from sim_vacuna where sim_vacuna_id <= 10 order by sim_vacuna_id", new Vaccine(), null);
        for (int r = 0; r < vaccineTable.getChildCount(); r++) {
            TableRow row = (TableRow) vaccineTable.getChildAt(r);
            String rowName;
            try {
                // A row is matched by its resource entry name. A row without an id makes this
                // lookup throw, and that row is skipped and stays visible.
                rowName = getResources().getResourceEntryName(row.getId());
            } catch (Exception e) {
                continue;
            }
            for (Vaccine v : vacunas) {
                String vaccineRowName = "fId" + v.getVaccineId();
                // Example: if vaccine 3 has activo 0, the row named "fId3" is hidden. Rows of
                // active vaccines keep their layout visibility.
                if (vaccineRowName.equals(rowName)) {
                    if (v.getActive() == 0) {
                        row.setVisibility(View.GONE);
                    }
                    // Entry names are unique, so the search stops at the first vaccine that
                    // matches.
                    break;
                }
            }
        }

        // Only active vaccines above id 10 get generated rows, and they are sorted by id, below
        // the fixed ones.
        vacunas = db.query("select * from sim_vacuna where activo=1 and sim_vacuna_id > 10 order by sim_vacuna_id", new Vaccine(), null);
        // Both lists are indexed by stored ids. unitLabels takes the unit id of a frequency and
        // estados takes its dose id, so either id must fall inside its list.
        List<String> unitLabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.FramesTime)));
        List<String> estados = ConfiguraActivity.createStatusOptions(getResources());
        for (Vaccine v : vacunas) {

            TableRow row = new TableRow(this);
            // The row is attached before its cells are built. Each cell is added to its parent
            // before its layout params are changed, because a view has no layout params until a
            // parent assigns them.
            vaccineTable.addView(row);


            TextView nameCell = createCellLabel(AppUtils.centerText(v.getVaccineName().toUpperCase()));
            // The vaccine's stored color is parsed into the background of its name cell.
            nameCell.setBackgroundColor(AppUtils.parseColorSafe(v.getColor()));

            row.addView(nameCell);
            // The name cell fills the full height of the row, however many dose entries the other
            // columns stack.
            nameCell.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            nameCell.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;

            // The disease text is upper-cased and set at 10 dip, smaller than the name.
            TextView diseaseCell = createCellLabel(v.getPreventedDisease().toUpperCase());
            diseaseCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            row.addView(diseaseCell);
            diseaseCell.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            diseaseCell.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;

            //frecuencia
            List<VaccineFrequency> frequencies = db.query("select * from sim_mivacuna_frecuencia where activo=1 and sim_vacuna_id = " + v.getVaccineId() + " order by sim_mivacuna_frecuencia_id", new VaccineFrequency(), null);

            // The three vertical columns get one entry per frequency, added in the same loop, so
            // entry n of each always belongs to the same dose.
            LinearLayout statusColumn = new LinearLayout(this);
            // The due column carries the outer border, while each of its entries draws its own
            // border below.
            LinearLayout dueColumn = new LinearLayout(this);
            LinearLayout appliedColumn = new LinearLayout(this);
            statusColumn.setOrientation(LinearLayout.VERTICAL);
            dueColumn.setOrientation(LinearLayout.VERTICAL);
            appliedColumn.setOrientation(LinearLayout.VERTICAL);

            row.addView(statusColumn);
            row.addView(dueColumn);
            row.addView(appliedColumn);
            statusColumn.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
            statusColumn.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;
            dueColumn.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            dueColumn.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;
            dueColumn.setBackgroundResource(R.drawable.border);
            appliedColumn.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            appliedColumn.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;
            for (VaccineFrequency f : frequencies) {
                // The status text comes from the dose id of the frequency.
                TextView label = createCellLabel(estados.get(f.getDosisId()));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                statusColumn.addView(label);
                label.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
                label.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;
                // The minimum height of 38 dp equals the fixed height of the due entry, so row n
                // of the status column lines up with row n of the due column.
                label.setMinHeight(AppUtils.dpToPx(getResources(), 38));

                LinearLayout toAdd = new LinearLayout(this);
                toAdd.setBackgroundResource(R.drawable.border);
                toAdd.setOrientation(LinearLayout.VERTICAL);
                dueColumn.addView(toAdd);
                // The height is fixed at 38 dp and converted to pixels for the current screen
                // density.
                toAdd.getLayoutParams().height = AppUtils.dpToPx(getResources(), 38);
                toAdd.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;

                TextView edadDias = null;
                // Example for an age-based frequency: a measured age of 2 with unit id 1 shows "2"
                // followed by entry 1 of FramesTime, then upper-cased. Other frequencies show the
                // neonate's age at the stored fixed date, computed from the birth date text with
                // three unit names taken from the same array.
                if (f.getTipoAplicacionId() == 1) { //aplicación por edad
                    edadDias = createCellLabel(f.getEdadMedida() + " " + unitLabels.get(f.getTipoEdadMedidaId()));
                } else {
                    String[] unitNames = this.getResources().getStringArray(R.array.FramesTime);
                    edadDias = createCellLabel(Neonate.calculateAge(unitNames[2], unitNames[1], unitNames[3], neonate.getBirthDateText(), AppUtils.parseCompactDate("" + f.getFecha())));
                }
                // Upper-casing is applied after either branch, so age-based and date-based texts
                // look the same.
                edadDias.setText(edadDias.getText().toString().toUpperCase());
                edadDias.setPadding(1, 10, 1, 0);
                edadDias.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                // The text sits at the bottom of its 38 dp entry, just above the date and button
                // row added next.
                edadDias.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                edadDias.setBackground(null);
                edadDias.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                toAdd.addView(edadDias);
                edadDias.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
                edadDias.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;

                LinearLayout horizontal = new LinearLayout(this);
                toAdd.addView(horizontal);
                horizontal.getLayoutParams().width = AppUtils.dpToPx(getResources(), 38);
                horizontal.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
                horizontal.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;

                //contenido horizontal
                SimEditText et = new SimEditText(this, null);
                // The vaccine and the frequency are stored in this order because onClick reads
                // them back at indexes 0 and 1.
                DoseButton iv = new DoseButton(this);
                iv.setImageResource(R.drawable.ic_baseline_dose_24);
                iv.getLstObjecto().add(v);
                iv.getLstObjecto().add(f);
                // The label starts empty, and one of the two branches below fills it with the due
                // date.
                TextView dt = createCellLabel("");
                dt.setBackground(null);
                dt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                // An age-based frequency gets its date from the birth date plus the measured age
                // in the mapped unit. Example: 8 with unit id 0 gives eight weeks after birth.
                // Other frequencies show their stored date, which is turned into a string, parsed
                // and formatted.
                if (f.getTipoAplicacionId() == 1) {
                    setDateText(dt, f.getEdadMedida(), toCalendarUnit(f.getTipoEdadMedidaId()));
                    et.setEdadParaVacunar(f.getEdadMedida());
                    et.setSimVacunaFrecuenciaId(f.getFrequencyId());
                } else {
                    dt.setText(AppUtils.formatDateLocalized(AppUtils.parseCompactDate("" + f.getFecha())));
                    et.setEdadParaVacunar(f.getEdadMedida());
                    et.setSimVacunaFrecuenciaId(f.getFrequencyId());
                }
                horizontal.addView(dt);
                horizontal.addView(iv);
                horizontal.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                dt.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
                dt.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;
                // 20 dp is converted to pixels for the screen. Example: at a density of 2.0 the
                // button is 40 by 40 pixels.
                int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
                iv.getLayoutParams().height = buttonSize;
                iv.getLayoutParams().width = buttonSize;
                // Asks for a new layout pass so the changed button size is applied.
                iv.requestLayout();
                // The generated field is set up like the fixed ones, with the dose button as its
                // alarm view and the same shared database for bindData.
                et.setActividad(this);
                et.setSimVacunaId(v.getVaccineId());
                et.setBtnAlarma(iv);
                et.bindData(db, neonate, dt);
                iv.setOnClickListener(this);
                // Index 0 of the view list is the date label that onClick updates through
                // VaccineDateDialog.
                iv.getLstView().add(dt);
                // Each field lands in the applied column in the same loop pass as its status and
                // due entries.
                appliedColumn.addView(et);
            }
        }

        // Closed only after the last bindData call and table query have run.
        db.close();
        // The dialog opens only when the alarm flag is set and the caller extra is exactly
        // "GestionaTarea". The record id comes from the "tablaSimId" extra, and a value that is
        // not positive makes showAlarmDialog list every active alarm.
        if (isAlarm && bundle.getSerializable("claseLlama").toString().equals("GestionaTarea")) {
            Dialog dialog = showAlarmDialog(getContext(), AppUtils.parseIntSafe(bundle.getSerializable("tablaSimId").toString()));
            // showAlarmDialog has already started the sound thread, so the dialog only needs to be
            // shown.
            dialog.show();
        }

        LinearLayout layout = findViewById(R.id.layoutCompartido);
        // The shared layout from the screen is passed to LayoutAnuncio.attachAd after the table is
        // built.
        LayoutAnuncio.attachAd(layout);
    }

    /**
     * Reproduce la alarma durante un tiempo limitado o hasta que se detenga
     * desde el dialogo.
     */
    @Override
    public void run() {

        // Runs on the background thread started by startAlarmThread, which raised alarmActive;
        // stopAlarm lowers it. Nothing plays if the alarm was stopped before the player exists.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The check and the creation of the player happen under the same monitor that stopAlarm
        // holds. A stop cannot slip in between, and a player created here cannot be missed by a
        // stop that follows.
        synchronized (this) {
            if (!alarmActive) return;
            mediaPlayer = MediaPlayer.create(getContext(), notification);
            // Looping keeps the ringtone playing until stopAlarm stops and releases the player.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A single 30 second vibration at the default strength, close to the length of the
        // ringtone countdown.
        VibrationEffect effect = VibrationEffect.createOneShot(30000, VibrationEffect.DEFAULT_AMPLITUDE);
        // The vibration step is skipped if the device returns no vibrator service.
        if (vibrator != null) {
            vibrator.vibrate(effect);
        }
        int seconds = 30;

        // The loop runs while seconds goes from 30 down to 0 inclusive, which is 31 passes of
        // about one second each, so the ringtone lasts roughly 31 s unless alarmActive turns false
        // first: pressing OK in the dialog calls stopAlarm(), which clears it.
        while (alarmActive && seconds >= 0) {
            try {
                // Each pass sleeps one second. An interrupt only cuts that pass short and is
                // logged; the count goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage());
            }
            seconds--;
        }
        // Runs again even if the dialog already stopped the player (then it finds none), so the
        // sound always ends when the count runs out.
        stopAlarm();
    }
}
