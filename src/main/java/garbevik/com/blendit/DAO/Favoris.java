/*
 * Stores the ids of favourite ads in a local SQLite table with one integer primary-key column.
 * Callers add, remove, test or toggle an id, and getFavoris returns every stored id as a string.
 * Each method opens the database through the helper on demand.
 */
package garbevik.com.blendit.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Favoris extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "favorisads.db";
    public static final String TABLE_NAME = "favorisads";
    public static final String COLUMN_ID = "id";


    public Favoris(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops the table and loses every
        // stored favourite.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, a second insert of the same id is rejected and insert
        // returns -1 rather than adding a duplicate.
        db.execSQL("create table favorisads (id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favorisads");
        onCreate(db);
    }

    public void removeFavoris(int id) {
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        db.delete("favorisads", "id = ? ", new String[]{Integer.toString(id)});
    }

    public boolean isFavoris(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorisads", new String[]{"id"}, "id = ?", new String[]{id + ""}, null, null, null);
        // The primary key allows at most one matching row, so a count of one means the id is
        // stored.
        boolean found = cursor.getCount() == 1;
        cursor.close();
        return found;
    }


    /**
     * Reads column 0 of each row as text; on an empty table the cursor starts after the last row,
     * so the list comes back empty.
     */
    public List<String> getFavoris() {
        List<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from favorisads", null);

        res.moveToFirst();
        while (res.isAfterLast() == false) {

            array_list.add(res.getString(0));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public void setFavoris(int id) {

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        contentValues.put("id", id + "");
        db.insert("favorisads", null, contentValues);

    }

    /**
     * Flips the state: toggling id 5 when stored removes it, and toggling again re-inserts it.
     */
    public void toggle(int id) {

        if (isFavoris(id)) {
            removeFavoris(id);
        } else {
            setFavoris(id);
        }
    }
}
