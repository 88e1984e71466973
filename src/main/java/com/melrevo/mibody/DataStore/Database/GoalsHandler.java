/*
 * Stores one goal per metric in a per-user SQLite table and tracks whether the stored set has
 * changed. Goals are keyed by a text key "major_minor", built from Metrics' major index and the
 * minor number. Lookups, deletes and inserts all go through buildGoalKey, and rows are turned back
 * into GoalData by splitting that key. Every write path sets the modified flag held by a
 * TimestampFileHandler; callers read it with isModified and reset it with clearModified. The
 * constructor opens the database and creates the table, so an instance is usable at once.
 */
package com.melrevo.mibody.DataStore.Database;

import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.GoalsDbKeyGoalComment;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.GoalsDbKeyGoalEnd;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.GoalsDbKeyGoalKey;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.GoalsDbKeyGoalSet;
import static com.melrevo.mibody.DataStore.UserSettingsDatabaseColumnKeys.GoalsDbKeyGoalValue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melrevo.mibody.DataStore.FileHandlers.TimestampFileHandler;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.DateTimeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GoalsHandler extends BaseDatabaseHandler
{
    private String goalsTableName_m;
    private DateTimeFormatter dateTimeFormatter_m;
    private TimestampFileHandler timestampHandler_m;

    public GoalsHandler(String userId, Context context)
    {
        super(context, userId, "goalsDatabase.db");

        goalsTableName_m = "goalTable";
        dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        timestampHandler_m = new TimestampFileHandler(context_m, userId, "goalsTimestamp.txt");

        createDatabase();
    }

    public void clearAllUserGoals()
    {
        String sqlStmt = "DELETE FROM " + goalsTableName_m;
        executeSqlStatement(sqlStmt);
        timestampHandler_m.setIsModified(true);
    }

    public void deleteGoal(Metrics.MajorType majorType, int minorType)
    {
        String goalKey = buildGoalKey(majorType, minorType);
        clearEntryIfExists(goalKey);
        // The modified flag is set even when no row matched the key.
        timestampHandler_m.setIsModified(true);
    }

    public void insertOrUpdateGoal(GoalData goalData)
    {
        // The rewrite is skipped only when a goal exists with exactly the same value under ==. A
        // changed comment or changed set/expiry dates alone do not cause a rewrite.
        GoalData existingGoal = retrieveGoalData(goalData.GoalMajorType, goalData.GoalMinorType);

        boolean goalModified = true;

        // We only want to update the DB if the goal data has changed
        if (existingGoal != null && existingGoal.GoalValue == goalData.GoalValue)
        {
            goalModified = false;
        }

        if (goalModified)
        {
            // The table has no uniqueness on GoalKey, so the old row is deleted before inserting
            // to keep one row per key; this also marks the store modified.
            deleteGoal(goalData.GoalMajorType, goalData.GoalMinorType);

            long setTimestamp = DateTimeUtils.getMillisecondsSinceReferenceDate(goalData.SetDate);
            long expiryTimestamp = DateTimeUtils.getMillisecondsSinceReferenceDate(goalData.ExpiryDate);

            // An English formatter with no grouping keeps the value valid inside the VALUES list:
            // 1234.5 prints as 1234.5, not 1,234.5 or 1234,5. The default instance keeps at most
            // three fraction digits, so 72.34567 is stored as 72.346.
            NumberFormat decimalFormatter = NumberFormat.getInstance(Locale.ENGLISH);
            decimalFormatter.setGroupingUsed(false);

            String goalKey = buildGoalKey(goalData.GoalMajorType, goalData.GoalMinorType);

            // Escape single quotes so the comment stays inside its SQL string literal
            String comment = goalData.GoalComment == null ? "NULL" : "'" + goalData.GoalComment.replace("'", "''") + "'";

            String insertStatement = String.format("INSERT INTO %s (GoalKey, GoalValue, GoalSetTimestamp, GoalExpiryTimestamp, GoalComment) VALUES('%s', %s, %d, %d, %s)", goalsTableName_m, goalKey, decimalFormatter.format(goalData.GoalValue), setTimestamp, expiryTimestamp, comment);
            executeSqlStatement(insertStatement);
            timestampHandler_m.setIsModified(true);
        }
    }

    public List<GoalData> retrieveAllGoalData()
    {
        List<GoalData> goalList = new ArrayList<>();

        String retrieveGoalsStatement = String.format("SELECT * FROM %s", goalsTableName_m);

        return executeSqlSelectStmt(retrieveGoalsStatement);
    }

    public GoalData retrieveGoalData(Metrics.MajorType majorType, int minorType)
    {
        String goalKey = buildGoalKey(majorType, minorType);

        String retrieveGoalStatement = String.format("SELECT * FROM %s WHERE GoalKey = '%s'", goalsTableName_m, goalKey);

        List<GoalData> goalList = executeSqlSelectStmt(retrieveGoalStatement);

        // An empty result means no goal exists for this key and returns null; if duplicate rows
        // exist, the first row returned wins.
        if (goalList.size() < 1)
        {
            return null;
        }

        return goalList.get(0);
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

    private List<GoalData> executeSqlSelectStmt(String sqlStatement)
    {
        List<GoalData> goalList = new ArrayList<>();

        Cursor selectCursor = databaseHandle_m.rawQuery(sqlStatement, null);

        // Rows whose key or numbers fail to parse come back null from buildGoalDataFromCursor and
        // are left out, so the list can be shorter than the row count.
        if (selectCursor.getCount() > 0)
        {
            if (selectCursor.moveToFirst())
            {
                do
                {
                    if (buildGoalDataFromCursor(selectCursor) != null)
                    {
                        goalList.add(buildGoalDataFromCursor(selectCursor));
                    }
                }
                while (selectCursor.moveToNext());
            }
        }

        selectCursor.close();
        return goalList;
    }

    private GoalData buildGoalDataFromCursor(Cursor cursor)
    {
        GoalData newGoal = null;

        try
        {
            // Column positions come from UserSettingsDatabaseColumnKeys and must match the column
            // order in createTable, because rows come from SELECT *.
            String goalKey = cursor.getString(GoalsDbKeyGoalKey);
            double goalValue = cursor.getDouble(GoalsDbKeyGoalValue);
            long setTimestamp = cursor.getLong(GoalsDbKeyGoalSet);
            long expiryTimestamp = cursor.getLong(GoalsDbKeyGoalEnd);
            String comment = cursor.getString(GoalsDbKeyGoalComment);

            // A key like "3_7" gives major index 3 and minor 7. A key with no "_" makes
            // goalKeyParts[1] throw ArrayIndexOutOfBoundsException, caught below as
            // IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
            // either way null is returned.
            String[] goalKeyParts = goalKey.split("_");
            Metrics.MajorType majorType = Metrics.getMajorFromIndex(Integer.parseInt(goalKeyParts[0]));
            int minorType = Integer.parseInt(goalKeyParts[1]);

            DateTime setDate = DateTimeUtils.getDateFromReferenceMilliseconds(setTimestamp);
            DateTime expiryDate = DateTimeUtils.getDateFromReferenceMilliseconds(expiryTimestamp);

            newGoal = new GoalData(majorType, minorType, setDate, expiryDate, goalValue, comment);
        }
        catch (IndexOutOfBoundsException ex)
        {
            Log.e("Error", "Cursor error building goals");
        }
        catch (NumberFormatException e)
        {
            Log.e("Error", "Cursor error parsing integer");
        }

        return newGoal;
    }

    private void clearEntryIfExists(String goalKey)
    {
        // buildGoalKey produces the key from integers only, so the quoted value contains just
        // digits, an underscore and possibly a minus sign.
        String deleteStatement = String.format("DELETE FROM %s WHERE GoalKey = '%s'", goalsTableName_m, goalKey);
        executeSqlStatement(deleteStatement);
    }

    private String buildGoalKey(Metrics.MajorType majorType, int minorType)
    {
        // Major index 3 with minor 7 gives "3_7". GoalKey is declared VARCHAR(5), a length SQLite
        // does not enforce, so longer keys are stored whole.
        return String.format("%d_%d", Metrics.getMajorIndex(majorType), minorType);
    }

    private void createDatabase()
    {
        int mode = Context.MODE_PRIVATE;

        // MODE_PRIVATE keeps the file private to the app, and the file is created on first open.
        databaseHandle_m = context_m.openOrCreateDatabase(databaseFileName_m, mode, null);

        createTable();

    }

    private void createTable()
    {
        // IF NOT EXISTS lets this run on every construction without touching an existing table or
        // its rows.
        String createTableText = "CREATE TABLE IF NOT EXISTS " + goalsTableName_m;
        createTableText += "(Id INTEGER PRIMARY KEY AUTOINCREMENT, ";    /* 0 */
        createTableText += "UserId TEXT, ";                              /* 1 */
        createTableText += "GoalKey VARCHAR(5), ";                       /* GoalsDbKeyGoalKey, 2 */
        createTableText += "GoalValue FLOAT, ";                          /* GoalsDbKeyGoalValue, 3 */
        createTableText += "GoalSetTimestamp INTEGER, ";                 /* GoalsDbKeyGoalSet, 4 */
        createTableText += "GoalExpiryTimestamp INTEGER, ";              /* GoalsDbKeyGoalEnd, 5 */
        createTableText += "GoalComment TEXT)";                          /* GoalsDbKeyGoalComment, 6 */

        executeSqlStatement(createTableText);
    }
}
