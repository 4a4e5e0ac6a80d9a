/*
 * Static helpers used across the app. They open the store listing, and they format and parse dates
 * between Date, display text and yyyyMMdd integers. They parse numbers and colors leniently, with
 * a fixed fallback value. They also wrap long labels, validate a field with an alert, and save,
 * shrink or delete photo files in the app's external files folder. The date helpers share the
 * public pattern fields dateFormatCompact and dateFormatDisplay, so reassigning either changes
 * every parse and format that uses it. Shrinking a photo goes compressLargeImage, then writeFile,
 * then recreateFile, and overwrites the source path in place.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import sim.salud.cartillaVacunacion2.R;

public abstract class AppUtils {

    private static final String LOG_TAG = "AppUtils";
    private static final Logger LOGGER = Logger.getLogger(AppUtils.class.getName());
    public static Prescription editedPrescription = null;


    public static boolean enabled = false;


    /**
     * Build the uri and intent then open the url in google play store
     */
    public static void openPlayStore(Activity c){
        // The market: scheme needs an installed store app. When none handles it,
        // ActivityNotFoundException is caught and the https listing of the same package opens
        // instead.
        try {
            c.startActivity(buildMarketIntent("market://details",c));
        } catch (ActivityNotFoundException anfe) {
            c.startActivity(buildMarketIntent("https://play.google.com/store/apps/details",c));
        }
    }

    private static Intent buildMarketIntent(String link, Activity c){
        Uri uri = Uri.parse(String.format("%s?id=%s", link, c.getPackageName()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it.
        // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return goToMarket;
    }

    private static void writeFile(String rutaImagenFinal, ByteArrayOutputStream baos){
        // The path is emptied and recreated before writing. Errors in either step are logged at
        // debug level and not rethrown.
        recreateFile(rutaImagenFinal);

        try (FileOutputStream fos = new FileOutputStream(new File(rutaImagenFinal))) {
            fos.write(baos.toByteArray());
        }catch(Exception e){
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public static boolean isTenOrMore(long weight_in_kilos) {
        return weight_in_kilos >= 10;
    }

    public static void applyTextStyle(TextView lblValor, Context ctx){
        // getDimension already returns pixels scaled for the screen, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        lblValor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.font_w));
        lblValor.setTextColor(ctx.getColor(R.color.derosa));
    }

    /**
     * Returns true whenever the file existed, whatever delete() reports, and returns false only
     * when nothing was at the path.
     */
    public static boolean deleteFile(String path){
        File file = new File(path);

        if(file.exists()){
            file.delete();
            return true;
        }

        return false;
    }

    private static void recreateFile(String rutaImagenFinal){
        try {

            File file = new File(rutaImagenFinal);

            if(file.exists()){
                file.delete();
            }

            file.createNewFile();
        }catch(Exception e){
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Example: 16 dp on a screen with density 2.0 gives 32 px. The cast truncates any fraction.
     */
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Only null and "" count as empty; a string of spaces passes.
     */
    public static boolean isNotEmpty(String valor){
        return valor != null && valor.length() > 0;
    }

    /**
     * Only images at least 1000 px in both width and height are changed. They are scaled to 30%
     * (4000×3000 becomes 1200×900) and written back to the same path as JPEG at quality 40,
     * whatever their original format. A file that cannot be decoded gives a null bitmap and is
     * left untouched.
     */
    public static void compressLargeImage(String rutaImagen){
        Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen);
        if(bitmap == null){
            return;
        }

        if(bitmap.getWidth() >= 1000 && bitmap.getHeight() >= 1000){
            try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                int newWidth   = (int) (bitmap.getWidth() * 0.3);
                int newHeight = (int)(bitmap.getHeight() * 0.3);

                Bitmap scaledBitmap =
                        Bitmap.createScaledBitmap(bitmap,newWidth,newHeight,false);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                writeFile(rutaImagen, baos);
            }catch(Exception e){
                Log.d(LOG_TAG, e.getMessage());
            }
        }
    }

    public static void logError(Class origen, Exception ex){
        // Logs at INFO level with the origin, the exception and only its top stack frame.
        LOGGER.log(Level.INFO, "Error en la clase: {0}, {1} -> {2}", new Object[]{origen, ex, ex.getStackTrace()[0]});
    }

    public static void logErrorWithTag(String tag, Exception ex){
        LOGGER.log(Level.INFO, "Error en la clase: {0}, {1} -> {2}", new Object[]{tag, ex, ex.getStackTrace()[0]});
    }

    /**
     * Null or empty input gives "", and text of 20 characters or fewer comes back unchanged.
     * Longer text is split on single spaces, and a single word comes back as it is. Otherwise the
     * words are packed into lines separated by "\n", each word keeping a trailing space. Example:
     * "aaaa bbbb cccc dddd eeee" (24 chars) becomes "aaaa bbbb cccc dddd \neeee ".
     */
    public static String centerText(String v){
        final int leftAmount = 20;
        String validacion = isNotEmpty(v) ? v : "";

        if(validacion.length() <= 20 ){
            return validacion;
        }

        int origenLength = validacion.length();
        String m = "                   ";
        StringBuffer mensaje = new StringBuffer(m);

        if(origenLength <= leftAmount) {
            mensaje.insert((leftAmount - origenLength) / 2, v);
        }else{

            mensaje = new StringBuffer();

            String[] split = v.split(" ");

            if(split.length == 1){
                return new StringBuffer(v).toString();
            }

            StringBuffer palabras = new StringBuffer();

            // Wrap words into lines shorter than leftAmount characters
            for(int i = 0; i < split.length; i++){
                String temp = palabras.toString();

                // The length check includes the trailing spaces already in the line. An empty line
                // always takes the next word, so a word of 20 or more characters gets a line to
                // itself.
                if(temp.length() + split[i].length() < leftAmount || temp.length() == 0){
                    palabras.append(split[i] + " ");
                    continue;
                }
                mensaje.append(palabras + "\n");
                palabras = new StringBuffer();
                palabras.append(split[i] + " ");
            }

            if(palabras.toString().length() > 0) {
                mensaje.append(palabras);
            }
        }

        return mensaje.toString();
    }

    public static int boolToInt(boolean valor){
        return valor ? 1 : 0;
    }
    public static boolean intToBool(int valor){
        return valor != 0;
    }

    /**
     * A missing '#' is added, so "FF0000" and "#FF0000" parse the same. Any failure, including
     * null input, returns 0, which as a color int is fully transparent black.
     */
    public static int parseColorSafe(String colorString) {
        int color = 0;

        try{
            if(!colorString.contains("#")){
                colorString = "#" + colorString;
            }

            color = Color.parseColor(colorString);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return color;
    }

    /**
     * Returns false and shows an alert when data is null or empty, and the alert's OK button moves
     * focus back to the field. show() does not block, so the result is returned before the user
     * answers.
     */
    public static boolean validateField(Context ctx, View view, String message, String data){
        boolean valor = isNotEmpty(data);

        if(!valor) {
            new AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(R.string.alerta))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            view.requestFocus();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        return valor;
    }

    /**
     * Appends the time to the localized medium date as HH:mm in 24-hour form, with hour and minute
     * both padded to two digits.
     */
    public static String formatDateTime(Date date) {
        String fecha = AppUtils.formatDateLocalized(date);
        String hora = "";
        String minutos = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            minutos = "0";
        }

        minutos += minute;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            hora = "0";
        }

        hora += hour;
        return fecha + " " + hora + ":" + minutos;
    }

    /**
     * Produces "<Month> / <Weekday> <day>, H:mm" with names in the default locale. parseIntSafe
     * turns the day "07" into 7. Unlike in formatDateTime, the hour here is not padded.
     */
    public static String formatDayMonthTime(Date date) {
        String fecha = "";
        String minutos = "";
        String nombre_dia = "";
        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The names are capitalized because some locales return them in lowercase.
        nombre_dia = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        String nombre_mes = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        nombre_dia = Character.toUpperCase(nombre_dia.charAt(0)) + nombre_dia.substring(1);
        nombre_mes = Character.toUpperCase(nombre_mes.charAt(0)) + nombre_mes.substring(1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        nombre_dia = nombre_dia + " " + parseIntSafe(simpleDateFormat.format(calendar.getTime()));
        fecha = nombre_mes + " / " + nombre_dia;
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            minutos = "0";
        }

        minutos = minutos + minute;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        fecha = fecha + ", " + hour + ":" + minutos;
        return fecha;
    }

    /**
     * Uses the default locale's MEDIUM style, so the text changes with the device language.
     */
    public static String formatDateLocalized(Date date) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        String result = null;
        try {
            result = df.format(date);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return result;
    }

    /**
     * Uses dateFormatDisplay, so with the current value the output is day/month/year with
     * two-digit day and month.
     */
    public static String formatDate(Date date) {
        DateFormat df = new SimpleDateFormat(dateFormatDisplay);
        String result = null;
        try {
            result = df.format(date);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return result;
    }

    public static String dateFormatCompact = "yyyyMMdd";
    public static String dateFormatDisplay = "dd/MM/yyyy";

    /**
     * Null input returns null. Text that fails to parse is logged and also gives null.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next month
     * or year instead of failing.
     */
    public static Date parseCompactDate(String date){
        if (date == null)
            return null;
        DateFormat df = new SimpleDateFormat(dateFormatCompact);
        Date fechaFinal=null;
        try{
            fechaFinal=df.parse(date);
        }
        catch (Exception e){logErrorWithTag("UtilSIM.getFechaDeCadena",e);}

        return fechaFinal;
    }

    /**
     * Text that does not match dateFormatDisplay gives null after its stack trace is printed.
     */
    public static Date parseDate(String fechaUsuario) {
        DateFormat df = new SimpleDateFormat(dateFormatDisplay);
        Date result = null;
        try {
            result = df.parse(fechaUsuario);
        } catch (ParseException ne) {
            ne.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static long getFirstInstallTime(Context ctx){
        long installTime = 0;

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
        }catch (PackageManager.NameNotFoundException e){

        }

        return installTime;
    }

    /**
     *
     * Number of milliseconds per day
     */
    public static int MILLIS_PER_DAY = 86400000;

    /**
     * The result is the yyyyMMdd digits as an int, so later days give larger numbers and such
     * values can be compared directly.
     */
    public static int toCompactInt(Date fecha){
        DateFormat df = new SimpleDateFormat(dateFormatCompact);
        int fechaFinal=0;
        try{
            fechaFinal=Integer.parseInt(df.format(fecha));
        }
        catch (NumberFormatException nfe){nfe.printStackTrace();}

        return fechaFinal;
    }

    /**
     * Text that is not a number gives -1.
     */
    public static float parseFloatSafe(String number){
        float result = -1;
        try{
            result = Float.parseFloat(number);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Null or non-numeric text gives -1.
     */
    public static int parseIntSafe(String number){
        int result = -1;

        try{
            result = Integer.parseInt(number);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the path from the app-specific external files directory with "/Folder" appended.
     */
    public static String getPhotoFolder(Activity actividad){
        return actividad.getExternalFilesDir(null) + "/Folder";
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context is cast to Activity, so it must be one. mkdir creates only the last folder
     * level. The bitmap is written as JPEG at quality 100 to name + ".jpg", replacing any file
     * with that name. Returns the absolute path, or null when writing fails.
     */
    public static String saveBitmapToFile(Bitmap finalBitmap, String nombreFoto, Context context) {
        File myDir = new File(getPhotoFolder((Activity)context));

        if (!myDir.exists()) {
            myDir.mkdir();
        }

        File file = new File(myDir, nombreFoto + ".jpg");

        try (OutputStream outputStream = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();

            return file.getAbsolutePath();

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error writing bitmap", e);
        }

        return null;
    }
}
