/*
 * Creates the app's SQLite database, named from a string resource at schema version 1, holding a
 * single table of camera entries; the table is built on first open and upgrades change nothing.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.minovan.cctvviewer.R;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, context.getString(R.string.db_name), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row is keyed by CAMERA_CODE, so a second row with the same code is rejected;
        // address, user name and password are blob columns, and only the password may be null.
        String sql = "create table " + "CAMERA_INFO" + "(" +
                "CAMERA_CODE" + " text not null primary key," +
                "LIST_ORDER" + " integer not null," +
                "TITLE" + " text not null," +
                "OBJECT_IP_ADDRESS" + " blob not null," +
                "WEB_PORT" + " integer not null," +
                "DISPLAY_SIZE" + " integer not null," +
                "OBJECT_USER_NAME" + " blob not null," +
                "OBJECT_USER_PASSWORD" + " blob," +
                "SAVE_PASSWORD" + " integer not null" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing yet
    }

}
