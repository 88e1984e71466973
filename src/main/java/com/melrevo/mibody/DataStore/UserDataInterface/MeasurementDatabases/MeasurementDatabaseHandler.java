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
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//TODO
// Need to look at having the database and tables as private vars within the class
// The caller may not want to have to deal with working out what sort of user object it is dealing with etc.
public class MeasurementDatabaseHandler
{
    private Context                     context_m;
    private String                      uniqueKey_m;
    private String                      databaseName_m = "%s_measurementDatabase";
    private SQLiteDatabase              databaseInstance_m;
    /**
     * Used only to parse the date and time strings in GAE responses. Local rows store milliseconds
     * instead.
     */
    private DateTimeFormatter           gaeDateTimeFormat_m;
    private TimestampFileHandler        timestampFileHandler_m;
    private AppEngineHandler            gaeHandler_m;

    /**
     * These are the top-level keys of the GAE response, one array per measurement family. They are
     * compile-time constants, so they can be static inside this non-static inner class.
     */
    private class MeasurementJSONKeys
    {
        public static final String MeasurementTypeBody = "bodyMeasurements";
        public static final String MeasurementTypeScales = "scalesMeasurements";
        public static final String MeasurementTypeMonitor = "monitorMeasurements";
    };

    public MeasurementDatabaseHandler(String userName,
                                      String uniqueKey,
                                      Context context,
                                      TimestampFileHandler timestampFileHandler)
    {
        context_m           = context;
        uniqueKey_m         = uniqueKey;
        gaeDateTimeFormat_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        timestampFileHandler_m = timestampFileHandler;
        gaeHandler_m            = Interop.getInstance().createAppEngineHandler();


        // The field holds a format template until this point and is filled once per instance. For
        // example, userName "u1" gives "u1_measurementDatabase", so each user has a separate
        // database file.
        databaseName_m = String.format(databaseName_m, userName);
        // MODE_PRIVATE keeps the file to this app. The connection stays open until closeDatabase.
        databaseInstance_m = context_m.openOrCreateDatabase(databaseName_m, Context.MODE_PRIVATE, null);

        // Ex height table for now . want a parent class for generic user data
        createTable(Metrics.MajorType.Body);
        createTable(Metrics.MajorType.Heart);
        createTable(Metrics.MajorType.Scales);
    }

    //----------------------------------------------------------------------------------------------
    // Make call to the GAE to download and internal database updates from the main data source.
    //----------------------------------------------------------------------------------------------
    public void downloadDataFromGae()
    {
        // Check the last update from the GAE
        String timestamp = timestampFileHandler_m.GetTimestampAsStr();
        JSONObject json = gaeHandler_m.getAllMeasurementsAsArray(1, timestamp, uniqueKey_m);

        // With no response the timestamp is left as it was, so the next call asks again with the
        // same value.
        if(json == null)
        {
            return;
        }

        // A key present in the response counts as a change even when its array is empty. The
        // timestamp therefore advances whenever any of the three keys is there.
        boolean weHadDatabaseChanges = false;
        JSONArray monitorJSonArray  = parseJsonObjectForMeasurements(json, MeasurementJSONKeys.MeasurementTypeMonitor);
        JSONArray bodyJSonArray     = parseJsonObjectForMeasurements(json, MeasurementJSONKeys.MeasurementTypeBody);
        JSONArray scalesJSonArray   = parseJsonObjectForMeasurements(json, MeasurementJSONKeys.MeasurementTypeScales);

        // Monitor, body and scales arrays are applied in that order, each on its own.
        if(monitorJSonArray != null)
        {
            buildAndUpdateMonitorDataFromJson(monitorJSonArray);
            weHadDatabaseChanges = true;
        }

        if(bodyJSonArray != null)
        {
            buildAndUpdateBodyDataFromJson(bodyJSonArray);
            weHadDatabaseChanges = true;
        }

        if(scalesJSonArray != null)
        {
            buildAndUpdateScalesDataFromJson(scalesJSonArray);
            weHadDatabaseChanges = true;
        }

        // Only update timestamp if we found some data
        if(weHadDatabaseChanges == true)
        {
            // The stored value is the device time after processing, not a time from the response.
            // The next download passes it to getAllMeasurementsAsArray.
            timestampFileHandler_m.UpdateTimestamp(DateTime.now());
        }
    }

    public void closeDatabase()
    {
        databaseInstance_m.close();
    }

    //----------------------------------------------------------------------------------------------
    // DELETE ALL DB ENTRIES FOR THIS USER. NOW ESSENTIALLY RESET THE DATABASE.
    // This is completely allowed. Simply download the gae data again as a part of the startup process.
    //----------------------------------------------------------------------------------------------
    public void deleteDatabase()
    {
        // Deletes the file by its per-user name. A failure is only logged.
        if(context_m.deleteDatabase(databaseName_m) == false)
        {
            Log.e("Error", "Cant delete main database...");
        }
    }

    public MeasurementData getMeasurementById(String measurementId, Metrics.MajorType metricType)
    {
        MeasurementData measurementData;

        String nonFiltededSql = String.format("SELECT * FROM %s",getMeasurementTableFromMeasurementType(metricType));
        // The id is escaped because it sits inside a quoted literal. MeasurementId is UNIQUE, so
        // at most one row matches.
        String selectStmt = nonFiltededSql + String.format(" WHERE MeasurementId = '%s'",escapeSql(measurementId));

        // When the query fails, executeSqlSelectStmt returns an empty list rather than null. A bad
        // statement therefore reads as "not found".
        List measurementDataList = executeSqlSelectStmt(selectStmt, metricType);
        if((measurementDataList != null) && measurementDataList.size() > 0)
        {
            measurementData = (MeasurementData) measurementDataList.get(0);
        }
        else
        {
            measurementData = null;
        }

        return measurementData;
    }

    // This should include minor type[?] for the filter
    // We'd not include out of range for example when we are trying to calculate prev high and low values on the home screen....
    // The thing is the way the data is set up. its by major type, not minor type. if we pass in a minor data, we won't be able to
    // determine which type its associated with?????????????

    // Second approach is to have the calling functions provide us with a measurement name.
    // So, we have ScalesMeasurementType.BodyFat for example.
    // Align these with generic history functions and tables such that we can do some more generic code.

    // Can't differentiate between minor types of body and scales. is how the data is stored in the db, BUT the minor type is not

