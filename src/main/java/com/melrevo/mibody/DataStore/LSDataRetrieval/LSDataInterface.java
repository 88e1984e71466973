package com.melrevo.mibody.DataStore.LSDataRetrieval;

import android.content.Context;

import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;

import java.util.List;

/**
 * LSDataInterface:
 *   - Interface class that handles all MIBody data transfer from LifeSense local DBs,
 *     including checking whether data has already been transferred to MIBody,
 *     setting upload status, reading data from the LifeSense local DBs and transferring
 *     this data to the MIBody DBs.
 */
public class LSDataInterface {

    private Context context_m;
    private LSDataRetrievalFileHandler fileHandler;
    private LSDatabaseReader databaseReader;

    public LSDataInterface(String userPrefix, Context context) {

        context_m = context;
        fileHandler = new LSDataRetrievalFileHandler(userPrefix, context);
        databaseReader = new LSDatabaseReader(context);
    }

    /**
     * Returns how many records were inserted. It only runs when forced or when the status file is
     * not yet "1". The status is set to uploaded even when the LifeSense DB is missing or the user
     * is not in it, so later unforced calls do nothing.
     */
    public int uploadAnyDataIfNotDone(String userEmail, Boolean forceUpload) {

        // Returns number of records uploaded

        int numUploaded = 0;

        if(forceUpload || !fileHandler.getUploadStatus()) {

            // Check that LifeSense DB exists and user is present within it
            if(databaseReader.databaseExists()) {

                List<String> emails = databaseReader.getAllRegisteredEmails();
                if(emails.contains(userEmail)) {

                    // Upload all data in LifeSense DBs
                    List<MeasurementData> weightData = databaseReader.getAllMeasurementData(userEmail,
                            Metrics.MajorType.Scales);
                    List<MeasurementData> heartData = databaseReader.getAllMeasurementData(userEmail,
                            Metrics.MajorType.Heart);

                    // A null list means no DB or an unhandled type. An empty list means the email
                    // had no member id.
                    if(weightData != null && weightData.size() > 0)
                        numUploaded += uploadDataWithCount(weightData, Metrics.MajorType.Scales);

                    if(heartData != null && heartData.size() > 0)
                        numUploaded += uploadDataWithCount(heartData, Metrics.MajorType.Heart);

                }
            }

            // Set status to uploaded
            fileHandler.setUploadStatus(true);
        }

        return numUploaded;
    }

    public List<String> getExistingUserEmails() {
        return databaseReader.getAllRegisteredEmails();
    }

    public List<MeasurementData> getMeasurementsForUser(String userEmail, Metrics.MajorType type) {
        return databaseReader.getAllMeasurementData(userEmail, type);
    }

    /**
     * Counts only the records that insertDataForType accepted. A rejected record does not stop the
     * rest of the list.
     */
    public int uploadDataWithCount(List<MeasurementData> data, Metrics.MajorType type) {

        int numSuccess = 0;

        for (MeasurementData record : data) {
            if(DataInterface.getInstance().insertDataForType(type, record))
                numSuccess++;
        }

        return numSuccess;
    }
}
