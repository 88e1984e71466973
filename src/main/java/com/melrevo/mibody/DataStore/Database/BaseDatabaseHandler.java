/*
 * Shared state for per-user SQLite stores: a Context, a file name built as userId + "_" +
 * databaseName (e.g. "42_goalsDatabase.db"), and a handle that subclasses must open before
 * CloseDatabase or executeSqlStatement is used.
 */
package com.melrevo.mibody.DataStore.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class BaseDatabaseHandler
{
    protected Context context_m;
    protected String databaseFileName_m;
    protected SQLiteDatabase databaseHandle_m;

    public BaseDatabaseHandler(Context context, String userId, String databaseName)
    {
        context_m = context;
        databaseFileName_m = userId + "_" + databaseName;
    }

    public void CloseDatabase()
    {
        databaseHandle_m.close();
    }

    public void DeleteDatabaseFile()
    {
        context_m.deleteDatabase(databaseFileName_m);
    }

    protected void executeSqlStatement(String sqlStatement)
    {
        try
        {
            databaseHandle_m.execSQL(sqlStatement);
        }
        catch (SQLiteException sqlException)
        {
            // The failure is logged and not rethrown, so callers cannot tell the statement failed.
            Log.e("Db Error", "error executing sql statement in icon database");
        }
    }


}
