/*
 * Shows a date picker dialog that opens at a given date and hands the chosen date to a listener.
 * newInstance stores the listeners and the calendar in fields and also puts the calendar in the
 * arguments, and onCreateDialog reads the start date from those arguments. With a cancel listener
 * the dialog has a skip button that calls it and a separate cancel button that only closes.
 * Without one it has a single cancel button.
 */
package app.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import sim.salud.cartillaVacunacion2.R;

public class DatePickerFragment extends DialogFragment {

    /**
     * Held only in fields; the arguments bundle carries just the calendar.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private DialogInterface.OnClickListener cancelListener;
    private Calendar calendar;

    /**
     * Create the fragment through this factory. The calendar also goes into the arguments, so a
     * fragment that the system recreates (after a rotation) starts at the same date.
     */
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, DialogInterface.OnClickListener cancelListener, Calendar cal){
        DatePickerFragment frag = new DatePickerFragment();
        frag.setListeners(listener,cancelListener, cal);
        Bundle args = new Bundle();
        args.putSerializable("calendar", cal);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Start the picker at the date of the given calendar
        final Calendar c = Calendar.getInstance();
        // requireArguments throws when no arguments were set, so the fragment has to be created
        // through newInstance. The time is copied into a new Calendar, so the picker does not read
        // the stored object after this point.
        c.setTime(((Calendar) requireArguments().getSerializable("calendar")).getTime());


        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which is the form DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), dateSetListener, year, month, day);

        if(cancelListener != null) {
            // The negative button runs cancelListener under the "omitir" label. The neutral
            // "cancelar" button has an empty handler, so pressing it only dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, requireActivity().getString(R.string.omitir), cancelListener);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, requireActivity().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only closes the dialog
                }
            });
        }else{
            // cancelListener is null on this path, so the button just dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, requireActivity().getString(R.string.cancelar), cancelListener);
        }

        return dialog;
    }

    /**
     * Sets the fields only and leaves the arguments as they are, so onCreateDialog keeps using the
     * calendar passed to newInstance.
     */
    public void setListeners(DatePickerDialog.OnDateSetListener listener, DialogInterface.OnClickListener cancel, Calendar cal){
        this.dateSetListener = listener;
        this.cancelListener = cancel;
        this.calendar = cal;
    }
}
