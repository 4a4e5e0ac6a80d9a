/*
 * Lets the user record prescriptions for the active neonate, each with a date, observations and an
 * optional photo, and lists the active ones as cards. onCreate builds the form and calls
 * loadRecetas, which queries the database, keeps the rows in recetas and binds a card per row with
 * view, edit and delete listeners. Editing stores the chosen record in the shared
 * AppUtils.editedPrescription, and onClick then updates that record instead of inserting a new
 * one. Saving, deleting and clearing all reset the form through clearForm, and a successful save
 * or a delete rebuilds the list with loadRecetas.
 */
package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import card.IdLabel;
import card.SimCard;
import card.SimCardAdapter;
import database.DatabaseHelper;
import app.util.AppUtils;
import app.util.Neonate;
import app.util.Prescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import sim.salud.cartillaVacunacion2.lista.VisualizaView;
import sim.salud.cartillaVacunacion2.modelo.SimEditText;
import sim.salud.cartillaVacunacion2.widget.ImageViewSim;
import sim.salud.cartillaVacunacion2.widget.ImageViewZoomSim;

public class  RecetaActivity extends PhotoActivity implements View.OnClickListener {

    private Neonate usuario;
    private ImageView btnGuardar, btnLimpiar, btnImagen;
    private EditText descripcionInput;
    private SimEditText fechaInput;
    private Context appContext;
    private Activity activity;
    private VisualizaView listaRecetas;
    private SimCardAdapter recetaAdapter;
    /**
     * Rows from the last loadRecetas call. findRecetaById and the image lookup search this list,
     * so it must be reloaded after every database change.
     */
    private List recetas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receta);
        // Set the toolbar to act as the ActionBar for this Activity window
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appContext = this;
        activity = this;

        listaRecetas = (VisualizaView) findViewById(R.id.lista_receta);
        btnImagen = (ImageView) findViewById(R.id.btn_imagen_camara);
        btnImagen.setOnClickListener(this);
        btnGuardar = (ImageView) findViewById(R.id.btn_guardar_registro);
        btnLimpiar = (ImageView) findViewById(R.id.btn_limpiar_registro);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int pxHeight = outMetrics.heightPixels;
        int pxWidth = outMetrics.widthPixels;

        descripcionInput = (EditText) findViewById(R.id.receta_input);
        descripcionInput.setWidth(pxWidth / 3);// asigna 1/3 de el ancho de el componente
        descripcionInput.setHeight(pxHeight / 8);
        fechaInput = (SimEditText) findViewById(R.id.fecha_receta);
        fechaInput.getEditText().setTextSize(16.0F);
        fechaInput.setActividad(this);
        fechaInput.setTipoAccionOk(SimEditText.ACTION_NONE);
        fechaInput.setText((AppUtils.formatDateLocalized(new Date())));

        // The field is not set before onCreate runs, so the active neonate is looked up here; the
        // query below needs its id.
        if (usuario == null) {
            usuario = Neonate.findActive(RecetaActivity.this);
        }

        btnGuardar.setOnClickListener(this);
        btnLimpiar.setOnClickListener(this);

        DatabaseHelper sim = new DatabaseHelper(appContext);
        loadRecetas(sim, usuario.getNeonateId());
        sim.close();

        imagePicker.setActividad(this);

        // The image picker preview takes 70% of the screen height; showImagePreview later
        // overrides its width.
        imagePicker.imagenVisualiza.getLayoutParams().height = (int) (pxHeight * 0.7);

        LayoutAnuncio.attachAd( (LinearLayout) findViewById(R.id.layoutAnuncio));
    }// onCreate


    private void loadRecetas(DatabaseHelper sim, int neonatoId) {
        String[] whereClauseValue = new String[1];
        whereClauseValue[0] = String.valueOf(neonatoId);
        // Only rows with activo=1 are listed, newest prescription date first. Deleting sets activo
        // to 0 and keeps the row, so it drops out of this query.
        recetas = sim.query("select * from sim_receta where sim_neonato_id=? and activo=1 order by fecha_prescripcion desc", new Prescription(), whereClauseValue);

        List<SimCard> tarjetas = new ArrayList<>();
        // Each card carries three labels: the image path for the view button, and the prescription
        // id as text for the edit and delete buttons. The listeners below read these labels back
        // to find the row.
        for (Prescription receta : (List<Prescription>) recetas) {
            // para el label de imagen seleccionada.
            IdLabel labelImagen = new IdLabel(R.drawable.btn_imagen_power, receta.getImageName());
            // id de la receta para el botón de editar
            IdLabel labelEditar = new IdLabel(R.drawable.btn_camas_power, String.valueOf(receta.getPrescriptionId()));

            // id de la receta para el botón de eliminar
            IdLabel labelEliminar = new IdLabel(R.drawable.btn_delete_card, String.valueOf(receta.getPrescriptionId()));
            // Dates are stored in compact numeric form, so each one is parsed and then formatted
            // for display.
            tarjetas.add(new SimCard(labelImagen,
                    AppUtils.formatDateLocalized(AppUtils.parseCompactDate(receta.getPrescriptionDate() + "")),
                    String.valueOf(receta.getObservations()),
                    labelEditar,
                    labelEliminar
            ));
        }// fin for

        // muestra la imagen de la receta en pantalla completa
        View.OnClickListener btnVerOnclick = new View.OnClickListener() {
            public void onClick(View v) {

                // The label read here is the image path set in labelImagen.
                ImageViewSim imageSim = (ImageViewSim) v;
                if (AppUtils.isNotEmpty(imageSim.getImagenDatoSim().getLabel())) {
                    File imagen = new File(imageSim.getImagenDatoSim().getLabel());
                    if (imagen.exists()) {
                        // The date comes from the prescription whose image name equals the clicked
                        // path. If no row matches, fechaImagen stays empty and no dialog is shown.
                        String fechaImagen = "";
                        Iterator<Prescription> it = recetas.iterator();
                        while (it.hasNext()) {
                            Prescription recetaEncontrada = it.next();
                            if (AppUtils.isNotEmpty(imageSim.getImagenDatoSim().getLabel()) && recetaEncontrada.getImageName() != null && recetaEncontrada.getImageName().equals(imageSim.getImagenDatoSim().getLabel())) {
                                fechaImagen = AppUtils.formatDateLocalized(AppUtils.parseCompactDate(recetaEncontrada.getPrescriptionDate() + ""));
                                break;
                            }
                        }

                        if (AppUtils.isNotEmpty(fechaImagen)) {
                            showFullImageDialog(imagen, fechaImagen);
                        }

                    }
                }
            }
        };
        // funcionalidad del botón consultar agrega la información capturada en cada ficha en las cajas correspondientes
        View.OnClickListener btnEditarOnclick = new View.OnClickListener() {
            public void onClick(View v) {

                ImageViewSim imagenView = (ImageViewSim) v;
                // The label is the prescription id as text; null means the row is no longer in
                // recetas.
                Prescription receta = findRecetaById(imagenView.getImagenDatoSim().getLabel());
                if (receta != null) {
                    // While AppUtils.editedPrescription is set, saving updates this record instead of
                    // inserting a new one. clearForm and a successful save set it back to null.
                    AppUtils.editedPrescription = receta;

                    // Both the visible text and the calendar are set, because saving reads the
                    // date from the calendar, not from the text.
                    fechaInput.setText(AppUtils.formatDateLocalized(AppUtils.parseCompactDate(receta.getPrescriptionDate() + "")));
                    fechaInput.getFechaCalendario().setTime(AppUtils.parseCompactDate(receta.getPrescriptionDate() + ""));
                    descripcionInput.setText(receta.getObservations());
                    // A record without a photo must not keep the one shown before.
                    imagePicker.setRutaImagenSeleccionada(null);
                    // Clearing the URI blanks the preview before a photo, if any, is loaded below.
                    imagePicker.getImagenVisualiza().setImageURI(null);
                    if (AppUtils.isNotEmpty(receta.getImageName())) {
                        File imagenFile = new File(receta.getImageName());
                        if (imagenFile.exists()) {
                            imagePicker.setRutaImagenSeleccionada(Uri.fromFile(imagenFile));
                            imagePicker.getImagenVisualiza().setImageURI(imagePicker.getRutaImagenSeleccionada());
                        }
                    }


                }
            }
        };

        // Funcion para eliminar la receta.
        View.OnClickListener btnEliminarOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                ImageViewSim imagenView = (ImageViewSim) v;
                final Prescription receta = findRecetaById(imagenView.getImagenDatoSim().getLabel());
                if (receta != null) {
                    // The dialog cannot be dismissed by tapping outside; the negative button has
                    // no listener and only closes it.
                    AlertDialog.Builder build = new AlertDialog.Builder(appContext)
                            .setMessage(getResources().getString(R.string.pregunta_eliminar)).setCancelable(false).setPositiveButton(getString(R.string.option_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // desactiva la receta
                                    DatabaseHelper db = new DatabaseHelper(getAppContext(RecetaActivity.this));
                                    // The record is marked inactive and updated by its id; the row
                                    // stays in the table.
                                    receta.setActive(0);
                                    db.update("sim_receta", receta, String.valueOf(receta.getPrescriptionId()));
                                    if (AppUtils.isNotEmpty(receta.getImageName())) {
                                        // The photo file is removed from storage together with the
                                        // record.
                                        AppUtils.deleteFile(receta.getImageName());
                                    }
                                    // A deleted record that was being edited leaves the form.
                                    if (receta == AppUtils.editedPrescription) clearForm();
                                    // Rebuilding from the database removes the card from the list
                                    // and refreshes recetas.
                                    reloadRecetas(RecetaActivity.this, db, getUsuario(RecetaActivity.this).getNeonateId());
                                    db.close();

                                }
                            }).setNegativeButton(getString(R.string.option_no), null);
                    build.show();
                }
            }
        };

        // The three listeners are passed in card button order: view, edit, delete.
        listaRecetas.setItems(tarjetas, btnVerOnclick, btnEditarOnclick, btnEliminarOnclick);// aplica los elementos a la lista
        recetaAdapter = (SimCardAdapter) listaRecetas.getListView().getAdapter();


    }


    //Permite generar un pop con la imagen más grande
    private void showImagePreview() {

        // Shows the image picker in a full screen dialog so the user can choose or view the photo
        // at a larger size.
        final Dialog dialog = new Dialog(appContext);
        dialog.setContentView(R.layout.preview_imagen_dialog);
        dialog.setTitle(getString(R.string.dialog_previa_imagen));

        // abre la conexión a la base de datos
        DatabaseHelper db = new DatabaseHelper(appContext);
        db.open();


        // título del diálogo
        TextView titulo = (TextView) dialog.findViewById(R.id.mensaje_titulo_popup);
        titulo.setText(getString(R.string.imagen_receta));

        // ambos botones cierran el diálogo
        final ImageView cancelarDialogOk = (ImageView) dialog.findViewById(R.id.cancelar_dialog_ok);
        final ImageView cancelarDialog = (ImageView) dialog.findViewById(R.id.btn_cancelar_dialog);
        final TableLayout contenidoInfoPaciente = (TableLayout) dialog.findViewById(R.id.contenido_info_paciente);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        contenidoInfoPaciente.removeAllViews();

        // quita el selector de imagen de la fila que lo contenía antes
        if (imagePicker.getParent() != null) {
            if (imagePicker.getParent() instanceof TableRow) {
                ((TableRow) imagePicker.getParent()).removeView(imagePicker);
            }

        }

        TableRow fila = new TableRow(this);
        fila.addView(imagePicker);
        contenidoInfoPaciente.addView(fila);

        // Row and preview take 80% of screenWidth, and FIT_XY stretches the image to fill that
        // box.
        fila.getLayoutParams().width = (int) (screenWidth * 0.8);
        fila.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        imagePicker.getImagenVisualiza().getLayoutParams().width = (int) (screenWidth * 0.8);
        fila.setGravity(Gravity.CENTER);
        imagePicker.getImagenVisualiza().setScaleType(ImageView.ScaleType.FIT_XY);

        View.OnClickListener cerrarListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.equals(cancelarDialogOk)) {
                    // Both close buttons detach the picker from the row, so the next preview can
                    // add it to a new row.
                    fila.removeView(imagePicker);
                    dialog.dismiss();

                } else if (v.equals(cancelarDialog)) {
                    fila.removeView(imagePicker);
                    dialog.dismiss();

                }


            }
        };

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        cancelarDialogOk.setOnClickListener(cerrarListener);
        cancelarDialog.setOnClickListener(cerrarListener);

        db.close();

        dialog.show();
    }

    // muestra la imagen en un diálogo de pantalla completa junto con su fecha
    private void showFullImageDialog(File imagen, String fecha) {


        // Shows a saved prescription photo full screen with its date in the title.
        final Dialog dialog = new Dialog(appContext);
        dialog.setContentView(R.layout.full_imagen_dialog);
        dialog.setTitle(getString(R.string.dialog_previa_imagen));
        // título del diálogo con la fecha de la receta
        TextView titulo = (TextView) dialog.findViewById(R.id.mensaje_titulo_popup);
        titulo.setText(getString(R.string.receta_del) + " " + fecha);
        final ImageView btnCerrarImagen = (ImageView) dialog.findViewById(R.id.cancelar_dialog_ok);
        ImageViewZoomSim imagenCompleta = (ImageViewZoomSim) dialog.findViewById(R.id.full_imagen);
        imagenCompleta.setImageURI(imagen);
        // Zoom is reset so each image opens unzoomed.
        imagenCompleta.resetZoom();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        btnCerrarImagen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (v.equals(btnCerrarImagen)) {
                    dialog.dismiss();

                }

            }
        });

        dialog.show();

    }

    /**
     * Returns the first loaded prescription whose id equals the parsed text, or null; for example
     * "12" matches the row with id 12, and an empty id never matches.
     */
    private Prescription findRecetaById(String id) {
        for (Prescription registro : (List<Prescription>) recetas) {
            if (AppUtils.isNotEmpty(id) && registro.getPrescriptionId() == AppUtils.parseIntSafe(id)) {
                return registro;
            }
        }
        return null;
    }


    @Override
    public void onClick(View v) {

        if (v.equals(btnGuardar)) {
            if (validateForm()) {
                // Handles the save, clear and camera buttons; saving inserts a new record or,
                // while editedPrescription is set, updates that one.
                DatabaseHelper sim = new DatabaseHelper(appContext);
                // Reusing the edited record keeps its prescription id when editing.
                Prescription receta = AppUtils.editedPrescription != null ? AppUtils.editedPrescription : new Prescription();
                receta.setNeonateId(usuario.getNeonateId());
                // The date is taken from the calendar and stored in compact numeric form.
                receta.setPrescriptionDate(AppUtils.toCompactInt(fechaInput.getFechaCalendario().getTime()));
                receta.setObservations(descripcionInput.getText().toString());

                // validación para que se sobreescriba una imagen nueva en el registro el cual se esta modificando
                if (AppUtils.isNotEmpty(receta.getImageName())) {

                    // When the record already has a photo and the picker holds no selection or a
                    // different path, the old file is deleted and the name cleared. For example,
                    // with /a.jpg stored and /b.jpg picked, /a.jpg is deleted and a copy of /b.jpg
                    // is stored below.
                    if (imagePicker == null || imagePicker.getRutaImagenSeleccionada() == null || !receta.getImageName().equals(imagePicker.getRutaImagenSeleccionada().getPath())) {
                        new File(receta.getImageName()).delete();
                        receta.setImageName(null);
                    }

                }

                try {

                    // Whenever the picker has a selection, it is copied and the copy's path
                    // becomes the image name. If the copy throws, the error is printed and the
                    // record is still saved with the name left as above.
                    if (imagePicker != null && imagePicker.getRutaImagenSeleccionada() != null) {
                        receta.setImageName(copyImageToFolder(imagePicker.getRutaImagenSeleccionada().getPath()));
                    } // if imagen seleccionada

                } catch (IOException e) {

                    e.printStackTrace();
                }

                long saveUpdate = 0;

                // The edited record, when present, is updated by its own prescription id;
                // otherwise a new row is inserted.
                if (AppUtils.editedPrescription == null)
                    saveUpdate = sim.insert("sim_receta", receta);
                else
                    saveUpdate = sim.update("sim_receta", receta, String.valueOf(AppUtils.editedPrescription.getPrescriptionId()));
                // The form and the edited record are cleared only when the insert or update reports
                // success. Otherwise they stay filled so the user can save again.
                if (saveUpdate > 0) {
                    //- limpia los datos registrados
                    AppUtils.editedPrescription = null;
                    System.out.println("Se guardo Correctamente");
                    clearForm();

                    // Reloads with the same helper before it is closed below.
                    loadRecetas(sim, usuario.getNeonateId());

                }
                sim.close();
            }
        } else if (v.equals(btnLimpiar)) {
            clearForm();
        } else if (v.equals(btnImagen)) {
            showImagePreview();
        }
    }

    /**
     * limpia los elementos del de la interfaz
     */
    private void clearForm() {
        // Resets the form for a new entry: today's date in both text and calendar, empty
        // observations, no photo, and no edited record, so the next save inserts.
        fechaInput.setText(AppUtils.formatDateLocalized(new Date()));
        fechaInput.getFechaCalendario().setTime(new Date());
        descripcionInput.setText("");
        if (imagePicker != null) {
            imagePicker.setRutaImagenSeleccionada(null);
            imagePicker.getImagenVisualiza().setImageURI(null);
        }

        // The list's web view is emptied as well.
        listaRecetas.getWebView().loadData("", "text/html; charset=utf-8", "UTF-8");
        AppUtils.editedPrescription = null;
    }

    /**
     * Permite validar el formulario de acuerdo al tipo de pantalla que se cargue
     */
    private boolean validateForm() {

        //valida la fecha
        if (!AppUtils.validateField(appContext, fechaInput, getString(R.string.error_fecha_valida),
                fechaInput.getEditText().getText().toString())) {
            return false;
        }

        if (fechaInput.getFechaCalendario().getTime() == null) {
            if (!AppUtils.validateField(appContext, fechaInput, getString(R.string.error_field_requerido), "")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static accessors give the nested listeners and other code access to this activity's private
     * state; the delete confirmation uses getAppContext, reloadRecetas and getUsuario.
     */
    static Context getAppContext(RecetaActivity    act){
        return act.appContext;
    }

    static void reloadRecetas(RecetaActivity act, DatabaseHelper sim, int neonateId){
        act.loadRecetas(sim,neonateId);
    }
    static Neonate getUsuario(RecetaActivity act){
        return act.usuario;
    }
    static List getRecetas(RecetaActivity act){
        return act.recetas;
    }
    /**
     * Delegates to showFullImageDialog with the same file and date text.
     */
    static void showFullImage(RecetaActivity act,File imagen, String fecha){

        act.showFullImageDialog(imagen,fecha);
    }
    static   SimEditText getFechaInput(RecetaActivity act){
        return act.fechaInput;
    }
    static   EditText getDescripcionInput(RecetaActivity act){
        return act.descripcionInput;
    }
    /**
     * Same lookup as findRecetaById, returning null when no loaded prescription has that id.
     */
    static Prescription findReceta(RecetaActivity act,String id){

      return act.findRecetaById(id);

    }

}
