/*
 * Generic base for reading and writing one SQLite table. Subclasses give the table name and
 * columns through setTableName and setColumns, and the row mapping, WHERE clause and its arguments
 * through the abstract methods. find, insert, update and delete each open the database through
 * AppConfig.getDatabase and close it before returning. save chooses insert or update by calling
 * find first, so one save opens the database twice.
 */
package app.ui.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DataAccess<T>
{
    Context context;

    private String[] columns;
    private String tableName;

    public DataAccess(Context context) {
        this.context = context;
    }

    public final void init()
    {

    }

    /**
     * Returns the number of rows removed. whereArgs must supply one value for each placeholder in
     * whereClause.
     */
    public final int delete(T persist)
    {
        int deleted = 0;

        SQLiteDatabase db = app.support.AppConfig.getDatabase(context);

        String[] whereArgs = whereArgs(persist);

        deleted = db.delete(tableName, whereClause(), whereArgs);
        db.close();
        return deleted;
    }

    public final T find( T persist )
    {

        String[] whereArgs=whereArgs(persist);

        SQLiteDatabase db = app.support.AppConfig.getDatabase(context);

        T row = null;

        Cursor cursor = null;
        try
        {
            // Only the first matching row is read. Any further matches are ignored, and no match
            // leaves row null.
            cursor = db.query(this.tableName, columns, whereClause(), whereArgs, null, null, null);

            if (cursor.moveToNext()) {
                row = readRow(cursor);
            }

        }
        finally {
            if (cursor!=null)
                cursor.close();

            db.close();
        }
        return row;
    }

    /**
     * These helpers return a default (null, 0 or an empty string) when the cursor has no column
     * with that name, instead of reading index -1.
     */
    protected final byte[] readBlob(Cursor c, String name)
    {
        int columnIndex = c.getColumnIndex(name);
        if (columnIndex<0)
        {
            return null;
        }

        return c.getBlob(columnIndex);
    }

    protected final int readInt(Cursor c, String name)
    {
        int columnIndex = c.getColumnIndex(name);
        if (columnIndex<0)
        {
            return 0;
        }

        return c.getInt(columnIndex);
    }

    protected final String readString(Cursor c, String name)
    {
        int columnIndex = c.getColumnIndex(name);
        if (columnIndex<0)
        {
            return "";
        }

        return c.getString(columnIndex);
    }

    protected abstract T readRow(Cursor c);

    protected abstract String[] whereArgs(T persist);

    /**
     * The insert flag lets a subclass build different values for inserts and updates.
     */
    protected abstract ContentValues toValues(T persist, boolean insert);

    protected abstract String whereClause();

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public final long insert(T persist)
    {
        long rowId = 0L;

        SQLiteDatabase db = app.support.AppConfig.getDatabase(context);

        rowId = db.insert(this.tableName, null, toValues(persist, true));
        db.close();
        return rowId;
    }

    public void save(T persist)
    {
        if (find(persist)==null)
            insert(persist);
        else
            update(persist);
    }

    protected final void setColumns(String[] columns)
    {
        this.columns = columns;
    }

    protected final void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public final int update(T persist)
    {
        SQLiteDatabase db = app.support.AppConfig.getDatabase(context);

        int updated = db.update(tableName, toValues(persist, false), whereClause(), whereArgs(persist));

        db.close();
        return updated;
    }
}
