/*
 * Reads a user's stored measurements from an external SQLite database file in the app's databases
 * directory. The file is opened only if it already exists; otherwise the handle stays null and
 * every query returns an empty list or null. A user's email is first resolved to a member id
 * through the member table. That id then selects rows from either the weight table or the
 * blood-pressure table. Each row is turned into a measurement object by fixed column positions
 * from the nested index class, and the dates are parsed with one fixed pattern.
 */
package com.melrevo.mibody.DataStore.LSDataRetrieval;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.melrevo.mibody.DataStore.Database.BaseDatabaseHandler;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.System.Metrics;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * LSDatabaseReader: Provides helper methods to read data from
 * given LifeSense user databases
 */
public class LSDatabaseReader extends BaseDatabaseHandler{

    private DateTimeFormatter dateTimeFormat_m;

    public LSDatabaseReader(Context context) {
        super(context, "", "LifeSense.db");

        // The file name must be set before the existence check below, which resolves it through
        // getDatabasePath.
        databaseFileName_m = "LifeSense.db";

        // The existence check matters because openOrCreateDatabase would otherwise create an empty
        // file, and databaseExists would then report true for a database without the expected
        // tables.
        Boolean doesFileExist = context_m.getDatabasePath(databaseFileName_m).exists();
        if(doesFileExist == true)
            databaseHandle_m = context_m.openOrCreateDatabase(databaseFileName_m, 0, null);
        else
            databaseHandle_m = null;

        // This date time format conforms to the LifeSense local DB ONLY!
        dateTimeFormat_m = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Reflects only whether the file existed when this object was built; it is not checked again
     * later.
     */
    public boolean databaseExists() {
        return (databaseHandle_m != null);
    }

    public List<String> getAllRegisteredEmails() {

        List<String> emails = new ArrayList<>();

        // Without a handle this returns an empty list rather than null, so callers can call
        // contains on the result directly.
        if(databaseHandle_m != null)
            emails = getSingleFieldFromSql("SELECT * FROM LMemberInfo", null,
                    LifeSenseDbFields.MemberInfo_Email);

        return emails;
    }

    public String getMemberIdFromEmail(String userEmail) {

        if(databaseHandle_m == null || userEmail == null)
            return null;

        // The email is passed as a bound parameter and matched exactly; under SQLite's default
        // text comparison the match is case-sensitive.
        List<String> res = getSingleFieldFromSql("SELECT * FROM LMemberInfo WHERE email = ?",
                new String[] { userEmail }, LifeSenseDbFields.MemberInfo_MemberId);

        // If several member rows share the email, the first row returned supplies the id.
        if(res != null && res.size() > 0)
            return res.get(0);
        else
            return null;
    }

    /**
     * Returns null when there is no database or the type is neither Scales nor a heart type, and
     * returns an empty list when the email has no member id, so callers must handle both results.
     */
    public List<MeasurementData> getAllMeasurementData(String userEmail, Metrics.MajorType metricType) {

        if(databaseHandle_m == null)
            return null;

        List<MeasurementData> measurements = new ArrayList<>();

        String memberId = getMemberIdFromEmail(userEmail);
        if(memberId == null)
            return measurements;

        String sqlQuery = null;

        if(metricType == Metrics.MajorType.Scales)
            sqlQuery = "SELECT * FROM LWeightInfo ";

        // Heart and HeartGroup both read the blood-pressure table.
        if(metricType == Metrics.MajorType.HeartGroup || metricType == Metrics.MajorType.Heart )
            sqlQuery = "SELECT * FROM LBloodPressureInfo ";

        if(sqlQuery == null)
            return null;

        // The trailing space in each base query lets the filter be appended directly, for example
        // "SELECT * FROM LWeightInfo WHERE memberId = ?".
        sqlQuery += "WHERE memberId = ?";

        measurements = getMeasurementDataFromSql(sqlQuery, new String[] { memberId }, metricType);
        return measurements;
    }

    /**
     * Columns are read by position from a SELECT * row. Bone mass and BMR are not read and are set
     * to 0.0, and the local id is set to 0.
     */
    private WeightMeasurementData weightMeasurementFromCursor(Cursor c) {

        String measurementId = c.getString(LifeSenseDbFields.WeightInfo_MeasurementId);
        String measurementComment = c.getString(LifeSenseDbFields.WeightInfo_MeasurementComment);
        String measurementDate = c.getString(LifeSenseDbFields.WeightInfo_MeasurementDate);
        // parseDateTime throws IllegalArgumentException when the text does not match "yyyy-MM-dd
        // HH:mm:ss". The exception leaves the row loop, and the finally block still closes the
        // cursor.
        DateTime dateTime = dateTimeFormat_m.parseDateTime(measurementDate);
        double weight = c.getDouble(LifeSenseDbFields.WeightInfo_Weight);
        double bmi = c.getDouble(LifeSenseDbFields.WeightInfo_Bmi);
        double bodyWater = c.getDouble(LifeSenseDbFields.WeightInfo_BodyWater);
        double bodyFat = c.getDouble(LifeSenseDbFields.WeightInfo_BodyFat);
        double muscleMass = c.getDouble(LifeSenseDbFields.WeightInfo_MuscleMass);
        double boneMass = 0.0;
        double bmr = 0.0;

        return new WeightMeasurementData(measurementId, measurementComment, dateTime, 0,
                weight, bodyWater, bmi, bodyFat, muscleMass, boneMass, bmr);
    }

    private BloodPressureData bloodPressureDataFromCursor(Cursor c) {

        String measurementId = c.getString(LifeSenseDbFields.HeartInfo_MeasurementId);
        String measurementComment = c.getString(LifeSenseDbFields.HeartInfo_MeasurementComment);
        String measurementDate = c.getString(LifeSenseDbFields.HeartInfo_MeasurementDate);
        DateTime dateTime = dateTimeFormat_m.parseDateTime(measurementDate);
        double systolic = c.getDouble(LifeSenseDbFields.HeartInfo_Systolic);
        double diastolic = c.getDouble(LifeSenseDbFields.HeartInfo_Diastolic);
        // The rate is read as a double and truncated toward zero, so 72.9 becomes 72.
        int heartRate = (int)c.getDouble(LifeSenseDbFields.HeartInfo_HeartRate);

        return new BloodPressureData(measurementId, measurementComment, dateTime, 0,
                systolic, diastolic, heartRate);
    }

    private List<MeasurementData> getMeasurementDataFromSql(String sqlQuery, String[] selectionArgs,
                                                            Metrics.MajorType measurementType) {

        ArrayList<MeasurementData> measurements = new ArrayList<MeasurementData>();

        // The query runs before the try block, so only failures during row conversion reach the
        // finally that closes the cursor.
        Cursor cursor = databaseHandle_m.rawQuery(sqlQuery, selectionArgs);
        try {

            if(cursor.getCount() > 0) {
                if( cursor.moveToFirst() ) {
                    do {

                        // Types other than Scales and the two heart types add nothing, which
                        // leaves an empty list.
                        switch (measurementType) {
                            case Scales:
                            {
                                WeightMeasurementData wData = weightMeasurementFromCursor(cursor);
                                if(wData != null)
                                    measurements.add(wData);
                                break;
                            }
                            case HeartGroup:
                            case Heart:
                            {
                                BloodPressureData bpData = bloodPressureDataFromCursor(cursor);
                                if(bpData != null)
                                    measurements.add(bpData);
                                break;
                            }
                            default:
                                break;
                        }

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }

        return measurements;
    }

    /**
     * Returns one column from every row of the query and skips null values. A SQLiteException
     * while running the query, such as a missing table, is logged and gives an empty list.
     */
    private List<String> getSingleFieldFromSql(String sqlQuery, String[] selectionArgs, int resultFieldIndex) {

        List<String> result = new ArrayList<>();
        Cursor cursor;

        try {
            cursor = databaseHandle_m.rawQuery(sqlQuery, selectionArgs);
        }
        catch (SQLiteException e) {
            Log.e("SQL", "Error executing query: " + sqlQuery);
            return result;
        }

        if(cursor.getCount() > 0) {
            if( cursor.moveToFirst() ) {
                do {

                    String value = cursor.getString(resultFieldIndex);

                    if(value != null)
                        result.add(value);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return result;
    }

    /***********************************************
            Column indices in the LifeSense tables
     ***********************************************/

    private class LifeSenseDbFields {

        /**
         * These are positional indices into SELECT * results. They must match the column order of
         * the member, weight and blood-pressure tables.
         */
        public static final int MemberInfo_MemberId = 17;
        public static final int MemberInfo_Email = 5;

        public static final int WeightInfo_MeasurementId = 15;
        public static final int WeightInfo_MeasurementComment = 2;
        public static final int WeightInfo_MeasurementDate = 3;
        public static final int WeightInfo_Weight = 16;
        public static final int WeightInfo_Bmi = 0;
        public static final int WeightInfo_BodyWater = 23;
        public static final int WeightInfo_BodyFat = 26;
        public static final int WeightInfo_MuscleMass = 22;

        /**
         * Comment and date share positions 2 and 3 in both the weight and blood-pressure tables,
         * but the measurement id does not.
         */
        public static final int HeartInfo_MeasurementId = 0;
        public static final int HeartInfo_MeasurementComment = 2;
        public static final int HeartInfo_MeasurementDate = 3;
        public static final int HeartInfo_Systolic = 16;
        public static final int HeartInfo_Diastolic = 8;
        public static final int HeartInfo_HeartRate = 10;
    }

}
