/*
 * Shows the vaccine catalogue from the local database as a table and lets the user switch vaccines
 * on or off, or edit a vaccine and one of its schedule rows in a form dialog. onCreate measures
 * the screen and calls loadVaccineTable, which reads sim_vacuna and, for ids above 10,
 * sim_mivacuna_frecuencia. Each row's views are tagged with their model objects so click handlers
 * can get them back. showVaccineDialog builds the form, prefilled from a vaccine and frequency
 * pair or blank, and its save listener writes the vaccine first, then the frequency, then rebuilds
 * the table. The toolbar save button writes the checkbox states back through the checkBoxes list
 * that loadVaccineTable fills, reload rebuilds the table, and add opens a blank form.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.AgeCalculator;
import app.util.AppUtils;
import app.util.Neonate;
import app.util.NeonateVaccine;
import app.util.SimTextView;
import app.util.Vaccine;
import app.util.VaccineFrequency;

import dialogs.ColorPickerDialog;
import dialogs.FormDialog;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sim.salud.cartillaVacunacion2.modelo.SimEditText;

/**
 * Serves as the click listener for its own three toolbar buttons; onClick tells them apart by
 * comparing the clicked view with the stored fields.
 */
public class ConfiguraActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Writes every row's active checkbox back to sim_vacuna when tapped.
     */
    private ImageView saveButton;

    /**
     * Reload rebuilds the table from the database, which discards checkbox changes that were never
     * saved; add opens an empty form dialog.
     */
    private ImageView reloadButton;
    private ImageView addButton;

    /**
     * Emptied and filled again on each loadVaccineTable call, with a header row first.
     */
    private TableLayout table;

    /**
     * Patient returned by Neonate.findActive; the dialog's save listener uses its birth date to
     * reject dates before birth and to turn a chosen date into an age in months.
     */
    private Neonate patient;

    private Context context;
    /**
     * Rows of the last table load. The toolbar save handler runs its own query and does not read
     * this list.
     */
    private List vaccines;

    /**
     * One CheckBox per vaccine row, each tagged with the vaccine id as a string. loadVaccineTable
     * clears and refills it, and onClick matches its entries to vaccines by that tag.
     */
    private List checkBoxes;

    // Width and height  --> disponibles para todos
    private int screenWidth;  // ancho
    /**
     * Passed only to ColorPickerDialog; screenWidth also sizes the header columns and the dialog
     * title.
     */
    private int screenHeight;  // alto

    /**
     * Color button of the dialog that is open now, replaced on each showVaccineDialog call. Its
     * background holds the color that save reads, and its tag holds the value given to the picker.
     */
    private Button colorButton;

    /**
     * Most recent form dialog. The save listener dismisses it through this field after a
     * successful write.
     */
    private FormDialog dialog;

    /**
     * Builds the screen once: wires the toolbar buttons, finds the active patient, measures the
     * display, fills the table and attaches the banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configura);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept in a field so the anonymous listeners below create views, dialogs and database
        // helpers on this activity.
        context=this;
        // Created before loadVaccineTable runs, because that method clears it first.
        checkBoxes = new ArrayList();

        saveButton = findViewById(R.id.saveBtn);
        reloadButton = findViewById(R.id.reloadBtn);
        addButton = findViewById(R.id.addBtn);

        patient = Neonate.findActive(this);

        saveButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // The screen size must be known before the table is built, because createHeaderRow sets
        // column widths as fractions of screenWidth.
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        screenWidth=size.x;
        screenHeight=size.y;

        // Obtenemos el TableLayout donde se muestra la tabla
        table = findViewById(R.id.table);

        // This helper serves only the first load. loadVaccineTable runs all its queries on it
        // synchronously, so it can be closed as soon as that call returns.
        DatabaseHelper databaseHelper =  new DatabaseHelper(context);


        loadVaccineTable(databaseHelper);

        databaseHelper.close();

        LinearLayout banner_container = findViewById(R.id.banner_container);
        // Places the banner view inside its container through LayoutAnuncio.
        LayoutAnuncio.attachAd(banner_container);

    }

    /**
     * Rebuilds the whole table from the open helper it is given, which the caller must close
     * afterwards. Ids 1 to 10 get a fixed dose label and only a checkbox. Higher ids get an
     * editable name cell, an edit button, and one button per schedule row.
     */
    private void loadVaccineTable(DatabaseHelper databaseHelper) {

        // Both are cleared together so checkBoxes stays in step with the visible rows. onClick
        // stops at the first checkbox whose tag matches, so a leftover box from an old row could
        // otherwise be the one that gets saved.
        table.removeAllViews();
        checkBoxes.clear();

        table.addView(createHeaderRow());

        // Stored in the field; every row built below comes from this result, in id order.
        vaccines = databaseHelper.query( "select * from sim_vacuna order by sim_vacuna_id", new Vaccine(), null);

        for (Object vaccine1 : vaccines) {

            final Vaccine v = (Vaccine)vaccine1;

            TableRow row = new TableRow(context);

            SimTextView t1 = new SimTextView(context);
            t1.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            t1.setText(v.getVaccineId() + "");
            row.addView(t1);

            // A view created in code has no layout params until addView gives it default TableRow
            // params, so these size changes have to come after row.addView.
            t1.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            t1.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;


            SimTextView t2= new SimTextView(context);

            t2.setTextColor(ContextCompat.getColor(context, android.R.color.black));

            t2.setBackgroundColor(AppUtils.parseColorSafe(v.getColor()));

            // Example: id 7 shows the triple viral dose string from getDoseLabel, while id 11
            // shows its stored name with edit controls next to it.
            if (v.getVaccineId() <= 10) {

                t2.setText(getDoseLabel(v.getVaccineId()));
                row.addView(t2);

                t2.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
                t2.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;

            } else {
                // ll holds the vaccine's color with a weight sum of 10; the name cell and ll2,
                // which holds the edit button, each get weight 5.
                LinearLayout ll = new LinearLayout(context);
                LinearLayout ll2 = new LinearLayout(context);

                ll.setWeightSum(10);
                ll.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                ll2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 5));
                ll.setBackgroundColor(AppUtils.parseColorSafe(v.getColor()));

                row.addView(ll);

                SimTextView t3= new SimTextView(context);
                t3.setBackgroundResource(R.drawable.edit_button);
                // The vaccine is kept on the view so the edit listener can read it back from the
                // clicked view instead of capturing the loop variable.
                t3.setSimObject(v);

                t2.setText(AppUtils.centerText(v.getVaccineName()));

                t2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 5));

                ll.addView(t2);

                t2.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;

                ll2.addView(t3);


                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

                t3.setLayoutParams(params);

                // This changes the same params object already set on t3, so the right margin of 40
                // takes effect at the next layout pass.
                params.setMargins(0, 0, 40, 0);


                ll.addView(ll2);

                // Schedule rows for this vaccine in id order; each becomes one button in the
                // nested table.
                List frequencies = databaseHelper.query( "select * from sim_mivacuna_frecuencia where sim_vacuna_id=" + v.getVaccineId() + " order by sim_mivacuna_frecuencia_id", new VaccineFrequency(), null );

                TableLayout simple = new TableLayout(context);

                ll.addView(simple);

                for (Object frequency1 : frequencies) {

                    VaccineFrequency f = (VaccineFrequency) frequency1;

                    SimTextView t4 = new SimTextView(context);

                    t4.setBackgroundResource(R.drawable.simple_button_light);

                    // Position 0 holds the vaccine and position 1 the frequency; the click
                    // listener below reads them back in this order.
                    t4.getListObject().add(v);
                    t4.getListObject().add(f);

                    TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

                    t4.setLayoutParams(params2);

                    params2.setMargins(0, 0, 10, 0);

                    TableRow row2 = new TableRow(context);

                    row2.addView(t4);

                    simple.addView(row2);

                    // Set inside the frequency loop, so it is attached only when the vaccine has
                    // at least one schedule row, and each pass puts in an equivalent listener. It
                    // opens the form with no frequency, so saving adds a new schedule row.
                    t3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SimTextView tv = (SimTextView)v;
                            showVaccineDialog((Vaccine)tv.getSimObject(), null);

                        }});

                    t4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            SimTextView tv = (SimTextView)v;

                            final Vaccine vaccine = (Vaccine) tv.getListObject().get(0);
                            final VaccineFrequency frequency = (VaccineFrequency) tv.getListObject().get(1);

                            // Uses its own helper because the one from loadVaccineTable has
                            // already been closed when the button is tapped.
                            DatabaseHelper databaseHelper =  new DatabaseHelper(context);

                            List lista = databaseHelper.query( "select * from sim_neonato_vacuna where sim_vacuna_id=" + vaccine.getVaccineId(), new NeonateVaccine(), null);

                            databaseHelper.close();

                            // If any patient record in sim_neonato_vacuna uses this vaccine, a
                            // warning the user cannot cancel asks for confirmation first. OK opens
                            // the form and No does nothing.
                            if (lista.size() > 0) {

                                new AlertDialog.Builder(context)
                                        .setTitle(getString(R.string.warning_dialog_title))
                                        .setMessage("Antes de cambiar la configuración de la vacuna revisa que no tengas alarmas activas")
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                showVaccineDialog(vaccine, frequency);
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .create()
                                        .show();


                            }
                            else {
                                showVaccineDialog(vaccine, frequency);
                            }

                        }});
                }


            }

            CheckBox c1=new CheckBox(context);
            c1.setChecked(AppUtils.intToBool(v.getActive()));

            c1.setTag(v.getVaccineId()+"");

            row.addView(c1);

            c1.getLayoutParams().height = TableRow.LayoutParams.MATCH_PARENT;
            c1.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;


            checkBoxes.add(c1);


            table.addView(row);

            row.setBackground(getDrawable(R.drawable.row_shape));
        }
    }

    /**
     * Builds the edit form on a new FormDialog. With vaccine null it creates a vaccine and its
     * first schedule. With a vaccine but no frequency it adds a schedule to that vaccine. With
     * both, it edits them in place. The save button is wired only at the end, once every field it
     * reads exists.
     */
    private void showVaccineDialog(final Vaccine vaccine, final VaccineFrequency frequency) {

        dialog = new FormDialog(context);

        dialog.create();
        dialog.setTitle(getString(R.string.warning_dialog_title), screenWidth);


        TableRow tableRow = new TableRow(context);
        tableRow.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow);

        TextView c1 = new TextView(context);
        c1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        c1.setText(getString(R.string.vaccine_name)+":");
        c1.setGravity(Gravity.RIGHT);

        final EditText et1 =new EditText(context);
        et1.setSingleLine(false);
        et1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));

        tableRow.addView(c1);
        tableRow.addView(et1);

        TableRow tableRow2 = new TableRow(context);
        tableRow2.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow2);

        TextView c1b = new TextView(context);
        c1b.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 2));
        String str = getString(R.string.prevented_disease)+":";
        // Makes the first letter upper case and lowers the rest, so a label such as "PREVENTED
        // DISEASE:" is shown as "Prevented disease:"; the other labels below use the same pattern.
        c1b.setText((""+str.charAt(0)).toUpperCase()+str.toLowerCase().substring(1));
        c1b.setGravity(Gravity.RIGHT);

        final EditText et1b =new EditText(context);
        et1b.setSingleLine(false);
        et1b.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));

        tableRow2.addView(c1b);
        tableRow2.addView(et1b);

        TableRow tableRow2B = new TableRow(context);
        tableRow2B.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow2B);


        TextView c1B = new TextView(context);
        c1B.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        String str1 = getString(R.string.status)+":";
        c1B.setText((""+str1.charAt(0)).toUpperCase()+str1.toLowerCase().substring(1));
        c1B.setGravity(Gravity.RIGHT);

        // Its options come from createStatusOptions. Because ArrayAdapter ids are positions, the
        // zero-based position is what gets saved as dosisId and restored with setSelection.
        final Spinner statusSpinner =createStatusSpinner();
        statusSpinner.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));
        statusSpinner.setPadding(10,0,0,0);

        tableRow2B.addView(c1B);
        tableRow2B.addView(statusSpinner);
        tableRow2B.setPadding(0,10,0,0);


        TableRow tableRow3 = new TableRow(context);
        tableRow3.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow3);

        TextView c2 = new TextView(context);
        c2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        String str2 = getString(R.string.type)+"";
        c2.setText((""+str2.charAt(0)).toUpperCase()+str2.toLowerCase().substring(1));
        c2.setGravity(Gravity.RIGHT);

        // rb1 chooses a schedule by age and rb2 a schedule by date. They are saved as application
        // type 1 and 2, and each shows only its own input row.
        RadioGroup rg = new RadioGroup(context); //create the RadioGroup

        final RadioButton rb1 = new RadioButton(context); // create the RadioButton
        rb1.setText(getString(R.string.pref_dose_title).replace(":", ""));

        final RadioButton rb2 = new RadioButton(context); // create the RadioButton
        rb2.setText(getString(R.string.pref_date_title).replace(":", ""));

        rg.addView(rb1);
        rg.addView(rb2);

        rg.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));

        tableRow3.addView(c2);
        tableRow3.addView(rg);

        TableRow tableRow4 = new TableRow(context);
        tableRow4.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow4);

        TextView c3 = new TextView(context);
        c3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        String str3 = getString(R.string.edad)+"";
        c3.setText((""+str3.charAt(0)).toUpperCase()+str3.toLowerCase().substring(1));
        c3.setGravity(Gravity.RIGHT);

        // Row with the age number at weight 7 and the unit spinner at weight 3.
        LinearLayout tableDose = new LinearLayout(context);
        tableDose.setWeightSum(10);
        tableDose.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));

        final EditText et2 =new EditText(context);
        et2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 7));
        et2.setInputType(InputType.TYPE_CLASS_NUMBER);

        // As with the status spinner, the selected position is saved as tipoEdadMedidaId.
        final Spinner unitSpinner =createUnitSpinner();
        unitSpinner.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 3));
        unitSpinner.setPadding(10,0,0,0);


        tableDose.addView(et2);

        tableDose.addView(unitSpinner);

        tableRow4.addView(c3);
        tableRow4.addView(tableDose);

        TableRow tableRow5 = new TableRow(context);
        tableRow5.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow5);

        TextView c4 = new TextView(context);
        c4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        String str6 = getString(R.string.pref_date_title)+"";
        c4.setText((""+str6.charAt(0)).toUpperCase()+str6.toLowerCase().substring(1));
        c4.setGravity(Gravity.RIGHT);

        // Date field that defaults to today. The save listener reads the date from
        // getFechaCalendario, not from the text, which is why loading a frequency sets the
        // calendar first and then reformats the text from it.
        final SimEditText et3 =  new SimEditText(context, null);
        et3.setActividad((Activity)context);

        et3.setTipoAccionOk(SimEditText.ACTION_NONE);
        et3.setText((AppUtils.formatDateLocalized(new Date())));

        et3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));

        tableRow5.addView(c4);
        tableRow5.addView(et3);

        TableRow tableRow6 = new TableRow(context);
        tableRow6.setWeightSum(10);
        dialog.getContentLayout().addView(tableRow6);

        tableRow6.setPaddingRelative(0,0,0,10);

        TextView c5 = new TextView(context);
        c5.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        String str4 = getString(R.string.color_title)+"";
        c5.setText((""+str4.charAt(0)).toUpperCase()+str4.toLowerCase().substring(1));
        c5.setGravity(Gravity.RIGHT);

        colorButton = new Button(context);
        colorButton.setText(getString(R.string.color_title).replace(":", ""));
        colorButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 3));
        colorButton.setBackgroundColor(Color.WHITE);
        // Default tag for a new vaccine; the picker receives it through parseIntSafe as its
        // starting color.
        colorButton.setTag("000000");
        // Cleared so the picker does not start at the point chosen in an earlier dialog.
        selectedPoint = null;


        tableRow6.addView(c5);
        tableRow6.addView(colorButton);


        String str5 = getString(R.string.active)+":";


        TextView cD = new TextView(context);
        cD.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
        cD.setText((""+str5.charAt(0)).toUpperCase()+str5.toLowerCase().substring(1));
        cD.setGravity(Gravity.RIGHT);

        final CheckBox activeCheckBox=new CheckBox(context);
        activeCheckBox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 8));
        // New schedules start active; an existing frequency overrides this below.
        activeCheckBox.setChecked(true);

        tableRow6.addView(cD);
        tableRow6.addView(activeCheckBox);

        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ColorPickerDialog cd = new ColorPickerDialog(context, screenWidth, screenHeight);

                // After a pick, the tag holds the Integer color, so the next open passes that
                // value back to the picker through toString and parseIntSafe.
                cd.show(getString(R.string.color_dialog_text), selectedPoint, AppUtils.parseIntSafe(colorButton.getTag().toString()));

                cd.okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the picked color from the picker's preview text, along with the
                        // chosen point, so that reopening the picker within this dialog starts
                        // from the same spot.
                        colorButton.setBackgroundColor(cd.colorText.getCurrentTextColor());
                        colorButton.setTag(cd.colorText.getCurrentTextColor());
                        selectedPoint = cd.colorPicker.getSelectedPoint();

                        cd.dismiss();
                    }
                });
            }
        });

        // Final references for the radio listener below.
        final TableRow tableRow4F = tableRow4;
        final TableRow tableRow5F = tableRow5;
        // Prefills the form. Type 1 restores status, age and unit and shows the age row. Any other
        // type restores the stored date and shows the date row. With no frequency, or no vaccine,
        // the form starts in age mode.
        if (vaccine != null){

            et1.setText(vaccine.getVaccineName());
            et1b.setText(vaccine.getPreventedDisease());

            colorButton.setTag(vaccine.getColor());

            colorButton.setBackgroundColor(AppUtils.parseColorSafe(vaccine.getColor()));

            if (frequency != null) {


                if (frequency.getTipoAplicacionId() ==1) {

                    statusSpinner.setSelection(frequency.getDosisId());
                    et2.setText(frequency.getEdadMedida() + "");
                    unitSpinner.setSelection(frequency.getTipoEdadMedidaId());

                    rb1.setChecked(true);
                    tableRow4F.setVisibility(View.VISIBLE);
                    tableRow5F.setVisibility(View.GONE);

                }
                else {

                    // Sets the calendar from the stored compact date first, because save reads the
                    // calendar and not the text.
                    et3.getFechaCalendario().setTime(AppUtils.parseCompactDate(frequency.getFecha() + ""));
                    et3.setText((AppUtils.formatDateLocalized(et3.getFechaCalendario().getTime())));

                    rb2.setChecked(true);
                    tableRow4F.setVisibility(View.GONE);
                    tableRow5F.setVisibility(View.VISIBLE);
                }

                activeCheckBox.setChecked(AppUtils.intToBool(frequency.getActive()));
            }
            else {


                rb1.setChecked(true);
                tableRow4F.setVisibility(View.VISIBLE);
                tableRow5F.setVisibility(View.GONE);
            }
        }
        else {

            rb1.setChecked(true);
            tableRow4F.setVisibility(View.VISIBLE);
            tableRow5F.setVisibility(View.GONE);
        }


        // The two buttons share a RadioGroup, so rb1 losing its check means rb2 gained it. A
        // listener on rb1 alone is enough to switch between the two rows.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){

                    tableRow4F.setVisibility(View.VISIBLE);
                    tableRow5F.setVisibility(View.GONE);

                }
                else {
                    tableRow4F.setVisibility(View.GONE);
                    tableRow5F.setVisibility(View.VISIBLE);
                }
            }
        });


        // Validates the form, writes the vaccine row and then the frequency row on a new helper,
        // and closes the dialog only when both writes report success.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {


                // Name and prevented disease are required; when validateField returns false, save
                // stops and the dialog stays open.
                if(!AppUtils.validateField(context, et1, getString(R.string.obligatory_field_error), et1.getText().toString()))
                    return;

                if(!AppUtils.validateField(context, et1b, getString(R.string.obligatory_field_error), et1b.getText().toString()))
                    return;

                // Compact dates are compared as plain ints. The check runs in both modes because
                // the date field always holds a date, today by default.
                int birthDate = AppUtils.parseIntSafe(patient.getBirthDateText());

                if (birthDate > AppUtils.toCompactInt(et3.getFechaCalendario().getTime()) ) {
                    if(!AppUtils.validateField(context, et3.getEditText(), getString(R.string.date_requirement), ""))
                        return;
                }


                // Only the input for the selected mode is required: the age number for rb1, the
                // date text for rb2.
                if(rb1.isChecked()) {
                    if(!AppUtils.validateField(context, et2, getString(R.string.obligatory_field_error), et2.getText().toString()))
                        return;

                }
                else {
                    if(!AppUtils.validateField(context, et3.getEditText(), getString(R.string.obligatory_field_error), et3.getEditText().getText().toString()))
                        return;

                }

                DatabaseHelper databaseHelper =  new DatabaseHelper(context);

                long res=0;

                // Passed-in objects are reused so their ids decide between update and insert
                // below; these are the same instances stored on the table views, which are rebuilt
                // after success.
                Vaccine vaccineR = new Vaccine();

                VaccineFrequency frequencyR = new VaccineFrequency();


                if (vaccine != null) {
                    vaccineR = vaccine;
                }

                if (frequency != null) {
                    frequencyR = frequency;
                }


                vaccineR.setVaccineName(et1.getText().toString());
                vaccineR.setPreventedDisease(et1b.getText().toString());

                // Drops the alpha byte and formats six hex digits, so a background of 0xFF336699
                // is saved as "#336699".
                int rgb = ((ColorDrawable) colorButton.getBackground()).getColor()  & 0xFFFFFF  ;
                vaccineR.setColor((String.format("#%06X", rgb))  );


                // The spinner position is saved in both modes, not only in age mode.
                frequencyR.setDosisId((int)statusSpinner.getSelectedItemId());
                frequencyR.setActive(AppUtils.boolToInt(activeCheckBox.isChecked()));


                if(rb1.isChecked()) {


                    frequencyR.setEdadMedida(AppUtils.parseIntSafe(et2.getText().toString()));
                    frequencyR.setTipoEdadMedidaId((int)unitSpinner.getSelectedItemId());
                    frequencyR.setTipoAplicacionId(1);
                }
                else {

                    frequencyR.setFecha(AppUtils.toCompactInt(et3.getFechaCalendario().getTime()));
                    frequencyR.setTipoAplicacionId(2);

                    // Turns the chosen date into an age in months from the patient's birth date,
                    // using years and months from AgeCalculator at indices 0 and 1. Example: 1
                    // year and 3 months gives 15.
                    Date dateB = AppUtils.parseCompactDate(patient.getBirthDateText());

                    String[] ageVaccine = AgeCalculator.diffDates(dateB, et3.getFechaCalendario().getTime());

                    int years = AppUtils.parseIntSafe(ageVaccine[0]);
                    int months = AppUtils.parseIntSafe(ageVaccine[1]);

                    if (years == 0 && months == 0){

                        frequencyR.setEdadMedida(0);

                    }
                    else {

                        frequencyR.setEdadMedida((years * 12) + months );

                    }

                    // The count computed above is in months and is saved with unit id 1.
                    frequencyR.setTipoEdadMedidaId(1);
                }


                // A vaccine id of 0 means a new row. The value returned by insert becomes the
                // frequency's vaccine id, while an update keeps the id of the vaccine that was
                // passed in.
                if (vaccineR.getVaccineId() == 0) {

                    res = databaseHelper.insert("sim_vacuna", vaccineR);

                    frequencyR.setVaccineId((int) res);

                }
                else {

                    frequencyR.setVaccineId(vaccine.getVaccineId());

                    res = databaseHelper.update("sim_vacuna", vaccineR, vaccine.getVaccineId()+"");
                }


                // The frequency is written only if the vaccine write returned a positive result,
                // so a failed vaccine write leaves the schedule table untouched.
                if (res > 0) {

                    if (frequencyR.getFrequencyId() == 0) {
                        res = databaseHelper.insert("sim_mivacuna_frecuencia", frequencyR);
                    }
                    else {
                        res = databaseHelper.update("sim_mivacuna_frecuencia", frequencyR, frequencyR.getFrequencyId()+"");
                    }
                }

                if (res > 0) {

                    // Reloads using the helper that is still open, which is why it is closed only
                    // at the end of this listener.
                    loadVaccineTable(databaseHelper);

                    Toast.makeText(context, getString(R.string.operation_complete), Toast.LENGTH_SHORT).show();

                    // The dialog is closed; the next add or edit builds a new FormDialog.
                    dialog.dismiss();

                }
                else
                {
                    // On failure the dialog stays open with the user's input so they can try
                    // again.
                    Toast.makeText(context, getString(R.string.operation_problem), Toast.LENGTH_SHORT).show();
                }

                databaseHelper.close();
            }
        };

        dialog.getSaveButton().setOnClickListener(listener);
    }

    /**
     * Status labels in the order whose positions are saved as dosisId; reordering them would
     * change what stored rows mean. Public and static so it can be built from any Resources.
     */
    public static List createStatusOptions(Resources resources) {

        List options= new ArrayList();

        options.add(resources.getString(R.string.vaccine_already_applied));
        options.add(resources.getString(R.string.vaccine_next_apply));
        options.add(resources.getString(R.string.vaccine_taken_by_mistake));
        options.add(resources.getString(R.string.vaccine_delete));
        options.add(resources.getString(R.string.vaccine_to_string));

        return options;
    }

    /**
     * Maps the fixed ids 1 to 10 to their dose strings; any other id gives an empty label.
     */
    private String getDoseLabel(int vaccineId) {
        String dose = "";

        switch (vaccineId) {
            case 1:
                dose = getResources().getString(R.string.dose_BCG);
                break;
            case 2:
                dose = getResources().getString(R.string.dose_hepatitisb);
                break;
            case 3:
                dose = getResources().getString(R.string.dose_rotavirus);
                break;
            case 4:
                dose = getResources().getString(R.string.dose_ppv);
                break;
            case 5:
                dose = getResources().getString(R.string.dose_neumococo);
                break;
            case 6:
                dose = getResources().getString(R.string.dose_inactivated_polio);
                break;
            case 7:
                dose = getResources().getString(R.string.dose_triple_viral);
                break;
            case 8:
                dose = getResources().getString(R.string.dose_oral_polio);
                break;
            case 9:
                dose = getResources().getString(R.string.dose_dpt);
                break;
            case 10:
                dose = getResources().getString(R.string.dose_varicela);
                break;
        }
        return dose;
    }

    private Spinner createStatusSpinner() {

        Spinner spinner = new Spinner(context);

        List lista= createStatusOptions(getResources());

        spinner.setAdapter(new ArrayAdapter(this,  R.layout.spinner_item, lista));

        return spinner;
    }

    private Spinner createUnitSpinner() {

        Spinner spinner = new Spinner(context);

        // Copies the resource array into an ArrayList before handing it to the adapter.
        List lista= new ArrayList(Arrays.asList(getResources().getStringArray(R.array.age_array)));

        spinner.setAdapter(new ArrayAdapter(this,  R.layout.spinner_item, lista));

        return spinner;
    }
    /**
     * Bold black header cell at 14sp; callers replace its background with header_shape.
     */
    private TextView createHeaderCell(String text) {
        TextView t = new TextView(context);
        t.setTypeface(null, Typeface.BOLD);
        t.setBackgroundResource(R.drawable.row_shape);
        t.setTextColor(Color.BLACK);
        t.setText(String.valueOf(text));
        t.setTextSize(14);

        return t;
    }

    /**
     * Name column at 70% and active column at 10% of screenWidth; on a screen 1080 px wide these
     * are 756 and 108 px.
     */
    private TableRow createHeaderRow() {
        TableRow header = new TableRow(context);
        TextView t1 = createHeaderCell("#");
        t1.setBackgroundResource(R.drawable.header_shape);
        header.addView(t1);


        TextView t2= createHeaderCell(getString(R.string.vaccine_name));
        t2.setBackgroundResource(R.drawable.header_shape);
        header.addView(t2);

        t2.setWidth((int)(screenWidth*0.7));

        TextView t3= createHeaderCell(getString(R.string.active));
        t3.setBackgroundResource(R.drawable.header_shape);
        header.addView(t3);


        t3.setWidth((int)(screenWidth*0.1));

        return header;
    }

    /**
     * Save re-queries every vaccine, finds the checkbox whose tag equals its id, copies the check
     * state into the active field and updates the full row as read. Vaccines without a matching
     * checkbox are left as they are.
     */
    @Override
    public void onClick(View v) {

        if (v.equals(saveButton)){

            DatabaseHelper databaseHelper =  new DatabaseHelper(context);

            List vaccines = databaseHelper.query( "select * from sim_vacuna order by sim_vacuna_id", new Vaccine(), null);

            for (Object vaccine1 : vaccines) {

                Vaccine v1 = (Vaccine) vaccine1;

                for (Object checkBox1 : checkBoxes) {

                    CheckBox c1 = (CheckBox) checkBox1;

                    if (c1.getTag().toString().equals(v1.getVaccineId()+"")) {
                        v1.setActive(AppUtils.boolToInt(c1.isChecked()));

                        databaseHelper.update("sim_vacuna", v1, c1.getTag().toString());
                        break;
                    }
                }
            }


            Toast.makeText(this, getString(R.string.operation_complete), Toast.LENGTH_SHORT).show();

            databaseHelper.close();

        }
        else if  (v.equals(reloadButton)){

            // Rebuilds from the database, which throws away checkbox changes that were not saved.
            DatabaseHelper databaseHelper =  new DatabaseHelper(context);

            loadVaccineTable(databaseHelper);
            databaseHelper.close();
        }
        else if  (v.equals(addButton)){

            showVaccineDialog(null,null);
        }


    }

/**
 * Point last chosen in the color picker for the dialog that is open now; showVaccineDialog clears
 * it and the picker's OK button sets it.
 */
private Point selectedPoint;
}
