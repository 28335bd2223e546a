/*
 * Keeps favourites as (comp, number) rows in a table named fav, inside a database file of the same
 * name, with at most ten rows per comp. addData checks the comp's count first and inserts only
 * below the cap. It answers 1 for a stored row, 0 for a failed insert and 10 at the cap. getData
 * reads the rows of two comps, and delete removes one pair.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDB extends SQLiteOpenHelper {


    private static final String TAG = "SqliteDB";
    public String Tname="";

    //sqlite
    private static final String TABLE_NAME = "fav";

    private static final String COL1 = "comp";
    private static final String COL2 = "number";

    public SqliteDB(Context context) {
        // The version is 1; raising it runs onUpgrade, which drops every stored row.
        super(context, TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique rule, so the same pair can be stored more than once until its
        // comp reaches the cap.
        String createTable = "CREATE TABLE " + TABLE_NAME + "(" + COL1 + " INTEGER,"+COL2 + " INTEGER);";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Add data to the database
     * @param comp
     * @param number
     */
    public int addData(String comp,String number) {
        //check if program already reached limit
        int count = getCount(comp, number);
        // The cap counts every number under the comp, so ten rows for comp 5 block any new number
        // for comp 5.
        if (count < 10) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // Strings go into INTEGER columns; SQLite stores numeric text there as integers by
            // column affinity.
            contentValues.put(COL2, number);
            contentValues.put(COL1, comp);
            long result = db.insert(TABLE_NAME, null, contentValues);
            //if date as inserted incorrectly it will return -1
            if (result == -1) {
                return 0;
            } else {
                return 1;
            }
        }else
            return 10;
    }


    public int getCount(String comp,String number){

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM "+TABLE_NAME + " WHERE "+ COL1 + " = ?" ,
                new String[]{comp});
        int count = 0;
        if(cursor!=null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        // Closing here is why addData fetches the database again; getWritableDatabase reopens it.
        db.close();
        return count;
    }



    /**
     * Returns the rows of the two given comps
     */
    public Cursor getData(int comp1,int comp2) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME
                +" WHERE " + COL1 + " = " + comp1 +" or " + COL1 + " = " + comp2 ;
        // The cursor is returned open, and the caller must close it.
        return db.rawQuery(query, null);
    }

    /**
     * delete from database
     */
    public void delete(int number,int comp) {

        SQLiteDatabase db = this.getWritableDatabase();

        // The parameters come as (number, comp), the reverse of addData. The quoted values still
        // match the INTEGER columns because SQLite applies column affinity in the comparison.
        String query = "DELETE FROM " + TABLE_NAME + " WHERE "
                + COL1 + " = '" + comp + "'" +
                " AND "+ COL2 + " = '" + number + "'";
        db.execSQL(query);
    }

}
