/*
 * Keeps a per-account SQLite queue of pending measurement changes and pushes them to the App
 * Engine backend. Each body, blood-pressure or scales change is written as a row tagged with its
 * task (insert, update or delete, held as a single-quoted SQL literal). An upload pass reads every
 * row of each table, sends it through AppEngineHandler, and deletes the row once the backend
 * answers 0 or -5. The public methods are synchronized on the handler, so inserts, uploads,
 * closing and deleting never interleave, and the constructor opens the database and creates the
 * tables before any of them runs.
 */
package com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.melrevo.mibody.DataStore.FileHandlers.TimestampFileHandler;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.Interop;
import com.melrevo.mibody.System.Metrics.MajorType;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.FileLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TransactionHandler {
	/**
	 * Kept so deleteDatabase can remove the database file through the same Context.
	 */
	private Context context_m;
    private SQLiteDatabase transactionDatabaseInstance_m;
	/**
	 * Obtained once from Interop; every add, update and delete request of every upload pass goes
	 * through this one handler.
	 */
	private AppEngineHandler gaeHandler_m;
    /**
     * Passed unchanged to every App Engine call made by the upload pass.
     */
    private String uniqueKey_m;
    /**
     * Day-month-year, 24-hour pattern used to format the device time sent with each upload batch.
     */
    private DateTimeFormatter gaeDateTimeFormat_m;

    /**
     * The name embeds the email address, so each account gets its own database file: an address
     * "x" gives "x_transactionDatabase".
     */
    private String databaseName_m;

    /**
     * Creating the tables with IF NOT EXISTS means that building a new handler for the same
     * account keeps any rows still queued from before.
     */
    public TransactionHandler(String emailAddress, String uniqueKey, Context context, TimestampFileHandler timestampHandler)
    {
        context_m = context;
        uniqueKey_m = uniqueKey;
        gaeDateTimeFormat_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        gaeHandler_m = Interop.getInstance().createAppEngineHandler();

        databaseName_m = String.format("%s_transactionDatabase", emailAddress);
        transactionDatabaseInstance_m = context.openOrCreateDatabase(databaseName_m, Context.MODE_PRIVATE, null);

        // The Scales call also tries to append the BoneMass and BMR columns; see createTable.
        createTable(MajorType.Body);
        createTable(MajorType.Heart);
        createTable(MajorType.Scales);
    }

    public synchronized void closeDatabase()
    {
        transactionDatabaseInstance_m.close();
    }

    /**
     * This only removes the file by name and does not close transactionDatabaseInstance_m, so
     * closing is the separate closeDatabase step.
     */
    public synchronized void deleteDatabase()
    {
        context_m.deleteDatabase(databaseName_m);
    }

    /**
     * operation must already be the quoted SQL literal, e.g. "'insert'", because it is spliced
     * verbatim into the INSERT and later matched against quoted strings. dataType must match the
     * runtime class of measurementData, or the cast below throws ClassCastException.
     */
    public synchronized void insertDataIntoDatabase(MeasurementData measurementData, MajorType dataType, String operation, boolean uploadToGae)
    {
        // insert it into local database immediately
        if (operation.equals("'update'")) removeEntryInTable(measurementData.MeasurementId, dataType, operation);

        // The update branch above keeps at most one pending update per measurement: editing id A
        // twice leaves a single 'update' row with the latest values, while a queued 'insert' row
        // for A is untouched. Types other than these three return before anything is stored or
        // uploaded.
        if (dataType == MajorType.Body) insertBodyData((BodyMeasurementData)measurementData, operation);
        else if (dataType == MajorType.Heart) insertMonitorData((BloodPressureData)measurementData, operation);
        else if (dataType == MajorType.Scales) insertScalesData((WeightMeasurementData)measurementData, operation);
        else return;

        // The upload thread calls the synchronized uploadDataToGae, so it blocks until this method
        // returns and releases the lock; by then the new row is already in its table.
        if (uploadToGae)
        {
            // Upload record to GAE
            Thread uploadThread = new Thread(new Runnable()
            {
                public void run()
                {
                    uploadDataToGae();
                }
            });
            uploadThread.start();
        }
    }

    /**
     * Runs Heart, then Scales, then Body; a missing response stops only the pass for that type,
     * and the following types are still tried.
     */
    public synchronized void uploadDataToGae()
    {
        uploadDataToGae(MajorType.Heart);
        uploadDataToGae(MajorType.Scales);
        uploadDataToGae(MajorType.Body);
    }

    /**
     * Builds the INSERT by concatenation: the id and comment go through escapeSql, the numbers are
     * appended as Java's text form, and operation is appended as-is as its quoted literal. UserId
     * and Handled are not set and stay NULL.
     */
    private void insertMonitorData(BloodPressureData monitorMeasurementData, String operation)
    {
        FileLog.log("TransactionHandler", "insertMonitorData", monitorMeasurementData.toString(), monitorMeasurementData.MeasurementDateTime);

        // Stored as milliseconds from DateTimeUtils' reference date;
        // buildMeasurementDataFromCursor converts back with getDateFromReferenceMilliseconds, so
        // both sides rely on the same reference. The value is quoted, but the INTEGER column's
        // affinity makes SQLite store it as an integer.
        String measurementDate = Long.valueOf(DateTimeUtils.getMillisecondsSinceReferenceDate(monitorMeasurementData.MeasurementDateTime)).toString();

        String createStatement = String.format("INSERT INTO MonitorTransactionTable");
        createStatement += "(MeasurementId, MeasurementDateTime, MeasurementComment, Systolic, Diastolic, Bpm, Task)";
        createStatement += "VALUES(";
        createStatement += "'" + escapeSql(monitorMeasurementData.MeasurementId) + "', ";
        createStatement += "'" + measurementDate + "', ";
        createStatement += "'" + escapeSql(monitorMeasurementData.MeasurementComment) + "', ";
        createStatement += monitorMeasurementData.Systolic + ", ";
        createStatement += monitorMeasurementData.Diastolic + ", ";
        createStatement += monitorMeasurementData.Bpm + ", ";
        createStatement += operation + ")";
        executeSql(createStatement);
    }

    /**
     * Same pattern as insertMonitorData; the order of values must stay aligned with the column
     * list, since nothing else ties them together.
     */
    private void insertBodyData(BodyMeasurementData bodyMeasurementData, String operation)
    {
        FileLog.log("TransactionHandler", "insertBodyData", bodyMeasurementData.toString(), bodyMeasurementData.MeasurementDateTime);

        String measurementDate = Long.valueOf(DateTimeUtils.getMillisecondsSinceReferenceDate(bodyMeasurementData.MeasurementDateTime)).toString();

        String createStatement = String.format("INSERT INTO BodyTransactionTable");
        createStatement += "(MeasurementId, MeasurementDateTime, MeasurementComment, Neck, UpperArm, Chest, Waist, Hips, Thigh, Calf, Task)";
        createStatement += "VALUES(";
        createStatement += "'" + escapeSql(bodyMeasurementData.MeasurementId) + "', ";
        createStatement += "'" + measurementDate + "', ";
        createStatement += "'" + escapeSql(bodyMeasurementData.MeasurementComment) + "', ";
        createStatement += bodyMeasurementData.NeckMeasurement + ", ";
        createStatement += bodyMeasurementData.UpperArmMeasurement + ", ";
        createStatement += bodyMeasurementData.ChestMeasurement + ", ";
        createStatement += bodyMeasurementData.WaistMeasurement + ", ";
        createStatement += bodyMeasurementData.HipsMeasurement + ", ";
        createStatement += bodyMeasurementData.ThighMeasurement + ", ";
        createStatement += bodyMeasurementData.CalfMeasurement + ", ";
        createStatement += operation + ")";

        executeSql(createStatement);
    }

    private void insertScalesData(WeightMeasurementData scalesMeasurementData, String operation)
    {
        FileLog.log("TransactionHandler", "insertScalesData", scalesMeasurementData.toString(), scalesMeasurementData.MeasurementDateTime);

        String measurementDate = Long.valueOf(DateTimeUtils.getMillisecondsSinceReferenceDate(scalesMeasurementData.MeasurementDateTime)).toString();

        String createStatement = String.format("INSERT INTO ScalesTransactionTable");
        // Bmr here names the BMR column (SQLite identifiers are case-insensitive); BoneMass and
        // BMR exist only because createTable appends them with ALTER TABLE.
        createStatement += "(MeasurementId, MeasurementDateTime, MeasurementComment, Weight, BodyWater, BMI, BodyFat, MuscleMass, BoneMass, Bmr, Task)";
        createStatement += "VALUES(";
        createStatement += "'" + escapeSql(scalesMeasurementData.MeasurementId) + "', ";
        createStatement += "'" + measurementDate + "', ";
        createStatement += "'" + escapeSql(scalesMeasurementData.MeasurementComment) + "', ";
        createStatement += scalesMeasurementData.Weight + ", ";
        createStatement += scalesMeasurementData.BodyWater + ", ";
        createStatement += scalesMeasurementData.Bmi + ", ";
        createStatement += scalesMeasurementData.BodyFat + ", ";
        createStatement += scalesMeasurementData.MuscleMass + ", ";
        createStatement += scalesMeasurementData.BoneMass + ", ";
        createStatement += scalesMeasurementData.Bmr + ", ";
        createStatement += operation + ")";

        executeSql(createStatement);
    }

    /**
     * Sends every queued row of one type and removes each row the backend accepts, so rows that
     * fail stay queued for the next pass.
     */
    private void uploadDataToGae(MajorType majorType)
    {
        List<MeasurementWithTask> allMeasurements = getAllMeasurements(majorType);
        // null means an empty table or a cursor error; in both cases nothing is sent.
        if (allMeasurements == null) return;

        // One timestamp, taken before the loop, is sent with every request of this pass.
        DateTime deviceTime = DateTime.now();
        String gaeDateTime = deviceTime.toString(gaeDateTimeFormat_m);
        String gaeResp = null;

        for (MeasurementWithTask measurement : allMeasurements)
        {
            // Tasks are compared in quoted form because the cursor builders wrap the stored text
            // in single quotes.
            if (measurement.Task.equals("'insert'"))
                gaeResp = gaeHandler_m.addNewMeasurement(majorType, measurement.UserMeasurementData, gaeDateTime, uniqueKey_m, true);
            else if (measurement.Task.equals("'update'"))
                gaeResp = gaeHandler_m.updateMeasurementOfType(majorType, measurement.UserMeasurementData, gaeDateTime, uniqueKey_m, true);
            else if (measurement.Task.equals("'delete'"))
                gaeResp = gaeHandler_m.deleteMeasurement(measurement.UserMeasurementData.MeasurementId, majorType, gaeDateTime, uniqueKey_m, true);

            // A null response ends the pass for this type at once; this row and all later ones
            // stay queued.
            if (gaeResp == null)
            {
                Log.e("Error", "No response received for upload");
                return;
            }

            try {
                // Code 0 means accepted, and -5 means the id already exists on the backend; both
                // remove the row so it is not resent on every pass. Any other number leaves the
                // row queued, and a non-numeric reply is logged and also leaves it queued.
                int resultCode = Integer.parseInt(gaeResp);
                if (resultCode == 0) removeEntryInTable(measurement.UserMeasurementData.MeasurementId, majorType, measurement.Task);
                else if (resultCode == -5)
                {
                    Log.e("Error", "Measurement ID already exists in GAE");
                    removeEntryInTable(measurement.UserMeasurementData.MeasurementId, majorType, measurement.Task);
                }
            } catch (NumberFormatException ex) { Log.e("Error TransactionDB", "Unknown response code: " + gaeResp); }
        }
    }

    /**
     * Deletes every row matching both the id and the quoted task, so duplicate rows for the same
     * pair all go at once.
     */
    private void removeEntryInTable(String measurementId, MajorType majorType, String operation)
    {
        String deleteStatement = "DELETE FROM " + getTableNameFromType(majorType) + " WHERE MeasurementId = '" + escapeSql(measurementId) + "' AND Task = " + operation;
        executeSql(deleteStatement);
    }

    /**
     * Returns null rather than an empty list when the table has no rows, and also when the cursor
     * throws IllegalStateException.
     */
    private List<MeasurementWithTask> getAllMeasurements(MajorType majorType)
    {
        String query = "SELECT * FROM " + getTableNameFromType(majorType);

        Cursor cursor = null;
        List<MeasurementWithTask> measurmentWithTaskList = null;
        try
        {
            cursor = transactionDatabaseInstance_m.rawQuery(query, null);
            measurmentWithTaskList = new ArrayList<MeasurementWithTask>();
            // The cursor is closed here because this early return skips the close further down.
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            do
            {
                MeasurementWithTask measurementWithTask = null;
                // A type outside these three leaves measurementWithTask null and the row is
                // skipped.
                switch (majorType)
                {
                    case Heart:
                        measurementWithTask = buildMonitorMeasurementDataFromCursor(cursor);
                        break;
                    case Scales:
                        measurementWithTask = buildScalesMeasurementDataFromCursor(cursor);
                        break;
                    case Body:
                        measurementWithTask = buildBodyMeasurementDataFromCursor(cursor);
                        break;
                }
                // continue in a do-while jumps to the moveToNext condition, so a skipped row still
                // advances the cursor.
                if (measurementWithTask == null) continue;
                measurmentWithTaskList.add(measurementWithTask);
            }
            while (cursor.moveToNext());
        } catch (IllegalStateException e)
        {
            Log.e("TransactionDB", "Cursor error " + e.getMessage());
            measurmentWithTaskList = null;
        }

        // Covers both the normal end of the loop and the exception path.
        if (cursor != null) cursor.close();

        return measurmentWithTaskList;
    }

    /**
     * Reads by column position: Task sits at 11 because Handled and Task come from CREATE TABLE,
     * while BoneMass (12) and BMR (13) were appended afterwards by ALTER TABLE.
     */
    private MeasurementWithTask buildScalesMeasurementDataFromCursor(Cursor cursor)
    {
        //Id INTEGER PRIMARY KEY AUTOINCREMENT, MeasurementId TEXT, UserId VARCHAR(100), MeasurementDateTime INTEGER, MeasurementComment TEXT,
        //Weight FLOAT, BodyWater FLOAT, BMI FLOAT, BodyFat FLOAT, MuscleMass FLOAT, Handled INT, Task TEXT)";
        MeasurementData measurementData = buildMeasurementDataFromCursor(cursor);
        if (measurementData == null) return null;

        double weight = cursor.getDouble(5);
        double bodyWater = cursor.getDouble(6);
        double bmi = cursor.getDouble(7);
        double bodyFat = cursor.getDouble(8);
        double muscleMass = cursor.getDouble(9);
        double boneMass = cursor.getDouble(12);
        double bmr = cursor.getDouble(13);

        // Rewrapped in quotes so it matches "'insert'" and the others in uploadDataToGae and can
        // be spliced straight into removeEntryInTable.
        String task = "'" + cursor.getString(11) + "'";

        WeightMeasurementData weightMeasurementData = new WeightMeasurementData(measurementData.MeasurementId, measurementData.MeasurementComment, measurementData.MeasurementDateTime,
                0, weight, bodyWater, bmi, bodyFat, muscleMass, boneMass, bmr);

        return new MeasurementWithTask(weightMeasurementData, task);
    }

    /**
     * Positions follow createTable: Neck through Calf at 5 to 11, Handled at 12, Task at 13.
     */
    private MeasurementWithTask buildBodyMeasurementDataFromCursor(Cursor cursor)
    {
        //Id INTEGER PRIMARY KEY AUTOINCREMENT, MeasurementId TEXT, UserId VARCHAR(100), MeasurementDateTime INTEGER, MeasurementComment TEXT,
        //Neck FLOAT, UpperArm FLOAT, Chest FLOAT, Waist FLOAT, Hips FLOAT, Thigh FLOAT, Calf FLOAT, Handled INT, Task TEXT)";
        MeasurementData measurementData = buildMeasurementDataFromCursor(cursor);
        if (measurementData == null) return null;

        double neck = cursor.getDouble(5);
        double upperArm = cursor.getDouble(6);
        double chest = cursor.getDouble(7);
        double waist = cursor.getDouble(8);
        double hips = cursor.getDouble(9);
        double thigh = cursor.getDouble(10);
        double calf = cursor.getDouble(11);

        String task = "'" + cursor.getString(13) + "'";

        BodyMeasurementData bodyMeasurementData = new BodyMeasurementData(measurementData.MeasurementId, measurementData.MeasurementComment, measurementData.MeasurementDateTime,
                0, neck, upperArm, chest, waist, hips, thigh, calf);

        return new MeasurementWithTask(bodyMeasurementData, task);
    }

    /**
     * Positions follow createTable: Systolic 5, Diastolic 6, BPM 7, Handled 8, Task 9; the
     * pressures are read with getFloat although the columns are declared INTEGER.
     */
    private MeasurementWithTask buildMonitorMeasurementDataFromCursor(Cursor cursor)
    {
        //Id INTEGER PRIMARY KEY AUTOINCREMENT, MeasurementId TEXT, UserId VARCHAR(100), MeasurementDateTime INTEGER, MeasurementComment TEXT,
        //Systolic INTEGER, Diastolic INTEGER, BPM INTEGER, Handled INT, Task TEXT)"
        MeasurementData measurementData = buildMeasurementDataFromCursor(cursor);
        if (measurementData == null) return null;

        double systolic = cursor.getFloat(5);
        double diastolic = cursor.getFloat(6);
        int bpm = cursor.getInt(7);

        String task = "'" + cursor.getString(9) + "'";

        BloodPressureData monitorData = new BloodPressureData(measurementData.MeasurementId, measurementData.MeasurementComment, measurementData.MeasurementDateTime,
                0, systolic, diastolic, bpm);

        return new MeasurementWithTask(monitorData, task);
    }

    /**
     * Reads the columns shared by all three tables: id at 1, date at 3, comment at 4, skipping
     * UserId at 2. It always returns a new object, so the null checks in the type builders do not
     * fire.
     */
    private MeasurementData buildMeasurementDataFromCursor(Cursor cursor)
    {
        String measurementId = cursor.getString(1);
        String measurementComment = cursor.getString(4);
        DateTime dateTime = DateTimeUtils.getDateFromReferenceMilliseconds(cursor.getLong(3));

        MeasurementData measurementData = new MeasurementData(dateTime);
        measurementData.MeasurementId = measurementId;
        measurementData.MeasurementComment = measurementComment;

        return measurementData;
    }

    /**
     * Returns null for any type other than the three queued ones.
     */
    private String getTableNameFromType(MajorType dataType)
    {
        if (dataType == MajorType.Heart) return "MonitorTransactionTable";
        if (dataType == MajorType.Scales) return "ScalesTransactionTable";
        if (dataType == MajorType.Body) return "BodyTransactionTable";
        return null;
    }

    /**
     * Builds the shared column list first and then prepends the type's CREATE TABLE clause; the
     * column order written here fixes the cursor positions the build methods read.
     */
    private void createTable(MajorType dataType)
    {
        String statement = "";

        statement += "(Id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        statement += "MeasurementId TEXT, ";
        statement += "UserId VARCHAR(100), ";
        statement += "MeasurementDateTime INTEGER, ";
        statement += "MeasurementComment TEXT, ";

        switch (dataType)
        {
        	case Body:
	            statement = String.format("" + "CREATE TABLE IF NOT EXISTS BodyTransactionTable") + statement;
	            statement += "Neck FLOAT, ";
	            statement += "UpperArm FLOAT, ";
	            statement += "Chest FLOAT, ";
	            statement += "Waist FLOAT, ";
	            statement += "Hips FLOAT, ";
	            statement += "Thigh FLOAT, ";
	            statement += "Calf FLOAT, ";
	            statement += "Handled INT, ";
	            statement += "Task TEXT)";
	            break;
	        case Heart:
	            statement = String.format("" + "CREATE TABLE IF NOT EXISTS MonitorTransactionTable") + statement;
	            statement += "Systolic INTEGER, ";
	            statement += "Diastolic INTEGER, ";
	            statement += "BPM INTEGER, ";
	            statement += "Handled INT, ";
	            statement += "Task TEXT)";
	            break;
	        case Scales:
	            statement = String.format("" + "CREATE TABLE IF NOT EXISTS ScalesTransactionTable") + statement;
	            statement += "Weight FLOAT,";
	            statement += "BodyWater FLOAT, ";
	            statement += "BMI FLOAT, ";
	            statement += "BodyFat FLOAT, ";
	            statement += "MuscleMass FLOAT, ";
	            statement += "Handled INT, ";
	            statement += "Task TEXT)";
	            break;
	        // No statement is run for other types, and no columns are appended.
	        default:
	        	// we dont support other data type for transaction data yet.
	        	return;
        }

        executeSql(statement);

        // Runs on every construction: the first time it adds both columns, and later the ALTER
        // fails because the column already exists, which executeSql logs and swallows, leaving the
        // table unchanged.
        if (dataType == MajorType.Scales)
        {
            appendBoneMassDataColumn();
            appendBmrDataColumn();
        }
    }

    /**
     * The column is added with no declared type, so SQLite gives it no type affinity and keeps
     * each value as it was inserted.
     */
    private void appendBoneMassDataColumn()
    {
        String sqlStatement = String.format("ALTER TABLE ScalesTransactionTable");
        sqlStatement += " ADD COLUMN BoneMass";
        executeSql(sqlStatement);
    }

    private void appendBmrDataColumn()
    {
        String sqlStatement = String.format("ALTER TABLE ScalesTransactionTable");
        sqlStatement += " ADD COLUMN BMR";
        executeSql(sqlStatement);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private String escapeSql(String value)
    {
        // A null value becomes an empty string.
        if (value == null) return "";
        // For example, "it's" becomes "it''s", which SQLite reads back as the original text inside
        // '...'.
        return value.replace("'", "''");
    }

    /**
     * Logs the failing statement and returns false on SQLiteException; every caller in this class
     * ignores the result, so a failed statement shows only in the log.
     */
    private boolean executeSql(String sqlStatement)
    {
        try
        {
            transactionDatabaseInstance_m.execSQL(sqlStatement);
            return true;
        }
        catch (SQLiteException e)
        {
            Log.e("Sqlite", "Error executing statement" + sqlStatement + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Pairs a measurement rebuilt from a queue row with its task, held in quoted form such as
     * "'update'".
     */
    private class MeasurementWithTask
    {
        public String Task;
        public MeasurementData UserMeasurementData;

        public MeasurementWithTask(MeasurementData measurementData, String task)
        {
            Task = task;
            UserMeasurementData = measurementData;
        }
    }
}
