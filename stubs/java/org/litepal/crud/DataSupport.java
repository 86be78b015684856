/* Stand-in for LitePal's DataSupport (LitePal is not served): each model class gets a table in one
 * SQLite database, with a column per non-static field of type String, int, long or boolean; values
 * are bound as parameters. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private static SQLiteDatabase db;
    private long id;

    private static synchronized SQLiteDatabase db() {
        if (db == null) {
            // Always opens litepal.db on first use; LitePal takes the database name and the mapped
            // classes from litepal.xml.
            File file = new File(android.app.ActivityThread.currentApplication().getDatabasePath("litepal.db").getPath());
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                // Fields of other types, such as double, float or Date, are neither stored nor
                // read back here, while LitePal maps those too.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                        && (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static String table(Class<?> type) {
        SQLiteDatabase d = db();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
        }
        d.execSQL(sql.append(")").toString());
        return type.getSimpleName();
    }

    public synchronized boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v != null) {
                    values.put(f.getName(), v.toString());
                }
            }
            // Inserts a new row on every call, even for an object saved before; LitePal's save
            // updates the existing row in that case.
            id = db().insert(table(getClass()), null, values);
            return id != -1;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    public static synchronized <T> List<T> findAll(Class<T> type, long... ids) {
        List<T> out = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "id IN (?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        if (ids.length > 0) {
            where.append(")");
        }
        try (Cursor c = db().query(table(type), null, ids.length == 0 ? null : where.toString(),
                ids.length == 0 ? null : args, null, null, "id")) {
            while (c.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                ((DataSupport) row).id = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : columns(type)) {
                    int col = c.getColumnIndexOrThrow(f.getName());
                    if (c.isNull(col)) {
                        continue;
                    }
                    if (f.getType() == String.class) {
                        f.set(row, c.getString(col));
                    } else if (f.getType() == int.class) {
                        f.setInt(row, c.getInt(col));
                    } else if (f.getType() == long.class) {
                        f.setLong(row, c.getLong(col));
                    } else {
                        f.setBoolean(row, c.getInt(col) != 0);
                    }
                }
                out.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
