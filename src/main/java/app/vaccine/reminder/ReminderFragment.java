/*
 * Turns a start date and time, an interval in hours and a number of days into a list of dose
 * times, and on save stores them as one reminder row plus one alarm row per time. buildSchedule
 * fills the shared horas list and shows the first day's times as table rows; both the preview
 * button and the save path call it. The save path runs validateForm, buildSchedule and, on Android
 * 13 and later, a notification permission check before it writes anything to the database. The
 * type spinner's selection decides whether the repeat row is shown, and the save path reads that
 * visibility to pick the stored quantity.
 */
package app.vaccine.reminder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AlarmScheduler;
import app.util.AppUtils;
import app.util.DateHelper;
import app.util.Neonate;
import app.util.ReminderAlarm;
import app.util.ReminderRecord;

import database.DatabaseHelper;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;

public class ReminderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ImageView bGrabar, bCancelar;
    private ImageView bVisualizar;
    private EditText edtNombre;
    private EditText edtRepetir;
    private EditText edtIntervalo;
    private EditText edtQuantity;
    private SimEditText edtDate;
    private TextView tvTitulo;
    private TextView tvIntervalo;
    private Spinner spTipo;
    private Spinner spHour;
    private Spinner spMinute;
    private TableRow tbRow;
    private TableLayout tblLayout;

    private int estado;
    private Neonate neonato;

    /**
     * Holds the Date of every generated dose. buildSchedule clears and refills it, and the save
     * path reads it, so it only reflects the form as it was at the last buildSchedule call.
     */
    private List horas;

    public ReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);

        estado = 0;

        bGrabar = view.findViewById(R.id.ic_grabarLote);
        bCancelar = view.findViewById(R.id.ic_cancelarLote);
        bVisualizar = view.findViewById(R.id.ic_visualizarHorario);
        tvTitulo = view.findViewById(R.id.titulolbLote);
        spTipo = view.findViewById(R.id.spAdmin);
        tbRow = view.findViewById(R.id.tbRowIntervalo);
        spHour = view.findViewById(R.id.spHour);
        spMinute = view.findViewById(R.id.spMinute);
        // Runs after spHour and spMinute are looked up, because it sets their selections to the
        // current hour and minute.
        setPickerTime(new Date());//actualiza los pickers de hora y minuto del sistema.
        spTipo.setOnItemSelectedListener(this);
        tvTitulo.setText(getString(R.string.nuevoLote));

        bGrabar.setOnClickListener(this);
        bCancelar.setOnClickListener(this);
        bVisualizar.setOnClickListener(this);

        edtDate = view.findViewById(R.id.edtDate);
        edtNombre = view.findViewById(R.id.edtName);
        tvIntervalo = view.findViewById(R.id.tvIntervalo);
        edtRepetir = view.findViewById(R.id.edtRepetir);


        edtDate.getEditText().setTextSize(16);
        edtDate.setActividad(getActivity());
        edtDate.setTipoAccionOk(SimEditText.ACTION_NONE);
        horas = new ArrayList();
        // The start date defaults to today, so the form can build a schedule before the user picks
        // a date.
        edtDate.setText(AppUtils.formatDateLocalized(new Date()));
        tblLayout = (TableLayout) view.findViewById(R.id.tbHorario);
        edtIntervalo = view.findViewById(R.id.edtIntervalo);
        edtQuantity = view.findViewById(R.id.edtQuantity);
        // The active neonate is read once here, and the save path takes its id for every reminder
        // it stores.
        neonato = Neonate.findActive(getContext());

        return view;
    }

    @Override
    public void onClick(View v) {
        // Verificar botón "Visualizar" - Generar la tabla con las dosis y horarios automaticamente
        if (v.equals(bVisualizar)) {
            // Preview only: it fills horas and the table without validating or saving anything.
            buildSchedule();
        } else if (v.equals(bGrabar)) {
            if (!validateForm())
                return;
            buildSchedule();
            // horas stays empty when the interval is zero or less, the date does not parse or the
            // day count is zero, so nothing is saved in those cases.
            if (horas.isEmpty())
                return;

            // Check notification permission before scheduling (Android 13+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the permission, passing 101 as the request code, and returns
                    // without saving, so the user must press save again once permission is
                    // granted.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                    return;
                }
            }

            // Guardar recordatorio y sus alarmas
            DatabaseHelper db = new DatabaseHelper(getContext());
            ReminderRecord record = new ReminderRecord();
            record.setNeonateId(neonato.getNeonateId());
            record.setType(spTipo.getSelectedItemPosition());
            record.setName(edtNombre.getText().toString());
            // The row is hidden for type position 2 (see setIntervalHidden), so that type stores
            // a quantity of 1. This matches validateForm skipping edtRepetir there.
            if (tbRow.getVisibility() == View.VISIBLE) {
                record.setQuantity(AppUtils.parseIntSafe(edtRepetir.getText().toString()));
            } else {
                record.setQuantity(1);
            }
            // Capture and start date are both set to the first generated dose time, not to the
            // moment of saving.
            record.setCaptureDate(DateHelper.formatDateTimeCompact((Date) horas.get(0)));
            record.setStartDate(DateHelper.formatDateTimeCompact((Date) horas.get(0)));
            // Period takes the day count from edtQuantity and frequency takes the interval in
            // hours from edtIntervalo.
            record.setPeriod(AppUtils.parseIntSafe(edtQuantity.getText().toString()));
            record.setFrequency(AppUtils.parseIntSafe(edtIntervalo.getText().toString()));
            record.setActive(1);
            // insert returns the new row id, and only a positive id is treated as success, so a
            // failed insert stores no alarms.
            long id = db.insert("sim_recordatorio", record);
            if (id > 0) {
                // guardar una alarma por cada hora generada
                for (int i = 0; i < horas.size(); i++) {
                    ReminderAlarm reminder = new ReminderAlarm();
                    reminder.setReminderId((int) id);
                    reminder.setReminderDate(DateHelper.formatDateTimeCompact((Date) horas.get(i)));
                    reminder.setAppliedDate(DateHelper.formatDateTimeCompact((Date) horas.get(i)));
                    reminder.setReminderType(spTipo.getSelectedItemPosition());
                    // Every alarm copies the reminder's quantity, so the rule for hidden rows (a
                    // quantity of 1) also applies to each alarm.
                    reminder.setQuantity(record.getQuantity());
                    reminder.setStatus(4);
                    reminder.setActive(1);
                    long alarmRowId = db.insert("sim_recordatorio_alarma", reminder);
                    // The alarm is scheduled only when its row was stored, since the scheduler is
                    // given that row's id.
                    if (alarmRowId > 0) {
                        reminder.setAlarmId((int) alarmRowId);
                        DateHelper myDateHelper = new DateHelper(reminder.getReminderDate());
                        // The scheduler takes the alarm's code, the time parsed back from the
                        // stored compact string and the alarm row id; no reference to the instance
                        // is kept.
                        new AlarmScheduler(reminder.computeAlarmCode(), myDateHelper, getContext(), 1, 2, reminder.getAlarmId());
                    }
                }
            }

            if (id > 0) {
                estado = 0;
                // resetForm empties the fields but leaves horas and the table as they are until
                // the next buildSchedule call clears them.
                resetForm();
            }
            // The helper is closed on both the success and the failure path, after all inserts are
            // done.
            db.close();
        } else if (v.equals(bCancelar)) {
        }


    }


    /**
     * Rebuilds the schedule from scratch on every call. Clearing first keeps repeated previews
     * from stacking rows or duplicating times.
     */
    private void buildSchedule() {

        horas.clear();
        tblLayout.removeAllViews();
        int intervalo = AppUtils.parseIntSafe(edtIntervalo.getText().toString());
        if (intervalo <= 0)
            return;

        // Generar un registro por cada intervalo indicado
        Date date = DateHelper.parseDateTimeCompact(edtDate.getFechayyyyMMdd() + spHour.getSelectedItem().toString() + spMinute.getSelectedItem().toString());
        if (date == null)
            return;
        // Year, month and day are read back as text from the parsed date and then set field by
        // field on a Calendar.
        int year = AppUtils.parseIntSafe(new SimpleDateFormat("yyyy").format(date));
        int month = AppUtils.parseIntSafe(new SimpleDateFormat("MM").format(date));
        int day = AppUtils.parseIntSafe(new SimpleDateFormat("dd").format(date));
        month = month == 0 ? 1 : month - 1;//Calendar.month empieza de 0 a 11 (ENERO a DICIEMBRE)
        int hour = AppUtils.parseIntSafe(spHour.getSelectedItem().toString());
        int minutes = AppUtils.parseIntSafe(spMinute.getSelectedItem().toString());


        // Only year, month, day, hour and minute are set, so seconds and milliseconds keep the
        // values from the current time.
        Calendar calendario = Calendar.getInstance();
        calendario.set(Calendar.YEAR, year);
        calendario.set(Calendar.MONTH, month);
        calendario.set(Calendar.DAY_OF_MONTH, day);
        calendario.set(Calendar.HOUR_OF_DAY, hour);
        calendario.set(Calendar.MINUTE, minutes);


        // Doses per day is 24 / intervalo rounded up. With intervalo = 5 that is 4 remainder 4,
        // giving 5. With intervalo = 8 it is 3. Any intervalo above 24 gives 1.
        int dosisPorDia = 24 / intervalo;//cantidad de intervalos por día
        if (24 % intervalo > 0) dosisPorDia++;


        int dias = AppUtils.parseIntSafe(edtQuantity.getText().toString());

        // Example: intervalo 8, dias 2, start 08:00. That gives 3 doses per day, horas gets 6
        // times (08:00, 16:00, 00:00, then the same again a day later), and the table shows only
        // the 3 rows of the first day.
        for (int dia = 0; dia < dias; dia++) {
            for (int i = 0; i < dosisPorDia; i++) {
                if (dia == 0) {
                    TableRow newRow = new TableRow(getContext());
                    newRow.addView(createTimeCell(formatTime(calendario.getTime())));
                    horas.add(calendario.getTime());
                    // The second cell shows the cada string with each colon replaced by a space
                    // followed by 1.
                    TextView tvAux = createTimeCell(getString(R.string.cada).replace(":", " " + 1));
                    tvAux.setPadding(80,0,0,0);
                    newRow.addView(tvAux);
                    tblLayout.addView(newRow);
                    // The layout params are set only after addView, because a newly created row
                    // gets its params from the table when it is added.
                    newRow.getLayoutParams().width = TableRow.LayoutParams.MATCH_PARENT;
                    newRow.getLayoutParams().height = TableRow.LayoutParams.WRAP_CONTENT;
                    newRow.setGravity(Gravity.CENTER);
                } else {
                    horas.add(calendario.getTime());
                }
                // Times run on continuously instead of restarting each day. When 24 is not a
                // multiple of intervalo, each day starts later: with intervalo = 5 from 08:00 the
                // second day starts at 09:00.
                calendario.add(Calendar.HOUR, intervalo);
            }
        }

        return;
    }


    private boolean validateForm() {

        // The checks run in order and stop at the first field that fails, so only one field is
        // flagged per attempt.
        if (!AppUtils.validateField(getContext(), this.edtNombre, getString(R.string.campoOblidatorio), this.edtNombre.getText().toString()))
            return false;
        // Type position 2 hides the repeat row, so edtRepetir is not required for it.
        if (this.spTipo.getSelectedItemPosition() != 2)
            if (!AppUtils.validateField(getContext(), this.edtRepetir, getString(R.string.campoOblidatorio), this.edtRepetir.getText().toString()))
                return false;
        if (!AppUtils.validateField(getContext(), this.edtIntervalo, getString(R.string.campoOblidatorio), this.edtIntervalo.getText().toString()))
            return false;
        if (!AppUtils.validateField(getContext(), this.edtQuantity, getString(R.string.campoOblidatorio), this.edtQuantity.getText().toString()))
            return false;
        // When the date field has no calendar time, validateField is called with empty text so
        // that the date field is the one flagged.
        if (this.edtDate.getFechaCalendario().getTime() == null)
            if (!AppUtils.validateField(getContext(), this.edtDate.getEditText(), getString(R.string.campoOblidatorio), ""))
                return false;

        return true;
    }

    public static String formatTime(Date horaDate) {
        // Uses the 24-hour HH:mm pattern, so 4 p.m. reads 16:00.
        Format formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(horaDate);
    }

    private TextView createTimeCell(String hora) {
        TextView time = new TextView(getContext());
        time.setTypeface(null, Typeface.BOLD);
        time.setGravity(Gravity.CENTER_HORIZONTAL);
        time.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        time.setText(String.valueOf(hora));
        time.setTextColor(getResources().getColor(R.color.colorTextoSecundario));
        time.setTextSize(20);
        return time;
    }

    private void setPickerTime(Date date) {
        int hour = AppUtils.parseIntSafe(new SimpleDateFormat("HH").format(date));
        int min = AppUtils.parseIntSafe(new SimpleDateFormat("mm").format(date));

        // Selects the item at the index equal to the hour (0–23) and the minute (0–59), so both
        // spinners must list their values in order, starting from zero.
        spHour.setSelection(hour);
        spMinute.setSelection(min);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is a dose reminder labelled with cada, position 1 is an appointment labelled
        // with duration, and position 2 hides the repeat row.
        switch (position) {
            case 0:
                setIntervalHidden(false);
                tvTitulo.setText(getResources().getString(R.string.nuevoLote));
                tvIntervalo.setText(getResources().getString(R.string.cada));
                break;
            case 1:
                setIntervalHidden(false);
                tvTitulo.setText(getResources().getString(R.string.cita));
                tvIntervalo.setText(getResources().getString(R.string.duration) + ":");
                break;
            case 2:
                setIntervalHidden(true);
                tvTitulo.setText(getResources().getString(R.string.personalizado));
                break;

        }
        // Adds a colon to whatever title the switch just set.
        tvTitulo.setText(tvTitulo.getText() + ":");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void resetForm() {

        // Unlike onCreateView, which uses formatDateLocalized, this sets the date with
        // AppUtils.formatDate.
        edtDate.getEditText().setText(AppUtils.formatDate(new Date()));
        edtNombre.setText("");
        edtRepetir.setText("");
        edtIntervalo.setText("");
        edtQuantity.setText("");
    }

    private void setIntervalHidden(boolean hidden) {
        // Both views are removed first so that adding them back never hits a view that already has
        // a parent, which addView rejects.
        tbRow.removeView(tvIntervalo);
        tbRow.removeView(edtRepetir);
        if (hidden) {
            // INVISIBLE keeps the row's space in the layout, and the save path treats any state
            // other than VISIBLE as a quantity of 1.
            tbRow.setVisibility(View.INVISIBLE);
        } else {
            tbRow.addView(tvIntervalo);
            tbRow.addView(edtRepetir);
            tbRow.setVisibility(View.VISIBLE);
        }
    }


}
