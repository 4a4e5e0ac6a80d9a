/*
 * Shows a dialog for one dose of one vaccine of a neonate, where the user ticks an alarm and picks
 * its date and time. The choice is saved to sim_neonato_vacuna and then passed to AlarmScheduler.
 * The constructor runs showVaccineDialog, which loads or creates the NeonateVaccine through
 * loadVaccines. Both the date field and the alarm icon open showDateTimePicker, which writes the
 * picked moment into a Calendar shared with the accept handler. On accept the record is inserted
 * or updated, and the caller's dateView and alarmIcon are refreshed. An AlarmScheduler is then
 * created with 1 or 2 as its fourth argument, depending on the checkbox.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.BaseActivity;
import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.VacunaActivity;

public class VaccineDateDialog {
    private Context context;
    private Neonate neonate;
    private int vaccineId;
    private String label;
    private BaseActivity navigator;
    /**
     * Used as the dose argument of the record and frequency lookups, and passed to
     * VacunaActivity.shiftBirthDate.
     */
    private int doseNumber;
    private int ageUnitId;
    /**
     * Owned by the caller; the accept handler rewrites its text after a successful save.
     */
    private TextView dateView;
    /**
     * Owned by the caller; the accept handler swaps its image after a successful save.
     */
    private ImageView alarmIcon;

    /**
     * Set each time the picker dialog is built and read back by that picker's accept listener.
     */
    private TableLayout tableLayout;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public VaccineDateDialog(Context context, Neonate neonate, int vaccineId, String label,
                             BaseActivity navigator, int doseNumber, int ageUnitId, TextView dateView, ImageView alarmIcon) {
        this.context = context;
        this.neonate = neonate;
        this.vaccineId = vaccineId;
        this.label = label;
        this.doseNumber = doseNumber;
        this.ageUnitId = ageUnitId;
        this.navigator = navigator;
        this.dateView = dateView;
        this.alarmIcon = alarmIcon;
        showVaccineDialog();
    }

    /**
     * Opens a second dialog seeded from calendar. Its accept writes the picked moment into
     * vaccine, dateEditText and calendar. calendar is the same object the outer accept handler
     * reads.
     */
    private void showDateTimePicker(final NeonateVaccine vaccine, final EditText dateEditText, final Calendar calendar) {
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.date_time_picker_dialog);
        dialog.setTitle(this.context.getString(R.string.setAlarm).replace(":", ""));
        TextView title = (TextView) dialog.findViewById(R.id.texto_vacuna_card);
        final ImageView acceptButton = (ImageView) dialog.findViewById(R.id.aceptar);
        final ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancelar);

        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        tableLayout = (TableLayout) dialog.findViewById(R.id.tabla_vacuna);


        Date date = calendar.getTime();
        Calendar calendarDate;

        if(date == null) {
            calendarDate = VacunaActivity.shiftBirthDate(this.neonate, this.doseNumber, this.ageUnitId);
        } else {
            calendarDate = Calendar.getInstance();
            calendarDate.setTime(date);
        }

        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged.
        datePicker.updateDate(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendarDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendarDate.get(Calendar.MINUTE));

        View.OnClickListener buttonsHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(acceptButton)) {
                    // Starts from the current moment, so seconds and milliseconds keep their
                    // current values and only the date, hour and minute are replaced.
                    Calendar localCalendar = Calendar.getInstance();
                    localCalendar.set(Calendar.YEAR, datePicker.getYear());
                    localCalendar.set(Calendar.MONTH, datePicker.getMonth());
                    localCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                    int hour;
                    // getHour and getMinute exist from API 23; older versions use getCurrentHour
                    // and getCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hour = timePicker.getHour();
                    } else {
                        hour = timePicker.getCurrentHour();
                    }

                    int minute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getMinute() : timePicker.getCurrentMinute();
                    localCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    localCalendar.set(Calendar.MINUTE, minute);

                    // This stores the display form from AppUtils.formatDateTime. The outer accept
                    // later overwrites alarmDate with the compact form taken from the shared
                    // calendar.
                    vaccine.setAlarmDate(AppUtils.formatDateTime(localCalendar.getTime()));
                    dateEditText.setText(AppUtils.formatDateTime(localCalendar.getTime()));
                    // Writing into the shared calendar is how the picked moment reaches the outer
                    // accept handler.
                    calendar.setTime(localCalendar.getTime());
                    dialog.dismiss();
                } else if(v.equals(cancelButton)) {
                    dialog.dismiss();
                }
            }
        };

        acceptButton.setOnClickListener(buttonsHandler);
        cancelButton.setOnClickListener(buttonsHandler);

        dialog.show();
    }

    private void showVaccineDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.vaccine_dialog);
        dialog.setTitle(context.getString(R.string.vaccine));
        // This helper serves only loadVaccines and is closed once the views are built. The accept
        // handler opens its own helper.
        final DatabaseHelper database = new DatabaseHelper(context);
        database.open();

        TextView title = (TextView) dialog.findViewById(R.id.texto_vacuna_card);
        title.setText(context.getString(R.string.vaccine));

        final ImageView acceptButton = (ImageView) dialog.findViewById(R.id.aceptar);
        final ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancelar);

        List<NeonateVaccine> vaccines = this.loadVaccines(this.doseNumber, database);

        TableLayout tableLayout = (TableLayout) dialog.findViewById(R.id.tabla_vacuna);

        // loadVaccines returns a list holding exactly one record, either stored or new.
        final NeonateVaccine vaccine = vaccines.get(0);
        TableRow tableRow = new TableRow(context);
        tableRow.setGravity(Gravity.CENTER);

        final CheckBox checkBox = new CheckBox(context);
        // Only an alarm value of 1 checks the box; 0 or any other value leaves it unchecked.
        if (vaccine.getAlarm() == 1){
            checkBox.setChecked(true);
        }
        tableRow.addView(checkBox);

        TextView textView = new TextView(context);
        textView.setText(vaccine.getDescription());
        tableRow.addView(textView);

        final EditText dateEditText = new EditText(context);
        dateEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);
        // Not focusable, so the text cannot be typed in; clicks reach the picker listener set
        // below.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);

        // Shared by both click listeners: the picker writes into it and accept reads it, so both
        // must hold this same instance.
        final Calendar currentCalendar = Calendar.getInstance();
        // A stored alarmDate is read as compact yyyyMMddHHmm text and shown in the display form.
        if(vaccine.getAlarmDate() != null && vaccine.getAlarmDate().length() != 0) {
            dateEditText.setText(AppUtils.formatDateTime(DateHelper.
                    parseDateTimeCompact(vaccine.getAlarmDate())));
            currentCalendar.setTime(DateHelper.parseDateTimeCompact(vaccine.getAlarmDate()));
        } else {
            // Only hour and minute are set. Seconds and milliseconds keep the current values, and
            // the compact format drops them when saving.
            Calendar calendar = Calendar.getInstance();
            // The default alarm is today at 10:00.
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            dateEditText.setText(AppUtils.formatDateTime(calendar.getTime()));
            currentCalendar.setTime(calendar.getTime());
        }

        tableRow.addView(dateEditText);

        final ImageView alarmImageView = new ImageView(context);
        alarmImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_icon, null));
        tableRow.addView(alarmImageView);
        tableLayout.addView(tableRow);

        View.OnClickListener showDateTimePicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccineDateDialog.this.showDateTimePicker(vaccine, dateEditText, currentCalendar);
            }
        };

        alarmImageView.setOnClickListener(showDateTimePicker);
        dateEditText.setOnClickListener(showDateTimePicker);

        View.OnClickListener buttonsHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(acceptButton)) {
                    // Needs a fresh helper because the one used to build the dialog is already
                    // closed when this runs.
                    DatabaseHelper dataBase = new DatabaseHelper(context);
                    long result;

                    // The compact form keeps the minute; for example, 10:00 on the picked day
                    // becomes twelve digits ending in 1000.
                    Date date = currentCalendar.getTime();
                    if (date != null) {
                        vaccine.setAlarmDate(DateHelper.formatDateTimeCompact(date));
                    }
                    vaccine.setAlarm(checkBox.isChecked() ? 1 : 0);
                    // Id 0 marks a record built by loadVaccines and not yet stored, so it is
                    // inserted; any other id updates the stored row with that id.
                    if (vaccine.getNeonateVaccineId() == 0) {
                        result = dataBase.insert("sim_neonato_vacuna", vaccine);
                    } else {
                        result = dataBase.update("sim_neonato_vacuna", vaccine, String.valueOf(vaccine.getNeonateVaccineId()));
                    }

                    // A positive result counts as success and is written back as the record id, so
                    // after an insert a later accept updates the row instead of inserting again.
                    if (result > 0) {
                        vaccine.setNeonateVaccineId((int) result);
                        // Parses the compact alarmDate just written; its calendar is null if that
                        // text does not parse.
                        DateHelper timestamp = new DateHelper(vaccine.getAlarmDate());

                        // With the alarm off, the caller's date view shows the date that
                        // shiftBirthDate computes. With it on, the view shows the chosen alarm
                        // moment.
                        if(vaccine.getAlarm() == 0 ) {
                            Calendar calendar = VacunaActivity.shiftBirthDate(neonate, doseNumber, ageUnitId);
                            dateView.setText(AppUtils.formatDateTime(calendar.getTime()));
                        } else if(timestamp.getCalendar() != null) {
                            dateView.setText(AppUtils.formatDateTime(
                                    DateHelper.parseDateTimeCompact(vaccine.getAlarmDate())));
                        }

                        // From API 33, posting notifications needs a runtime grant. Without it,
                        // permission is requested and the handler returns before scheduling and
                        // before dismissing, with the record already saved. The cast requires
                        // context to be an Activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                                return;
                            }
                        }

                        if (timestamp.getCalendar() != null) {
                            // A ticked box passes 1 and shows alarm_icon1; an unticked box passes
                            // 2 and shows alarm_icon2. The other arguments are the record id
                            // twice, the timestamp and 1.
                            if (vaccine.getAlarm() == 1) {
                                new AlarmScheduler(vaccine.getNeonateVaccineId(), timestamp, context, 1, 1, vaccine.getNeonateVaccineId());
                                alarmIcon.setImageResource(R.drawable.alarm_icon1);
                            } else {
                                new AlarmScheduler(vaccine.getNeonateVaccineId(), timestamp, context, 2, 1, vaccine.getNeonateVaccineId());
                                alarmIcon.setImageResource(R.drawable.alarm_icon2);
                            }
                        }
                    }
                    // Also reached after a save with a non-positive result, which closes the
                    // dialog with no view updates.
                    dialog.dismiss();
                } else if(v.equals(cancelButton)) {
                    dialog.dismiss();
                }
            }
        };

        acceptButton.setOnClickListener(buttonsHandler);
        cancelButton.setOnClickListener(buttonsHandler);
        // Nothing after this line uses this helper; the listeners open their own when needed.
        database.close();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Returns a one-element list. It holds the first stored record for this neonate, vaccine and
     * dose, or a new unsaved one with id 0, alarm 0 and the frequency found below.
     */
    private List<NeonateVaccine> loadVaccines(int doseNumber, DatabaseHelper database) {
        List<NeonateVaccine> vaccines = NeonateVaccine.findByNeonateAndVaccine(database, this.neonate.getNeonateId(), this.vaccineId, doseNumber);
        // Looked up on every call but used only when a new record is built.
        int frequency;
        // Vaccine ids up to 10 take the first code from findFrequencies; higher ids take the
        // sim_mivacuna_frecuencia row of this dose.
        if (this.vaccineId <= 10) {
            List<CodedEntry> frequencies = NeonateVaccine.findFrequencies(database, this.vaccineId, doseNumber);
            // Needs at least one frequency row, because it reads index 0.
            frequency = frequencies.get(0).getCode();
        } else {
            // Passes navigator as the Context and doseNumber as edad_medida. findByVaccineId
            // returns null when no row matches, and the next line needs a matching row.
            VaccineFrequency vaccineFrequency = VaccineFrequency.findByVaccineId(this.navigator, this.vaccineId, doseNumber);
            frequency = vaccineFrequency.getFrequencyId();
        }

        NeonateVaccine vaccine;
        if (vaccines == null || vaccines.size() == 0) {
            vaccine = new NeonateVaccine();
            vaccine.setVaccineId(this.vaccineId);
            vaccine.setNeonateId(this.neonate.getNeonateId());
            vaccine.setFrequencyId(frequency);
            vaccine.setAlarm(0);
        } else {
            vaccine = vaccines.get(0);
        }

        List<NeonateVaccine> result = new ArrayList<>();
        result.add(vaccine);
        return result;
    }
}
