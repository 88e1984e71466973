/*
 * Keeps a per-user SQLite table of icon placements; each row holds a metric's major index and
 * minor type plus the page and dock slot it occupies. A slot is identified by (PageIndex,
 * DockIndex). insertOrUpdateIcon first deletes whatever occupies the icon's slot, so inserts
 * through it leave at most one row per slot, and updateIconIndex relies on this to swap or move
 * icons between slots. Every change sets the modified flag in a TimestampFileHandler, which
 * isModified reads and clearModified resets.
 */
package com.melrevo.mibody.DataStore.Database;

import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.IconsDbKeyDockIndex;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.IconsDbKeyMajor;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.IconsDbKeyMinor;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.IconsDbKeyPageIndex;

import android.content.Context;
import android.database.Cursor;

import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.DataStore.FileHandlers.TimestampFileHandler;
import com.melrevo.mibody.System.Metrics;

import java.util.ArrayList;
import java.util.List;

public class IconsHandler extends BaseDatabaseHandler
{
    private String iconTableName_m;
    private TimestampFileHandler timestampHandler_m;

    public IconsHandler(String userId, Context context)
    {
        super(context, userId, "iconsDatabase.db");
        context_m = context;
        iconTableName_m = "iconTable";
        timestampHandler_m = new TimestampFileHandler(context_m, userId, "iconsTimestamp.txt");

        // Opening the database and creating the table here lets every other method use
        // databaseHandle_m straight away.
        createDatabase();
    }

    public void deleteAllIcons()
    {
        String sqlDeleteStatement = String.format("DELETE FROM %s", iconTableName_m);
        executeSqlStatement(sqlDeleteStatement);
        timestampHandler_m.setIsModified(true);
    }

    /**
     * A null argument is ignored, so updateIconIndex can pass in an empty slot's result directly.
     */
    public void deleteIcon(IconSettings iconSettings)
    {
        if (iconSettings != null)
        {
            deleteIconAtIndex(iconSettings.getPageIndex(), iconSettings.getDockSiteIndex());
            timestampHandler_m.setIsModified(true);
        }
    }

    public List<IconSettings> retrieveAllIcons()
    {
        String sqlSelectStmt = String.format("SELECT * FROM %s", iconTableName_m);
        return executeSqlSelectStmt(sqlSelectStmt);
    }

    /**
     * iconSettings must be non-null: deleteIcon skips null, but the format arguments read its
     * fields. Any icon already in the target slot is replaced, whatever its metric.
     */
    public void insertOrUpdateIcon(IconSettings iconSettings)
    {
        deleteIcon(iconSettings);
        String sqlInsertStmt = String.format("INSERT INTO %s (Major, Minor, PageIndex, DockIndex) VALUES(%d, %d, %d, %d)", iconTableName_m, Metrics.getMajorIndex(iconSettings.getMajorType()), iconSettings.getMinorType(), iconSettings.getPageIndex(), iconSettings.getDockSiteIndex());
        executeSqlStatement(sqlInsertStmt);
        timestampHandler_m.setIsModified(true);
    }

