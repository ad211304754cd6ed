// Stand-in for ActiveAndroid (not served by any registry): a small ORM on Android's SQLite.
// initialize() opens the database named by the manifest meta-data AA_DB_NAME and creates the
// tables of the Model classes listed in AA_MODELS.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public final class ActiveAndroid {
    private static SQLiteDatabase database;

    public static synchronized void initialize(Context context) {
        String name = "Application.db";
        String models = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                name = meta.getString("AA_DB_NAME", name);
                models = meta.getString("AA_MODELS", models);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Tables are created only for the classes named in AA_MODELS, and with that meta-data
        // absent none are created. ActiveAndroid itself falls back to scanning the app's classes
        // for models.
        for (String model : models.split(",")) {
            if (model.trim().length() == 0) {
                continue;
            }
            try {
                Model.createTable(database, Class.forName(model.trim()).asSubclass(Model.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS names an unknown class: " + model, e);
            }
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return database;
    }
}
