package controles;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Icono de una dosis de vacuna personalizada; guarda los objetos y vistas que usa su click.
 */
public class DoseButton extends AppCompatImageView {
    private final List lstObjecto = new ArrayList();
    private final List lstView = new ArrayList();

    public DoseButton(Context context) {
        super(context);
    }

    public List getLstObjecto() {
        return lstObjecto;
    }

    public List getLstView() {
        return lstView;
    }
}
