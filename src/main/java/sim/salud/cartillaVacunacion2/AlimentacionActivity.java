/*
 * Lets the user record, edit and soft-delete feeding prescriptions for the active neonate.
 * onCreate finds that neonate and calls loadRecords, which builds one card per active row, each
 * with edit and delete actions. Choosing edit fills the form and sets selectedId, which switches
 * the next save from insert to update. Delete marks the row inactive instead of removing it, and
 * every successful write reloads the list. The form's date lives in the SimEditText's calendar and
 * is stored as a compact integer.
 */
package sim.salud.cartillaVacunacion2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.util.FeedingRecord;
import app.util.Neonate;

import card.IdLabel;
import card.SimCard;
import card.SimCardAdapter;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sim.salud.cartillaVacunacion2.lista.VisualizaView;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;
import sim.salud.cartillaVacunacion2.widget.ImageViewSim;

public class AlimentacionActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private SimCardAdapter adapter;
    private ImageView cancelButton;
    private SimEditText fechaField;
    private VisualizaView listView;
    /**
     * Holds the FeedingRecord rows from the last loadRecords call; findRecord searches only this
     * list, so the list must be reloaded after every write.
     */
    private List records;
    private EditText observationsEdit;
    private ImageView saveButton;
    /**
     * 0 means the form creates a new row; any other value is the feedingId being edited, and it
     * makes the next save an update.
     */
    private int selectedId;
    private Neonate neonato;

    /**
     * Reloads only active rows (activo=1), newest prescription date first, and rebuilds the cards.
     * Each card carries the record's feedingId as text so the edit and delete handlers can find
     * the record again through findRecord.
     */
    private void loadRecords(DatabaseHelper db, int neonateId) {
        this.records = db.query("select * from sim_alimentacion where sim_neonato_id=? and activo=1 order by fecha_prescripcion desc", new FeedingRecord(), new String[]{String.valueOf(neonateId)});
        List cards = new ArrayList();
        for (FeedingRecord record : (List<FeedingRecord>) this.records) {
            // Both labels carry the same id text and differ only in their icon; findRecord later
            // parses this text back into the id.
            IdLabel editLabel = new IdLabel(R.drawable.ic_edit, String.valueOf(record.getFeedingId()));
            IdLabel deleteLabel = new IdLabel(R.drawable.ic_delt, String.valueOf(record.getFeedingId()));
            // The prescription date is stored as an integer, so it is turned into text, parsed as
            // a compact date and then formatted for display.
            cards.add(new SimCard(null, AppUtils.formatDateLocalized(AppUtils.parseCompactDate("" + record.getPrescriptionDate())), String.valueOf(record.getFeeding()), editLabel, deleteLabel));
        }
        View.OnClickListener onEditClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedingRecord record = AlimentacionActivity.this.findRecord(((ImageViewSim) view).getImagenDatoSim().getLabel());
                if (record != null) {
                    AlimentacionActivity.this.selectedId = record.getFeedingId();
                    AlimentacionActivity.this.fechaField.setText(AppUtils.formatDateLocalized(AppUtils.parseCompactDate("" + record.getPrescriptionDate())));
                    // The calendar is set as well as the text because save and the null-date check
                    // read the date from the calendar, not from the shown text.
                    AlimentacionActivity.this.fechaField.getFechaCalendario().setTime(AppUtils.parseCompactDate("" + record.getPrescriptionDate()));
                    AlimentacionActivity.this.observationsEdit.setText(record.getFeeding());
                }
            }
        };
        View.OnClickListener onDeleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedingRecord record = AlimentacionActivity.this.findRecord(((ImageViewSim) view).getImagenDatoSim().getLabel());
                if (record != null) {
                    new androidx.appcompat.app.AlertDialog.Builder(AlimentacionActivity.this.context).setMessage(AlimentacionActivity.this.getResources().getString(R.string.simMsgConfirmacionLabel)).setCancelable(false).setPositiveButton(AlimentacionActivity.this.getString(R.string.simBtnSi), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseHelper dbHelper = new DatabaseHelper(AlimentacionActivity.this.context);
                            // The whole record is written back with its active flag at 0, and
                            // loadRecords selects only rows with activo=1, so the row drops out
                            // without being deleted.
                            record.setActive(0);
                            dbHelper.update("sim_alimentacion", record, String.valueOf(record.getFeedingId()));
                            // Reloading rebuilds both the cards and the records list, so the
                            // deactivated row disappears and findRecord no longer returns it.
                            AlimentacionActivity.this.loadRecords(dbHelper, AlimentacionActivity.this.neonato.getNeonateId());
                            dbHelper.close();
                        }
                    }).setNegativeButton(AlimentacionActivity.this.getString(R.string.simBtnNo), null).show();
                }
            }
        };
        this.listView.setItems(cards, null, onEditClick, onDeleteClick);
        this.adapter = (SimCardAdapter) this.listView.getListView().getAdapter();
    }

    private FeedingRecord findRecord(String id) {
        for (FeedingRecord record : (List<FeedingRecord>) this.records) {
            // Returns the first record whose feedingId equals the parsed id. An empty id never
            // matches, and the null returned when nothing matches makes both card handlers do
            // nothing.
            if (AppUtils.isNotEmpty(id) && record.getFeedingId() == AppUtils.parseIntSafe(id)) {
                return record;
            }
        }
        return null;
    }

    private void resetForm() {
        // Puts the form back to a new entry: today's date in both the text and the calendar, empty
        // notes, an emptied web view and selectedId 0, so the next save inserts.
        this.fechaField.setText(AppUtils.formatDateLocalized(new Date()));
        this.fechaField.getFechaCalendario().setTime(new Date());
        this.observationsEdit.setText("");
        this.listView.getWebView().loadData("", "text/html; charset=utf-8", "UTF-8");
        this.selectedId = 0;
    }

    private boolean validateForm() {
        // There are two checks: the shown date text goes through validateField, and then a missing
        // calendar time is reported under the null-date message with an empty value.
        if (!AppUtils.validateField(this.context, this.fechaField, getString(R.string.simFechaPrescripcion), this.fechaField.getEditText().getText().toString())) {
            return false;
        }
        if (this.fechaField.getFechaCalendario().getTime() == null) {
            return AppUtils.validateField(this.context, this.fechaField, getString(R.string.simFechaPrescripcionNull), "");
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.saveButton)) {
            if (!validateForm()) {
                return;
            }
            DatabaseHelper db = new DatabaseHelper(this.context);
            FeedingRecord record = new FeedingRecord();
            record.setNeonateId(this.neonato.getNeonateId());
            // The date is stored as the same compact integer form that loadRecords parses back for
            // display.
            record.setPrescriptionDate(AppUtils.toCompactInt(this.fechaField.getFechaCalendario().getTime()));
            record.setFeeding(this.observationsEdit.getText().toString());
            long result = 0;
            if (this.selectedId == 0) {
                result = db.insert("sim_alimentacion", record);
            } else {
                // The record is built fresh for each save, so on an update its feedingId must be
                // copied from selectedId before writing.
                record.setFeedingId(this.selectedId);
                result = db.update("sim_alimentacion", record, String.valueOf(this.selectedId));
            }
            // A result of 0 or less leaves the form filled and the list unchanged; the database is
            // closed in either case.
            if (result > 0) {
                this.selectedId = 0;
                resetForm();
                loadRecords(db, this.neonato.getNeonateId());
            }
            db.close();
        } else if (view.equals(this.cancelButton)) {
            resetForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alimentacion);
        setToolbar((Toolbar) findViewById(R.id.my_toolbar));
        this.context = this;
        this.selectedId = 0;
        this.listView = (VisualizaView) findViewById(R.id.listaAlimentacion);
        this.saveButton = (ImageView) findViewById(R.id.saveButton);
        this.cancelButton = (ImageView) findViewById(R.id.cancelButton);
        Display mdisp = getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        int maxY = mdispMetrics.heightPixels;
        int maxX = mdispMetrics.widthPixels;
        this.observationsEdit = (EditText) findViewById(R.id.observationsEdit);
        // The notes box is sized from the screen, at half its width and an eighth of its height;
        // for example, a 1080 by 1920 display gives 540 by 240 pixels.
        this.observationsEdit.setWidth(maxX / 2);
        this.observationsEdit.setHeight(maxY / 8);
        this.fechaField = (SimEditText) findViewById(R.id.fechaAlimentacionEdit);
        this.fechaField.getEditText().setTextSize(16.0f);
        this.fechaField.setActividad(this);
        this.fechaField.setTipoAccionOk(SimEditText.ACTION_NONE);
        this.fechaField.setText(AppUtils.formatDateLocalized(new Date()));
        // Every query and every save uses this neonate's id, so it is looked up before the list is
        // first loaded.
        this.neonato = Neonate.findActive(this);
        this.saveButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // This helper is opened for the first load only and closed right away; each later write
        // opens its own.
        DatabaseHelper db = new DatabaseHelper(this.context);
        loadRecords(db, this.neonato.getNeonateId());
        db.close();
        LayoutAnuncio.attachAd((LinearLayout) findViewById(R.id.layFormAlimentacion));
    }
}
