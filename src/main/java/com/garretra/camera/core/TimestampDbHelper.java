/*
 * Stores user date-format patterns in one SQLite table, dateFormatTable, whose rows pair an
 * integer _id with a dateFormat string mapped to a LabeledIndex pattern. Each public method opens
 * the database, runs one query or statement and closes it again, so the shared database field only
 * holds the most recent handle. The caller chooses each id, and getLastId supplies one past the
 * largest stored id.
 */
package com.garretra.camera.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretra.camera.settings.LabeledIndex;

import java.util.ArrayList;

public class TimestampDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private String tableName = "dateFormatTable";
    private SQLiteDatabase database;
    private Context context;

    public TimestampDbHelper(Context context) {
        super(context, "cameraTimestamp.db", null, DATABASE_VERSION);
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table " + tableName + " (_id INTEGER PRIMARY KEY," + "dateFormat" + " TEXT" +
                ");"
        );
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<LabeledIndex> getDateFormats() {
        database = getReadableDatabase();
        String columns[] = new String[2];
        columns[0] = "_id";
        columns[1] = "dateFormat";

        // Rows come back in ascending _id order; with no rows the returned list is empty rather
        // than null.
        Cursor c = database.query(true, tableName, columns, null, null, null, null, "_id ASC", null);
        ArrayList<LabeledIndex> result = new ArrayList<LabeledIndex>();

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            LabeledIndex format = new LabeledIndex();
            format.setId(c.getInt(0));
            format.setPattern(c.getString(1));
            result.add(format);

            while (c.moveToNext()) {
                LabeledIndex f = new LabeledIndex();
                f.setId(c.getInt(0));
                f.setPattern(c.getString(1));
                result.add(f);
            }

            c.close();
        } else {
            if (c != null) {
                c.close();
            }
        }

        database.close();

        return result;
    }

    public int getLastId() {
        database = getReadableDatabase();
        String columns[] = new String[1];
        columns[0] = "_id";
        // Rows are sorted by _id ascending, so the last row holds the largest id. For example,
        // stored ids 1000 and 1004 give 1005, and an empty table gives 1000.
        Cursor c = database.query(true, tableName, columns, null, null, null, null, "_id", null);

        if (c != null && c.getCount() > 0) {
            c.moveToLast();
            int result = c.getInt(0);
            c.close();
            database.close();
            return result + 1;
        } else {
            if (c != null) {
                c.close();
            }
        }

        database.close();
        return 1000;
    }

    public long insertDateFormat(LabeledIndex f) {
        database = getWritableDatabase();

        ContentValues vals = new ContentValues();
        vals.put("_id", f.getId());
        vals.put("dateFormat", f.getPattern());

        // insert returns the new row id, or -1 when the write fails, for example when a duplicate
        // _id breaks the primary key.
        long result = database.insert(tableName, null, vals);
        database.close();

        return result;
    }

    public void deleteDateFormat(int id) {
        database = getWritableDatabase();
        // An id with no matching row deletes nothing.
        String query = "DELETE FROM " + tableName + " WHERE _id=" + id;
        database.execSQL(query);
        database.close();
    }

    public void deleteAll() {
        database = getWritableDatabase();
        // This empties the table but keeps it, so getLastId starts again at 1000.
        String query = "DELETE FROM " + tableName;
        database.execSQL(query);
        database.close();
    }
}
