package sim.salud.cartillaVacunacion2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import card.IdLabel;

/**
 * Imagen que lleva su IdLabel: el id es el drawable y la etiqueta el dato del registro.
 */
public class ImageViewSim extends LinearLayout {
    private final ImageView imageView;
    private IdLabel imagenDatoSim;

    public ImageViewSim(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public IdLabel getImagenDatoSim() {
        return imagenDatoSim;
    }

    public void setImagenDatoSim(IdLabel imagenDatoSim) {
        this.imagenDatoSim = imagenDatoSim;
    }
}