    public MeasurementData getMeasurementClosestToTimestamp(DateTime timestamp, Metrics.MajorType metricType, int potentialInvalidityCheckStart)
    {
        long timestampFromRef = DateTimeUtils.getMillisecondsSinceReferenceDate(timestamp);
        String invalidityField = getFieldNameFromType(metricType, potentialInvalidityCheckStart);

        MeasurementData nextDataLater;
        MeasurementData nextDataEarlier;
        MeasurementData returnableData;
        String measTable = getMeasurementTableFromMeasurementType(metricType);

        // An unknown major type returns null before any query runs.
        if(measTable == null)
        {
            return null;
        }

        String sqlStatement = "SELECT * FROM " + measTable;
        sqlStatement = sqlStatement + " WHERE MeasurementDateTime <= %d";

        if(invalidityField != null && invalidityField.equals("") == false)
        {
            // This validity filter drops rows whose column is negative. In SQL a NULL also fails
            // ">= 0", so scales rows stored before BoneMass or BMR existed are left out when
            // filtering on those columns.
            sqlStatement = sqlStatement + String.format(" AND %s >= 0", invalidityField);
        }

        // Get the next data earlier that what we have requested and the next data later than the requested timestamp
        sqlStatement = sqlStatement + " ORDER BY MeasurementDateTime DESC LIMIT 1";
        sqlStatement = String.format(sqlStatement, timestampFromRef);

        List measurementDataListEarlier = executeSqlSelectStmt(sqlStatement, metricType);
        // The later query is the earlier one with "<=" turned into ">=" and DESC into ASC. Both
        // include a row exactly at the timestamp, so such a row can be in both lists. The replace
        // relies on no other "<" or "DESC" being in the statement; the validity clause uses ">=",
        // which this leaves alone.
        List measurementDataListLater = executeSqlSelectStmt(sqlStatement.replace("<",">").replace("DESC","ASC"), metricType);

        if(measurementDataListLater == null || measurementDataListEarlier == null)
        {
            return null;
        }

        if(measurementDataListLater.size() == 0 && measurementDataListEarlier.size() == 0)
        {
            returnableData = null;
        }
        else if(measurementDataListEarlier.size() == 0)
        {
            // Return the later value for now. This happens if measurements are taken out of range.
            returnableData = (MeasurementData) measurementDataListLater.get(0);
        }
        else if(measurementDataListLater.size() == 0)
        {
            // Return the earlier value for now. This happens if measurements are taken out of range.
            returnableData = (MeasurementData) measurementDataListEarlier.get(0);
        }
        else
        {
            nextDataEarlier = (MeasurementData) measurementDataListEarlier.get(0);
            nextDataLater = (MeasurementData) measurementDataListLater.get(0);


            // The row nearest by absolute distance in ms wins. Example: request at 1000, earlier
            // row at 900, later row at 1150; 100 < 150, so the earlier row is returned. On a tie,
            // such as rows at 900 and 1100, the strict "<" picks the later row.
            if((Math.abs(DateTimeUtils.getMillisecondsSinceReferenceDate(timestamp) - DateTimeUtils.getMillisecondsSinceReferenceDate(nextDataEarlier.MeasurementDateTime))) <
                    (Math.abs(DateTimeUtils.getMillisecondsSinceReferenceDate(timestamp) - DateTimeUtils.getMillisecondsSinceReferenceDate(nextDataLater .MeasurementDateTime))))
            {
                returnableData = nextDataEarlier;
            }
            else
            {
                returnableData = nextDataLater;
            }
        }

        return returnableData;
    }

    public MeasurementData[] getMeasurementsBetweenDates(DateTime startDate,
                                                         DateTime endDate,
                                                         boolean reversed,
                                                         Metrics.MajorType metricType,
                                                         int potentialInvalidityCheckStart)
    {
        List<MeasurementData> measurementData;
        String measTable = getMeasurementTableFromMeasurementType(metricType);
        String invalidityField = getFieldNameFromType(metricType, potentialInvalidityCheckStart);

        long startDateFromRef = DateTimeUtils.getMillisecondsSinceReferenceDate(startDate);
        long endDateFromRef = DateTimeUtils.getMillisecondsSinceReferenceDate(endDate);

        String sqlStatement = String.format("SELECT * FROM %s", measTable);
        // BETWEEN includes both ends, so rows at exactly startDate or endDate are returned. Rows
        // come newest first unless reversed is true, which gives oldest first.
        sqlStatement = sqlStatement + " WHERE MeasurementDateTime BETWEEN %d AND %d";

        if(invalidityField != null && invalidityField.equals("") == false)
        {
            sqlStatement = sqlStatement + String.format(" AND %s >= 0", invalidityField);
        }

        sqlStatement = sqlStatement + " ORDER BY MeasurementDateTime DESC";

        sqlStatement = String.format(sqlStatement, startDateFromRef, endDateFromRef);
        measurementData = executeSqlSelectStmt(sqlStatement, metricType);

        if(reversed == true && measurementData != null)
        {
           Collections.reverse(measurementData);
        }

        MeasurementData []measurementArrayData = measurementData.toArray(new MeasurementData[0]);
        return measurementArrayData;
    }

    //----------------------------------------------------------------------------------------------
    // Helper function to return the entry at one end of the table for the type specified.
    //
    // metricType       - major type selecting the table to search.
    // getLatestValue - True orders by MeasurementDateTime descending, false ascending.
    //----------------------------------------------------------------------------------------------
    public MeasurementData getEndDataForType(Metrics.MajorType metricType, int potentialInvalidityCheckStart, boolean getLatestValue)
    {
        MeasurementData endData;
        String invalidityField = getFieldNameFromType(metricType, potentialInvalidityCheckStart);
        String measTable = getMeasurementTableFromMeasurementType(metricType);

        String ascDesc = getLatestValue ? "DESC" : "ASC";
        String sqlStatement;

        // Filter out invalid entries if specified. makes sense. this is for scales minor types such as bodyfat etc.
        if(invalidityField != null && invalidityField.equals("") == false)
        {
            sqlStatement = "SELECT * FROM %s WHERE %s >= 0 ORDER BY MeasurementDateTime %s LIMIT 1";
            sqlStatement = String.format(sqlStatement, measTable, invalidityField, ascDesc);
        }
        else
        {
            sqlStatement = "SELECT * FROM %s ORDER BY MeasurementDateTime %s LIMIT 1";
            sqlStatement = String.format(sqlStatement, measTable, ascDesc);
        }

        List measurementDataList = executeSqlSelectStmt(sqlStatement, metricType);

        if((measurementDataList == null) || measurementDataList.size() == 0)
        {
            return null;
        }

        if(measurementDataList.size() != 1)
        {
            Log.e("MainDb Error", "Error - earliest data not found...");
            return null;
        }

        endData = (MeasurementData) measurementDataList.get(0);
        return endData;
    }

