package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import database.DatabaseHelper;
import app.vaccine.reminder.DateSpinnerView;
import app.util.AppUtils;
import app.util.Neonate;
import app.util.ValueSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Creates a neonate, or edits the active one when the "modificaNeonato" extra is true. A
 * successful save opens PacienteInformacionActivity.
 */
public class RegistraNeonatoActivity extends PhotoActivity implements View.OnClickListener {

    public static String currentNeonatoName;
    public static String currentPhotoPath;
    private ImageView btnGuardar, btnSiguiente;
    private EditText nombreInput, ordenInput, lugarNacimientoInput;
    private Spinner spinnerSexo, spinnerGrupoSanguineo;
    private DateSpinnerView fechaInput;
    private Activity activity;
    // Attributes to check whether this is an EDIT an existing
    // Neonatoregistration or a NEW one.
    private boolean modoEdicion;
    private Neonate neonato;
    private Context context;
    private final String logTag = RegistraNeonatoActivity.class.getSimpleName();

    public static List getGeneros(Resources res) {
        List<String> generos = new ArrayList<>();
        Collections.addAll(generos, res.getStringArray(R.array.spinner_genero));
        return generos;
    }

    /**
     * Blood types are kept at fixed positions 0 to 7 in this order.
     */
    public static List getTiposSanguineos() {
        List<String> tiposSanguineos = new ArrayList<>();
        tiposSanguineos.add(0, "AB+");
        tiposSanguineos.add(1, "AB-");
        tiposSanguineos.add(2, "A+");
        tiposSanguineos.add(3, "A-");
        tiposSanguineos.add(4, "B+");
        tiposSanguineos.add(5, "B-");
        tiposSanguineos.add(6, "O+");
        tiposSanguineos.add(7, "O-");

        return tiposSanguineos;
    }

