package com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases;

import android.content.Context;

import com.melrevo.mibody.DataStore.FileHandlers.TimestampFileHandler;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.Interop;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.FileLog;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * This singleton class is used as an interface to the databases used to store user measurement data.
 * Instances are created through the interop class by initialiseInterface.
 */
public class DataInterface {

    /**
     * Guards creating and resetting interfaceInstance. getInstance reads it without this lock.
     */
    private static Object creationLock_m = new Object();

    //a holder for the current measurement interface to use globally
    private static DataInterface interfaceInstance = null;

    //Handler for main database for body data histories
    private MeasurementDatabaseHandler mainDbHandler_m;

    //handler for the transaction database used to store actions pending upload.
    private TransactionHandler transactionHandler_m;

    //user unique client id
    private String userKey_m = "";

    private TimestampFileHandler timestampFileHandler_m;

    //cleared once a back-end sync has finished.
    private volatile boolean syncInProgress_m = true;

    //Creates the database handling interface
    public static DataInterface initialiseInterface(String prefix, String userKey, Context currentContext)
    {
        synchronized (creationLock_m) {
            // A different user key closes the current databases and drops the instance. The same
            // key returns the existing instance, and prefix and context are ignored.
            if (interfaceInstance != null && interfaceInstance.getUserKey() != null && !interfaceInstance.getUserKey().equals(userKey))
            {
                // resetInterface locks creationLock_m again. Java monitors are reentrant, so this
                // does not deadlock.
                interfaceInstance.resetInterface();
            }

            if (interfaceInstance == null) {

                interfaceInstance = Interop.getInstance().createDataInterface(prefix, userKey, currentContext);
            }
            return interfaceInstance;
        }
    }
    /**
     * Returns null before initialiseInterface has run and after resetInterface.
     */
    public static DataInterface getInstance()
    {
        return interfaceInstance;
    }

    //-------------------PUBLIC INTEROP--------------------------------------------------
    public void deleteData(Metrics.MajorType requestedType, MeasurementData dataChanged)
    {
        mainDbHandler_m.deleteDataInDb(dataChanged,requestedType);
        // The local row changes first, then a delete task is queued for upload on the next
        // runBackEndSync.
        transactionHandler_m.insertDataIntoDatabase(dataChanged, requestedType, DatabaseKeys.TaskDelete, true);

    }
    public void updateData(Metrics.MajorType requestedType, MeasurementData dataChanged)
    {
        mainDbHandler_m.updateDataInDb(dataChanged, requestedType );
        transactionHandler_m.insertDataIntoDatabase(dataChanged, requestedType, DatabaseKeys.TaskUpdate, false);
    }

    public boolean insertDataForType(Metrics.MajorType requestedType, MeasurementData newData)
    {
        // A null or empty id gets a random UUID, written into the caller's object, so later
        // lookups by id can match the row.
        if((newData.MeasurementId == null) ||(newData.MeasurementId.equals("")))
        {
            newData.MeasurementId = UUID.randomUUID().toString();
        }

        //non-positive scale values are stored as -1.
        if(requestedType == Metrics.MajorType.Scales)
        {
            // Scales data must be a WeightMeasurementData or this cast throws. Values are changed
            // in place, for example Weight 0 becomes -1, BodyFat -3.2 becomes -1 and 72.5 stays
            // 72.5.
            newData = DataInterface.getCorrectedData((WeightMeasurementData) newData);
        }

        boolean completedWork = mainDbHandler_m.insertDataIntoDb(newData, requestedType );
        // The insert task is queued even when the main insert reports failure.
        transactionHandler_m.insertDataIntoDatabase(newData, requestedType, DatabaseKeys.TaskInsert, true);

        FileLog.log("DataInterface", "insertDataForType", newData.toString(), newData.MeasurementDateTime);

        return completedWork;
    }

    public MeasurementData getMeasurementClosestToTimestamp(DateTime measurementTime, Metrics.MajorType requestedType, int minorType)
    {
        return getMeasurementClosestToTimestamp(measurementTime.toDate(), requestedType, minorType);
    }

    public MeasurementData getMeasurementClosestToTimestamp(Date measurementTime, Metrics.MajorType requestedType, int minorType )
    {
        return mainDbHandler_m.getMeasurementClosestToTimestamp(new DateTime(measurementTime), requestedType, minorType );
    }

    //these functions are used to get the measurements either side of a given measurement.
    public MeasurementData getPreviousMeasurement(MeasurementData currentData, Metrics.MajorType requestedType, int minorType)
    {
        return mainDbHandler_m.getPreviousMeasurement(currentData.MeasurementDateTime, requestedType, minorType);
    }
    public MeasurementData getNextMeasurement(MeasurementData currentData, Metrics.MajorType requestedType, int minorType)
    {
        return mainDbHandler_m.getNextMeasurement(currentData.MeasurementDateTime, requestedType, minorType);
    }

    //these are used to get the ends of the data tables.
    public MeasurementData getFirstMeasurementOfType(Metrics.MajorType requestedType, int minorType)
    {
        return mainDbHandler_m.getEndDataForType(requestedType, minorType, false);
    }
    public MeasurementData getLastMeasurementOfType(Metrics.MajorType requestedType, int minorType)
    {
        return mainDbHandler_m.getEndDataForType(requestedType, minorType, true);
    }