    //----------------------------------------------------------------------------------------------
    // Get the entry that occured before the time passed by the caller.
    //----------------------------------------------------------------------------------------------
    public MeasurementData getPreviousMeasurement(DateTime currentTime, Metrics.MajorType metricType, int potentialInvalidityCheckStart)
    {
        return getIncrementalMeasurement(false, currentTime, metricType, potentialInvalidityCheckStart);
    }

    //----------------------------------------------------------------------------------------------
    // Get the entry that occurs directly after the date time passed in by the caller.
    //----------------------------------------------------------------------------------------------
    public MeasurementData getNextMeasurement(DateTime currentTime, Metrics.MajorType metricType, int potentialInvalidityCheckStart)
    {
        return getIncrementalMeasurement(true, currentTime, metricType, potentialInvalidityCheckStart);
    }

    public boolean insertDataIntoDb(MeasurementData measurementData, Metrics.MajorType metricType)
    {
        boolean returnSt = false;

        // An id already stored with every value within 0.02 counts as success, and nothing is
        // written. If the id exists but any value differs, the check returns false and the INSERT
        // below runs into the UNIQUE MeasurementId, so false comes back. Changed values go through
        // updateDataInDb.
        if(verifyMeasurementDataExistence(measurementData, metricType) == true)
        {
            return true;
        }

        // metricType picks both the cast and the table, so data of another subclass throws
        // ClassCastException. Other MajorType values insert nothing and return false.
        switch(metricType)
        {
            case Body:
                returnSt = insertBodyDataIntoDb((BodyMeasurementData) measurementData);
                break;
            case Heart:
                returnSt = insertMonitorDataIntoDb((BloodPressureData) measurementData);
                break;
            case Scales:
                returnSt = insertScalesDataIntoDb((WeightMeasurementData) measurementData);
                break;
        }

        return returnSt;
    }

    // This function shouldn't be the responsibility of the local db

    public void updateDataInDb(MeasurementData measurementData, Metrics.MajorType metricType)
    {
        switch(metricType)
        {
            case Body:
                updateBodyData((BodyMeasurementData) measurementData);
                break;
            case Heart:
                updateMonitorData((BloodPressureData) measurementData);
                break;
            case Scales:
                updateScalesData((WeightMeasurementData) measurementData);
                break;
        }
    }

    public void deleteDataInDb(MeasurementData measurementData, Metrics.MajorType metricType)
    {
        String measTable = getMeasurementTableFromMeasurementType(metricType);

        if(measTable == null)
        {
            return;
        }

        String deleteStmt = String.format("DELETE FROM %s WHERE MeasurementId = '%s'",
                                          measTable,
                                          escapeSql(measurementData.MeasurementId));
        executeSql(deleteStmt);
    }

    //----------------------------------------------------------------------------------------------
    // Helper funtion so get the next db entry that occurred directly either the next or previous entry that has occurred before or after
    // the time passed in by the caller.
    //
    // isNext                        - the next entry we are interested in after the currentTime?
    // currentTime                   - base time in which we want to find the next measurement either before of after.
    // potentialInvalidityCheckStart - minor type index whose column must be valid (>= 0), or -1 for no filter.
    //----------------------------------------------------------------------------------------------
    private MeasurementData getIncrementalMeasurement(boolean isNext, DateTime currentTime, Metrics.MajorType metricType, int potentialInvalidityCheckStart)
    {
        String ascDesc;
        int gtorlt;
        long requestedTime;
        MeasurementData returnableData = null;
        String invalidityField = getFieldNameFromType(metricType, potentialInvalidityCheckStart);
        String measTable = getMeasurementTableFromMeasurementType(metricType);

        requestedTime = DateTimeUtils.getMillisecondsSinceReferenceDate(currentTime);

        // Determine the direction of the next query
        if(isNext == true)
        {
            ascDesc = "ASC";
            gtorlt  = '>';
        }
        else
        {
            ascDesc = "DESC";
            gtorlt  = '<';
        }

        String sqlStatement = "SELECT * FROM " + measTable;
        // gtorlt holds the character '<' or '>' as an int, which is cast back here. The comparison
        // is strict, so a row exactly at currentTime is skipped and the neighbour beyond it is
        // returned. The result is null when no such row exists.
        sqlStatement = sqlStatement + " WHERE MeasurementDateTime " + (char)gtorlt + " %d";

        if(invalidityField != null && invalidityField.equals("") == false)
        {
            sqlStatement = sqlStatement + String.format(" AND %s >= 0", invalidityField);
        }

        sqlStatement = sqlStatement + " ORDER BY MeasurementDateTime " + ascDesc + " LIMIT 1";
        sqlStatement = String.format(sqlStatement, requestedTime);

        List measurementDataList = executeSqlSelectStmt(sqlStatement, metricType);

        // Just set the data value to null if there is nothing to return
        if(measurementDataList != null)
        {
            if (measurementDataList.size() == 0) {
                returnableData = null;
            }
            else
            {
                returnableData = (MeasurementData) measurementDataList.get(0);
            }
        }

        return returnableData;
    }

    // We want a function that parses the contents of the databaes here. that way we call this function anywhere
    // add stuff to the database if required.

    private synchronized List<MeasurementData> executeSqlSelectStmt(String sqlStatement, Metrics.MajorType metricType)
    {
        // Both this method and executeSql are synchronized on the handler. Statements from several
        // threads on one handler therefore run one at a time.
        Cursor c = null;
        List<MeasurementData> measurementDataList = new ArrayList<MeasurementData>();

        try
        {
            c = databaseInstance_m.rawQuery(sqlStatement, null);
        }
        catch(SQLiteException ex)
        {
            Log.e("MainDb", "Error executing sql statement: " + sqlStatement + ex.getMessage());
        }

        // A failed rawQuery leaves c null. The empty list goes back instead of null, so callers
        // see a failure and an empty result the same way.
        if(c == null)
        {
            return measurementDataList;
        }

        // Build the list of rows
        if(c.getCount() > 0)
        {
            // Move cursor position to start of resultset
            c.moveToFirst();
            do
            {
                // Order of these columns is important
                switch(metricType)
                {
                    case Body:

                        BodyMeasurementData bodyData = buildBodyMeasurementDataFromCursor(c);
                        if(bodyData != null)
                        {
                            measurementDataList.add(bodyData);
                        }
                        break;

                    case Scales:

                        WeightMeasurementData scalesData = buildScalesMeasurementDataFromCursor(c);
                        if(scalesData != null)
                        {
                            measurementDataList.add(scalesData);
                        }
                        break;

                    case Heart:

                        BloodPressureData bloodPressureData = buildMonitorMeasurementDataFromCursor(c);

                        if(bloodPressureData != null)
                        {
                            measurementDataList.add(bloodPressureData);
                        }
                        break;
                }

            }while (c.moveToNext());
        }

        c.close();
        return measurementDataList;
    }

