/*
 * Text view that styles itself as a bold, centred cell with a fixed background and font colour. It
 * also carries one arbitrary object and a list of objects that callers attach and read back.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sim.salud.cartillaVacunacion2.R;

public class SimTextView extends AppCompatTextView {
    private List listObject;
    private Object simObject;

    public SimTextView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.agenda_date_textview);
        setTextColor(ContextCompat.getColor(context, R.color.colorFontColor));
        setTypeface(null, Typeface.BOLD);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Starts as an empty list rather than null; setListObject later replaces it with the
        // caller's own list, which is kept by reference.
        this.listObject = new ArrayList();
    }

    public List<Object> getListObject() {
        return this.listObject;
    }

    public Object getSimObject() {
        return this.simObject;
    }

    public void setListObject(List<Object> list) {
        this.listObject = list;
    }

    public void setSimObject(Object simObject) {
        this.simObject = simObject;
    }
}
