/*
 * Builds one Room database on first use and hands the same instance to every caller. Queries on
 * the main thread are allowed, so DAO calls from activities run there and may block the UI.
 */
package com.norvavik.slate.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.norvavik.slate.model.PictureModel;

/**
 * The app's one database. Queries may run on the main thread, where saveRecord runs.
 */
@Database(entities = {PictureModel.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    // Synchronized so that two first calls can't build two databases; the application context
    // keeps the instance from holding on to whatever context was passed in.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "slate.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract PictureDao getPictureDao();
}