    // Will return null if we are adding minor data. only concerned with major data
    private String getMeasurementTableFromMeasurementType(Metrics.MajorType metricType)
    {
        switch(metricType)
        {
            case Body:
                return "BodyMeasurementsTable";

            case Scales:
                return "ScalesMeasurementsTable";

            case Heart:
                return "MonitorMeasurementsTable";

            default:
                return null;
        }
    }

    // Compare the results of the measurement with whats in the databse. allow certain variance since always issues with
    // rounding

    // If so, then we dont add anything to the db and we return true. otherwise we attempt to do the insertion
    // with from the ui tier.
    private boolean verifyMeasurementDataExistence(MeasurementData measurementData,  Metrics.MajorType metricType)
    {
        boolean weInsertedSuccessfully = false;
        MeasurementData passedInMeasurementData = measurementData;
        MeasurementData existingMeasurementData;

        existingMeasurementData = getMeasurementById(passedInMeasurementData.MeasurementId, metricType);

        // We didnt find the record so there is nothing to be done at this stage.
        if(existingMeasurementData == null)
        {
            return false;
        }


        // The casts need metricType to match the concrete class of both objects, or a
        // ClassCastException is thrown. A type outside the three cases leaves the result false.
        switch(metricType)
        {
            case Body:

                // Cast as body objects so that we can access all of the measurement values
                BodyMeasurementData existingDataBody = (BodyMeasurementData) existingMeasurementData;
                BodyMeasurementData passedInDataBody = (BodyMeasurementData) passedInMeasurementData;

                // The tolerance is strict and applies to each field. A stored 70.00 against a
                // passed 70.015 differs by 0.015 and matches; against 70.03 it differs by 0.03 and
                // does not. Every field must match for the record to count as already present.
                if(Math.abs(passedInDataBody.CalfMeasurement - existingDataBody.CalfMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.ChestMeasurement - existingDataBody.ChestMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.NeckMeasurement - existingDataBody.NeckMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.HipsMeasurement - existingDataBody.HipsMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.WaistMeasurement - existingDataBody.WaistMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.ThighMeasurement - existingDataBody.ThighMeasurement) < 0.02 &&
                        Math.abs(passedInDataBody.UpperArmMeasurement - existingDataBody.UpperArmMeasurement) < 0.02)
                {
                    weInsertedSuccessfully = true;
                }
                break;

            case Heart:

                BloodPressureData existingMonitorData = (BloodPressureData) existingMeasurementData;
                BloodPressureData passedInMonitorData = (BloodPressureData) passedInMeasurementData;

                if(Math.abs(passedInMonitorData.Systolic - existingMonitorData.Systolic) < 0.02 &&
                        Math.abs(passedInMonitorData.Diastolic - existingMonitorData.Diastolic) < 0.02 &&
                        Math.abs(passedInMonitorData.Bpm - existingMonitorData.Bpm) < 0.02)
                {
                    weInsertedSuccessfully = true;
                }
                break;

            case Scales:
                WeightMeasurementData existingScalesData = (WeightMeasurementData) existingMeasurementData;
                WeightMeasurementData passedInScalesData = (WeightMeasurementData) passedInMeasurementData;

                if(Math.abs(passedInScalesData.Bmi - existingScalesData.Bmi) < 0.02 &&
                        Math.abs(passedInScalesData.BodyFat - existingScalesData.BodyFat) < 0.02 &&
                        Math.abs(passedInScalesData.BodyWater - existingScalesData.BodyWater) < 0.02 &&
                        Math.abs(passedInScalesData.Weight - existingScalesData.Weight) < 0.02 &&
                        Math.abs(passedInScalesData.MuscleMass - existingScalesData.MuscleMass) < 0.02 &&
                        Math.abs(passedInScalesData.BoneMass - existingScalesData.BoneMass) < 0.02 &&
                        Math.abs(passedInScalesData.Bmr - existingScalesData.Bmr) < 0.02)
                {
                    weInsertedSuccessfully = true;
                }
                break;
        }

        return weInsertedSuccessfully;
    }


    //----------------------------------------------------------------------------------------------
    // GAE DATA LOOKUP HELPER FUNCTIONS
    //----------------------------------------------------------------------------------------------
    private JSONArray parseJsonObjectForMeasurements(JSONObject json, String measurementTypeStr)
    {
        try
        {
            // A missing key gives null, which the caller treats as no data of this type.
            if(json.has(measurementTypeStr) == true)
            {
                return (JSONArray)json.get(measurementTypeStr);
            }
        }
        catch (JSONException ex)
        {
            Log.e("Msg", "Error parsing JSON array for type: " + measurementTypeStr);
        }

        return null;
    }

    // We need to look at the deletion flag before doing the insertion
    // Right now we have null measurement comments coming through from the GAE.
    private void buildAndUpdateBodyDataFromJson(JSONArray json)
    {
        int deletion;
        JSONObject jsonObject;
        MeasurementData measurementData;

        // Each element has its own try, so a malformed element is logged and the loop goes on with
        // the next.
        for(int i = 0; i < json.length(); i++)
        {
            try
            {
                jsonObject  = json.getJSONObject(i);
                measurementData = getMeasurementDataFromJson(jsonObject);

                if(measurementData != null)
                {
                    // A DeletedFlag of 1 removes the local row by id, and the rest is skipped. Any
                    // other value goes on to insert or update. A missing value field throws
                    // JSONException, which skips only this element.
                    deletion = jsonObject.getInt("DeletedFlag");
                    if(handleJsonDeleteFlag(deletion, measurementData, Metrics.MajorType.Body) == false)
                    {
                        // Now extract the actual body data in
                        double neck  = jsonObject.getDouble("MeasurementNeck");
                        double waist = jsonObject.getDouble("MeasurementWaist");
                        double upperArm = jsonObject.getDouble("MeasurementUpperArm");
                        double calf = jsonObject.getDouble("MeasurementCalf");
                        double chest = jsonObject.getDouble("MeasurementChest");
                        double hips = jsonObject.getDouble("MeasurementHips");
                        double thigh = jsonObject.getDouble("MeasurementThigh");

                        BodyMeasurementData bodyMeasurement = new BodyMeasurementData(measurementData.MeasurementId,
                                measurementData.MeasurementComment,
                                measurementData.MeasurementDateTime,
                                0,
                                neck,
                                upperArm,
                                chest,
                                waist,
                                hips,
                                thigh,
                                calf);

                        updateDatabaseWithGaeData(bodyMeasurement, Metrics.MajorType.Body, measurementData.getDeletedFlag());
                    }
                }
            }
            catch (JSONException ex)
            {
                Log.e("Error", "Unable to parse jsonObject in buildAndInsertScalesData");
            }
        }
    }

