package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.util.DbRecord;

/**
 * Acceso a la base de datos vacuna.db. La primera vez que se abre se crea con el esquema
 * de assets/vacuna.sql; SchemaUpgrader la migra despues.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vacuna.db";
    private static final String SCHEMA_FILE = "vacuna.sql";

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        open();
    }

    /**
     * Ejecuta el esquema: cada sentencia termina con ';' al final de su linea.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open(SCHEMA_FILE);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            StringBuilder statement = new StringBuilder();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    public SQLiteDatabase getDatabase() {
        open();
        return database;
    }

    /**
     * Una llave <tabla>_id en 0 se omite para que SQLite asigne una nueva. Regresa el id nuevo.
     */
    public long insert(String table, DbRecord record) {
        ContentValues values = record.toContentValues();
        String key = table + "_id";
        if (values.containsKey(key) && values.getAsLong(key) == 0) {
            values.remove(key);
        }
        return getDatabase().insert(table, null, values);
    }

    /**
     * Actualiza el registro por <tabla>_id. Regresa ese id si cambio una fila, si no 0.
     */
    public long update(String table, DbRecord record, String id) {
        int rows = getDatabase().update(table, record.toContentValues(), table + "_id=?", new String[]{id});
        return rows > 0 ? Long.parseLong(id) : 0;
    }

    /**
     * id "-1" trae todas las filas; activo null no filtra por activo.
     */
    public List query(String table, DbRecord record, String id, String activo) {
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!"-1".equals(id)) {
            conditions.add(table + "_id=?");
            args.add(id);
        }
        if (activo != null) {
            conditions.add("activo=?");
            args.add(activo);
        }
        String where = conditions.isEmpty() ? null : String.join(" and ", conditions);
        return record.fromCursor(getDatabase().query(table, null, where, args.toArray(new String[0]), null, null, null));
    }

    public List query(String sql, DbRecord record, String[] args) {
        return record.fromCursor(getDatabase().rawQuery(sql, args));
    }
}
