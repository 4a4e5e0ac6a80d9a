/*
 * Builds a scrollable table of reminder times for the active neonate. A single joined query
 * fetches the active alarms of active reminders of the requested type, ordered by reminder id and
 * then date. While walking that list, each change of reminder id loads the reminder row and adds
 * its name as a bold heading sized to the static screenWidth. One row per alarm time follows each
 * heading.
 */
package app.vaccine.reminder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.util.AppUtils;
import app.util.DateHelper;
import app.util.Neonate;
import app.util.ReminderAlarm;
import app.util.ReminderRecord;
import database.DatabaseHelper;

/**
 * Lista los recordatorios activos del neonato activo de un tipo (argumento tipoRecordatorio),
 * cada uno con sus horarios.
 */
public class ReminderListFragment extends Fragment {
    public static int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt gives 0 when the argument is missing, so type 0 would be listed.
        int tipo = getArguments().getInt("tipoRecordatorio");
        Neonate neonato = Neonate.findActive(getContext());
        TableLayout tabla = new TableLayout(getContext());
        DatabaseHelper db = new DatabaseHelper(getContext());
        String sql = "select a.* from sim_recordatorio_alarma a inner join sim_recordatorio r on r.sim_recordatorio_id=a.sim_recordatorio_id"
                + " where r.tipo_recordatorio=? and r.sim_neonato_id=? and r.activo=1 and a.activo=1 order by a.sim_recordatorio_id, a.fecha_recordatorio";
        List<ReminderAlarm> alarmas = db.query(sql, new ReminderAlarm(), new String[]{String.valueOf(tipo), String.valueOf(neonato.getNeonateId())});
        // Starting at 0 makes the first alarm open a heading, unless its reminder id is itself 0.
        int recordatorioId = 0;
        for (ReminderAlarm alarma : alarmas) {
            // Grouping depends on the query ordering by a.sim_recordatorio_id. Without it, one
            // reminder could get several headings.
            if (alarma.getReminderId() != recordatorioId) {
                recordatorioId = alarma.getReminderId();
                // The inner join guarantees that this reminder row exists, so get(0) finds an
                // item.
                List<ReminderRecord> recordatorio = db.query("select * from sim_recordatorio where sim_recordatorio_id=?", new ReminderRecord(), new String[]{String.valueOf(recordatorioId)});
                TextView nombre = createCell(recordatorio.get(0).getName());
                nombre.setTypeface(null, Typeface.BOLD);
                nombre.setWidth(screenWidth);
                tabla.addView(nombre);
            }
            TableRow row = new TableRow(getContext());
            // fecha_recordatorio holds a compact date-time. It is parsed and then reformatted for
            // display.
            row.addView(createCell(AppUtils.formatDateTime(DateHelper.parseDateTimeCompact(alarma.getReminderDate()))));
            tabla.addView(row);
        }
        db.close();
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(tabla);
        return scroll;
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setPadding(10, 5, 10, 5);
        cell.setText(text);
        return cell;
    }
}