    public void updateIconIndex(int fromPageIndex, int toPageIndex, int fromDockIndex, int toDockIndex)
    {
        // Both slots are read before anything changes, so each icon is captured with its original
        // position.
        String sqlSelectFromIconStatement = String.format("SELECT * FROM %s WHERE PageIndex = %d AND DockIndex = %d", iconTableName_m,  fromPageIndex, fromDockIndex);
        List<IconSettings> fromIconList = executeSqlSelectStmt(sqlSelectFromIconStatement);

        IconSettings sourceIcon = null;

        if (fromIconList.size() > 0)
        {
            sourceIcon = fromIconList.get(0);
        }

        String sqlSelectToIconStatement = String.format("SELECT * FROM %s WHERE PageIndex = %d AND DockIndex = %d", iconTableName_m,  toPageIndex, toDockIndex);
        List<IconSettings> toIconList = executeSqlSelectStmt(sqlSelectToIconStatement);

        IconSettings destIcon = null;

        if (toIconList.size() > 0)
        {
            destIcon = toIconList.get(0);
        }

        // clear any existing entries at both positions
        deleteIcon(sourceIcon);
        // Both old rows must go before reinserting, because insertOrUpdateIcon clears only the
        // slot the icon is moving to. Example: A at page 0 dock 2 and B at page 1 dock 3, called
        // with (0, 1, 2, 3), ends with A at page 1 dock 3 and B at page 0 dock 2. If the target
        // slot is empty, A simply moves.
        deleteIcon(destIcon);

        if (sourceIcon != null)
        {
            sourceIcon.setPageIndex(toPageIndex);
            sourceIcon.setDockSiteIndex(toDockIndex);
            insertOrUpdateIcon(sourceIcon);
        }

        // When both slots are the same, source and dest are read from the same row; both reinserts
        // land there and the second replaces the first, leaving one row.
        if (destIcon != null)
        {
            destIcon.setPageIndex(fromPageIndex);
            destIcon.setDockSiteIndex(fromDockIndex);
            insertOrUpdateIcon(destIcon);
        }

        timestampHandler_m.setIsModified(true);
    }

    public boolean isModified()
    {
        return timestampHandler_m.isModified();
    }

    public void clearModified()
    {
        timestampHandler_m.setIsModified(false);
    }

    ///// PRIVATE /////

    private List<IconSettings> executeSqlSelectStmt(String sqlStatement)
    {
        Cursor iconCursor = databaseHandle_m.rawQuery(sqlStatement, null);

        List<IconSettings> iconSettingsList = new ArrayList<IconSettings>();

        if (iconCursor.getCount() > 0)
        {
            if (iconCursor.moveToFirst())
            {
                do
                {
                    IconSettings iconData = buildIconSettingsFromCursor(iconCursor);
                    iconSettingsList.add(iconData);
                }
                while (iconCursor.moveToNext());
            }
        }

        iconCursor.close();
        return iconSettingsList;
    }

    private void deleteIconAtIndex(int pageIndex, int dockIndex)
    {
        // Matches on slot only, so every row at that page and dock is removed, regardless of its
        // metric.
        String sqlDelStmt = String.format("DELETE FROM %s WHERE PageIndex = %d AND DockIndex = %d", iconTableName_m, pageIndex, dockIndex);
        executeSqlStatement(sqlDelStmt);
    }

    private void createDatabase()
    {
        int mode = Context.MODE_PRIVATE;

        databaseHandle_m = context_m.openOrCreateDatabase(databaseFileName_m, mode, null);

        createTable();

    }

    private void createTable()
    {
        // IF NOT EXISTS leaves an existing table and its rows intact each time a handler is
        // constructed.
        String createTableText = "CREATE TABLE IF NOT EXISTS " + iconTableName_m;
        createTableText += "(Id INTEGER PRIMARY KEY AUTOINCREMENT, ";    /* 0 */
        createTableText += "UserId TEXT, ";                              /* 1 */
        createTableText += "Major INTEGER, ";                            /* IconsDbKeyMajor, 2 */
        createTableText += "Minor INTEGER, ";                            /* IconsDbKeyMinor, 3 */
        createTableText += "PageIndex INTEGER, ";                        /* IconsDbKeyPageIndex, 4 */
        createTableText += "DockIndex INTEGER)";                         /* IconsDbKeyDockIndex, 5 */

        executeSqlStatement(createTableText);
    }

    private IconSettings buildIconSettingsFromCursor(Cursor cursor)
    {
        IconSettings iconSettings = new IconSettings();

        // Column positions come from UserSettingsDatabaseColumnKeys and must match the CREATE
        // TABLE order; Id (0) and UserId (1) are not read.
        Metrics.MajorType majorType = Metrics.getMajorFromIndex(cursor.getInt(IconsDbKeyMajor));
        iconSettings.setMajorType(majorType);
        iconSettings.setMinorType(cursor.getInt(IconsDbKeyMinor));
        iconSettings.setPageIndex(cursor.getInt(IconsDbKeyPageIndex));
        iconSettings.setDockSiteIndex(cursor.getInt(IconsDbKeyDockIndex));

        return iconSettings;
    }
}
