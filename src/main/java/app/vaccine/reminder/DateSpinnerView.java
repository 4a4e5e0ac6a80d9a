/*
 * Lets the user pick a date with three spinners for day, month and year, added in that order to
 * the layout. setFecha must run before any read, because the year spinner has no adapter until it
 * fills one. getFecha builds a strict Calendar from the three selected positions. getFechaYYYYMMDD
 * formats that result back into the compact text form.
 */
package app.vaccine.reminder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

/**
 * Fecha capturada con tres listas: dia, mes y anio.
 */
public class DateSpinnerView extends LinearLayout {
    private final Spinner spDia;
    private final Spinner spMes;
    private final Spinner spAnio;

    public DateSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The day list is always 1 to 31 whatever the month, so impossible combinations can be
        // chosen, and getFecha rejects them.
        spDia = createSpinner(context, 1, 31);
        spMes = createSpinner(context, 1, 12);
        spAnio = new Spinner(context);
        addView(spDia);
        addView(spMes);
        addView(spAnio);
    }

    private Spinner createSpinner(Context context, int from, int to) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, range(from, to)));
        return spinner;
    }

    private static List<String> range(int from, int to) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    /**
     * Llena los anios (anios en total, hasta el siguiente al actual) y selecciona la fecha
     * compacta yyyyMMdd.
     */
    public void setFecha(String fecha, int anios) {
        int ultimo = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The years run from primero up to next year. For example, anios 3 lists the previous,
        // current and next year.
        int primero = ultimo - anios + 1;
        spAnio.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, range(primero, ultimo)));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(AppUtils.parseCompactDate(fecha));
        // Spinner positions start at 0, so day 1 is position 0. Calendar.MONTH is already
        // zero-based, and the year position is the year minus primero. The date's year must
        // therefore lie within the listed range.
        spDia.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        spMes.setSelection(calendar.get(Calendar.MONTH));
        spAnio.setSelection(calendar.get(Calendar.YEAR) - primero);
    }

    /**
     * Regresa null cuando la fecha no existe, por ejemplo 31 de febrero.
     */
    public Date getFecha() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear zeroes the time fields. Non-lenient mode makes getTime throw
        // IllegalArgumentException for a date such as 31 February instead of rolling it into
        // March.
        calendar.setLenient(false);
        // The month position is passed unchanged because Calendar months are zero-based; only the
        // day needs +1.
        calendar.set(Integer.parseInt((String) spAnio.getSelectedItem()), spMes.getSelectedItemPosition(), spDia.getSelectedItemPosition() + 1);
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getFechaYYYYMMDD() {
        Date fecha = getFecha();
        // Passes null through when getFecha finds the date invalid.
        return fecha == null ? null : new SimpleDateFormat(AppUtils.dateFormatCompact).format(fecha);
    }
}