    // We need to look at the deletion flag before doing the insertion
    // Right now we have null measurement comments coming through from the GAE.
    private void buildAndUpdateMonitorDataFromJson(JSONArray json)
    {
        int deletion;
        JSONObject jsonObject;
        MeasurementData measurementData;

        for(int i = 0; i < json.length(); i++)
        {
            try
            {
                jsonObject = json.getJSONObject(i);
                measurementData = getMeasurementDataFromJson(jsonObject);

                if (measurementData != null)
                {
                    deletion = jsonObject.getInt("DeletedFlag");
                    if (handleJsonDeleteFlag(deletion, measurementData, Metrics.MajorType.Heart) == false)
                    {
                        // Now extract the actual monitor data in
                        double systolic = jsonObject.getDouble("MeasurementSystolic");
                        double dystolic = jsonObject.getDouble("MeasurementDiastolic");
                        int bpm = jsonObject.getInt("MeasurementBpm");

                        BloodPressureData monitorMeasurement = new BloodPressureData(measurementData.MeasurementId,
                                measurementData.MeasurementComment,
                                measurementData.MeasurementDateTime,
                                0,
                                systolic,
                                dystolic,
                                bpm);

                        updateDatabaseWithGaeData(monitorMeasurement, Metrics.MajorType.Heart, measurementData.getDeletedFlag());
                    }
                }
            }
            catch (JSONException ex)
            {
                Log.e("Error", "Unable to parse jsonObject in buildAndInsertScalesData");
            }
        }
    }

    // We need to look at the deletion flag before doing the insertion. updateDatabaseWithGaeData() deals with the insert/update. handleJsonDeleteFlag() handles the delete.
    // Right now we have null measurement comments coming through from the GAE. This is dealt with in getMeasurementDataFromJson();
    private void buildAndUpdateScalesDataFromJson(JSONArray json)
    {
        int deletion;
        JSONObject jsonObject;
        MeasurementData measurementData;

        for(int i = 0; i < json.length(); i++)
        {
            try
            {
                jsonObject = json.getJSONObject(i);
                measurementData = getMeasurementDataFromJson(jsonObject);

                if(measurementData != null)
                {
                    deletion = jsonObject.getInt("DeletedFlag");
                    if(handleJsonDeleteFlag(deletion, measurementData, Metrics.MajorType.Scales) == false)
                    {
                        // Now extract the actual scales data in
                        double weight       = jsonObject.getDouble("MeasurementWeight");
                        double bodyWater    = jsonObject.getDouble("MeasurementBodyWater");
                        double bmi          = jsonObject.getDouble("MeasurementBmi");
                        double bodyFat      = jsonObject.getDouble("MeasurementBodyFat");
                        double muscleMass   = jsonObject.getDouble("MeasurementMuscleMass");

                        // Support old Android app GAE data. database may not necessarily have these properties to we should code accordingly.
                        double boneMass     = jsonObject.has("MeasurementBoneMass") ? jsonObject.getDouble("MeasurementBoneMass") : 0;
                        double bmr          = jsonObject.has("MeasurementBmr") ?  jsonObject.getDouble("MeasurementBmr") : 0;

                        WeightMeasurementData scalesMeasurement = new WeightMeasurementData(measurementData.MeasurementId,
                                                                                            measurementData.MeasurementComment,
                                                                                            measurementData.MeasurementDateTime,
                                                                                            0,
                                                                                            weight,
                                                                                            bodyWater,
                                                                                            bmi,
                                                                                            bodyFat,
                                                                                            muscleMass,
                                                                                            boneMass,
                                                                                            bmr);

                        // Update database locally with the GAE data
                        updateDatabaseWithGaeData(scalesMeasurement, Metrics.MajorType.Scales, measurementData.getDeletedFlag());
                    }
                }
            }
            catch (JSONException ex)
            {
                Log.e("Error", "Unable to parse jsonObject in buildAndInsertScalesData");
            }
        }
    }

    // If this is a delete entry, then simply delete any corresponding entries in the database and return true.
    // Otherwise, return false.
    private boolean handleJsonDeleteFlag(int deletion, MeasurementData measurementData, Metrics.MajorType metricType)
    {
        if(deletion == 1)
        {
            // Deleting an id that is not stored removes nothing and raises no error.
            deleteDataInDb(measurementData, metricType);
            return true;
        }

        return false;
    }

    private void updateDatabaseWithGaeData(MeasurementData measurementData, Metrics.MajorType metricType, int deleteFlag)
    {
        // We found the record, so delete or update it
        if(getMeasurementById(measurementData.MeasurementId, metricType) != null)
        {
            if(deleteFlag == 1)
            {
                deleteDataInDb(measurementData, metricType);
            }
            else
            {
                updateDataInDb(measurementData, metricType);
            }
        }
        else
        {
            // Otherwise just insert the record
            insertDataIntoDb(measurementData, metricType);
        }

    }

    private MeasurementData getMeasurementDataFromJson(JSONObject jsonObject)
    {
        try
        {
            // Build the common components of the measurement data
            String time = jsonObject.getString("MeasurementTime");
            // Date and time are joined with one space to fit the "dd-MM-yyyy HH:mm:ss" pattern of
            // gaeDateTimeFormat_m, so both parts must use that layout. Locally the time is stored
            // as milliseconds from DateTimeUtils' reference date.
            String dateTimeStr = jsonObject.getString("MeasurementDate") + " " + time;
            DateTime measurementDateTime = gaeDateTimeFormat_m.parseDateTime(dateTimeStr);
            String measurementId = jsonObject.getString("MeasurementId");
            String measurementComment = jsonObject.getString("Comment");
            int deletedFlag = jsonObject.getInt("DeletedFlag");

            // An entry with no comment at all comes through as a "(null)" string. Deal with it here.
            if(measurementComment.equals("'(null)'") || measurementComment.equals("(null)"))
            {
                measurementComment = "";
            }

            MeasurementData measurementData = new MeasurementData(measurementDateTime);
            measurementData.MeasurementId = measurementId;
            measurementData.MeasurementComment = measurementComment;
            measurementData.setDeletedFlag(deletedFlag);

            return measurementData;
        }
        catch (JSONException ex)
        {
            Log.e("Error", "Unable to parse jsonObject in buildAndInsertScalesData");
        }

        return null;
    }


