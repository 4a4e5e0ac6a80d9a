/*
 * Extends the vaccine screen for launches from an alarm. When the inherited isAlarm flag is set,
 * it opens the alarm dialog for the record id passed in the tablaSimId extra. Closing that dialog
 * finishes firstActivity and this activity, then ends the process.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.util.AppUtils;

public class VacunaAlarmaActivity extends VacunaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isAlarm){
            Bundle extras = getIntent().getExtras();
            // The extra is read as a Serializable and parsed from its string form, so either a
            // number or its text works.
            Dialog dialog= showAlarmDialog( getContext(), AppUtils.parseIntSafe(extras.getSerializable("tablaSimId").toString()));
            ImageView close=(ImageView)dialog.findViewById(R.id.btn_cerrar_popuo_alarma);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                firstActivity.finish();
                        finish();
                        // System.exit ends the whole process after both finish calls.
                        System.exit(-1);
                }
            });
            dialog.show();
        }
    }
}
