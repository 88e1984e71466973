package com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases;

/**
 * this class is used so that the table layout only has to be defined in one place.
 */
public class DatabaseKeys {

    //----------TABLE NAMES SQL-------------------------------------------------------------------------------------
    public static final String BodyTableName = "BodyMeasurementsTable";
    public static final String MonitorTableName = "MonitorMeasurementsTable";
    public static final String ScalesTableName = "ScalesMeasurementsTable";

    //the transaction table names
    public static final String TransactionBodyTable = "BodyTransactionTable";
    public static final String TransactionMonitorTable = "MonitorTransactionTable";
    public static final String TransactionScalesTable = "ScalesTransactionTable";

    //task names for all tables
    public static final String TaskInsert = "'insert'";
    public static final String TaskUpdate = "'update'";
    public static final String TaskDelete = "'delete'";


    //----------COLUMN INDEXES FOR TABLES--------------------------------------------------------------------------------

    //standard names----------------------------------------------------------
    public static final int IndexMeasurementId = 1;
    public static final int IndexUserId = 2;
    public static final int IndexMeasurementDateTime = 3;
    public static final int IndexMeasurementComment = 4;


    //body measurement names -----------------------------------------
    public static final int IndexWeight = 5;

    //monitor measurements names -----------   -----------------------
    public static final int IndexSystolic = 5;
    public static final int IndexDiastolic = 6;

    //scales measurements names -----------  -----------------------
    public static final int IndexBodyWater = 6;
    public static final int IndexBmi = 7;
    public static final int IndexBodyFat = 8;
    public static final int IndexMuscleMass = 9;
    public static final int IndexBoneMass = 10;
    public static final int IndexBmr = 11;


    //body Table Measurement names ----------------------------------
    public static final int IndexUpperArm = 6;
    public static final int IndexChest = 7;
    public static final int IndexWaist = 8;
    public static final int IndexHips = 9;
    public static final int IndexThigh = 10;
    public static final int IndexCalf = 11;

    //monitor table Measurement names ----------------------------------
    public static final int IndexBpm = 7;

    //handled and task column indexes
    public static final int IndexMonitorHandled = 8;
    public static final int IndexMonitorTask = 9;
    /**
     * In the scales transaction table, handled and task take 10 and 11, so bone mass and bmr move
     * to 12 and 13 there.
     */
    public static final int IndexScalesHandled = 10;
    public static final int IndexScalesTask = 11;
    /**
     * In the body table, handled and task follow Calf at 11.
     */
    public static final int IndexBodyHandled = 12;
    public static final int IndexBodyTask = 13;


    public static final int IndexTransactionBoneMass = 12;
    public static final int IndexTransactionBmr = 13;




}