    //----------------------------------------------------------------------------------------------
    // DATABASE INSERT UPDATE FUNCTIONS
    //----------------------------------------------------------------------------------------------
    private void updateScalesData(WeightMeasurementData scalesData)
    {
        String sqlStatement = "UPDATE ScalesMeasurementsTable SET ";

        // Add the base stuff first
        sqlStatement = sqlStatement + getCommonUpdateStr(scalesData);

        // Now add measurement specific items
        sqlStatement = sqlStatement + "Weight = " + scalesData.Weight + ", ";
        sqlStatement = sqlStatement + "BodyWater = " + scalesData.BodyWater + ", ";
        sqlStatement = sqlStatement + "BMI = " + scalesData.Bmi + ", ";
        sqlStatement = sqlStatement + "BodyFat = " + scalesData.BodyFat + ", ";
        sqlStatement = sqlStatement + "MuscleMass = " + scalesData.MuscleMass + ", ";
        sqlStatement = sqlStatement + "BoneMass = " + scalesData.BoneMass + ", ";
        sqlStatement = sqlStatement + "Bmr = " + scalesData.Bmr;
        sqlStatement = sqlStatement + " WHERE MeasurementId = '" + escapeSql(scalesData.MeasurementId) + "'";

        executeSql(sqlStatement);
    }

    private void updateBodyData(BodyMeasurementData bodyData)
    {
        String sqlStatement = "UPDATE BodyMeasurementsTable SET ";

        // Add the base stuff first
        sqlStatement = sqlStatement + getCommonUpdateStr(bodyData);

        // Now add measurement specific items
        sqlStatement = sqlStatement + "Neck = " + bodyData.NeckMeasurement + ", ";
        sqlStatement = sqlStatement + "UpperArm = " + bodyData.UpperArmMeasurement + ", ";
        sqlStatement = sqlStatement + "Chest = " + bodyData.ChestMeasurement + ", ";
        sqlStatement = sqlStatement + "Waist = " + bodyData.WaistMeasurement + ", ";
        sqlStatement = sqlStatement + "Hips = " + bodyData.HipsMeasurement + ", ";
        sqlStatement = sqlStatement + "Thigh = " + bodyData.ThighMeasurement + ", ";
        sqlStatement = sqlStatement + "Calf = " + bodyData.CalfMeasurement;
        sqlStatement = sqlStatement + " WHERE MeasurementId = '" + escapeSql(bodyData.MeasurementId) + "'";

        executeSql(sqlStatement);
    }

    private void updateMonitorData(BloodPressureData monitorData)
    {
        String sqlStatement = "UPDATE MonitorMeasurementsTable SET ";

        // Add the base stuff first
        sqlStatement = sqlStatement + getCommonUpdateStr(monitorData);

        // Now add measurement specific items
        sqlStatement = sqlStatement + "Systolic = " + monitorData.Systolic + ", ";
        sqlStatement = sqlStatement + "Diastolic = " + monitorData.Diastolic + ", ";
        sqlStatement = sqlStatement + "Bpm = " + monitorData.Bpm;
        sqlStatement = sqlStatement + " WHERE MeasurementId = '" + escapeSql(monitorData.MeasurementId) + "'";

        executeSql(sqlStatement);
    }

    private boolean insertScalesDataIntoDb(WeightMeasurementData scalesData)
    {
        String sqlStatement = ("INSERT INTO ScalesMeasurementsTable");

        // Add the base cols and values
        sqlStatement = sqlStatement + "(MeasurementId, MeasurementDateTime, MeasurementComment, ";

        // Add cols for scale measurements
        sqlStatement = sqlStatement + "Weight, BodyWater, BMI, BodyFat, MuscleMass, BoneMass, Bmr) VALUES(";

        // add common vals
        sqlStatement = sqlStatement + getCommonInsertStr(scalesData);

        // Values follow the column list above in the same order. A mismatch would store values in
        // the wrong columns with no error.
        sqlStatement = sqlStatement + scalesData.Weight + ", ";
        sqlStatement = sqlStatement + scalesData.BodyWater + ", ";
        sqlStatement = sqlStatement + scalesData.Bmi + ", ";
        sqlStatement = sqlStatement + scalesData.BodyFat + ", ";
        sqlStatement = sqlStatement + scalesData.MuscleMass + ", ";
        sqlStatement = sqlStatement + scalesData.BoneMass + ", ";
        sqlStatement = sqlStatement + scalesData.Bmr + ")";

        return executeSql(sqlStatement);
    }

    private boolean insertMonitorDataIntoDb(BloodPressureData monitorData)
    {
        String sqlStatement = ("INSERT INTO MonitorMeasurementsTable");

        // Add the base cols and values
        sqlStatement = sqlStatement + "(MeasurementId, MeasurementDateTime, MeasurementComment, ";

        // Add cols for monitor measurements
        sqlStatement = sqlStatement + "Systolic, Diastolic, Bpm) VALUES(";

        // add common vals
        sqlStatement = sqlStatement + getCommonInsertStr(monitorData);

        sqlStatement = sqlStatement + monitorData.Systolic + ", ";
        sqlStatement = sqlStatement + monitorData.Diastolic + ", ";
        sqlStatement = sqlStatement + monitorData.Bpm + ")";

        return executeSql(sqlStatement);
    }

    private boolean insertBodyDataIntoDb(BodyMeasurementData bodyData)
    {
        String sqlStatement = ("INSERT INTO BodyMeasurementsTable");

        // Add the base cols and values
        sqlStatement = sqlStatement + "(MeasurementId, MeasurementDateTime, MeasurementComment, ";

        // Add cols for body measurements
        sqlStatement = sqlStatement + "Neck, UpperArm, Chest, Waist, Hips, Thigh, Calf) VALUES(";

        // add common vals
        sqlStatement = sqlStatement + getCommonInsertStr(bodyData);

        sqlStatement = sqlStatement + bodyData.NeckMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.UpperArmMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.ChestMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.WaistMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.HipsMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.ThighMeasurement + ", ";
        sqlStatement = sqlStatement + bodyData.CalfMeasurement + ")";

        return executeSql(sqlStatement);
    }

