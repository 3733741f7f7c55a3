// Stand-in for the AlienDroid ORM's DatabaseUpgrade event: one version step of a database upgrade.
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUpgrade {

    private final SQLiteDatabase database;
    private final int oldVersion;
    private final int newVersion;

    public DatabaseUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        this.database = database;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public int getOldVersion() {
        return oldVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }
}
