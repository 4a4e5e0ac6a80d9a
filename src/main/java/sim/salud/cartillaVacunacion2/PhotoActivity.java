package sim.salud.cartillaVacunacion2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.util.AppUtils;
import app.util.ImagePickerView;

import data.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PhotoActivity extends BaseActivity {

    private static final String TAG = "PhotoActivity";

    /** Codigo de solicitud para galeria. */
    private static final int PICK_IMAGE_REQUEST = 1;

    /** Codigo de solicitud para la camara. */
    private static final int CAPTURE_IMAGE_REQUEST = 2;

    /**
     * Contexto de la actividad.
     */
    private Context hostContext;

    protected ImagePickerView imagePicker;

    /**
     * The launcher is registered while the object is being built, because AndroidX requires
     * registration before the activity is started. Results other than RESULT_OK, such as a
     * cancelled pick, are ignored.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleResult(result);
        }

        public void handleResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent imageIntent = result.getData();
                handleImageResult(PhotoActivity.this, imageIntent);
            }
        }
    });
    
    static void handleImageResult(PhotoActivity photo, Intent imageIntent){
       photo.loadSelectedImage(imageIntent);
    }

    /**
     * Crea una instancia de ImagePickerView para controlar el
     * procesamiento de imagenes para el usuario
     */
    private void initPhotoHelper(){
        Bundle extras = getIntent().getExtras();
        // The picker gets null unless the intent carries "modificaNeonato" or "esRegistroNuevo".
        // BaseActivity adds these extras when opening the edit or new-registration screen.
        if (extras == null || (extras.getSerializable("modificaNeonato") == null && extras.getSerializable("esRegistroNuevo") == null)) {
            imagePicker = new ImagePickerView(hostContext,null);
        } else {
            imagePicker = new ImagePickerView(hostContext,1);
        }
    }

    /**
     * Genera un nombre de archivo con base en el tiempo en que
     * es invocado.
     */
    public static String newPhotoFileName() {
        long current = System.currentTimeMillis();
        return "Foto" + current;
    }

    /**
     * Adjunta a la ruta path un nombre de archivo con base en la
     * fecha, hora y minutos, segundos en que es invocado.
     * @param path la ruta de la foto
     * @return la ruta con la marca de tiempo
     */
    private String appendTimestamp(String path) {
        // Appends 14 digits down to the second, so two copies made within the same second get the
        // same name.
        return path + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Obtiene la escala de requiere la imagen para poder ser mostrada dentro
     * de un imageView con el tama\u00F1o adecuado
     * @param imageView objeto en donde se mostrara la imagen
     * @param opciones Opciones de dimension que requiere la imagen
     * @return un entero con el mayor valor de escala posible para mostrar
     * la imagen
     */
    private int calculateInSampleSize(ImageView imageView, BitmapFactory.Options opciones) {
        int scaleFactor = 1;
        try {
            int targetW = imageView.getWidth();
            int targetH = imageView.getHeight();
            int photoW = opciones.outWidth;
            int photoH = opciones.outHeight;
            // Integer division keeps the smaller of the two ratios, so the decoded image still
            // covers the view on both axes. For example, 4000x2000 into 400x400 gives min(10,5)=5.
            // A view not yet laid out has width 0, which throws and leaves the factor at 1.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
        return scaleFactor;
    }

    /**
     * Inicia el objeto intent que interactua con la c\u00E1mara del
     * dispositivo mediante ACTION_IMAGE_CAPTURE. La ruta del archivo
     * destino queda en RegistraNeonatoActivity.currentPhotoPath.
     * @param activity actividad que lanza la captura
     * @return siempre null
     */
    public static String launchCamera(Activity activity) {
        // The method always returns null. The path of the file the camera writes to is handed over
        // through the static RegistraNeonatoActivity.currentPhotoPath, and onActivityResult reads
        // it from there.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String publicDir = activity.getExternalFilesDir(null)+"/Folder";
            File folder = new File(publicDir);
            folder.mkdirs();
            String photoName = newPhotoFileName();
            try {
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (photoIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // createTempFile adds random characters after the prefix. This keeps file
                        // names unique even when two calls fall in the same millisecond.
                        photoFile = File.createTempFile(photoName, ".jpg", folder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photoFile != null) {
                        RegistraNeonatoActivity.currentPhotoPath = photoFile.getAbsolutePath();
                        // getUriForFile throws IllegalArgumentException unless this authority
                        // matches a FileProvider declared for the app whose paths cover the
                        // folder. That exception is caught below and no camera is launched.
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,"sim.salud.cartillaVacunacion2.fileprovider",photoFile));
                        // The camera result arrives in onActivityResult with
                        // CAPTURE_IMAGE_REQUEST, not through pickImageLauncher.
                        activity.startActivityForResult(Intent.createChooser(photoIntent, "Capture Image"),CAPTURE_IMAGE_REQUEST);
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Inicia la captura de una imagen
     */
    private void captureImage(){
            // Clears both the old selection and the static path before launching, so a stale photo
            // path is never shown for a cancelled capture.
            imagePicker.setRutaImagenSeleccionada(null);
            RegistraNeonatoActivity.currentPhotoPath = null;
            String photoPath = launchCamera(this);
            if(AppUtils.isNotEmpty(photoPath)){
                imagePicker.setRutaImagenSeleccionada(Uri.parse(photoPath));
            }
    }

    /**
     * Carga la imagen seleccionada de galeria
     * @param imageIntent resultado de la seleccion
     */
    private void loadSelectedImage(Intent imageIntent){
        if(imageIntent != null) {
            try {
                Uri imageUri = imageIntent.getData();
                // The full-size bitmap is saved under a new time-based name before it is shown.
                // The selection then points at the saved copy, not the gallery URI.
                Bitmap selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                String photoName = newPhotoFileName();
                String imagePath = AppUtils.saveBitmapToFile(selectedImageBitmap,photoName,this);
                imagePicker.setRutaImagenSeleccionada(Uri.parse(imagePath));
                showScaledImage(imagePicker.imagenVisualiza, imagePicker.getRutaImagenSeleccionada().getPath());
            } catch (Exception e) {
                Log.d(TAG, "Error en seleccion de imagen reistra", e);
                Toast.makeText(PhotoActivity.this, getString(R.string.problema_carga_imagen), Toast.LENGTH_LONG).show();
            }
        }
    }

    public String copyImageToFolder(String path) throws IOException {
        File originalImageFile = new File(path);
        // Keeps the extension including its dot. A name without a dot makes substring(-1) throw.
        String extension = originalImageFile.getName().substring(originalImageFile.getName().lastIndexOf("."));
        String rutaDestino = AppPaths.photoDir + "/" + appendTimestamp("CV") +""+extension;
        // Both streams are closed on every path, an error included.
        try (InputStream fileInputStream=new FileInputStream(originalImageFile);
             OutputStream fout = new FileOutputStream(rutaDestino)) {
            final byte[] buffer = new byte[1024];
            int read;
            while((read=fileInputStream.read(buffer))>0){
                fout.write(buffer,0,read);
            }
        }
        return rutaDestino;
    }

    public void requestCameraPermissionAndCapture() {
        // Check if the permission is already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted, check if we should show a request permission rationale;
            // either way the permission is asked for, since the camera cannot run without it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAPTURE_IMAGE_REQUEST);
            } else {
                // If the permission is not granted and no rationale should be shown, request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAPTURE_IMAGE_REQUEST);
            }
        } else {
            // If the permission is already granted, proceed with the photo capture logic
            captureImage();
        }
    }

    /**
     * Muestra el bitmap en el ImageView
     *@param imageView img
     * @param photoPath , ruta del archivo fotografico
     */
    protected void showScaledImage(ImageView imageView,String photoPath){
        try {
            // Compression runs first so that the bounds read next describe the file that will
            // actually be decoded. The first decode reads only the dimensions, and the second
            // decodes the pixels subsampled by the computed factor.
            AppUtils.compressLargeImage(photoPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            int scaleFactor = calculateInSampleSize(imageView,options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;
            imageView.setImageBitmap(BitmapFactory.decodeFile(photoPath, options));
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Carga una imagen de galeria
     * @param view -
     */
    public void loadImagefromGallery(View view) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageLauncher.launch(galleryIntent);
    }

    /**
     * Resultado de la seleccion de imagen desde galeria o de la captura con la camara
     *@param requestCode int
     *@param resultCode int
     *@param imageIntent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageIntent){
        super.onActivityResult(requestCode,resultCode,imageIntent);
        if(requestCode == PICK_IMAGE_REQUEST){
            loadSelectedImage(imageIntent);
        }
        else if(requestCode == CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK){
            // A cancelled capture leaves the selection as it is.
            try{
                // The camera writes into the file given as EXTRA_OUTPUT, so the path comes from
                // currentPhotoPath rather than imageIntent. A null path throws here, and the
                // exception is caught below.
                imagePicker.setRutaImagenSeleccionada(Uri.fromFile(new File(RegistraNeonatoActivity.currentPhotoPath)));
                if(imagePicker.getRutaImagenSeleccionada()!=null) {
                    showScaledImage(imagePicker.imagenVisualiza, imagePicker.getRutaImagenSeleccionada().getPath());
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inicia el objeto activity.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.hostContext = this;
        // When a picker already exists, its selected image is carried over to the newly built one
        // and shown again.
        if(imagePicker == null) initPhotoHelper();
        else{
            Uri anteriorImagen = imagePicker.getRutaImagenSeleccionada();
            initPhotoHelper();
            if(anteriorImagen != null) {
                imagePicker.setRutaImagenSeleccionada(anteriorImagen);
                imagePicker.getImagenVisualiza().setImageURI(anteriorImagen);
            }
        }
        imagePicker.setActividad(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PICK_IMAGE_REQUEST) {
            // A denied permission returns without any message to the user.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImagefromGallery(imagePicker.imagenVisualiza);
            } else {
                return;
            }
        } else if (requestCode == CAPTURE_IMAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            } else {
                return;
            }
        }
    }

}