    private String getCommonUpdateStr(MeasurementData data)
    {
        String commonStr = "";
        String formattedDateTime = String.format(Locale.ENGLISH, "%d", DateTimeUtils.getMillisecondsSinceReferenceDate(data.MeasurementDateTime));

        commonStr = commonStr + "MeasurementComment = '" + escapeSql(data.MeasurementComment) + "', ";
        // The date is quoted here but bare on insert. The column has INTEGER affinity, so SQLite
        // stores the numeric text as an integer and the range queries still compare numbers. The
        // string ends with ", ", so the caller must append the type columns straight after.
        commonStr = commonStr + "MeasurementDateTime = '" + formattedDateTime + "', ";

        return commonStr;
    }

    private String getCommonInsertStr(MeasurementData data)
    {
        String commonStr = "";
        String formattedDateTime = String.format(Locale.ENGLISH, "%d", DateTimeUtils.getMillisecondsSinceReferenceDate(data.MeasurementDateTime));

        commonStr = commonStr + "'" + escapeSql(data.MeasurementId) + "', ";
        // Values must follow the column list order: MeasurementId, MeasurementDateTime,
        // MeasurementComment. The trailing ", " expects the type values to follow.
        commonStr = commonStr + formattedDateTime + ", ";
        commonStr = commonStr + "'" + escapeSql(data.MeasurementComment) + "', ";

        return commonStr;
    }

    // Doubles single quotes so text values can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // Example: a'b becomes a''b, which SQLite reads back as a'b inside '...'. Only text placed
        // inside single quotes goes through this; numbers are concatenated directly. A null value
        // becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    //----------------------------------------------------------------------------------------------
    // DATABASE CURSOR TO LINE OBJECT
    //
    // For the common records, build a generic measurement object from the cursor first,
    // then read the specific items and build the typed object.
    //----------------------------------------------------------------------------------------------
    private WeightMeasurementData buildScalesMeasurementDataFromCursor(Cursor c)
    {
        WeightMeasurementData scalesData;
        double weight;
        double BodyWater;
        double Bmi;
        double BodyFat;
        double MuscleMass;
        double BoneMass;
        double Bmr;

        // Grab the common elements
        MeasurementData measurementData = buildMeasurementDataFromCursor(c);
        if(measurementData == null)
        {
            return null;
        }

        // Grab the specific elements for scales
        weight      = c.getDouble(5);
        BodyWater   = c.getDouble(6);
        Bmi         = c.getDouble(7);
        BodyFat     = c.getDouble(8);
        MuscleMass  = c.getDouble(9);
        // BoneMass and Bmr sit at 10 and 11 because ALTER TABLE adds them after the five scales
        // columns of the CREATE statement, bone mass first. Swapping the two append calls in
        // createTable would swap these positions on new databases.
        BoneMass    = c.getDouble(10);
        Bmr         = c.getDouble(11);

        scalesData = new WeightMeasurementData(measurementData.MeasurementId,
                                               measurementData.MeasurementComment,
                                               measurementData.MeasurementDateTime,
                                               measurementData.LocalId,
                                               weight,
                                               BodyWater,
                                               Bmi,
                                               BodyFat,
                                               MuscleMass,
                                               BoneMass,
                                               Bmr);

        return scalesData;
    }

    private BodyMeasurementData buildBodyMeasurementDataFromCursor(Cursor c)
    {
        BodyMeasurementData bodyData;

        // Grab the common elements
        MeasurementData measurementData = buildMeasurementDataFromCursor(c);
        if(measurementData == null)
        {
            return null;
        }

        // Grab the specific elements for body measurements
        double neckMeasurement     = c.getDouble(5);
        double upperArmMeasurement = c.getDouble(6);
        double chestMeasurement    = c.getDouble(7);
        double waistMeasurement    = c.getDouble(8);
        double hipsMeasurement     = c.getDouble(9);
        double thighMeasurement    = c.getDouble(10);
        double calfMeasurement     = c.getDouble(11);

        bodyData = new BodyMeasurementData(measurementData.MeasurementId,
                                           measurementData.MeasurementComment,
                                           measurementData.MeasurementDateTime,
                                           measurementData.LocalId,
                                           neckMeasurement,
                                           upperArmMeasurement,
                                           chestMeasurement,
                                           waistMeasurement,
                                           hipsMeasurement,
                                           thighMeasurement,
                                           calfMeasurement);
        return bodyData;
    }

    private BloodPressureData buildMonitorMeasurementDataFromCursor(Cursor c)
    {
        BloodPressureData monitorData;

        // Grab the common elements
        MeasurementData measurementData = buildMeasurementDataFromCursor(c);
        if(measurementData == null)
        {
            return null;
        }

        // Grab the specific elements for monitor measurements
        double systolic = c.getDouble(5);
        double dystolic = c.getDouble(6);
        // Bpm is an INTEGER column, so it is read as an int.
        int bpm         = c.getInt(7);

        monitorData = new BloodPressureData(measurementData.MeasurementId,
                                            measurementData.MeasurementComment,
                                            measurementData.MeasurementDateTime,
                                            measurementData.LocalId,
                                            systolic,
                                            dystolic,
                                            bpm);

        return monitorData;
    }

    private MeasurementData buildMeasurementDataFromCursor(Cursor c)
    {
        // Table storage elemets
        String id;
        String comment;
        long dateInMsSinceRef;

       // local vars
        DateTime dateTimeNowLocal;
        MeasurementData measurementData;

        // Column positions follow the CREATE TABLE order: 0 Id, 1 MeasurementId, 2 UserId, 3
        // MeasurementDateTime, 4 MeasurementComment, then the type columns from 5. UserId is never
        // read here but still holds index 2. Adding, removing or reordering a base column shifts
        // every index in this method and in the typed builders above.
        id = c.getString(1);
        dateInMsSinceRef = c.getLong(3);
        comment = c.getString(4);

        // This uses the same reference date that getCommonInsertStr and getCommonUpdateStr use on
        // write, so a value read back matches the one stored.
        dateTimeNowLocal = DateTimeUtils.getDateFromReferenceMilliseconds(dateInMsSinceRef);

        // Build the user object
        measurementData = new MeasurementData(dateTimeNowLocal);
        measurementData.MeasurementId = id;
        measurementData.MeasurementComment = comment;

        return measurementData;
    }

