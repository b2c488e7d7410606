/*
 * Keeps a local SQLite copy of Quality and Design rows under database version 2, with helpers to
 * insert, read, filter, list distinct ids and delete. The constructor opens a writable database at
 * once. That makes SQLiteOpenHelper run onCreate on a new file, or onUpgrade from an older
 * version, before any other method is called. Read methods return open Cursors, which the caller
 * must close. The db field opened in the constructor serves the delete-all methods and close,
 * while the other methods ask the helper for the writable database each time.
 */
package normelin.com.valjiRetailer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;
    private SQLiteDatabase myDataBase;
    public static final String DATABASE_NAME = "ValjiRetailer.db";
    public static final String TABLE_QUALITY = "Quality";
    public static final String TABLE_DESIGN ="Design";
    /**
     * COL_1 to COL_3 name the Quality columns, and COL1 to COL10 name the Design columns in table
     * order.
     */
    public static final String COL_1 = "qualityid";
    public static final String COL_2 = "quality";
    public static final String COL_3 = "discontinued";
    public static final String COL1   = "designid";
    public static final String COL2   = "designname";
    public static final String COL3   = "quality";
    public static final String COL4   = "qualityid";
    public static final String COL5   = "discontinued";
    public static final String COL6   = "incentiveid";
    public static final String COL7   = "Party_Qlty";
    public static final String COL8   = "Party_Design";
    public static final String COL9   = "rate";
    public static final String COL10   = "path";



    public DatabaseHelper(Context context) {
        // Raising this version number makes the next open call onUpgrade.
        super(context, DATABASE_NAME, null, 2);
        db = this.getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_QUALITY +" (qualityid INTEGER primary key NOT NULL,\n" +
                "  quality varchar(200) NOT NULL,\n" +
                "  discontinued varchar(200) NOT NULL)");
        db.execSQL("create table " + TABLE_DESIGN +" (designid  INTEGER primary key NOT NULL,\n" +
                "  designname varchar(200) NOT NULL,\n" +
                "  quality varchar(200) NOT NULL,\n" +
                "  qualityid varchar(200) NOT NULL,\n" +
                "  discontinued varchar(200) NOT NULL,\n" +
                "  incentiveid varchar(200) NOT NULL,\n" +
                "  Party_Qlty varchar(200) NOT NULL,\n" +
                "  Party_Design varchar(200) NOT NULL,\n" +
                "  rate varchar(200) NOT NULL,\n" +
                "   path varchar(200) NOT NULL)");
    }

    /**
     * Drops both tables and recreates them, so any upgrade discards every stored row and the data
     * must be loaded again afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUALITY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DESIGN);
        onCreate(db);
    }

    public boolean insertDataQuality(int qualityid, String quality, String discontinued) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1, qualityid);
        contentValues.put(COL_2, quality);
        contentValues.put(COL_3, discontinued);

        // insert returns -1 on failure, for example a second row with an existing qualityid, which
        // is the primary key; that case gives false.
        long result = db.insert(TABLE_QUALITY, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public boolean insertDataDesign(int designid, String designname, String quality, String qualityid, String discontinued,String incentiveid,
                                    String Party_Qlty,String Party_Design,String rate,String path ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1, designid);
        contentValues.put(COL2, designname);
        contentValues.put(COL3, quality);
        contentValues.put(COL4, qualityid);
        contentValues.put(COL5, discontinued);
        contentValues.put(COL6, incentiveid);
        contentValues.put(COL7, Party_Qlty);
        contentValues.put(COL8, Party_Design);
        contentValues.put(COL9, rate);
        contentValues.put(COL10, path);

        // Returns false when designid already exists or when any String argument is null, because
        // every Design column is NOT NULL.
        long result = db.insert(TABLE_DESIGN, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }



    public Cursor getDataQuality() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_QUALITY, null);
        return res;
    }

    public Cursor getDataDesign() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_DESIGN, null);
        return res;
    }
    /**
     * selectQuery is appended as raw SQL after "select * from Quality ", so it must be a complete
     * clause such as "where discontinued = 'N'". An empty string returns all rows.
     */
    public Cursor getDataQualityFilter(String selectQuery) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_QUALITY+" "+selectQuery, null);
        return res;
    }

    public Cursor getDataDesignFilter(String selectQuery) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_DESIGN+" "+selectQuery, null);
        return res;
    }

    /**
     * The cursor has a single column, designid, with one row per distinct value.
     */
    public Cursor removeduplicateFromDesign() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select DISTINCT designid FROM Design", null);
        return res;
    }

    public Cursor removeduplicateFromQuality() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select DISTINCT qualityid FROM Quality", null);
        return res;
    }


    public Integer deleteData (String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the Quality row whose qualityid is id; returns the number of rows deleted.
        return db.delete(TABLE_QUALITY, COL_1 + " = ?", new String[]{id});
    }

    /**
     * Runs on the db field opened in the constructor and removes every Quality row in one
     * statement.
     */
    public void DeleteAllVeluesFromQuality() {
        db.execSQL("delete from Quality");
    }

    public void DeleteAllVeluesFromDesign() {
        db.execSQL("delete from Design");
    }

    /**
     * The field's database and the helper are closed only when db is non-null.
     */
    @Override
    public synchronized void close() {

        if (db != null) {
            db.close();
            super.close();
        }

    }
}
