// Stand-in for the AlienDroid ORM's entry point: opens the app's SQLite database (name and
// version from the manifest meta-data) and delivers its creation and upgrade events to the
// Application's @Observes methods.
package com.alienlabz;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import roboguice.event.Observes;

public class AlienDroid {

    private static SQLiteOpenHelper helper;

    /**
     * Opens (creating or upgrading) the database of this Application; a later call, for a new
     * Application, replaces the previous one.
     */
    public static void init(final Application app) {
        Bundle meta;
        try {
            meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SQLiteOpenHelper novo = new SQLiteOpenHelper(app, meta.getString("DATABASE_NAME"), null, meta.getInt("DATABASE_VERSION")) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                entregar(app, new DatabaseCreated());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int antiga, int nova) {
                // One event per version step, e.g. 1->2, 2->3, 3->4.
                for (int v = antiga; v < nova; v++) {
                    entregar(app, new DatabaseUpgrade(db, v, v + 1));
                }
            }
        };
        synchronized (AlienDroid.class) {
            if (helper != null) {
                helper.close();
            }
            helper = novo;
        }
        novo.getWritableDatabase();
    }

    /** The database opened by the last init. */
    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Calls each public method of the Application whose single parameter is an @Observes of the event's type. */
    private static void entregar(Application app, Object evento) {
        for (Method m : app.getClass().getMethods()) {
            if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(evento)) {
                continue;
            }
            for (Annotation a : m.getParameterAnnotations()[0]) {
                if (a instanceof Observes) {
                    try {
                        m.invoke(app, evento);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