    private void setupSexoSpinner() {
        spinnerSexo = (Spinner) findViewById(R.id.spinner_sexo);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_genero, android.R.layout.simple_spinner_item);
        spinnerSexo.setAdapter(adapter);
    }

    private void setupSangreSpinner() {
        spinnerGrupoSanguineo = (Spinner) findViewById(R.id.spinner_tipo_sangre);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tipo_sangre, android.R.layout.simple_spinner_item);
        spinnerGrupoSanguineo.setAdapter(adapter);
    }

    private boolean validateForm() {

        // nombre
        if (!AppUtils.validateField(context, nombreInput, getString(R.string.error_nombre_valido), nombreInput.getText().toString())) {
            return false;
        }

        Date fechaNacimiento = fechaInput.getFecha();
        // fecha de nacimiento
        if (fechaNacimiento == null) {
            // The EditText here is new and not part of the layout. The method returns false
            // whatever validateField returns.
            AppUtils.validateField(context, new EditText(context), getString(R.string.error_fecha_nacimiento), "");
            return false;
        }

        // fecha de nacimiento no debe de se mayor a la actual
        else if (fechaNacimiento.getTime() > (new Date()).getTime()) {
            AppUtils.validateField(context, new EditText(context), getString(R.string.error_fecha_mayor_nacimiento), "");
            return false;
        }

        // valida que se encuentre en el rango 1-10

        if (ordenInput.getText().toString().length() > 0) {
            int orden = AppUtils.parseIntSafe(ordenInput.getText().toString());
            if (orden < 1 || orden > 10) {
                ordenInput.setText("");
                if (!AppUtils.validateField(context, ordenInput, getString(R.string.error_orden_nacimiento), ordenInput.getText().toString())) {
                    return false;
                }

            }
        }

        return true;
    }

    @Override
    public void onClick(View view) {

        if (view.equals(btnGuardar)) {

            if (validateForm()) {

                DatabaseHelper db = new DatabaseHelper(context);
                //creando un neonato vacío, o actualizando al ya existente.
                Neonate registro = (neonato != null) ? neonato : new Neonate();
                //----------------------------------------------------------------------------------------------------------------
                //indicando el nombre del neonato
                registro.setName(nombreInput.getText().toString());
                //indicando el apgar (si fue capturado)
                registro.setApgar(AppUtils.parseIntSafe(ordenInput.getText().toString()));
                //reutilizaremos el capo 'allergy' para almacenar el lugar de nacimiento del neonato.
                registro.setAllergy(lugarNacimientoInput.getText().toString());
                //indicando el sexo del neonato
                registro.setSex(this.spinnerSexo.getSelectedItemPosition());
                //indicando el grupo sanginueo del neonato
                registro.setBloodTypeId(spinnerGrupoSanguineo.getSelectedItemPosition());
                //indicando la fecha de nacimiento del neonato
                registro.setBirthDate(fechaInput.getFechaYYYYMMDD());

                try {

                    // A new selection replaces the stored image once it is copied, and the old file is
                    // then deleted when its path differs. The ic_action_usuario tag, set by the
                    // remove button, means the user removed the image, so the file is deleted and
                    // the name stored as an empty string. Otherwise the name is kept.
                    if(imagePicker.getRutaImagenSeleccionada()!=null){
                        String anterior = registro.getImageName();
                        registro.setImageName(copyImageToFolder(imagePicker.getRutaImagenSeleccionada().getPath()));
                        if(AppUtils.isNotEmpty(anterior) && !imagePicker.getRutaImagenSeleccionada().getPath().equals(anterior)){
                            AppUtils.deleteFile(anterior);
                        }
                    }
                    else if(imagePicker.getImagenVisualiza().getDrawable()!=null && imagePicker.getImagenVisualiza().getTag()!=null && imagePicker.getImagenVisualiza().getTag().equals(R.drawable.ic_action_usuario)){
                        if(AppUtils.isNotEmpty(registro.getImageName())) {
                            AppUtils.deleteFile(registro.getImageName());
                        }
                        registro.setImageName("");
                    }

                } catch (IOException ex) {
                    Log.d(logTag, ex.getMessage());
                    Toast.makeText(this, getString(R.string.error_capturar_imagen), Toast.LENGTH_LONG).show();
                }


                long idInserted = 0;
                //Fue una inserción o fue una actualización?
                if (!modoEdicion){
                    // The new row id becomes the active neonate; it is narrowed from long to int.
                    idInserted = db.insert("sim_neonato", registro);
                    //fue una inserción. Actualizo el pacienteId en las shared preferences para tenerlo así, accesible desde cualquier parte.
                    Neonate.updateActiveStatus(context, (int) idInserted);
                } else
                    idInserted = db.update("sim_neonato", registro, String.valueOf(neonato.getNeonateId()));

                db.close();
                //----------------------------------------------------------------------------------------------------------------
                if (idInserted > 0)
                    openScreen(PacienteInformacionActivity.class);
                else
                    System.out.println(idInserted);
            } // validate
        } else if (view.equals(btnSiguiente)) {
            openScreen(PacienteInformacionActivity.class);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registra_neonato);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.activity = this;
        this.context = this;
        setupSexoSpinner();
        setupSangreSpinner();

        // Recuperando el elementos
        nombreInput = (EditText) findViewById(R.id.neonato_nombres);
        ordenInput = (EditText) findViewById(R.id.neonato_orden);
        lugarNacimientoInput = (EditText) findViewById(R.id.neonato_lugar_nacimiento);
        btnGuardar = (ImageView) findViewById(R.id.btn_guardar_registro);
        btnSiguiente = (ImageView) findViewById(R.id.btn_limpiar_registro);

        btnGuardar.setOnClickListener(this);
        btnSiguiente.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.neonato_data_fecha_layout)).addView(fechaInput = new DateSpinnerView(this, null));
        LinearLayout layoutImagePicker=(LinearLayout)findViewById(R.id.layout_image_picker);
        layoutImagePicker.addView(imagePicker);
        // The picker image is 30% and its container 45% of the screen height; 1920 px gives 576
        // and 864 px.
        imagePicker.imagenVisualiza.getLayoutParams().height = (int)(screenHeight*0.3);
        ((LinearLayout)imagePicker.getParent()).getLayoutParams().height=(int)(screenHeight*0.45);
        // al quitar la imagen se muestra la imagen por defecto
        imagePicker.btnRemove.setTag(new ValueSelectListener() {
            @Override
            public void onValueSelected(int position) {
                imagePicker.setRutaImagenSeleccionada(null);
                imagePicker.getImagenVisualiza().setImageDrawable(getDrawable(R.drawable.ic_action_usuario));
                imagePicker.getImagenVisualiza().setTag(R.drawable.ic_action_usuario);
            }
        });
        Bundle arguments = getIntent().getExtras();
        if (arguments != null && arguments.getSerializable("modificaNeonato") != null) {
            // The extra is read as a Serializable and cast to boolean. If it is absent, the screen
            // starts in create mode.
            modoEdicion = (boolean) (arguments.getSerializable("modificaNeonato"));
        }else{
            modoEdicion=false;

        }

        //En cualquier caso, se requiere un objeto 'Neonato'.

        if (modoEdicion) {
            //tratando con un existente.
            this.neonato = Neonate.findActive(this);
            fechaInput.setFecha(neonato.getBirthDateText(), 102);
        } else {
            //nuevo.
            this.neonato = new Neonate();
            // A new neonate's date field starts at today, in compact form.
            fechaInput.setFecha(String.valueOf(AppUtils.toCompactInt(new Date())), 102);
        }

        // Poblar datos en modo EDICION
        if (modoEdicion && this.neonato != null) {
            nombreInput.setText(this.neonato.getName());
            this.spinnerSexo.setSelection(this.neonato.getSex());
            this.spinnerGrupoSanguineo.setSelection(this.neonato.getBloodTypeId());
            // An apgar of 0 is treated as not captured and leaves the field empty.
            if (this.neonato.getApgar() > 0)
                ordenInput.setText(String.valueOf(this.neonato.getApgar()));
            lugarNacimientoInput.setText(this.neonato.getAllergy());
        }

        /*  Actualizando el imageView en caso de que el Neonato haya tenido una imagen almacenada.
        *   Si es el caso, 'neonato.getImageName()' retornará no vacío.
        */
        if (this.neonato != null && AppUtils.isNotEmpty(this.neonato.getImageName())) {
            Uri ruta = Uri.fromFile(new File(this.neonato.getImageName()));
            if (ruta != null)
                showScaledImage(imagePicker.imagenVisualiza,  ruta.getPath());
        }
    }// oncreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

}
