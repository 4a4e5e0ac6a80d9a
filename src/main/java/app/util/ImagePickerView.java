/*
 * A compound view with gallery, camera and remove buttons and a preview image, which hands the
 * picking work to a PhotoActivity. The mode passed to the code constructor picks the layout: 1
 * inflates imagepicker, and any other value inflates imagepickerspecial. Instances inflated from
 * XML get mode 0 and so also use imagepickerspecial. Clicks are routed to the activity given to
 * setActividad. Removing asks for confirmation, then clears the stored Uri and the preview and
 * reports -1 to a ValueSelectListener kept in the remove button's tag.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sim.salud.cartillaVacunacion2.PhotoActivity;
import sim.salud.cartillaVacunacion2.R;

public class ImagePickerView extends LinearLayout implements View.OnClickListener {
    private ImageView btnCargaImagen;
    public ImageView imagenVisualiza;
    public ImageView btnRemove;
    private PhotoActivity actividad;
    public LinearLayout container;

    /**
     * Changed only through setRutaImagenSeleccionada; confirming removal sets it to null.
     */
    private Uri rutaImagenSeleccionada;

    private int mode;

    private ImageView btnCamara;

    public ImagePickerView(Context context, int mode){
        super(context,null);
        this.mode = mode;
        inflateLayout(context);
    }

    private void inflateLayout(Context context){
        if(mode == 1){
            LayoutInflater.from(context).inflate(R.layout.imagepicker, this);
        }else{
            LayoutInflater.from(context).inflate(R.layout.imagepickerspecial, this);
        }


        // Both layouts must contain btnCargaImagen, btnClear and btnRemove, because listeners are
        // attached to them right after inflation.
        btnCargaImagen = findViewById(R.id.btnCargaImagen);
        btnCargaImagen.setOnClickListener(this);
        // The view with id btnClear is used as the camera button.
        btnCamara = findViewById(R.id.btnClear);
        btnRemove = findViewById(R.id.btnRemove);
        btnCamara.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        imagenVisualiza = findViewById(R.id.imagenVisualiza);
        container = findViewById(R.id.container);
        btnCamara.setOnClickListener(this);
    }

    public ImagePickerView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mode = 0;
        inflateLayout(context);
    }

    public Activity getActividad() {
        return actividad;
    }

    public ImageView getBtnCargaImagen() {
        return btnCargaImagen;
    }

    public ImageView getImagenVisualiza() {
        return imagenVisualiza;
    }

    public Uri getRutaImagenSeleccionada() {
        return rutaImagenSeleccionada;
    }

    @Override
    public void onClick(View view) {
        // The source of a click is matched by equals() against the button fields. setActividad
        // must be called before the first click, because every branch uses actividad.
        if(view.equals(this.btnCargaImagen)){
            actividad.loadImagefromGallery(this.imagenVisualiza);
        }else if(view.equals(btnCamara)){
            // btnCamara starts the camera flow.
            actividad.requestCameraPermissionAndCapture();
        }else if(view.equals(btnRemove)){
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setMessage(actividad.getString(R.string.aviso_remover_foto))
                    .setTitle(actividad.getString(R.string.alerta))
                    .setCancelable(false)
                    .setPositiveButton(actividad.getString(R.string.borrar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ImagePickerView.this.setRutaImagenSeleccionada(null);
                            ImagePickerView.this.getImagenVisualiza().setImageURI(null);

                            // -1 tells the listener that no image is selected any more. The
                            // listener is read from the tag when the dialog is confirmed, so it
                            // can be set or replaced at any time before that.
                            if(btnRemove.getTag() instanceof ValueSelectListener){
                                ((ValueSelectListener)btnRemove.getTag()).onValueSelected(-1);
                            }
                        }
                    })
                    .setNegativeButton(actividad.getString(R.string.cancelar), null)
                    .show();
        }
    }

    public void setActividad(PhotoActivity actividad) {
        this.actividad = actividad;
    }

    public void setBtnCargaImagen(ImageView btnCargaImagen) {
        this.btnCargaImagen = btnCargaImagen;
    }

    public void setImagenVisualiza(ImageView imagenVisualiza) {
        this.imagenVisualiza = imagenVisualiza;
    }

    public void setRutaImagenSeleccionada(Uri rutaImagenSeleccionada) {
        this.rutaImagenSeleccionada = rutaImagenSeleccionada;
    }
}
