/*
 * Base for all measurement records: date-time, id, comment, a local id that defaults to 0, and a
 * private deleted flag reached through accessors. The Date accessors convert to and from the Joda
 * DateTime.
 */
package com.melrevo.mibody.DataStore.UserData;

import java.util.Date;

import org.joda.time.DateTime;

public class MeasurementData {

    public DateTime MeasurementDateTime;
    public String MeasurementId;
    public String MeasurementComment;
    public int LocalId = 0;
    private int deletedFlagJSON = 0;

    public MeasurementData() {}

    public MeasurementData(DateTime dateTime) {
        MeasurementDateTime = dateTime;
    }

    public void setDeletedFlag (int flag) {
        deletedFlagJSON = flag;
    }

    public int getDeletedFlag() {
        return deletedFlagJSON;
    }

    @Override
    public String toString() {
        // MeasurementDateTime must be set first; after the no-argument constructor it is null, and
        // this call would throw a NullPointerException.
        String res = getClass().toString() + ", ";
        res += MeasurementDateTime.toString() + ", ";
        res += MeasurementId + ", ";
        res += MeasurementComment + ", ";
        return res;
    }

    public Date getDate() { return MeasurementDateTime.toDate(); }

    /**
     * Wraps the given Date in a new DateTime.
     */
    public void setDate(Date date) { MeasurementDateTime = new DateTime(date); }
}
