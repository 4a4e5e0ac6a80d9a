/*
 * Shows a dialog that lists every neonate from sim_neonato as a radio button in a single group.
 * Accept marks the checked neonate through Neonate.updateActiveStatus and opens
 * PacienteInformacionActivity through the navigator. The list is read once while the dialog is
 * built, and the helper is closed before any click can happen. Cancel only dismisses the dialog.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.List;

import database.DatabaseHelper;
import sim.salud.cartillaVacunacion2.BaseActivity;
import sim.salud.cartillaVacunacion2.PacienteInformacionActivity;
import sim.salud.cartillaVacunacion2.R;

public class NeonateSelectDialog {

    private Context context;
    private BaseActivity navigator;
    private TableLayout table;

    public NeonateSelectDialog(Context context, View caller, BaseActivity navigator) {
        this.context = context;
        this.navigator = navigator;
        this.showNeonateDialog();
    }

    private void showNeonateDialog() {
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.neonate_dialog);
        table = dialog.findViewById(R.id.table);
        dialog.setTitle(context.getString(R.string.selectNeonate));

        DatabaseHelper database = new DatabaseHelper(this.context);
        // The result is cast to List<Neonate>, which relies on the Neonate instance passed in to
        // produce records of that type.
        List<Neonate> neonates = (List<Neonate>) database.query("sim_neonato", new Neonate(), "-1", null);

        database.close();
        final RadioGroup group = new RadioGroup(this.context);
        for(Neonate neonate : neonates) {
            RadioButton button = new RadioButton(context);
            // The button's view id carries the neonate id. The accept handler reads the choice
            // back from that id, and RadioGroup uses the id to keep a single button checked, so
            // each id must be unique.
            button.setId(neonate.getNeonateId());
            button.setText(neonate.getName());
            group.addView(button);
        }

        TableRow row = new TableRow(context);
        row.addView(group);
        table.addView(row);

        final ImageView acceptButton = dialog.findViewById(R.id.aceptar);
        final ImageView cancelButton = dialog.findViewById(R.id.cancelar);

        View.OnClickListener buttonsHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(acceptButton)) {
                    // -1 means no button is checked. In that case the accept click does nothing
                    // and the dialog stays open.
                    int neonateId = -1;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        RadioButton button = (RadioButton) group.getChildAt(i);
                        if(button.isChecked()) {
                            neonateId = button.getId();
                            break;
                        }
                    }
                    // An id of 0 still counts as a selection, because the test is >= 0.
                    if (neonateId >= 0) {
                        Neonate.updateActiveStatus(context, neonateId);
                        navigator.openScreen(PacienteInformacionActivity.class);
                    }
                } else if(v.equals(cancelButton)) {
                    dialog.dismiss();
                }
            }
        };

        acceptButton.setOnClickListener(buttonsHandler);
        cancelButton.setOnClickListener(buttonsHandler);
        dialog.show();
    }
}