    //----------------------------------------------------------------------------------------------
    // DATABASE TABLE CREATION FUNCTIONS
    //----------------------------------------------------------------------------------------------
    private void createTable(Metrics.MajorType metricType)
    {
        // IF NOT EXISTS makes this statement do nothing on an existing table. A column added here
        // would never reach an older database; it needs an ALTER step like the scales ones.
        String createStatement = "";

        // Add the base columns for these measurement types
        createStatement = createStatement + "(Id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        // MeasurementId is the id the GAE records carry. UNIQUE makes a second INSERT of the same
        // id fail instead of duplicating the row.
        createStatement = createStatement + "MeasurementId TEXT UNIQUE, ";
        createStatement = createStatement + "UserId TEXT, ";
        createStatement = createStatement + "MeasurementDateTime INTEGER, ";
        createStatement = createStatement + "MeasurementComment TEXT, ";

        // Add the create stmt
        createStatement = "CREATE TABLE IF NOT EXISTS " + getMeasurementTableFromMeasurementType(metricType) + createStatement;

        // Add columns that are specific to our particular type
        switch(metricType)
        {
            case Body:
                createStatement = createStatement + "Neck FLOAT, ";
                createStatement = createStatement + "UpperArm FLOAT, ";
                createStatement = createStatement + "Chest FLOAT, ";
                createStatement = createStatement + "Waist FLOAT, ";
                createStatement = createStatement + "Hips FLOAT, ";
                createStatement = createStatement + "Thigh FLOAT, ";
                createStatement = createStatement + "Calf FLOAT)";
                break;

            case Heart:
                createStatement = createStatement + "Systolic FLOAT, ";
                createStatement = createStatement + "Diastolic FLOAT, ";
                createStatement = createStatement + "Bpm INTEGER)";
                break;
            case Scales:
                createStatement = createStatement + "Weight FLOAT, ";
                createStatement = createStatement + "BodyWater FLOAT, ";
                createStatement = createStatement + "BMI FLOAT, ";
                createStatement = createStatement + "BodyFat FLOAT, ";
                // Only five scales columns are created here. BoneMass and BMR are always added by
                // the ALTER TABLE steps below, so a new table and an upgraded one share one
                // layout.
                createStatement = createStatement + "MuscleMass FLOAT)";
                break;
        }

        executeSql(createStatement);

        // PERFORM FORWARD COMPATIBILITY FOR THE DATABASE. HERE WE CHECK FOR THE SCALES MEASUREMENTS TABLE
        // AND APPEND ANY NEW COLUMNS WE NEED.
        if(metricType == Metrics.MajorType.Scales )
        {
            // SQLite rejects ADD COLUMN for a column that already exists. executeSql only logs
            // that and returns false, so these calls run on every construction and only change
            // tables that lack the columns. Bone mass goes before BMR so both fresh and older
            // databases end with the same column order.
            appendBoneMassDataColumn();
            appendBmrDataColumn();
        }
    }

    private void appendBoneMassDataColumn()
    {
        String alterTableStatement = "ALTER TABLE ";
        alterTableStatement += getMeasurementTableFromMeasurementType(Metrics.MajorType.Scales);
        alterTableStatement += " ADD COLUMN BoneMass FLOAT";
        executeSql(alterTableStatement);
    }

    private void appendBmrDataColumn()
    {
        String alterTableStatement = "ALTER TABLE ";
        alterTableStatement += getMeasurementTableFromMeasurementType(Metrics.MajorType.Scales);
        alterTableStatement += " ADD COLUMN BMR FLOAT";
        executeSql(alterTableStatement);
    }

    private String getFieldNameFromType(Metrics.MajorType metricType, int fieldId)
    {
        String colName;

        // -1 means no validity filter. Callers test for null or empty and then leave out the ">=
        // 0" clause.
        if(fieldId == -1)
        {
            return null;
        }

        switch(metricType)
        {
            case Body:
                // The minor type chooses the column for the ">= 0" validity filter. An unmatched
                // minor type yields null, and the query then runs with no filter.
                Metrics.MinorBodyMeasureType minorBodyMeasureType = Metrics.getMinorBodyMeasureFromIndex(fieldId);
                switch(minorBodyMeasureType)
                {
                    case Waist:
                        colName = "Waist";
                        break;
                    case Neck:
                        colName = "Neck";
                        break;
                    case Calf:
                        colName = "Calf";
                        break;

                    case Chest:
                        colName = "Chest";
                        break;

                    case Hips:
                        colName = "Hips";
                        break;

                    case Thigh:
                        colName = "Thigh";
                        break;
                    case UpperArm:
                        colName = "UpperArm";
                        break;
                    default:
                        colName = null;
                }
                break;
            case Scales:
                Metrics.MinorScalesType scalesMinorType = Metrics.getMinorScalesFromIndex(fieldId);
                switch(scalesMinorType)
                {
                    case Weight:
                        colName = "Weight";
                        break;
                    case BodyFat:
                        colName = "BodyFat";
                        break;
                    case BMI:
                        // SQLite matches column names without regard to case, so "Bmi" and "Bmr"
                        // reach the BMI and BMR columns created with upper-case names.
                        colName = "Bmi";
                        break;
                    case MuscleMass:
                        colName = "MuscleMass";
                        break;
                    case BodyWater:
                        colName = "BodyWater";
                        break;
                    case BoneMass:
                        colName = "BoneMass";
                        break;
                    case BMR:
                        colName = "Bmr";
                        break;
                    default:
                        colName = null;
                }
                break;
            case Heart:
                Metrics.MinorHeartType heartMinorType = Metrics.getMinorHeartFromIndex(fieldId);
                switch(heartMinorType)
                {
                    case PressureSystolic:
                        colName = "Systolic";
                        break;
                    case PressureDiastolic:
                        colName = "Diastolic";
                        break;
                    case Rate:
                        colName = "Bpm";
                        break;
                    default:
                        // Unmatched heart types fall back to the body measurement lookup
                        colName = getFieldNameFromType(Metrics.MajorType.Body, fieldId);
                }
                break;
            default:
                colName = null;
        }

        return colName;
    }

    /**
     * A failure is logged and reported as false, never thrown. Callers that ignore the result,
     * such as update, delete and create, simply carry on.
     */
    private synchronized boolean executeSql(String sqlStatement)
    {
        try
        {
            databaseInstance_m.execSQL(sqlStatement);
        }
        catch(SQLiteException ex)
        {
            Log.e("Sqlite","Error executing statement" + sqlStatement + " " + ex.getMessage());
            return false;
        }

        return true;
    }
}
