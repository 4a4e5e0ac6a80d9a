package data;

import android.content.Context;

import java.io.File;

import database.DatabaseHelper;

/**
 * Rutas de la aplicacion. El respaldo toma la base de datos (backupInfoFile) y las fotos
 * (backupFolder); la restauracion las regresa a databasePath e imagesDir.
 */
public class AppPaths {
    public static String rootDir;
    public static String databasePath;
    public static String backupInfoFile;
    public static String photoDir;
    public static String imagesDir;
    public static String backupFolder;

    public static void init(Context context) {
        rootDir = context.getFilesDir().getPath();
        databasePath = context.getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath();
        backupInfoFile = databasePath;
        photoDir = rootDir + "/imagenes";
        imagesDir = photoDir;
        backupFolder = photoDir;
        new File(photoDir).mkdirs();
    }
}