    //these are used to get measurements using time frames.
    public MeasurementData[] getMeasurementsBetweenStartDateTime(DateTime startDateTime, DateTime endDateTime, boolean basedOnMeasurementDate, Metrics.MajorType requestedType, int minorType)
    {
        return getMeasurementsBetweenStartDateTime(startDateTime.toDate(), endDateTime.toDate(), basedOnMeasurementDate, requestedType, minorType);
    }
    public MeasurementData[] getMeasurementsBetweenStartDateTime(Date startDateTime, Date endDateTime, boolean basedOnMeasurementDate, Metrics.MajorType requestedType, int minorType)
    {
        return mainDbHandler_m.getMeasurementsBetweenDates(new DateTime(startDateTime), new DateTime(endDateTime), basedOnMeasurementDate, requestedType, minorType );
    }

    public void runBackEndSync()
    {
        // Set before the thread starts, so isSyncInProgress is true as soon as this returns. Each
        // call starts its own thread.
        syncInProgress_m = true;
        //run the functions to upload the data to the cloud
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Uploads pending transactions before downloading, so local changes reach the
                // backend before its copy is pulled.
                try {
                    transactionHandler_m.uploadDataToGae();
                    mainDbHandler_m.downloadDataFromGae();
                } finally {
                    // Cleared whether the upload and download return normally or throw.
                    syncInProgress_m = false;
                }
            }
        })).start();

    }
    //Closes the current interface's databases and clears the global instance so that a new interface can be created.
    public void resetInterface()
    {
        synchronized (creationLock_m)
        {
            if(mainDbHandler_m != null) {
                mainDbHandler_m.closeDatabase();
                transactionHandler_m.closeDatabase();
            }
            // If this is the global instance, getInstance returns null until initialiseInterface runs again.
            if (interfaceInstance == this) {
                interfaceInstance = null;
            }
        }
    }

    //--------CONSTRUCTORS-------------------------------------------------

    public DataInterface()
    {

    }
    public DataInterface(String userPrefix, String userKey, Context currentContext)
    {

        this.userKey_m = userKey;
        // The main and transaction handlers share one timestamp file handler for this prefix.
        timestampFileHandler_m = new TimestampFileHandler(currentContext, userPrefix, "mainDatabaseTimestamp.txt") ;
        mainDbHandler_m = new MeasurementDatabaseHandler(userPrefix, userKey_m, currentContext, timestampFileHandler_m);
        transactionHandler_m = new TransactionHandler(userPrefix, userKey_m, currentContext, timestampFileHandler_m);

        //this is used to copy the data from the null user if a non null signs in here!
        if (!"null".equals(userPrefix))
        {
            File dbPath = currentContext.getFilesDir();
            String databaseParent =  dbPath.getParent();
            File nullDatabase = new File(databaseParent+"/databases/null_measurementDatabase" );
            if(nullDatabase.exists())
            {
                //take old database
                TimestampFileHandler nullTimestampFileHandler = new TimestampFileHandler(currentContext, "null", "mainDatabaseTimestamp.txt");
                // Opened with this user's key, not a null key.
                MeasurementDatabaseHandler nullMainDbHandler = new MeasurementDatabaseHandler("null", userKey_m, currentContext, nullTimestampFileHandler);

                //copy in the data
                copyMeasurementsFromDb(nullMainDbHandler, Metrics.MajorType.Scales);
                copyMeasurementsFromDb(nullMainDbHandler, Metrics.MajorType.Body);
                copyMeasurementsFromDb(nullMainDbHandler, Metrics.MajorType.Heart);
                //close the old database
                nullMainDbHandler.closeDatabase();
            }
        }
    }

    public String getUserKey()
    {
        return userKey_m;
    }

    public boolean isSyncInProgress()
    {
        return syncInProgress_m;
    }

    //Copies the non-deleted measurements that are missing here from another database.
    void copyMeasurementsFromDb(MeasurementDatabaseHandler oldMainDbHandler, Metrics.MajorType  typeOfData)
    {
        // Only measurements between 1970 and 2050, in the default time zone, are copied.
        DateTime startTime = new DateTime(1970,1,1,1,1);
        DateTime endTime = new DateTime(2050,1,1,1,1);
        MeasurementData[] transferData = oldMainDbHandler.getMeasurementsBetweenDates(startTime, endTime, true, typeOfData, -1);


        for(MeasurementData itterator: transferData)
        {
            // Rows with a non-zero deleted flag are not copied.
            if(itterator.getDeletedFlag() == 0)
            {
                if(mainDbHandler_m.getMeasurementById(itterator.MeasurementId, typeOfData) == null)
                {
                    mainDbHandler_m.insertDataIntoDb(itterator, typeOfData );
                    // Queued as inserts so the copied rows upload under this user.
                    transactionHandler_m.insertDataIntoDatabase(itterator, typeOfData, DatabaseKeys.TaskInsert, false);
                }
            }
        }
    }

    private static MeasurementData getCorrectedData(WeightMeasurementData newData)
    {
        newData.BodyWater = getCorrectedValue(newData.BodyWater);
        newData.BodyFat = getCorrectedValue(newData.BodyFat);
        newData.MuscleMass = getCorrectedValue(newData.MuscleMass);
        newData.Weight = getCorrectedValue(newData.Weight);
        newData.BoneMass = getCorrectedValue(newData.BoneMass);
        newData.Bmr = getCorrectedValue(newData.Bmr);

        return newData;
    }
    private static double getCorrectedValue(double weightValue)
    {
        // Zero and negative values are all stored as -1. For example 0 becomes -1, -0.5 becomes -1
        // and 80.2 stays 80.2.
        if(weightValue <= 0)
        {
            weightValue = -1;
        }
        return weightValue;
    }
}
