// Stand-in for the AlienDroid ORM's active-record base class: each subclass is a table named after
// the class, with _id as key and one column per public non-static, non-@Transient field.
package com.alienlabz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.AlienDroid;
import com.alienlabz.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {

    public Integer _id;

    /** Inserts the row (setting _id) or, when _id is set, updates it. */
    public void save() {
        ContentValues valores = new ContentValues();
        try {
            for (Field f : campos(getClass())) {
                if (!f.getName().equals("_id")) {
                    por(valores, f.getName(), f.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = banco(getClass());
        String tabela = getClass().getSimpleName();
        if (_id == null) {
            _id = (int) db.insertOrThrow(tabela, null, valores);
        } else {
            db.update(tabela, valores, "_id = ?", new String[]{String.valueOf(_id)});
        }
    }

    public void delete() {
        if (_id != null) {
            banco(getClass()).delete(getClass().getSimpleName(), "_id = ?", new String[]{String.valueOf(_id)});
        }
    }

    /** SELECT * FROM the class's table WHERE whereSql (which may end in ORDER BY), args bound to its "?". */
    public static <T extends Model> List<T> where(Class<T> classe, String whereSql, String... args) {
        List<T> lista = new ArrayList<>();
        try (Cursor c = banco(classe).rawQuery("SELECT * FROM " + classe.getSimpleName() + " WHERE " + whereSql, args)) {
            while (c.moveToNext()) {
                T o = classe.getDeclaredConstructor().newInstance();
                for (Field f : campos(classe)) {
                    ler(c, o, f);
                }
                lista.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return lista;
    }

    public static void executeSQL(String sql) {
        AlienDroid.getDatabase().execSQL(sql);
    }

    public static String getSQLCreateTable(Class<?> classe) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(classe.getSimpleName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : campos(classe)) {
            if (!f.getName().equals("_id")) {
                sql.append(", ").append(f.getName()).append(' ').append(tipo(f.getType()));
            }
        }
        return sql.append(')').toString();
    }

    /** The database, with the class's table created when missing. */
    private static SQLiteDatabase banco(Class<?> classe) {
        SQLiteDatabase db = AlienDroid.getDatabase();
        db.execSQL(getSQLCreateTable(classe));
        return db;
    }

    private static List<Field> campos(Class<?> classe) {
        List<Field> campos = new ArrayList<>();
        for (Field f : classe.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Transient.class) && tipo(f.getType()) != null) {
                campos.add(f);
            }
        }
        return campos;
    }

    /** SQLite column type of a field type; null for types that are not stored. */
    private static String tipo(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void por(ContentValues valores, String nome, Object v) {
        if (v instanceof Date) {
            v = ((Date) v).getTime();
        }
        if (v == null) {
            valores.putNull(nome);
        } else if (v instanceof String) {
            valores.put(nome, (String) v);
        } else if (v instanceof Boolean) {
            valores.put(nome, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer) {
            valores.put(nome, (Integer) v);
        } else if (v instanceof Long) {
            valores.put(nome, (Long) v);
        } else if (v instanceof Float) {
            valores.put(nome, (Float) v);
        } else {
            valores.put(nome, (Double) v);
        }
    }

    /** Copies the column of the field's name into it; NULL leaves the field's default. */
    private static void ler(Cursor c, Object o, Field f) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        Object v;
        if (t == String.class) {
            v = c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = c.getDouble(i);
        } else {
            v = new Date(c.getLong(i));
        }
        f.set(o, v);
    }
}
